/*
 * Shows a small draggable ball in a separate window above the app, which the user can drag and
 * tap, and which shrinks to a half image on a screen edge when left untouched. setListener must
 * run before show, because it inflates the view and builds the layout params that show, moveTo and
 * updateBallState all use. The touch listener moves the window by the finger's deltas and snaps it
 * to the left or right edge on release. A release within 12 pixels of the press counts as a click
 * for the listener. Every position change goes through moveTo, which also saves x and y to the
 * session store so that show can restore them. The countdown timer triggers the collapse through
 * updateBallState(false), and touches cancel or restart it.
 */
package com.solrotra.sdk.oversea.na.module.floatwindow.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.library.utils.ScreenUtils;
import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;

/**
 * Draggable floating ball kept in its own window. After DURATION_MS without a touch it collapses
 * to a half image on the nearer screen edge. Its position is saved in session spHelper under
 * "rs_float_ball_X" and "rs_float_ball_y" and read back on the next show.
 */
public class FloatBallView {
    /**
     * The ball collapses 2500 ms after the timer is started; ticks come every 1000 ms but do
     * nothing.
     */
    private static final int DURATION_MS = 2500;
    private static final int TICK_INTERVAL_MS = 1000;
    private WindowManager windowManager;
    private View ballView;
    private ImageView logoImage;
    private ImageView outImage;
    private ImageView redImage;
    private ImageView leftImage;
    private ImageView rightImage;
    private android.view.WindowManager.LayoutParams layoutParams;

    private FloatBallListener listener = null;
    private boolean attached = false;
    private boolean redVisible = true;

    private Context context;
    /**
     * Bound to the looper of the thread that builds this object, so the collapse posted from
     * onFinish runs on that thread.
     */
    private Handler handler  = new Handler(Looper.myLooper());
    /**
     * Each start() sets a new deadline, so calling it on every show or drag release pushes the
     * collapse back by the full 2500 ms.
     */
    private CountDownTimer hideTimer = new CountDownTimer(DURATION_MS,
            TICK_INTERVAL_MS) {

        @Override
        public void onTick(long arg0) {
        }

        @Override
        public void onFinish() {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    updateBallState(false);
                }
            });
        }
    };

    /**
     * Called from the click listener, which only runs through performClick on a short tap.
     */
    public interface FloatBallListener {
        void onBallClick();
    }
    
    public FloatBallView(Context context) {
        this.context = context;
    }

    /**
     * Each call inflates a fresh ball view and builds new window params, so it must come before
     * the first show.
     */
    public void setListener(FloatBallListener listener) {
        this.listener = listener;
        initView();
        initLayoutParams();
    }

    /**
     * Only the first call after a hide adds the window and restores the saved position; every call
     * restarts the collapse timer and shows the full ball. The saved x is snapped to an edge. For
     * example, with a screen width of 1080 and a saved x of 700, 700 > 540 gives x = 1080; any
     * saved x of 540 or less gives 0. If no y was saved, the ball sits at half the screen height.
     */
    public void show() {
        if (!attached) {
            windowManager.addView(ballView, layoutParams);
            attached = true;

            int x = 0;
            if (RSSdkCore.getInstance().session.spHelper.getInt(
                    "rs_float_ball_X", 0) > (ScreenUtils.getScreenWidth() / 2)) {
                x = ScreenUtils.getScreenWidth();
            }

            int y = RSSdkCore.getInstance().session.spHelper.getInt("rs_float_ball_y",
                    (ScreenUtils.getScreenHeight() / 2));
            moveTo(x, y);
            updateBallState(true);
        }
        hideTimer.start();
        updateBallState(true);
    }

    /**
     * Only stored here; it affects the red image at the next updateBallState(true), such as the
     * next show or touch.
     */
    public void setRedVisible(boolean visible) {
        redVisible = visible;
    }

    /**
     * Cancelling the timer keeps onFinish from updating a view that has been removed; the flag
     * lets show add the view again later.
     */
    public void hide() {
        if (attached) {
            windowManager.removeViewImmediate(ballView);

            if (hideTimer != null) {
                hideTimer.cancel();
            }
            attached = false;
        }
    }


    private void initView() {
        if (windowManager == null) {
            this.windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
        }

        ballView = LayoutInflater.from(context).inflate(
                ResourcesUtils.getLayoutID("rastar_sdk_float_ball_layout",
                        context), null);

        logoImage = (ImageView) ballView.findViewById(ResourcesUtils.getID(
                "rs_fl_logo_btn", context));
        outImage = (ImageView) ballView.findViewById(ResourcesUtils.getID(
                "rs_fb_out_img", context));
        redImage = (ImageView) ballView.findViewById(ResourcesUtils.getID(
                "rs_fl_red_img", context));
        leftImage = (ImageView) ballView.findViewById(ResourcesUtils.getID(
                "rs_fl_logo_left_btn", context));
        rightImage = (ImageView) ballView.findViewById(ResourcesUtils.getID(
                "rs_fl_logo_right_btn", context));
        ballView.setOnTouchListener(touchListener);

        ballView.setOnClickListener(clickListener);

        // leftImage gets the drawable whose name ends in "right", and rightImage gets the one
        // ending in "left". leftImage is shown when the ball rests on the left edge.
        if (RSSdkCore.getInstance().session.hkRegion) {
            logoImage.setImageResource(ResourcesUtils.getDrawableID(
                    "rastar_sdk_float_ball_hk_logo", context));
            leftImage.setImageResource(ResourcesUtils.getDrawableID(
                    "rastar_sdk_float_ball_logo_hk_right", context));
            rightImage.setImageResource(ResourcesUtils.getDrawableID(
                    "rastar_sdk_float_ball_logo_hk_left", context));
        } else {
            logoImage.setImageResource(ResourcesUtils.getDrawableID(
                    "rastar_sdk_float_ball_logo", context));
            leftImage.setImageResource(ResourcesUtils.getDrawableID(
                    "rastar_sdk_float_ball_logo_right", context));
            rightImage.setImageResource(ResourcesUtils.getDrawableID(
                    "rastar_sdk_float_ball_logo_left", context));
        }
    }

    /**
     * FLAG_NOT_FOCUSABLE leaves key input with the app, and FLAG_NOT_TOUCH_MODAL lets touches
     * outside the ball reach the windows behind it.
     */
    private void initLayoutParams() {
        layoutParams = new android.view.WindowManager.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
                android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.RGBA_8888);
        // With TOP|LEFT gravity, x and y are pixel offsets from the top-left corner, which the
        // edge snapping and drag deltas rely on.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        // Uses the same edge snapping as show, so the params already hold the restored position
        // before the first addView.
        int x = 0;
        if (RSSdkCore.getInstance().session.spHelper.getInt(
                "rs_float_ball_X", 0) > (ScreenUtils.getScreenWidth() / 2)) {
            x = ScreenUtils.getScreenWidth();
        }

        int y = RSSdkCore.getInstance().session.spHelper.getInt("rs_float_ball_y",
                (ScreenUtils.getScreenHeight() / 2));

        layoutParams.x = x;
        layoutParams.y = y;

    }

    /**
     * Stores the coordinates without bounds and writes both to the session store on every call,
     * including each ACTION_MOVE event during a drag.
     */
    private void moveTo(int x, int y) {
        if (windowManager != null && layoutParams != null && ballView != null) {
            layoutParams.x = x;
            layoutParams.y = y;

            RSSdkCore.getInstance().session.spHelper.put("rs_float_ball_y",
                    y);
            RSSdkCore.getInstance().session.spHelper.put("rs_float_ball_X",
                    x);

            windowManager.updateViewLayout(ballView, layoutParams);

        }
    }

    /**
     * The full state shows the logo and the ring, shows the red image only if redVisible is set,
     * and plays the pulse. The collapsed state shows a single half image on the side where x lies.
     * For example, x = 1080 on a 1080-wide screen is above 540, so rightImage is shown.
     * setAlpha(100) uses the int overload, which is 100 out of 255.
     */
    private void updateBallState(boolean isFull) {
        if (windowManager != null && layoutParams != null && ballView != null) {

            if (isFull) {
                logoImage.setVisibility(View.VISIBLE);
                outImage.setVisibility(View.VISIBLE);
                if (redVisible) {
                    redImage.setVisibility(View.VISIBLE);
                } else {
                    redImage.setVisibility(View.GONE);
                }
                leftImage.setVisibility(View.GONE);
                rightImage.setVisibility(View.GONE);
                playPulseAnimation();
            } else {
                logoImage.setVisibility(View.GONE);
                outImage.setVisibility(View.GONE);
                redImage.setVisibility(View.GONE);
                if (layoutParams.x > ScreenUtils.getScreenWidth() / 2) {
                    rightImage.setVisibility(View.VISIBLE);
                    rightImage.setAlpha(100);
                    leftImage.setVisibility(View.GONE);
                } else {
                    leftImage.setVisibility(View.VISIBLE);
                    leftImage.setAlpha(100);
                    rightImage.setVisibility(View.GONE);
                }
            }

            // updateViewLayout throws if the view is not attached to the window manager; the error
            // is logged here instead of reaching the timer or touch callbacks.
            try {
                windowManager.updateViewLayout(ballView, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.d("FloatBallView --> updateViewLayout --> "
                        + e.toString());
            }
        }
    }

    /**
     * Scales the ring from 80% to full size around its own centre over 300 ms.
     */
    private void playPulseAnimation() {

        outImage.setVisibility(View.VISIBLE);
        ScaleAnimation animation = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setDuration(300);
        outImage.startAnimation(animation);

    }

    /**
     * downRawX/Y hold the last seen pointer position for incremental drag deltas, while
     * startRawX/Y keep the press point for the tap test.
     */
    private float downRawX;
    private float downRawY;
    private float moveRawX;
    private float moveRawY;
    private float deltaX;
    private float deltaY;
    private float startRawX;
    private float startRawY;

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // Example: a press at (100, 500) and release at (108, 505) differ by 8 and 5, both
                // under 12, so it is a click. A larger move restarts the timer and snaps to the
                // edge on the side of the release point, keeping y.
                case MotionEvent.ACTION_UP:
                    if (Math.abs(event.getRawX() - startRawX) < 12
                            && Math.abs(event.getRawY() - startRawY) < 12) {
                        ballView.performClick();
                    } else {
                        if (hideTimer != null) {
                            hideTimer.start();
                        }

                        if (event.getRawX() > (ScreenUtils.getScreenWidth() / 2)) {
                            moveTo(ScreenUtils.getScreenWidth(),
                                    layoutParams.y);
                        } else {
                            moveTo(0, layoutParams.y);
                        }
                    }
                    break;
                // Cancelling the timer keeps the ball full while it is held.
                case MotionEvent.ACTION_DOWN:
                    if (hideTimer != null) {
                        hideTimer.cancel();
                    }
                    updateBallState(true);
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();

                    startRawX = event.getRawX();
                    startRawY = event.getRawY();
                    break;
                // Deltas are measured from the previous event and cut to int before being added.
                // For example, going from 100.0 to 103.7 moves the window by 3, and the 0.7 is not
                // carried over because downRawX becomes 103.7.
                case MotionEvent.ACTION_MOVE:
                    moveRawX = event.getRawX();
                    moveRawY = event.getRawY();
                    deltaX = moveRawX - downRawX;
                    deltaY = moveRawY - downRawY;

                    moveTo(layoutParams.x + ((int) deltaX), layoutParams.y
                            + ((int) deltaY));

                    downRawX = moveRawX;
                    downRawY = moveRawY;
                    break;
                default:
                    break;
            }
            // Consuming every event stops the view's own click handling, which is why ACTION_UP
            // calls performClick itself.
            return true;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == ballView.getId()) {
                listener.onBallClick();
            }
        }
    };

}
