/*
 * Unread-count badge. setNumber normalises the text, shows or hides the view, and asks for a new
 * layout. onMeasure sizes the badge from the text's font metrics, and onDraw paints a fully
 * rounded red background with the white count centred. Both measuring and drawing read mText, so
 * setNumber must store it before requestLayout.
 */
package com.jaltelor.xf.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 未读消息角标：红色圆（多位数时为圆角矩形）中间显示数量，"0"或空时隐藏，超过99显示"99+"
 */
public class UnReadRemindView extends View {
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * An empty string means the view is GONE and onDraw paints nothing.
     */
    private String mText = "";

    public UnReadRemindView(Context context) {
        this(context, null);
    }

    public UnReadRemindView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mBgPaint.setColor(Color.RED);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(10 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setNumber(String number) {
        // Null becomes "". Numeric text is normalised: " 007 " becomes "7", "0" or "-3" become ""
        // (hidden), and "150" becomes "99+". Text that does not parse, such as "new", is kept
        // trimmed and still shows.
        String text = number == null ? "" : number.trim();
        try {
            int n = Integer.parseInt(text);
            text = n <= 0 ? "" : (n > 99 ? "99+" : String.valueOf(n));
        } catch (NumberFormatException ignored) {
        }
        mText = text;
        setVisibility(text.isEmpty() ? GONE : VISIBLE);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Height is 1.4 times the text's line height. Width adds 0.6h of padding to the text width
        // but is never less than h, so one digit gives a circle and "99+" a pill.
        int h = (int) Math.ceil((fm.descent - fm.ascent) * 1.4f);
        int w = Math.max(h, (int) Math.ceil(mTextPaint.measureText(mText) + h * 0.6f));
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mText.isEmpty()) return;
        float w = getWidth(), h = getHeight();
        // The radius is half the shorter side and the rect spans the full width with height 2r,
        // centred vertically, so both ends are always semicircles.
        float r = Math.min(w, h) / 2f;
        mRect.set(0, (h - 2 * r) / 2f, w, (h + 2 * r) / 2f);
        canvas.drawRoundRect(mRect, r, r, mBgPaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // ascent is negative, so subtracting half of ascent+descent moves the baseline down until
        // the glyphs sit centred on h/2.
        canvas.drawText(mText, w / 2f, h / 2f - (fm.ascent + fm.descent) / 2f, mTextPaint);
    }
}
