/*
 * Video player screen built on StandardGSYVideoPlayer. initData picks the play path, cover and
 * title from the launching Intent, sets up the player and starts playback. onPause, onResume and
 * onDestroy pause, resume and release the player. Every exit (back key, the player's back button,
 * a bad path) goes through back(), which sets a result only for VideoBean launches.
 */
package com.jaltelor.xf.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jaltelor.xf.R;
import com.jaltelor.xf.util.base.BaseActivity;
import com.jaltelor.xf.util.utils.FileUtils;
import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.util.utils.MediaTool;
import com.jaltelor.xf.util.utils.MyConfig;
import com.jaltelor.xf.video.model.VideoBean;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.io.File;

/**
 * 视频播放：extra "video_bean"（页面传来的已发布视频，播放 BASE_URL/fileurl，返回时带 isSuccess/msg），
 * 或 "video_path"（本地路径或完整地址）+ 可选封面 "video_img"。
 */
public class VideoPlayActivity extends BaseActivity {
    private StandardGSYVideoPlayer videoPlayer;
    /**
     * True when launched with "video_bean" (even if the bean is null); only then does back() set a
     * result.
     */
    private boolean fromBean;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_video_play);
    }

    @Override
    protected void initFindView() {
        videoPlayer = findViewById(R.id.video_player);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        String path = null, img = null, title = null;
        if (intent.hasExtra("video_bean")) {
            fromBean = true;
            VideoBean bean = (VideoBean) intent.getSerializableExtra("video_bean");
            if (bean != null) {
                String local = bean.getVideoLocalPath();
                // A local copy of the bean's video is preferred while the file still exists;
                // otherwise the server fileurl is played.
                path = local != null && new File(local).exists() ? local : serverUrl(bean.getFileurl());
                img = serverUrl(bean.getImgurl());
                title = bean.getVideoName();
            }
        } else {
            path = intent.getStringExtra("video_path");
            img = intent.getStringExtra("video_img");
        }
        LogUtils.e("视频播放---------播放路径：" + path + "   封面：" + img);
        // A null or empty path, including from a null bean, shows a toast and closes without
        // playing.
        if (TextUtils.isEmpty(path)) {
            MyConfig.makeToast("视频地址有误");
            back();
            return;
        }
        // Without a title the player shows the file name taken from the path.
        videoPlayer.setUp(path, true, TextUtils.isEmpty(title) ? FileUtils.getFileName(path) : title);
        ImageView imageView = new ImageView(this);//封面：有图片地址用图片，本地视频用视频帧
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (!TextUtils.isEmpty(img)) {
            Glide.with(this).load(img).into(imageView);
        } else if (new File(path).exists()) {
            Bitmap bitmap = MediaTool.getVideoFrame(path, 2000000L);
            Glide.with(this).load(bitmap).into(imageView);
        }
        videoPlayer.setThumbImageView(imageView);
        videoPlayer.startPlayLogic();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        videoPlayer.getBackButton().setOnClickListener(v -> back());
    }

    /** 服务器上的相对地址拼成 BASE_URL/地址，已是完整地址的不变 */
    private static String serverUrl(String url) {
        // Null, empty or absolute http(s) addresses pass through; "video/a.mp4" becomes BASE_URL +
        // "/video/a.mp4".
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return MyConfig.BASE_URL + "/" + url;
    }

    private void back() {
        if (fromBean) {
            // 页面打开的播放，关闭时告诉页面（takeVideoFinish）：没有发布操作
            Intent data = getIntent();
            data.putExtra("isSuccess", 0);
            data.putExtra("msg", "关闭了视频播放");
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoPlayer.onVideoResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All GSYVideoPlayer instances are released when this screen is destroyed.
        GSYVideoManager.releaseAllVideos();
    }
}
