/*
 * Root of the float window that routes input to handlers set by its owner: BACK keys go to the
 * KeyEventHandler, and touches no child consumed go to the TouchEventHandler. Both handlers are
 * optional. Without a key handler, the default key handling applies; without a touch handler, the
 * touch is still kept.
 */
package com.solrotra.sdk.oversea.na.module.floatwindow.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Root of the float window. BACK goes to the key handler; a touch that no child takes (one outside
 * the panel) goes to the touch handler.
 */
public class FWContainerView extends RelativeLayout {

    public interface KeyEventHandler {
        void onKeyEvent(KeyEvent event);
    }

    public interface TouchEventHandler {
        void onTouchEvent(MotionEvent event);
    }

    private KeyEventHandler keyEventHandler;
    private TouchEventHandler touchEventHandler;

    public FWContainerView(Context context) {
        super(context);
    }

    public FWContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyEventHandler(KeyEventHandler keyEventHandler) {
        this.keyEventHandler = keyEventHandler;
    }

    public void setTouchEventHandler(TouchEventHandler touchEventHandler) {
        this.touchEventHandler = touchEventHandler;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and the up of BACK arrive here, so the handler sees two events per press
        // and must check the action.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEventHandler != null) {
            keyEventHandler.onKeyEvent(event);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchEventHandler != null) {
            touchEventHandler.onTouchEvent(event);
        }
        // true claims the down, so the move and up of that gesture come here as well, each passed
        // on to the handler.
        return true;
    }
}
