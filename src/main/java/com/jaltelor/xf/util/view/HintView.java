/*
 * A coach-mark overlay built through Builder. build() creates the view and hands it the builder,
 * which the view keeps reading for the target, shape, radius, placement and click callback. show()
 * measures where the target sits relative to the decor view, adds the optional guide view with
 * margins worked out by guideParams, and attaches itself to the decor view at full size. onDraw
 * paints the dim layer, clears the hole with a CLEAR paint, and strokes the optional outline. A
 * click removes the overlay and its children and then calls the callback.
 */
package com.jaltelor.xf.util.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 新手指引遮罩：铺满Activity的decorView，半透明黑色背景上对目标View挖出一个洞（圆形/椭圆/矩形），
 * 洞外再描一圈外框（OutsideShape），自定义指引View按Direction放在目标旁边并加上偏移；点击遮罩关闭并回调
 */
public class HintView extends FrameLayout {
    public enum Direction {LEFT, TOP, RIGHT, BOTTOM, LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM}

    public enum MyShape {CIRCULAR, ELLIPSE, RECTANGULAR}

    public interface OnClickCallback {
        void onClickedGuideView();
    }

    /**
     * The mask paint fills the whole view, the hole paint uses CLEAR to punch through the mask,
     * and the outline paint strokes a ring outside the hole.
     */
    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Target bounds in the decor view's coordinates; show() sets them, and guideParams and
     * drawShape read them.
     */
    private final RectF mTargetRect = new RectF();
    private final float mPadding;// 外框与洞的间距
    /**
     * Builder.build sets this right after construction, and every other method reads it, so the
     * view works only when created through Builder.
     */
    private Builder mBuilder;

    private HintView(Context context) {
        super(context);
        // FrameLayout skips onDraw by default; this turns drawing on so the mask appears.
        setWillNotDraw(false);
        // Gives the view its own offscreen layer so the CLEAR paint erases only this view's mask
        // pixels, letting the content below show through the hole.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // 4 dp in pixels; the outline stroke is half of this.
        mPadding = 4 * getResources().getDisplayMetrics().density;
        mMaskPaint.setColor(Color.parseColor("#B3000000"));
        mHolePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOutlinePaint.setStrokeWidth(mPadding / 2);
        mOutlinePaint.setColor(Color.WHITE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is detached before the callback runs.
                hide();
                if (mBuilder.onClickCallback != null) mBuilder.onClickCallback.onClickedGuideView();
            }
        });
    }

    /**
     * 添加到decorView；目标View尚未布局时等布局完成再显示
     */
    public void show() {
        final View target = mBuilder.targetView;
        final ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        // A zero width means the target or the decor has not been laid out yet. The call is
        // retried on the target's message queue and repeats until both have a width.
        if (target.getWidth() == 0 || decor.getWidth() == 0) {
            target.post(new Runnable() {
                @Override
                public void run() {
                    show();
                }
            });
            return;
        }
        int[] t = new int[2], d = new int[2];
        target.getLocationInWindow(t);
        decor.getLocationInWindow(d);
        // Subtracting the decor's window location makes the rect relative to the decor this
        // overlay fills. Example: a 200x80 target at (100, 300) in the window, with the decor at
        // (0, 0), gives (100, 300, 300, 380).
        mTargetRect.set(t[0] - d[0], t[1] - d[1], t[0] - d[0] + target.getWidth(), t[1] - d[1] + target.getHeight());
        if (mBuilder.guideView != null) {
            // A guide view that is still attached somewhere, e.g. from an earlier show, is
            // detached first, because addView rejects a child that already has a parent.
            if (mBuilder.guideView.getParent() != null) ((ViewGroup) mBuilder.guideView.getParent()).removeView(mBuilder.guideView);
            addView(mBuilder.guideView, guideParams(decor.getWidth(), decor.getHeight()));
        }
        // The guard stops repeated show() calls from adding the overlay twice; a repeat call only
        // re-adds the guide view with freshly computed params.
        if (getParent() == null) decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void hide() {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        // Removing the children also detaches the guide view, so a later show() can add it again.
        removeAllViews();
    }

    /**
     * Margins are measured from the edges named in the gravity, so placing the guide against the
     * target's left or top side uses distances from the right or bottom of the w by h decor. On
     * every direction, positive offsets move the guide right and down.
     */
    private LayoutParams guideParams(int w, int h) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int x = mBuilder.offsetX, y = mBuilder.offsetY;
        int left = (int) mTargetRect.left, top = (int) mTargetRect.top, right = (int) mTargetRect.right, bottom = (int) mTargetRect.bottom;
        switch (mBuilder.direction) {
            case LEFT://右边缘贴目标左边，底部与目标底部对齐
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                // Example: with a decor 1080 wide, target left 300 and offset 0, rightMargin is
                // 780, so the guide's right edge sits at x 300.
                lp.rightMargin = w - left - x;
                lp.bottomMargin = h - bottom - y;
                break;
            case RIGHT://左边缘贴目标右边，底部与目标底部对齐
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                lp.leftMargin = right + x;
                lp.bottomMargin = h - bottom - y;
                break;
            // The guide sits above the target with left edges aligned and its bottom on the
            // target's top.
            case TOP:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                lp.leftMargin = left + x;
                lp.bottomMargin = h - top - y;
                break;
            // The guide's right edge is on the target's left and its bottom on the target's top,
            // so it sits diagonally above-left.
            case LEFT_TOP:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                lp.rightMargin = w - left - x;
                lp.bottomMargin = h - top - y;
                break;
            // The guide's right edge is on the target's left and its top on the target's bottom,
            // so it sits diagonally below-left.
            case LEFT_BOTTOM:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                lp.rightMargin = w - left - x;
                lp.topMargin = bottom + y;
                break;
            // The guide's left edge is on the target's right and its bottom on the target's top,
            // so it sits diagonally above-right.
            case RIGHT_TOP:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                lp.leftMargin = right + x;
                lp.bottomMargin = h - top - y;
                break;
            // The guide's left edge is on the target's right and its top on the target's bottom,
            // so it sits diagonally below-right.
            case RIGHT_BOTTOM:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                lp.leftMargin = right + x;
                lp.topMargin = bottom + y;
                break;
            // This covers BOTTOM, the Builder default: the guide sits below the target with left
            // edges aligned.
            default://BOTTOM
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                lp.leftMargin = left + x;
                lp.topMargin = bottom + y;
                break;
        }
        return lp;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: the hole can clear only pixels the mask has already drawn, and the
        // outline goes last so the clear does not erase it.
        canvas.drawRect(0, 0, getWidth(), getHeight(), mMaskPaint);
        drawShape(canvas, mBuilder.shape, 0, mHolePaint);
        // The outline is drawn only when an outside shape was set, and mPadding places it outside
        // the hole.
        if (mBuilder.outsideShape != null) drawShape(canvas, mBuilder.outsideShape, mPadding, mOutlinePaint);
    }

    private void drawShape(Canvas canvas, MyShape shape, float pad, Paint paint) {
        // pad grows the rect on every side; it is 0 for the hole and mPadding for the outline.
        RectF r = new RectF(mTargetRect.left - pad, mTargetRect.top - pad, mTargetRect.right + pad, mTargetRect.bottom + pad);
        switch (shape) {
            case CIRCULAR:
                // With no radius set, the target's longer side becomes the diameter, e.g. a 200x80
                // target gets radius 100. pad is added to the radius to widen the outline circle.
                float radius = mBuilder.radius > 0 ? mBuilder.radius : Math.max(mTargetRect.width(), mTargetRect.height()) / 2f;
                canvas.drawCircle(r.centerX(), r.centerY(), radius + pad, paint);
                break;
            case ELLIPSE:
                canvas.drawOval(r, paint);
                break;
            default:
                // RECTANGULAR uses the builder radius for its corners, so a radius of 0 gives
                // square corners.
                canvas.drawRoundRect(r, mBuilder.radius, mBuilder.radius, paint);
                break;
        }
    }

    public static class Builder {
        private final Context context;
        private View targetView, guideView;
        private int offsetX, offsetY, radius;
        /**
         * Defaults: the guide goes below the target, the hole is circular, and there is no
         * outline.
         */
        private Direction direction = Direction.BOTTOM;
        private MyShape shape = MyShape.CIRCULAR;
        private MyShape outsideShape;
        private OnClickCallback onClickCallback;

        private Builder(Context context) {
            this.context = context;
        }

        public static Builder newInstance(Context context) {
            return new Builder(context);
        }

        public Builder setTargetView(View targetView) {
            this.targetView = targetView;
            return this;
        }

        public Builder setCustomGuideView(View guideView) {
            this.guideView = guideView;
            return this;
        }

        public Builder setOffset(int offsetX, int offsetY) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            return this;
        }

        public Builder setDirction(Direction direction) {
            this.direction = direction;
            return this;
        }

        public Builder setShape(MyShape shape) {
            this.shape = shape;
            return this;
        }

        public Builder setOutsideShape(MyShape outsideShape) {
            this.outsideShape = outsideShape;
            return this;
        }

        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder setOnclickListener(OnClickCallback onClickCallback) {
            this.onClickCallback = onClickCallback;
            return this;
        }

        public HintView build() {
            // The target is required because show() and drawing read its bounds; the other fields
            // may keep their defaults.
            if (targetView == null) throw new IllegalStateException("HintView: setTargetView not called");
            HintView hintView = new HintView(context);
            // The builder object itself is shared with the view, so changing it after build()
            // alters the view's next show or draw.
            hintView.mBuilder = this;
            return hintView;
        }
    }
}
