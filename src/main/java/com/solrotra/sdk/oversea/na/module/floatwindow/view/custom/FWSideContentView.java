/*
 * A LinearLayout that consumes every touch that reaches its own onTouchEvent, so those touches are
 * not handed up to its parent. The constructors only forward to the matching LinearLayout
 * constructors.
 */
package com.solrotra.sdk.oversea.na.module.floatwindow.view.custom;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class FWSideContentView extends LinearLayout {

    public FWSideContentView(Context context) {
        super(context);
    }

    public FWSideContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FWSideContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FWSideContentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returning true without calling super claims the whole gesture, so later events of that
     * gesture come here too. LinearLayout's own press and click handling is skipped.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
