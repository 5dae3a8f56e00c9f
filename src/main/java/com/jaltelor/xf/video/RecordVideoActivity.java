/*
 * Runs a camera screen that records a short video in one or more segments, or lets the user pick a
 * local video instead, then previews the result and passes its path to the release screen.
 * MediaUtils drives the camera and recorder. The record button toggles between recording and
 * pausing, and each pause saves a segment and sets a new target name. A Handler tick every second
 * advances mProgress, which drives the progress bar and counter, enforces the minimum length and
 * stops recording at the maximum. Finishing combines the segments, registers the file with the
 * media store and plays it in the GSY player, and outPath carries the file to the next screen.
 */
package com.jaltelor.xf.video;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import cn.iwgang.countdownview.CountdownView;

import com.bumptech.glide.Glide;
import com.jaltelor.xf.R;
import com.jaltelor.xf.util.base.BaseActivity;
import com.jaltelor.xf.util.base.BaseDialogFragment;
import com.jaltelor.xf.util.dialog.MakeSureDialogFragment;
import com.jaltelor.xf.util.interfaces.ClickSure;
import com.jaltelor.xf.util.utils.FileUtils;
import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.util.utils.MediaTool;
import com.jaltelor.xf.util.utils.MyConfig;
import com.jaltelor.xf.util.utils.MyDateFormat;
import com.jaltelor.xf.util.view.OverCameraView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.io.File;

/**
 * 录制视频
 */
public class RecordVideoActivity extends BaseActivity {

    private SurfaceView mSurfaceView;
    private RelativeLayout mTopButtonRl;
    private ImageView mPlayCancelIv,mRecordIv,mBackIv,mFlashlightIv,mRecordAgainIv,mRecordDoneIv;
    private LinearLayout mCameraTurnLl,mLocalUploadLl;
    private ProgressBar progressBar;
    private TextView mCountTv,mNextTv;
    private MediaUtils mediaUtils;
    private MakeSureDialogFragment makeSureDialogFragment;
    private StandardGSYVideoPlayer videoPlayer;
    private CountdownView countdownView;
    /**
     * Flipped by each record-button press; true while a segment is being captured, and camera
     * switching is ignored while it is set.
     */
    boolean isRecording = false;
    boolean isPausing  = false;
    /**
     * Path shared by the preview and release steps: set after combining recorded segments or from
     * the local picker result; toRelease does nothing while it is null or empty.
     */
    private String outPath;
    private OverCameraView mOverCameraView;
    /**
     * Counts one-second ticks across all segments, keeps its value through pauses and is reset to
     * 0 only by onBtRedoClicked; while the player is showing, 0 means the video came from the
     * local picker, which stopped the preview.
     */
    private int mProgress = 0;//当前的进度
    /** 最大录制时间和最小录制时间 */
    private int min_duration = 5;
    /**
     * Both limits are counted in Handler ticks of 1000 ms; max_duration is also the progress bar's
     * maximum.
     */
    private int max_duration = 60;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_record_video);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK && data!=null){
            switch (requestCode){
                case MyConfig.RESULT_CODE_SELECT_LOCAL_VIDEO://选择本地视频
                    // The picked file becomes outPath and is shown in the player; mProgress stays
                    // 0, which later tells the cancel and back paths to restart the camera
                    // preview.
                    outPath = data.getStringExtra("path") ;
                    LogUtils.e("选择本地视频-----------------返回路径："+outPath);
                    playVideo();
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The picker opens only when MyConfig.isAllPermit returns 0 for the results; otherwise
        // nothing further happens.
        if(MyConfig.isAllPermit(permissions,grantResults)==0){
            switch (requestCode){
                case MyConfig.PERMISSION_SELECT_LOCAL_VIDEO_CODE://权限判断后进行本地视频的选择
                    LogUtils.e("录制视频------------获取全部权限后选择本地视频");
                    // This request code is handled in onActivityResult, which reads the chosen path
                    // from the "path" extra.
                    startActivityForResult(new Intent(RecordVideoActivity.this,SelectVideoActivity.class),MyConfig.RESULT_CODE_SELECT_LOCAL_VIDEO);
                    break;
            }

        }
    }

    @Override
    protected void initFindView() {
        mSurfaceView =  findViewById(R.id.surface_view);
        mTopButtonRl =  findViewById(R.id.rl_top_play_button);
        videoPlayer = findViewById(R.id.video_player);
        mPlayCancelIv =  findViewById(R.id.iv_cancel);
        progressBar =  findViewById(R.id.progressBar);
        mCountTv =  findViewById(R.id.tv_count_record);
        mNextTv =  findViewById(R.id.tv_next);
        mRecordIv =  findViewById(R.id.iv_record);
        mBackIv =  findViewById(R.id.iv_bac);
        mCameraTurnLl =  findViewById(R.id.ll_camera_turn);
        mFlashlightIv =  findViewById(R.id.iv_flashlight);
        mRecordAgainIv =  findViewById(R.id.iv_record_again);
        mLocalUploadLl =  findViewById(R.id.ll_local_upload);
        mRecordDoneIv =  findViewById(R.id.iv_record_done);
        mOverCameraView = findViewById(R.id.fouce_view);
    }


    @Override
    public void initData() {

        videoPlayer.getTitleTextView().setVisibility(View.GONE);
        videoPlayer.getBackButton( ).setVisibility( View.GONE);
        videoPlayer.setIsTouchWiget(true);
        // MediaUtils is set up for video, writes into the app-specific external "video" directory
        // under a timestamped name, and renders its preview on the SurfaceView.
        mediaUtils=new MediaUtils(this);
        mediaUtils.setRecorderType(MediaUtils.MEDIA_VIDEO);
        mediaUtils.setTargetDir(getExternalFilesDir("video"));
        mediaUtils.setTargetName("xf_record_"+ MyDateFormat.getCurrentDetailTime()+".mp4");
        mediaUtils.setSurfaceView(mSurfaceView);
        progressBar.setMax(max_duration);

        // The system stream stays muted for the life of the screen and is unmuted in onDestroy.
        AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        manager.setStreamMute(AudioManager.STREAM_SYSTEM, true);

    }


    /**
     * 触摸对焦(单指，自动对焦)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                LogUtils.e("录制视频------------onTouchEvent-----------ACTION_DOWN");
                float x = event.getX();
                float y = event.getY();
                // The overlay turns the touch point into a focus rectangle, which is handed to
                // MediaUtils as the focus area; postInvalidate redraws the overlay so the
                // rectangle appears.
                mediaUtils.setRect(mOverCameraView.setTouchFoucusRect(x,y));
                mOverCameraView.postInvalidate();
                break;
        }
        // Only ACTION_DOWN triggers focusing; every event still goes on to the superclass.
        return super.onTouchEvent(event);
    }

    @Override
    protected void initEvent() {
        super.initEvent();

        // Once MediaUtils reports autofocus finished, the drawn rectangle is cleared if one is
        // showing.
        mediaUtils.setOnAutoFocusListener(new MediaUtils.OnAutoFocusListener() {
            @Override
            public void onAutoFocus() {
                if (mOverCameraView.getTouchFocusRect() != null) {//对焦完成，
                    mOverCameraView.disDrawTouchFocusRect();//停止FoucsView动画
                }
            }
        });


        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stopView cancels the pending tick so the Handler does not keep counting after
                // finish.
                stopView();
                finish();
            }
        });

        mPlayCancelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTopButtonRl.setVisibility(View.GONE);
                videoPlayer.release();
                videoPlayer.setVisibility(View.GONE);
                // The preview is restarted only for a picked video, since the upload button
                // stopped it; backToRecord then discards any recorded segments and resets the
                // controls.
                if(mProgress == 0){
                    mediaUtils.startPreview();
                }
                backToRecord();
            }
        });

        //录制按钮
        mRecordIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtils.e("录制视频-------------录制按钮--------点击");
                onStartPauseClicked();
            }
        });
        mCameraTurnLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isRecording){
                    mediaUtils.switchCamera();
                }
            }
        });

        mFlashlightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaUtils.flashLightToggle(mFlashlightIv);
                LogUtils.e("录制视频-------------------闪光灯");
            }
        });

        mLocalUploadLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Android M the storage permission is checked first; if it is missing,
                // onRequestPermissionsResult opens the picker instead of this branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !MyConfig.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MyConfig.PERMISSION_SELECT_LOCAL_VIDEO_CODE);
                } else {
                    LogUtils.e("录制视频-------------录制按钮--------stopPreview");
                    // The preview is stopped before leaving for the picker and restarted on the
                    // way back by the mProgress == 0 checks.
                    mediaUtils.stopPreview();
                    startActivityForResult(new Intent(RecordVideoActivity.this,SelectVideoActivity.class),MyConfig.RESULT_CODE_SELECT_LOCAL_VIDEO);
                }

            }
        });

        //重新录制
        mRecordAgainIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmRecordAgainDialog();
            }
        });

        //下一步
        mNextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toRelease();
            }
        });
        //录制完成
        mRecordDoneIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback starts only if recordDone accepts the length and has combined the
                // segments.
                if(recordDone()){
                    playVideo();
                }
            }
        });

    }

    /**
     * 录制完成
     */
    private boolean recordDone(){
        // mProgress is already one past the last second shown, so mProgress-1 is the counter's
        // value. With min_duration 5: after 00:05 is shown mProgress is 6 and 6-1=5 passes; at
        // mProgress 5, 4<5 shows the toast.
        if( mProgress-1 < min_duration ){
            LogUtils.e("----------时长不足5s----------mProgress="+mProgress);
            MyConfig.makeToast("时长不足5s,再拍一段吧~");
            return false;
        }
        // The segments are merged into the target file, whose path becomes outPath and is
        // registered with the media store before playback.
        mediaUtils.combine();
        outPath = mediaUtils.getTargetFilePath();
        scanFile(outPath);
        return true;
    }

    /**
     * 开始,暂停点击事件处理
     */
    public void onStartPauseClicked() {
        // backToRecord hides the counter, so the first press of a fresh take shows it again.
        if (mCountTv.getVisibility() == View.GONE) {
            mCountTv.setVisibility(View.VISIBLE);
        }
        isRecording = !isRecording;
        mRecordIv.setImageResource(isRecording ? R.mipmap.pic_record_pause : R.mipmap.pic_record_continue);
        mLocalUploadLl.setVisibility(View.GONE);

        // Starting records a new segment and schedules the first tick in one second. Pausing saves
        // the current segment, picks a new timestamped name for the next one and cancels the
        // pending tick so mProgress freezes.
        if (isRecording) {
            mediaUtils.record();
            startView();
            isPausing = false;
        } else {
            isPausing = true;
            if(isPausing){
                mediaUtils.pauseRecordSave();
            }
            // The next segment's name has no "xf_record_" prefix, unlike the one set in initData.
            mediaUtils.setTargetName(MyDateFormat.getCurrentDetailTime() + ".mp4");
            stopView();
        }

    }

    /**
     * 录制后顶部UI
     */
    private void startView(){
        mBackIv.setVisibility(View.INVISIBLE);
        mCameraTurnLl.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        mRecordAgainIv.setVisibility(View.GONE);
        mRecordDoneIv.setVisibility(View.GONE);
        // handleMessage re-posts this message each second for as long as MediaUtils reports
        // recording.
        handler.sendMessageDelayed(handler.obtainMessage(MyConfig.COUNT_RECORD),1000);
    }

    /**
     * 停止录制后顶部UI
     */
    private void stopView() {

        mCameraTurnLl.setVisibility(View.INVISIBLE);
        mRecordAgainIv.setVisibility(View.VISIBLE);
        mRecordDoneIv.setVisibility(View.VISIBLE);

        // Removing COUNT_RECORD messages ends the tick chain, so the counter and mProgress hold
        // their values while paused.
        handler.removeMessages(MyConfig.COUNT_RECORD);
    }

    /**
     * 重录处理
     */
    public void onBtRedoClicked() {
        // Resets the take: zeroes the tick count, stops recording without saving and clears both
        // flags, so the next record press starts fresh.
        mProgress = 0;
        mediaUtils.stopRecordUnSave();
        isRecording = false;
        isPausing=false;
        LogUtils.e("录制视频---------------重录---------------------------");
    }

    public void onBtPlayClicked() {
        // Reached from the time limit; like recordDone it combines and plays, but it skips the
        // minimum-length check and restores the start icon.
        mediaUtils.combine();//合并片段
        mRecordAgainIv.setVisibility(View.VISIBLE);
        mRecordDoneIv.setVisibility(View.VISIBLE);
        mRecordIv.setImageResource(R.mipmap.pic_record_start);

        outPath = mediaUtils.getTargetFilePath();
        scanFile(outPath);

        playVideo();
    }

    /**
     * 播放视频
     */
    private void playVideo() {

        // The player overlays the camera view, and the back key, onPause and onResume test its
        // visibility to know the preview is showing.
        mTopButtonRl.setVisibility(View.VISIBLE);
        videoPlayer.setVisibility(View.VISIBLE);
        videoPlayer.setUp(outPath, true, FileUtils.getFileName(outPath));
        LogUtils.e("录制视频---------------播放路径："+outPath);

        ImageView imageView = new ImageView(this);//用视频帧作为封面图
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // MediaTool takes a frame from outPath, and Glide loads it into a new ImageView that
        // serves as the player's cover.
        Bitmap bitmap = MediaTool.getVideoFrame(outPath, 2000000L);
        Glide.with(this)
                .load(bitmap)
                .into(imageView);
        videoPlayer.setThumbImageView(imageView);
    }


    private void toRelease(){
        String outVideoPath =outPath;
        LogUtils.e("录制视频---------完成录制或选择的视频路径--------outVideoPath="+outVideoPath);
        // Only a non-empty outPath moves on; it goes to ReleaseVideoActivity as "video_path", and
        // this screen finishes, so it is not returned to.
        if(outVideoPath!=null && !TextUtils.isEmpty(outVideoPath)){
            Intent intent = new Intent(RecordVideoActivity.this, ReleaseVideoActivity.class);
            intent.putExtra("video_path",outVideoPath);
            startActivity(intent);
            finish();
        }
    }
    /**
     * 保存视频到本地
     */
    private void scanFile(String outVideoPath) {
        // From Android 10 MediaStore refuses the _data column; MediaTool.insertMedia registers the
        // file on every version (below Q with getVideoContentValues) and sends the scan broadcast.
        MediaTool.insertMedia(this, outVideoPath);

        LogUtils.e("录制视频---------保存到本地相册--------");
    }

    /**
     * Builds MediaStore values for an MP4 file from its name, absolute path and current length;
     * time is a millisecond timestamp.
     */
    public static ContentValues getVideoContentValues(File FilePath,long time){
        LogUtils.e("录制视频---------保存到本地相册--------"+time);
        ContentValues localContentValues = new ContentValues();
        localContentValues.put(MediaStore.Video.Media.TITLE, FilePath.getName());
        localContentValues.put(MediaStore.Video.Media.DISPLAY_NAME, FilePath.getName());
        localContentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        // DATE_TAKEN is in milliseconds; DATE_MODIFIED and DATE_ADDED are in seconds.
        localContentValues.put(MediaStore.Video.Media.DATE_TAKEN, time);
        localContentValues.put(MediaStore.Video.Media.DATE_MODIFIED,time / 1000);
        localContentValues.put(MediaStore.Video.Media.DATE_ADDED, time / 1000);
        localContentValues.put(MediaStore.Video.Media.DATA, FilePath.getAbsolutePath());
        // SIZE is the file's byte length at the moment of the call.
        localContentValues.put(MediaStore.Video.Media.SIZE, FilePath.length());
        return localContentValues;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                if(videoPlayer.getVisibility() == View.VISIBLE){//播放界面时按返回键回到录制界面
                    LogUtils.e("录制视频-------------录制按钮--------mProgress："+mProgress);
                    // Same as the cancel button: the preview restarts only for a picked video,
                    // then backToRecord discards the segments and resets the controls, and the key
                    // is consumed.
                    if(mProgress == 0){
                        LogUtils.e("录制视频-------------录制按钮----mProgress == 0----startPreview"+mProgress);
                        mediaUtils.startPreview();
                    }
                    mTopButtonRl.setVisibility(View.GONE);
                    videoPlayer.release();
                    videoPlayer.setVisibility(View.GONE);
                    backToRecord();

                    return true;
                }else{//录制中直接退出，只停止进度计时
                    // Both branches consume the key, so super runs only for other keys.
                    if(isRecording){
                        handler.removeMessages(MyConfig.COUNT_RECORD);
                    }

                    finish();
                    return true;
                }
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回录制界面
     */
    private void backToRecord() {
        // Restores the start layout: the counter is reset to 00:00 and hidden, redo and done are
        // hidden, and upload and camera switch are shown; onBtRedoClicked then drops the recording
        // and zeroes mProgress.
        mBackIv.setVisibility(View.VISIBLE);
        mCountTv.setText("00:00");
        mCountTv.setVisibility(View.GONE);
        mRecordAgainIv.setVisibility(View.GONE);
        mRecordDoneIv.setVisibility(View.GONE);
        mLocalUploadLl.setVisibility(View.VISIBLE);
        mSurfaceView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        mCameraTurnLl.setVisibility(View.VISIBLE);
        mRecordIv.setImageResource(R.mipmap.pic_record_start);
        onBtRedoClicked();
    }

    /**
     * 确认重录的对话框展示
     */
    public void confirmRecordAgainDialog(){
        makeSureDialogFragment=new MakeSureDialogFragment();
        // show only commits the transaction, so arguments set just after it are in place before
        // the fragment starts; executePendingTransactions then runs the transaction before the
        // cancel flag and listeners are set.
        makeSureDialogFragment.show(getSupportFragmentManager(), "dialogFragment");
        Bundle args = new Bundle();
        args.putString("content", "是否确认重新拍摄？");
        makeSureDialogFragment.setArguments(args);
        getSupportFragmentManager().executePendingTransactions();
        makeSureDialogFragment.setCancelable(false);

        makeSureDialogFragment.setClickSureListener(new ClickSure() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void clickSure() {
                // Confirming discards the take through backToRecord, while cancelling only closes
                // the dialog.
                backToRecord();
                makeSureDialogFragment.dismiss();
            }
        });

        makeSureDialogFragment.setOnCancelListener(new BaseDialogFragment.OnCancelListener() {
            @Override
            public void cancel() {
                makeSureDialogFragment.dismiss();
            }
        });
    }

    /**
     * Built during activity construction on the main thread, so ticks and their UI updates run
     * there.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MyConfig.COUNT_RECORD://录制时启动进度条
                    // Ticks only while MediaUtils reports recording; once recording stops, nothing
                    // is re-posted and the chain ends.
                    if( mediaUtils.isRecording() ){
                        progressBar.setProgress(mProgress);
                        // Example: on the tick where mProgress is 60 the bar is full,
                        // onStartPauseClicked pauses and saves the segment, and onBtPlayClicked
                        // combines and plays it instead of showing 00:60.
                        if(mProgress == max_duration){//超出1分钟回调
                            onStartPauseClicked();
                            onBtPlayClicked();
                        }else{
                            // Pads to two digits: 7 shows 00:07 and 42 shows 00:42.
                            mCountTv.setText(  (mProgress<10?"00:0":"00:")+mProgress);
                        }
                        // The increment comes after the display, so the shown value lags mProgress
                        // by one after each tick.
                        handler.sendMessageDelayed(handler.obtainMessage(MyConfig.COUNT_RECORD),1000);
                        mProgress++;
                    }

                    break;

            }
        }

    };


    @Override
    protected void onPause() {
        super.onPause();
        // The player follows the activity's pause and resume only while it is visible.
        if(videoPlayer.getVisibility() == View.VISIBLE){
            videoPlayer.onVideoPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(videoPlayer.getVisibility() == View.VISIBLE){
            videoPlayer.onVideoResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases all GSY players, then undoes the system-stream mute from initData.
        GSYVideoManager.releaseAllVideos();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, false);
    }



}
