/*
 * Shows the page reached after a successful password reset, with a three-second countdown and a
 * return button that goes straight back to "emailSignIn". The CountDownTimer is started from
 * onHide. Each tick and the finish are posted to a main-looper Handler, so text updates and the
 * page switch run on the main thread. The return button cancels the timer before switching pages,
 * so onFinish cannot later call showPage a second time.
 */
package com.solrotra.sdk.oversea.na.module.user.screen;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.framework.view.ripple.MaterialRippleLayout;
import com.solrotra.sdk.oversea.na.module.user.SwitchAccountDialog;
import com.solrotra.sdk.oversea.na.module.user.screen.base.BasePage;

public class EmailResetPwdSuccessPage extends BasePage<EmailResetPwdSuccessPage> implements View.OnClickListener {

    private TextView countdownText;
    private Button returnButton;
    /**
     * Bound to the main looper, so posted runnables touch views on the main thread whichever
     * thread delivers the timer callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    // Counts down three seconds, then returns to the email sign-in page.
    private CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {
        // The posted Runnable captures millisUntilFinished. The text is built from the exit-in
        // string, the rounded-up seconds, a space, and the seconds string.
        @Override
        public void onTick(long millisUntilFinished) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Rounded up, so 2999 ms left shows 3, not 2.
                    countdownText.setText(context.getString(ResourcesUtils.getResourcesID("rastar_sdk_exit_in", "string", context)) + String.valueOf((millisUntilFinished + 999) / 1000) + " " + context.getString(ResourcesUtils.getResourcesID("restar_sdk_second", "string", context)));
                }
            });
        }

        @Override
        public void onFinish() {
            // When the countdown ends it returns to the email sign-in page, unless the return
            // button cancelled the timer first.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    flow.showPage("emailSignIn");
                }
            });
        }
    };

    public EmailResetPwdSuccessPage(Context context, SwitchAccountDialog flow) {
        super(context, flow);
    }

    @Override
    protected View createView() {
        rootView = LayoutInflater.from(context).inflate(ResourcesUtils.getResourcesID("rastar_sdk_user_email_pwd_reset_success", "layout", context), null);
        countdownText = (TextView) rootView.findViewById(ResourcesUtils.getResourcesID("rs_eprs_countdown_tv", "id", context));
        returnButton = (Button) rootView.findViewById(ResourcesUtils.getResourcesID("rs_eprs_return_btn", "id", context));
        MaterialRippleLayout.on(returnButton).rippleOverlay(true).rippleHover(true).rippleAlpha(0.2f).create().setOnClickListener(this);
        return rootView;
    }

    @Override
    protected void bindViews() {
        // This sets a listener directly on returnButton, in addition to the ripple wrapper's
        // listener set in createView.
        returnButton.setOnClickListener(this);
    }

    @Override
    public void onHide() {
        // Every hide starts the timer, and only the return button cancels it.
        countDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == returnButton.getId()) {
            // The timer is cancelled first so its pending onFinish cannot switch pages again after
            // this one.
            countDownTimer.cancel();
            flow.showPage("emailSignIn");
        }
    }
}
