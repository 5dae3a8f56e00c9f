/*
 * Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (com.shuyu:GSYVideoPlayer, not served):
 * a FrameLayout usable from XML with only the members the app calls. It really plays, through
 * Android's own android.widget.VideoView: a cover (thumb) until started, a top bar with back
 * button and title, a centre play/pause button, a bottom seek bar with times; a tap shows or
 * hides the controls, and with setIsTouchWiget(true) a horizontal swipe seeks.
 */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.Locale;

/**
 * Plays video through an Android VideoView beneath controls the constructor builds in code, and
 * drives them from shared fields. The started flag is set by startPlayLogic and cleared by
 * release, and it gates seeking, pausing and showing the cover. progressTask refreshes the seek
 * bar and times, then posts itself again every 500 ms while the video plays. Construction
 * registers the player with GSYVideoManager so releaseAllVideos can stop it. setUp only releases
 * any playback and stores the source and title; nothing plays until startPlayLogic runs or the
 * start button is tapped.
 */
public class StandardGSYVideoPlayer extends FrameLayout {
    private static final String TAG = "GSYStandIn";
    private VideoView videoView;
    private FrameLayout thumbContainer;
    private LinearLayout topBar, bottomBar;
    private ImageView backButton, startButton;
    private TextView titleTextView, timeTextView;
    private SeekBar seekBar;
    private String url;
    private boolean started, pausedByLifecycle, touchWidget;
    private float downX;
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (videoView.isPlaying()) {
                postDelayed(this, 500);
            }
        }
    };

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        thumbContainer = new FrameLayout(context);
        addView(thumbContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        topBar = new LinearLayout(context);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setPadding(pad, pad, pad, pad);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        topBar.addView(backButton);
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setPadding(pad, 0, 0, 0);
        topBar.addView(titleTextView);
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(v -> clickStart());
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        bottomBar = new LinearLayout(context);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setPadding(pad, pad, pad, pad);
        seekBar = new SeekBar(context);
        bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        timeTextView = new TextView(context);
        timeTextView.setTextColor(Color.WHITE);
        bottomBar.addView(timeTextView);
        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && started) {
                    videoView.seekTo(progress);
                    updateProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        videoView.setOnPreparedListener(mp -> updateProgress());
        videoView.setOnCompletionListener(mp -> {
            startButton.setImageResource(android.R.drawable.ic_media_play);
            showControls(true);
            updateProgress();
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            Log.e(TAG, "play error " + what + "/" + extra + " : " + url);
            release();
            return true;
        });
        GSYVideoManager.register(this);
    }

    /** Sets the source (a local path or an http(s) address) and the title; playback starts on the start button. */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        // cacheWithPlay is ignored here and nothing is cached, unlike GSYVideoPlayer, which caches
        // the video while it plays when this is true.
        release();
        this.url = url;
        titleTextView.setText(title);
        return url != null && !url.isEmpty();
    }

    /** Starts playing the source given to setUp from its beginning. */
    public void startPlayLogic() {
        if (url == null || url.isEmpty()) {
            return;
        }
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("content://") || url.startsWith("file://")) {
            videoView.setVideoURI(Uri.parse(url));
        } else {
            videoView.setVideoPath(url);
        }
        started = true;
        thumbContainer.setVisibility(GONE);
        videoView.start();
        startButton.setImageResource(android.R.drawable.ic_media_pause);
        removeCallbacks(progressTask);
        post(progressTask);
    }

    public void setThumbImageView(View view) {
        thumbContainer.removeAllViews();
        thumbContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        thumbContainer.setVisibility(started ? GONE : VISIBLE);
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    /** true: a horizontal swipe over the video seeks. */
    public void setIsTouchWiget(boolean isTouchWiget) {
        // Here the flag only enables horizontal seeking. In GSYVideoPlayer it also enables the
        // vertical swipes for volume and brightness.
        this.touchWidget = isTouchWiget;
    }

    public void onVideoPause() {
        if (started && videoView.isPlaying()) {
            videoView.pause();
            pausedByLifecycle = true;
            startButton.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    public void onVideoResume() {
        if (started && pausedByLifecycle) {
            pausedByLifecycle = false;
            videoView.start();
            startButton.setImageResource(android.R.drawable.ic_media_pause);
            post(progressTask);
        }
    }

    /** Stops playback and goes back to the cover. */
    public void release() {
        removeCallbacks(progressTask);
        if (started) {
            videoView.stopPlayback();
        }
        started = false;
        pausedByLifecycle = false;
        thumbContainer.setVisibility(VISIBLE);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        seekBar.setProgress(0);
        timeTextView.setText("");
        showControls(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                if (touchWidget && started && Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop() && getWidth() > 0) {
                    int duration = videoView.getDuration();
                    int target = videoView.getCurrentPosition() + (int) (dx / getWidth() * duration);
                    videoView.seekTo(Math.max(0, Math.min(duration, target)));
                    updateProgress();
                } else {
                    showControls(startButton.getVisibility() != VISIBLE);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void clickStart() {
        if (!started) {
            startPlayLogic();
        } else if (videoView.isPlaying()) {
            videoView.pause();
            startButton.setImageResource(android.R.drawable.ic_media_play);
        } else {
            videoView.start();
            startButton.setImageResource(android.R.drawable.ic_media_pause);
            post(progressTask);
        }
    }

    private void showControls(boolean show) {
        int visibility = show ? VISIBLE : GONE;
        topBar.setVisibility(visibility);
        startButton.setVisibility(visibility);
        bottomBar.setVisibility(visibility);
    }

    private void updateProgress() {
        int duration = Math.max(0, videoView.getDuration());
        int position = Math.max(0, videoView.getCurrentPosition());
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        timeTextView.setText(time(position) + "/" + time(duration));
    }

    private static String time(int ms) {
        int s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
