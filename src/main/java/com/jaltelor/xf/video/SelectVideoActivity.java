/*
 * Lets the user pick one local video from a grid and returns its path to the caller as the "path"
 * extra with RESULT_OK. A worker thread scans for videos and hands the list to the main-thread
 * handler, which builds the adapter. Taps on grid items keep at most one selection, tracked by
 * mOldPosition. On confirm, a video longer than MAX_VIDEO_DURATION is cut on another thread.
 * CLIP_VIDEO_FINISH then probes the cut file and, if its bitrate or fps is over the MediaUtils
 * limits, transcodes it on a third thread before returning the path.
 */
package com.jaltelor.xf.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jaltelor.xf.R;
import com.jaltelor.xf.util.base.BaseActivity;
import com.jaltelor.xf.util.dialog.ProgressBarDialogFragment;
import com.jaltelor.xf.util.jni.FFmpegCmd;
import com.jaltelor.xf.util.utils.FileUtils;
import com.jaltelor.xf.util.utils.Gutil;
import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.util.utils.MediaTool;
import com.jaltelor.xf.util.utils.MyConfig;
import com.jaltelor.xf.util.video.VideoClip;
import com.jaltelor.xf.video.adapter.SelectVideoGridViewAdapter;
import com.jaltelor.xf.video.model.VideoBean;
import com.jaltelor.xf.video.model.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择本地视频
 */
public class SelectVideoActivity extends BaseActivity {
    private SelectVideoGridViewAdapter mAdapter;
    private List<VideoBean> mVideoList;
    private GridView mGridView;
    private ImageView mCancelTv;
    private VideoInfo mInfo;
    /**
     * Set in CLIP_VIDEO_FINISH on the main thread, then read by compressVideo on the worker thread
     * that it starts right after.
     */
    private String cutVideoPath;
    /**
     * Built in CLIP_VIDEO_FINISH just before the compression thread starts, and used both as the
     * transcode target and as the returned path.
     */
    private String compress_out_path;
    private String cutVideoOutFileName;
    /**
     * -1 means no selection, so confirm shows the "please choose one" toast instead of processing.
     */
    private int mOldPosition = -1;//存放上一次被点击item，主要是刷新的
    private TextView mTopRemindTv;
    private TextView mSureTv;
    private ImageView mSelectIv;
    /**
     * Compared with VideoBean.getVideoDuration() both on item tap and on confirm. Only durations
     * strictly greater than it trigger the warning and the cut.
     */
    public static final int MAX_VIDEO_DURATION = 60000;
    /**
     * A new instance is made on each confirm. setVideoResult or the cut-failure branch dismisses
     * it.
     */
    private ProgressBarDialogFragment mProgressBarDialogFragment;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_select_video);
    }

    @Override
    protected void initFindView() {
        mCancelTv = findViewById(R.id.iv_bac);
        mTopRemindTv = findViewById(R.id.tv_top_remind);
        mGridView = findViewById(R.id.local_video_grid_view);
        mSureTv = findViewById(R.id.tv_sure);
    }

    @Override
    public void initData() {
        mVideoList = new ArrayList<>();
        scanVideo();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before branching because both branches later dismiss it
                // through this field.
                if (mOldPosition != -1) {
                    showProgressDialogFragment();
                    VideoBean mBean = mVideoList.get(mOldPosition);
                    if (mBean.getVideoDuration() > MAX_VIDEO_DURATION) {
                        //视频超过60秒进行裁剪
                        cutVideoOutFileName = FileUtils.getCutVideoOutFilePath();
                        // Cuts only the first MAX_VIDEO_DURATION (in the same unit as
                        // getVideoDuration) into the app's external "video" folder. The output
                        // name is kept in a field so CLIP_VIDEO_FINISH can rebuild the same path.
                        cutMp4(0, MAX_VIDEO_DURATION, mBean.getVideoLocalPath(), getExternalFilesDir("video").getAbsolutePath(), cutVideoOutFileName);
                    } else {
                        //直接返回视频路径
                        setVideoResult(mBean.getVideoLocalPath());
                    }
                } else {
                    MyConfig.makeToast("请选择一项");
                }
            }
        });
    }

    /**
     * Reuses the launching intent, so any extras it came with are returned too, with "path" added.
     * Every caller here runs after showProgressDialogFragment, so the dialog field is set.
     */
    private void setVideoResult(String path) {
        mProgressBarDialogFragment.dismiss();
        Intent mIntent = getIntent();
        mIntent.putExtra("path", path);
        setResult(RESULT_OK, mIntent);
        finish();
    }

    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, so
     * SCAN_VIDEO_SUCCESS (scan done) and CLIP_VIDEO_FINISH (cut done) are handled on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MyConfig.SCAN_VIDEO_SUCCESS:
                    // Replaces the empty list created in initData. The cast relies on scanVideo
                    // always sending the list from FileUtils.getVideos.
                    mVideoList = (List<VideoBean>) msg.obj;
                    LogUtils.e("选择本地视频----------------主线程接收" + mVideoList.size() + "个");
                    //开始展示
                    initAdapter();
                    break;
                case MyConfig.CLIP_VIDEO_FINISH:
                    cutVideoPath = getExternalFilesDir("video").getAbsolutePath() + File.separator + cutVideoOutFileName;
                    //剪切结束
                    LogUtils.e("选择本地视频--------视频剪切--------主线程接收:" + getExternalFilesDir("video").getAbsolutePath() + File.separator + cutVideoOutFileName);

                    // With no output name, the activity ends without setResult, so the caller gets
                    // the default RESULT_CANCELED.
                    if (cutVideoOutFileName == null || cutVideoOutFileName.equals("")) {
                        finish();
                        return;
                    }

                    // mInfo is kept in a field because compressVideo passes it and its duration to
                    // the transcoder.
                    mInfo = FFmpegCmd.getVideoInfo(cutVideoPath);
                    LogUtils.e("视频压缩------------------标准比特率：" + Gutil.bitrateFormat(MediaUtils.ENACTMENT_BIT));
                    LogUtils.e("视频压缩------------------本视频比特率：" + Gutil.bitrateFormat(mInfo.bitrate));
                    LogUtils.e("视频压缩------------------本视频fps：" + mInfo.fps);
                    LogUtils.e("视频压缩------------------本视频width：" + mInfo.width);
                    LogUtils.e("视频压缩------------------本视频height：" + mInfo.height);

                    // Either limit alone is enough. For example, a clip whose bitrate is within
                    // ENACTMENT_BIT but whose fps is above ENACTMENT_FPS is still transcoded.
                    if (mInfo.bitrate > MediaUtils.ENACTMENT_BIT || mInfo.fps > MediaUtils.ENACTMENT_FPS) {
                        //使用本模块方法
                        compress_out_path = getExternalFilesDir("video").getAbsolutePath() + File.separator + "compress_" + FileUtils.getCutVideoOutFilePath();
                        LogUtils.e("视频压缩---------------视频压缩输出路径---" + compress_out_path);
                        // transcode blocks until it finishes, so it runs off the UI thread.
                        new Thread(() -> compressVideo()).start();
                    } else {
                        //本视频比特率和帧率均不超过标准，不进行压缩
                        setVideoResult(cutVideoPath);
                    }
                    break;
            }

        }
    };

    /**
     * Bound explicitly to the main looper, so callbacks from the compression thread can log
     * progress and finish the activity there.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private void compressVideo() {
        // Runs synchronously on the calling worker thread. Target fps, width and height come from
        // MediaUtils, and mInfo.duration is passed alongside the progress callback.
        FFmpegCmd.transcode(cutVideoPath, compress_out_path, MediaUtils.ENACTMENT_FPS, 2610, MediaUtils.ENACTMENT_WIDTH, MediaUtils.ENACTMENT_HEIGHT, mInfo.duration, "superfast", mInfo, (pro, endloop) -> mHandler.post(() -> {
            //进度
            LogUtils.e("视频压缩---------------视频压缩进度---" + pro + "%");
        }));

        // Called only after transcode returns, so the finished file is the one passed to
        // MediaTool.
        MediaTool.insertMedia(getApplicationContext(), compress_out_path);

        // The result is posted to the main thread because setVideoResult dismisses a dialog and
        // finishes the activity. The one-second delay only postpones that.
        mHandler.postDelayed(() -> {
            LogUtils.e("视频压缩---------------视频压缩完成------------------------");
            setVideoResult(compress_out_path);
        }, 1000);
    }

    private void initAdapter() {
        // A fresh adapter is built for each scan result, bound to the same list instance that the
        // selection code indexes.
        mAdapter = new SelectVideoGridViewAdapter(mVideoList);
        mGridView.setAdapter(mAdapter);
        mAdapter.setOnRecyclerViewItemClickListener(new SelectVideoGridViewAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position, ImageView selectIV) {
                // Clearing the previously tapped icon keeps only one icon in the selected state.
                if (mSelectIv != null) {
                    //取消上一个选中图标
                    mSelectIv.setSelected(false);
                }
                mSelectIv = selectIV;
                mSelectIv.setSelected(true);
                VideoBean mBean = mVideoList.get(position);
                // The top reminder shows only while the last tapped item is over the limit, and
                // hides again when a shorter item is tapped.
                if (mBean.getVideoDuration() > MAX_VIDEO_DURATION) {//大于60sTopRemind提示
                    MyConfig.makeToast(getResources().getString(R.string.select_video_time_out));
                    if (mTopRemindTv.getVisibility() == View.GONE) {
                        mTopRemindTv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mTopRemindTv.getVisibility() == View.VISIBLE) {
                        mTopRemindTv.setVisibility(View.GONE);
                    }
                }
                // Selection toggles. Tap item 2, then item 5: bean 2 is cleared and mOldPosition
                // becomes 5. Tap 5 again: it is deselected and mOldPosition returns to -1.
                if (!mBean.isSelected()) {//选中时候数据处理
                    if (mOldPosition != -1)
                        mVideoList.get(mOldPosition).setSelected(false);
                    mOldPosition = position;
                    mBean.setSelected(true);//选中
                } else {
                    mBean.setSelected(false);
                    mSelectIv.setSelected(false);
                    mOldPosition = -1;
                }
            }
        });
    }

    /**
     * Called from initData. The grid stays empty until SCAN_VIDEO_SUCCESS arrives.
     */
    protected void scanVideo() {
        LogUtils.e("选择本地视频----------------开始扫描本地视频");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The media scan runs off the main thread. The list reaches the adapter only
                // through SCAN_VIDEO_SUCCESS.
                List<VideoBean> fileList = FileUtils.getVideos(SelectVideoActivity.this);
                LogUtils.e("选择本地视频----------------扫描完成：共有" + fileList.size() + "个本地视频");
                Message msg = new Message();
                msg.what = MyConfig.SCAN_VIDEO_SUCCESS;
                msg.obj = fileList;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * MP4剪切
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param FilePath   mp4地址
     * @param OutPath    保存地址
     * @param fileName   新视频名称
     */
    private synchronized void cutMp4(final long startTime, final long endTime, final String FilePath, final String OutPath, final String fileName) {
        new Thread(new Runnable() {//开启线程，防止阻塞主线程UI
            @Override
            public void run() {
                try {
                    // clip() runs synchronously here and writes OutPath/fileName, the same pair
                    // CLIP_VIDEO_FINISH rebuilds.
                    VideoClip clip = new VideoClip();
                    clip.setFilePath(FilePath);
                    clip.setWorkingPath(OutPath);
                    clip.setStartTime(startTime);
                    clip.setEndTime(endTime);
                    clip.setOutName(fileName);
                    clip.clip();
                    // Sent only when clip() returned without throwing, so the handler can assume
                    // the cut file exists.
                    handler.sendEmptyMessage(MyConfig.CLIP_VIDEO_FINISH);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e("选择本地视频--------视频剪切--------出错:" + e.getMessage());
                    // The failure UI is posted to the main thread. The activity stays open and
                    // mOldPosition keeps its value, so the user can confirm again.
                    handler.post(() -> {
                        mProgressBarDialogFragment.dismiss();
                        MyConfig.makeToast("视频剪切失败");
                    });
                }
            }
        }).start();
    }

    protected void showProgressDialogFragment() {
        mProgressBarDialogFragment = new ProgressBarDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", "视频正在处理，请稍后...");
        mProgressBarDialogFragment.setArguments(bundle);
        // Shown through the support fragment manager under a fixed tag.
        mProgressBarDialogFragment.show(getSupportFragmentManager(), "progress_dialogFragment");
        getFragmentManager().executePendingTransactions();
        // Non-cancelable, so back or an outside tap cannot close it while the cut or compression
        // runs. Only code paths dismiss it.
        mProgressBarDialogFragment.setCancelable(false);
    }
}
