/*
 * Shows a short welcome banner after login that slides in, stays briefly, slides out and closes
 * itself. setUiBeforeShow picks the icon by login type and fills in the user name, show schedules
 * the exit on mHandler, and the show listener starts the slide-in. With delayFactor 1 the banner
 * slides in over 0–500 ms, starts sliding out at 1300 ms, and the dialog is dismissed at 1600 ms.
 */
package com.solrotra.sdk.oversea.na.module.user;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.framework.view.dialog.BaseDialog;
import com.solrotra.sdk.oversea.na.module.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.module.user.entity.UserDetail;

public class WelcomeDialog extends BaseDialog<WelcomeDialog> {

    private static final int MSG_SLIDE_OUT = 0;
    private static final int MSG_DISMISS = 1;
    /**
     * Multiplies the wait between the start of the slide-out and dismiss; at 1 it matches the 300
     * ms slide-out animation.
     */
    private int delayFactor = 1;

    private ImageView iconView;
    private TextView nameView;
    private RelativeLayout contentLayout;

    private int loginType;

    public WelcomeDialog(Context context, int loginType) {
        super(context, false);
        this.loginType = loginType;
    }

    /**
     * Bound to the looper of the thread that constructs the dialog. MSG_SLIDE_OUT starts the exit
     * animation and queues MSG_DISMISS to close the dialog once that animation ends.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SLIDE_OUT:
                    slideOut(contentLayout, mContext);
                    sendEmptyMessageDelayed(MSG_DISMISS, 300 * delayFactor);
                    break;
                case MSG_DISMISS:
                    dismiss();
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    public View onCreateView() {
        View viewRoot = LayoutInflater.from(mContext).inflate(ResourcesUtils.getLayoutID("rastar_sdk_user_welcome",mContext),
                null);
        contentLayout = (RelativeLayout) viewRoot.findViewById(ResourcesUtils.getID("rs_uw_content_ly",mContext));
        iconView = (ImageView) viewRoot.findViewById(ResourcesUtils.getID("rs_uw_icon_img",mContext));
        nameView = (TextView) viewRoot.findViewById(ResourcesUtils.getID("rs_uw_name_tv",mContext));

        // The slide-in starts once the dialog is shown, with its offset read from the content's
        // getBottom at that moment.
        this.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                LogUtils.d("login success on show");
                slideIn(contentLayout, mContext);
            }
        });

        return viewRoot;
    }

    @Override
    public void setUiBeforeShow() {
        // Facebook and email logins get their own icon. Guest and silent logins share one, with a
        // separate image when the session is in the HK region. Any other type leaves the layout's
        // default icon.
        if(loginType == UserManager.LOGIN_TYPE_FACEBOOK){
            iconView.setImageResource(ResourcesUtils.getDrawableID("rastar_sdk_user_welcome_facebook_icon",mContext));
        }
        else if(loginType == UserManager.LOGIN_TYPE_EMAIL){
            iconView.setImageResource(ResourcesUtils.getDrawableID("rastar_sdk_user_welcome_email_icon",mContext));
        }
        else if(loginType == UserManager.LOGIN_TYPE_GUEST || loginType == UserManager.LOGIN_TYPE_SILENT){
            if(RSSdkCore.getInstance().session != null && RSSdkCore.getInstance().session.hkRegion){
                iconView.setImageResource(ResourcesUtils.getDrawableID("rastar_sdk_user_welcome_guest_hk_icon",mContext));
            }
            else{
                iconView.setImageResource(ResourcesUtils.getDrawableID("rastar_sdk_user_welcome_guest_icon",mContext));
            }
        }

        // The name is set only when account info and its user detail both exist.
        AccountInfo accountInfo = RSSdkCore.getInstance().getAccountInfo();
        if(accountInfo != null){
            UserDetail userDetail = accountInfo.getUserDetail();
            if(userDetail != null){
                nameView.setText(userDetail.getUname());
            }
        }
    }

    private void slideIn(View view, Context context) {
        // Starts shifted up by the view's bottom coordinate, which puts it just above its parent's
        // top, and ends at its laid-out position; fillAfter keeps the end state.
        TranslateAnimation taSlideIn = new TranslateAnimation(0, 0, -view.getBottom(), 0);
        taSlideIn.setDuration(500);
        taSlideIn.setFillAfter(true);
        view.startAnimation(taSlideIn);
    }

    private void slideOut(View view, Context context) {
        // Reverse of slideIn over 300 ms; fillAfter keeps the view off-screen until dismiss.
        TranslateAnimation taSlideOut = new TranslateAnimation(0, 0, 0, -view.getBottom());
        taSlideOut.setDuration(300);
        taSlideOut.setFillAfter(true);
        view.startAnimation(taSlideOut);
    }

    @Override
    public void show() {
        // The exit is scheduled before the dialog appears, so the 1300 ms is counted from this
        // call.
        mHandler.sendEmptyMessageDelayed(MSG_SLIDE_OUT, 1300);
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears any pending slide-out or dismiss message, so an early dismiss does not trigger
        // another one later.
        mHandler.removeCallbacksAndMessages(null);
    }
}
