/*
 * Transparent overlay over the camera preview that draws at most one square focus box.
 * setTouchFoucusRect centres the box on a touch point, keeps it inside the view when it fits, and
 * redraws. disDrawTouchFocusRect removes the box. onDraw strokes the box only while touchFocusRect
 * is non-null, and the returned Rect is in this view's pixel coordinates.
 */
package com.jaltelor.xf.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 盖在相机预览上的透明层，画触摸对焦框。
 */
public class OverCameraView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Side of the focus box in pixels, fixed at 72dp when the view is built; for example 216 px at
     * density 3.
     */
    private final int boxSize;
    /**
     * Null means nothing is drawn; each setTouchFoucusRect call replaces it with a new Rect.
     */
    private Rect touchFocusRect;

    public OverCameraView(Context context) {
        this(context, null);
    }

    public OverCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        boxSize = (int) (72 * density);
        paint.setStyle(Paint.Style.STROKE);
        // Stroke width is 2dp, so the outline looks the same thickness on every density.
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.parseColor("#FFD200"));
    }

    /** 以 (x, y) 为中心设置对焦框（不超出本视图），并重画 */
    public Rect setTouchFoucusRect(float x, float y) {
        // Worked example with boxSize 216 in a 1080 px wide view: x=50 gives left -58, clamped to
        // 0; x=1070 gives left 962, clamped to 1080-216=864.
        int half = boxSize / 2;
        int left = (int) x - half, top = (int) y - half;
        // Clamping runs only when the view is larger than the box. Before layout, when the size is
        // 0, the box stays centred on the touch even if it extends past the edges.
        if (getWidth() > boxSize) {
            left = Math.max(0, Math.min(left, getWidth() - boxSize));
        }
        if (getHeight() > boxSize) {
            top = Math.max(0, Math.min(top, getHeight() - boxSize));
        }
        touchFocusRect = new Rect(left, top, left + boxSize, top + boxSize);
        invalidate();
        return touchFocusRect;
    }

    public Rect getTouchFocusRect() {
        return touchFocusRect;
    }

    /** 对焦完成，去掉对焦框 */
    public void disDrawTouchFocusRect() {
        touchFocusRect = null;
        // postInvalidate queues the redraw on the UI thread, so this can be called from a non-UI
        // thread such as a focus callback.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (touchFocusRect != null) {
            canvas.drawRect(touchFocusRect, paint);
        }
    }
}
