/*
 * Relative layout whose only change is that it claims every touch it receives.
 */
package com.solrotra.sdk.oversea.na.module.floatwindow.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Page host of the float window. Like FWSideContentView it keeps every touch, so a tap on an empty
 * part of a page does not reach the container and close the window.
 */
public class FWContentView extends RelativeLayout {

    public FWContentView(Context context) {
        super(context);
    }

    public FWContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Children that handle a touch still get it first; returning true here claims whatever
        // they leave, with the rest of the gesture.
        return true;
    }
}
