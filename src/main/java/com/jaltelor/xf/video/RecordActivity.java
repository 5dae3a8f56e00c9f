/*
 * Runs a video capture screen where recording can be paused and resumed in segments. The countdown
 * runs for max_duration seconds, and the play button accepts a take only once min_duration seconds
 * are recorded. Setup follows the base activity's hooks: layout, view lookup, MediaUtils
 * configuration, then listeners. onStartPauseClicked flips between recording and paused, keeping
 * MediaUtils, the countdown and the per-second handler in step. mProgress counts recorded seconds
 * and is shared by the handler, the play check and redo. Play combines the segments and swaps the
 * camera surface for the player, while redo discards the take and resets the counters.
 */
package com.jaltelor.xf.video;

import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.jaltelor.xf.R;
import com.jaltelor.xf.util.base.BaseActivity;
import com.jaltelor.xf.util.utils.FileUtils;
import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.util.utils.MyConfig;
import com.jaltelor.xf.util.utils.MyDateFormat;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class RecordActivity extends BaseActivity {

    private MediaUtils mediaUtils;
    private SurfaceView mSurfaceView;
    Button btStartPause;
    ProgressBar progressBar;
    LinearLayout afterPauseLayout;
    CountdownView countdownView;
    TextView btSend;
    TextView btRedo;
    TextView btPlay;
    StandardGSYVideoPlayer mVideoView;


    boolean isRecording = false;
    boolean isPausing = false;
    private int mProgress;
    /**
     * Both durations are in seconds: mProgress is compared with min_duration, and max_duration
     * sets the progress bar maximum and, times 1000, the countdown length (20 gives 20000 ms).
     */
    private int min_duration = 10;
    private int max_duration = 20;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_record);
    }

    @Override
    protected void initFindView() {
        mSurfaceView = findViewById(R.id.main_surface_view);
        btStartPause = findViewById(R.id.bt_start_pause);
        progressBar = findViewById(R.id.progressBar);
        afterPauseLayout = findViewById(R.id.after_pause_view);
        countdownView = findViewById(R.id.count_down);
        btRedo = findViewById(R.id.bt_redo);
        btPlay = findViewById(R.id.bt_play);
        mVideoView = findViewById(R.id.main_video_view);
    }

    @Override
    public void initData() {
        mediaUtils = new MediaUtils(this);
        mediaUtils.setRecorderType(MediaUtils.MEDIA_VIDEO);
        mediaUtils.setTargetDir(this.getExternalFilesDir("video"));
        mediaUtils.setTargetName(MyDateFormat.getCurrentDetailTime() + ".mp4");
        mediaUtils.setSurfaceView(mSurfaceView);
        mVideoView.getTitleTextView().setVisibility(View.GONE);
        mVideoView.getBackButton().setVisibility(View.GONE);

        // The bar counts one step per handler tick, so 20 steps span the full allowed take.
        progressBar.setMax(max_duration);

    }

    @Override
    protected void initEvent() {
        super.initEvent();
        countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                // The countdown only runs while recording, so this toggle pauses and saves the
                // last segment before playback combines them.
                onStartPauseClicked();
                onBtPlayClicked();
            }
        });
        btStartPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartPauseClicked();
            }
        });
        btRedo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtRedoClicked();
            }
        });
        btPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, pausing after 7 ticks leaves mProgress at 7, below 10, so the take
                // is discarded with a toast instead of played.
                if (mProgress < min_duration) {
                    onBtRedoClicked();
                    MyConfig.makeToast("视频太短");
                } else {
                    onBtPlayClicked();
                }
            }
        });
    }


    public void onStartPauseClicked() {
        isRecording = !isRecording;
        btStartPause.setBackground(isRecording ? getResources().getDrawable(R.mipmap.pic_record_pause) : getResources().getDrawable(R.mipmap.pic_record_start));
        if (isRecording) {
            btStartPause.setText(R.string.pause);
            mediaUtils.record();
            // startView reads isPausing before it is cleared below. It is true after a pause, so
            // the countdown resumes with restart. It is false on the first start or after redo, so
            // a fresh full-length countdown begins.
            startView();
            isPausing = false;
        } else {
            isPausing = true;
            btStartPause.setText(R.string.continue_recording);
            if (isPausing) {
                mediaUtils.pauseRecordSave();
            }
            // A new timestamped name makes the next resumed segment go to its own file rather than
            // over the one just saved.
            mediaUtils.setTargetName(MyDateFormat.getCurrentDetailTime() + ".mp4");
            stopView();
        }
    }

    private void startView() {
        afterPauseLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        if (isPausing) {
            countdownView.restart();
        } else {
            countdownView.start(max_duration * 1000L);
        }
        // Clearing any queued tick first keeps a single tick chain, so progress advances once per
        // second even after quick toggles.
        handler.removeMessages(MyConfig.COUNT_RECORD);
        handler.sendMessage(handler.obtainMessage(MyConfig.COUNT_RECORD));
    }

    private void stopView() {
        afterPauseLayout.setVisibility(View.VISIBLE);
        if (isPausing) {
            countdownView.pause();
        }
        // Dropping the queued tick freezes mProgress while paused, and startView restarts the
        // chain on resume.
        handler.removeMessages(MyConfig.COUNT_RECORD);
    }

    public void onBtRedoClicked() {
        mProgress = 0;
        mediaUtils.stopRecordUnSave();
        btStartPause.setText(R.string.continue_recording);
        isRecording = false;
        isPausing = false;
        afterPauseLayout.setVisibility(View.INVISIBLE);
        // With isPausing now false, the next start calls countdownView.start with the full
        // duration instead of resuming the old count.
        countdownView.allShowZero();
    }

    public void onBtPlayClicked() {
        // combine is called before the player is given the path from getTargetFilePath.
        mediaUtils.combine();
        progressBar.setVisibility(View.GONE);
        mVideoView.setVisibility(View.VISIBLE);
        mSurfaceView.setVisibility(View.GONE);
        mVideoView.setUp(mediaUtils.getTargetFilePath(), true, FileUtils.getFileName(mediaUtils.getTargetFilePath()));
    }

    // COUNT_RECORD advances the recording progress once per second while recording
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MyConfig.COUNT_RECORD:
                    LogUtils.e("录制视频---------------" + "mProgress=" + mProgress);
                    // The bar is set before the increment, so it shows seconds already completed.
                    // The chain stops on its own once mediaUtils reports it is not recording,
                    // leaving mProgress at its last count.
                    progressBar.setProgress(mProgress);
                    if (mediaUtils.isRecording()) {
                        mProgress++;
                        sendMessageDelayed(handler.obtainMessage(MyConfig.COUNT_RECORD), 1000);
                    }
                    break;
            }
        }
    };
}
