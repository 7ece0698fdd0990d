/*
 * Base for frameless, centered dialogs that fill the screen width and are as tall as their
 * content, capped so they never run under the status bar. A subclass supplies its view in
 * onCreateView, may change mMaxHeight in setMaxHeight, and refreshes its state in setUiBeforeShow.
 * The cap lives in the onMeasure of the wrapper built in onCreate.
 */
package com.solrotra.sdk.oversea.na.framework.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * Dialog without title or frame whose content comes from onCreateView. The content sits in
 * mLlControlHeight, which never grows taller than mMaxHeight (the screen less the status bar, unless
 * setMaxHeight sets another value). setUiBeforeShow runs each time the dialog is about to show.
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {

    protected Context mContext;
    protected DisplayMetrics mDisplayMetrics;
    protected float mMaxHeight;
    protected LinearLayout mLlControlHeight;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
        mDisplayMetrics = context.getResources().getDisplayMetrics();
        // Has to run before any content is set, which is why it is in the constructor;
        // requestWindowFeature throws once the content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the content view draw its own shape and corners.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public BaseDialog(Context context, boolean cancelable) {
        this(context);
        setCancelable(cancelable);
    }

    /** The content of the dialog; called once, when the dialog is first shown. */
    public abstract View onCreateView();

    /** Called before every showing, after onCreateView. */
    public abstract void setUiBeforeShow();

    /** Hook to change mMaxHeight; called before the content is built. */
    public void setMaxHeight() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 when the platform has no such dimension, and then the full screen height is used.
        // Example: a 1920 px screen with a 63 px status bar gives mMaxHeight 1857.
        int statusBarId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        mMaxHeight = mDisplayMetrics.heightPixels
                - (statusBarId > 0 ? mContext.getResources().getDimensionPixelSize(statusBarId) : 0);
        // Runs after the default is set, so a subclass can read it or replace it.
        setMaxHeight();
        mLlControlHeight = new LinearLayout(mContext) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int max = (int) mMaxHeight;
                // Only UNSPECIFIED or larger limits are tightened, so a smaller limit from the
                // window is kept. Example: with max 1857, AT_MOST 2000 becomes AT_MOST 1857 while
                // EXACTLY 900 stays as it is. A max of 0 or less turns the cap off.
                if (max > 0 && (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                        || MeasureSpec.getSize(heightMeasureSpec) > max)) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        mLlControlHeight.setOrientation(LinearLayout.VERTICAL);
        mLlControlHeight.setGravity(Gravity.CENTER);
        mLlControlHeight.addView(onCreateView());
        // With WRAP_CONTENT height the capped wrapper decides the size; content taller than the
        // cap needs its own scrolling view.
        setContentView(mLlControlHeight, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Sets the window itself to full width; a dialog window would otherwise size to its
        // content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every show, so setUiBeforeShow runs each time the dialog appears, not
        // only when it is first created.
        setUiBeforeShow();
    }
}
