/*
 * Frame that paints a touch ripple behind or over its single child. A down event records the point
 * and starts a ValueAnimator that grows the radius from 0 to the distance to the farthest corner
 * over 350 ms. Each frame invalidates the view, and dispatchDraw paints the circle before or after
 * the child, depending on rippleOverlay. Touch events are only observed and always passed on, so
 * the child still gets its clicks. RippleBuilder copies its settings into a new layout and swaps
 * it into the child's old place.
 */
package com.solrotra.sdk.oversea.na.framework.view.ripple;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Draws a spreading circle where its one child is touched. {@code on(view)...create()} wraps a view
 * in place: the layout takes the view's place and layout params in its parent. Click listeners set
 * on the layout go to the child, so the clicked view is the child itself.
 */
public class MaterialRippleLayout extends FrameLayout {

    private static final int RIPPLE_DURATION = 350;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * These three fields are set only through RippleBuilder; the constructors keep the defaults.
     */
    private boolean rippleOverlay = false;
    private boolean rippleHover = false;
    private float rippleAlpha = 0.2f;

    private View childView;
    /**
     * True from a down event until up or cancel; only the hover shade reads it.
     */
    private boolean pressed;
    private float rippleX;
    private float rippleY;
    private float radius;
    /**
     * The running animation, kept so a new touch can cancel it.
     */
    private ValueAnimator animator;

    public MaterialRippleLayout(Context context) {
        this(context, null);
    }

    public MaterialRippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups default to willNotDraw; clearing it makes this view take part in its own
        // drawing.
        setWillNotDraw(false);
        paint.setColor(Color.BLACK);
    }

    public static RippleBuilder on(View view) {
        return new RippleBuilder(view);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Every add replaces childView, so only the child added last receives clicks; create adds
        // exactly one.
        childView = child;
        super.addView(child, index, params);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Before a child exists the listener stays on the layout itself and is not moved later.
        if (childView != null) {
            childView.setOnClickListener(listener);
        } else {
            super.setOnClickListener(listener);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                // Event coordinates are local to this layout, the same space as the canvas in
                // dispatchDraw.
                startRipple(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                invalidate();
                break;
            default:
                break;
        }
        // The event is never consumed here, so the child's own touch and click handling is
        // unchanged.
        return super.dispatchTouchEvent(event);
    }

    private void startRipple(float x, float y) {
        rippleX = x;
        rippleY = y;
        if (animator != null) {
            // A new touch restarts at radius 0 from the new point, so circles never pile up.
            animator.cancel();
        }
        // The radius reaches the farthest corner so the circle covers the whole view. Example: a
        // 200x100 view touched at (50, 20) gives hypot(150, 80) = 170.
        float maxRadius = (float) Math.hypot(Math.max(x, getWidth() - x), Math.max(y, getHeight() - y));
        animator = ValueAnimator.ofFloat(0, maxRadius);
        animator.setDuration(RIPPLE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // On the last frame the radius drops to 0, so the full circle disappears instead
                // of staying drawn.
                radius = animation.getAnimatedFraction() >= 1f ? 0 : (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn before super, the ripple sits under the child and shows only where the child is
        // transparent.
        if (!rippleOverlay) {
            drawRipple(canvas);
        }
        super.dispatchDraw(canvas);
        if (rippleOverlay) {
            drawRipple(canvas);
        }
    }

    private void drawRipple(Canvas canvas) {
        if (rippleHover && pressed) {
            // The hover shade uses half the ripple alpha; 0.2 gives 25 of 255.
            paint.setAlpha((int) (255 * rippleAlpha / 2));
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
        if (radius > 0) {
            // 0.2 gives alpha 51. The paint stays black, so the ripple darkens the view.
            paint.setAlpha((int) (255 * rippleAlpha));
            canvas.drawCircle(rippleX, rippleY, radius, paint);
        }
    }

    public static class RippleBuilder {

        private final View child;
        private boolean rippleOverlay = false;
        private boolean rippleHover = false;
        private float rippleAlpha = 0.2f;

        RippleBuilder(View child) {
            this.child = child;
        }

        /** true draws the ripple over the child, false under it. */
        public RippleBuilder rippleOverlay(boolean overlay) {
            rippleOverlay = overlay;
            return this;
        }

        /** true shades the whole view while it is pressed. */
        public RippleBuilder rippleHover(boolean hover) {
            rippleHover = hover;
            return this;
        }

        public RippleBuilder rippleAlpha(float alpha) {
            rippleAlpha = alpha;
            return this;
        }

        public MaterialRippleLayout create() {
            MaterialRippleLayout layout = new MaterialRippleLayout(child.getContext());
            layout.rippleOverlay = rippleOverlay;
            layout.rippleHover = rippleHover;
            layout.rippleAlpha = rippleAlpha;

            ViewGroup parent = (ViewGroup) child.getParent();
            ViewGroup.LayoutParams params = child.getLayoutParams();
            int index = 0;
            if (parent != null) {
                // The index and params are read before removal so the wrapper takes the child's
                // exact slot and size.
                index = parent.indexOfChild(child);
                parent.removeView(child);
            }
            // The child fills the wrapper; its old layout params now belong to the wrapper.
            layout.addView(child, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // A child with no parent is only wrapped, and the caller must add the returned layout
            // itself.
            if (parent != null) {
                if (params != null) {
                    parent.addView(layout, index, params);
                } else {
                    parent.addView(layout, index);
                }
            }
            return layout;
        }
    }
}
