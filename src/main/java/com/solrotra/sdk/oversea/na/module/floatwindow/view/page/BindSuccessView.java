/*
 * Shows the confirmation page after an account is bound, with a title chosen by the bind type, and
 * returns to the "bindAccount" page when the user taps return or when a three-second countdown
 * ends. The navigator inherited from BaseView performs both page switches, and the inner timer
 * refreshes the countdown text once per second. Callers must set the bind type with setBindType
 * before setupViews runs and must call startCountdown to begin the timer, because nothing in the
 * page starts it by itself.
 */
package com.solrotra.sdk.oversea.na.module.floatwindow.view.page;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.framework.view.ripple.MaterialRippleLayout;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.base.BaseView;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.FloatWindowView;

/**
 * Description: 绑定成功的界面
 */
public class BindSuccessView extends BaseView<BindSuccessView> implements View.OnClickListener{

    private TextView titleView;
    private TextView countdownView;
    private Button returnButton;

    private TextView successTip;

    /**
     * 1：google
     * 2：facebook
     * 3：email
     * */
    public int bindType = 3;

    /**
     * Created once in the constructor and reused, so each call to startCountdown starts the same
     * 3000 ms timer again.
     */
    private BindCountdownTimer countdownTimer;

    public BindSuccessView(Context context, FloatWindowView floatWindowView) {
        super(context, floatWindowView);
        // 3000 ms in total with 1000 ms ticks, so the countdown text shows roughly 3, 2 and 1
        // before onFinish switches pages.
        countdownTimer = new BindCountdownTimer(3000, 1000);
    }

    @Override
    public View createView() {
        rootView = LayoutInflater.from(context).inflate(ResourcesUtils.getResourcesID("rastar_sdk_float_bind_success", "layout", context), null);

        titleView = (TextView) rootView.findViewById(ResourcesUtils.getResourcesID("rs_bs_title_tv", "id", context));
        countdownView = (TextView) rootView.findViewById(ResourcesUtils.getResourcesID("rs_bs_countdown_tv", "id", context));
        returnButton = (Button) rootView.findViewById(ResourcesUtils.getResourcesID("rs_bs_return_btn", "id", context));

        successTip = (TextView) rootView.findViewById(ResourcesUtils.getResourcesID("rs_bs_success_tv", "id", context));
        // This must run after titleView and successTip are looked up, because applyTextColor
        // dereferences both.
        applyTextColor();
        MaterialRippleLayout.on(returnButton)
                .rippleOverlay(true)
                .rippleHover(true)
                .rippleAlpha(0.2F)
                .create()
                .setOnClickListener(this);
        return rootView;
    }

    private void applyTextColor() {
        // Theme mode "1" gives white text. Any other value, including null, falls through to
        // black, because the constant is the receiver of equals.
        if("1".equals(RSSdkCore.getInstance().session.themeMode)){
            titleView.setTextColor(context.getResources().getColor(ResourcesUtils.getColorID("rastar_sdk_color_white", context)));
            successTip.setTextColor(context.getResources().getColor(ResourcesUtils.getColorID("rastar_sdk_color_white", context)));
        }else{
            titleView.setTextColor(context.getResources().getColor(ResourcesUtils.getColorID("rastar_sdk_color_black", context)));
            successTip.setTextColor(context.getResources().getColor(ResourcesUtils.getColorID("rastar_sdk_color_black", context)));
        }

    }

    @Override
    public void onStop() {
    }

    @Override
    public void setupViews() {
        if (bindType == 3) {
            titleView.setText(ResourcesUtils.getResourcesID("rastar_sdk_bind_email", "string", context));
        } else if (bindType == 2){
            titleView.setText(ResourcesUtils.getResourcesID("rastar_sdk_bind_facebook", "string", context));
        } else if(bindType == 1) {
            titleView.setText(ResourcesUtils.getResourcesID("rastar_sdk_bind_google", "string", context));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == returnButton.getId()) {
            navigator.switchPage("bindAccount", null, 0, false);
            // Cancelling after the switch stops the pending onFinish, which would otherwise switch
            // to "bindAccount" a second time when the three seconds run out.
            countdownTimer.cancel();
        }
    }

    public void startCountdown() {
        countdownTimer.start();
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }

    private class BindCountdownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public BindCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so a tick with 2999 ms left shows 2. The text is the
            // "exit in" string, then the seconds, a space and the "second" string.
            countdownView.setText(context.getString(ResourcesUtils.getResourcesID("rastar_sdk_exit_in", "string", context))
                    + String.valueOf(millisUntilFinished / 1000) + " " + context.getString(ResourcesUtils.getResourcesID("restar_sdk_second", "string", context)));
        }

        @Override
        public void onFinish() {
            LogUtils.d("float", "onFinish");
            // This runs only if the timer was not cancelled, meaning the user never tapped return
            // during the countdown.
            navigator.switchPage("bindAccount", null, 0, false);
        }
    }
}
