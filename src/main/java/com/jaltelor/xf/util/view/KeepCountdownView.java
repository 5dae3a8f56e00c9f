/*
 * A circular countdown. A tap starts a linear 10-second ValueAnimator that runs from 1 to 0, and
 * each update stores the remaining fraction and redraws, so the ring shrinks while the centre
 * number counts down. The listener hears onStart when the animation begins and onEnd when it
 * finishes, after which the ring resets to full. Detaching from the window cancels the animator
 * after removing its listeners, so no end callback fires then.
 */
package com.jaltelor.xf.util.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 仿Keep的倒计时圆环：点击开始，圆环随时间递减、中间显示剩余秒数，开始/结束时回调CountdownListener
 */
public class KeepCountdownView extends View {
    private static final int MAX_TIME = 10;// 倒计时秒数
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mProgress = 1f;// 剩余比例 1 -> 0
    private ValueAnimator mAnimator;
    private CountdownListener mCountdownListener;

    public KeepCountdownView(Context context) {
        this(context, null);
    }

    public KeepCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setStrokeWidth(4 * density);
        mBgPaint.setColor(Color.parseColor("#DDDDDD"));
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(4 * density);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setColor(Color.parseColor("#24C789"));
        mTextPaint.setColor(Color.parseColor("#333333"));
        mTextPaint.setTextSize(24 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
    }

    public void setCountdownListener(CountdownListener countdownListener) {
        mCountdownListener = countdownListener;
    }

    private void start() {
        // Taps during a run are ignored, so the countdown cannot restart midway; each new run
        // builds a fresh animator.
        if (mAnimator != null && mAnimator.isRunning()) return;
        mAnimator = ValueAnimator.ofFloat(1f, 0f);
        // MAX_TIME seconds converted to milliseconds; multiplying by a long keeps the result long.
        mAnimator.setDuration(MAX_TIME * 1000L);
        // Linear timing keeps the displayed seconds evenly spaced.
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mCountdownListener != null) mCountdownListener.onStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The ring is reset to full after the run, so the idle view shows a whole ring and
                // MAX_TIME.
                mProgress = 1f;
                invalidate();
                if (mCountdownListener != null) mCountdownListener.onEnd();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            // Listeners are removed before cancel, because cancel also triggers onAnimationEnd,
            // which would otherwise call onEnd and invalidate a detached view.
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = mArcPaint.getStrokeWidth();
        // The stroke width is subtracted so the stroke, which is centred on the path, stays inside
        // the view; e.g. a 200 px view with a 12 px stroke gets a 188 px circle inset by 6 px.
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2f, top = (getHeight() - size) / 2f;
        mRect.set(left, top, left + size, top + size);
        canvas.drawArc(mRect, 0, 360, false, mBgPaint);
        // -90 starts the arc at the top, and the sweep is the remaining fraction of a full turn
        // drawn clockwise; e.g. 0.25 gives 90 degrees.
        canvas.drawArc(mRect, -90, 360 * mProgress, false, mArcPaint);
        boolean running = mAnimator != null && mAnimator.isRunning();
        // ceil rounds the remaining time up, so 9.1 s left shows 10 and 0.2 s left shows 1; when
        // idle, the full count is shown.
        String text = String.valueOf(running ? (int) Math.ceil(mProgress * MAX_TIME) : MAX_TIME);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Ascent is negative, so subtracting half of ascent plus descent centres the glyphs
        // vertically on the view's middle.
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2f, mTextPaint);
    }

    public interface CountdownListener {
        void onStart();

        void onEnd();
    }
}
