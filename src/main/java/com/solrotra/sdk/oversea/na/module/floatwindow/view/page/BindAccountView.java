/*
 * Shows the account's Google, Facebook and email binding status inside the floating window and
 * routes taps to sign-in, other pages or dialogs. BaseView.initialize calls createView, then
 * onViewCreated, then setupViews, so the ThirdPartyLoginImpl presenter is created before that
 * chain starts. onStart rebuilds the labels and visibility from the bind flags in RSSdkCore's
 * session accountInfo. It runs from setupViews, which BaseView.getRootView calls every time the
 * page is fetched, and again from onStop. Sign-in results come back through onBindSuccess,
 * showError and onCancel.
 */
package com.solrotra.sdk.oversea.na.module.floatwindow.view.page;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrotra.sdk.library.utils.ResourceUtils;
import com.solrotra.sdk.library.utils.ToastUtils;
import com.solrotra.sdk.oversea.na.api.RastarSDKPoxy;
import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.framework.view.ripple.MaterialRippleLayout;
import com.solrotra.sdk.oversea.na.module.agreement.AgreementDialog;
import com.solrotra.sdk.oversea.na.module.fetch.FontUtils;
import com.solrotra.sdk.oversea.na.module.floatwindow.FloatManager;
import com.solrotra.sdk.oversea.na.module.floatwindow.contract.ThirdPartyLoginContract;
import com.solrotra.sdk.oversea.na.module.floatwindow.impl.ThirdPartyLoginImpl;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.FloatWindowView;

public class BindAccountView extends com.solrotra.sdk.oversea.na.module.floatwindow.view.base.BaseView<BindAccountView> implements View.OnClickListener, ThirdPartyLoginContract.ThirdPartyLoginPresenter {

    /**
     * Holds the ThirdPartyLoginImpl; it is null until initialize runs, so onViewCreated and
     * onDestroy depend on initialize having run first.
     */
    public ThirdPartyLoginContract.ThirdPartyLoginView presenter;
    private RelativeLayout googleLayout;
    private RelativeLayout facebookLayout;
    private RelativeLayout emailLayout;
    private TextView googleStatus;
    private TextView facebookStatus;
    private TextView emailStatus;
    private Button emailUnbindButton;
    private TextView tipText;
    private RelativeLayout serviceCenterLayout;
    private Button switchAccountButton;
    private TextView serviceCenterStatus;
    private TextView userAgreementText;
    private View googleDivider;
    private View facebookDivider;
    private TextView titleText;
    private MaterialRippleLayout emailUnbindRipple;
    /**
     * Time in milliseconds of the most recent tap on the agreement link, read by onClick to
     * throttle the dialog.
     */
    private long lastClickTime = 0;

    public BindAccountView(Context context, FloatWindowView navigator) {
        super(context, navigator);
    }

    @Override
    public void initialize(){
        // Must come before super.initialize, since BaseView.initialize calls onViewCreated, which
        // calls presenter.onStart.
        setPresenter(new ThirdPartyLoginImpl(context,this));
        super.initialize();
    }
    @Override
    public void onDestroy(){
        presenter.onDestroy();
    }

    @Override
    public void setPresenter(ThirdPartyLoginContract.ThirdPartyLoginView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onViewCreated(View rootView){
        // Runs between createView and setupViews, so all views are already found when the
        // presenter starts.
        presenter.onStart();
    }

    @Override
    public View createView() {
        // Assigns rootView here as well; BaseView.initialize then assigns the returned view to the
        // same field.
        rootView = LayoutInflater.from(context).inflate(ResourcesUtils.getResourcesID("rastar_sdk_float_bind_account", "layout", context), null);
        googleLayout = (RelativeLayout) rootView.findViewById(ResourcesUtils.getResourcesID("rs_ba_google_ly", "id", context));
        facebookLayout = (RelativeLayout) rootView.findViewById(ResourcesUtils.getResourcesID("rs_ba_facebook_ly", "id", context));
        emailLayout = (RelativeLayout) rootView.findViewById(ResourcesUtils.getResourcesID("rs_ba_email_ly", "id", context));
        googleStatus = (TextView) rootView.findViewById(ResourcesUtils.getResourcesID("rs_ba_google_tv", "id", context));
        facebookStatus = (TextView) rootView.findViewById(ResourcesUtils.getResourcesID("rs_ba_facebook_tv", "id", context));
        emailStatus = (TextView) rootView.findViewById(ResourcesUtils.getResourcesID("rs_ba_email_tv", "id", context));
        emailUnbindButton = (Button) rootView.findViewById(ResourcesUtils.getResourcesID("rs_ba_email_unbind_btn", "id", context));
        tipText = (TextView) rootView.findViewById(ResourcesUtils.getResourcesID("rs_ba_tip_tv", "id", context));
        switchAccountButton = (Button) rootView.findViewById(ResourcesUtils.getResourcesID("rs_ba_switch_account_btn", "id", context));
        emailUnbindRipple = (MaterialRippleLayout)rootView.findViewById(ResourcesUtils.getID("rs_ba_email_unbind_btn_m",context));
        serviceCenterLayout = (RelativeLayout) rootView.findViewById(ResourcesUtils.getID("rs_ba_service_center_ly", context));
        userAgreementText = (TextView) rootView.findViewById(ResourcesUtils.getID("rs_ba_user_agree_tip_tv", context));
        titleText = (TextView) rootView.findViewById(ResourcesUtils.getID("rs_ba_title_tv", context));
        serviceCenterStatus = (TextView) rootView.findViewById(ResourcesUtils.getID("rs_ba_service_center_tv", context));
        googleDivider = rootView.findViewById(ResourcesUtils.getID("rs_ba_google_ly_m", context));
        facebookDivider = rootView.findViewById(ResourcesUtils.getID("rs_ba_facebook_ly_m", context));
        //显示文本的下划线
        userAgreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        //抗锯齿
        userAgreementText.getPaint().setAntiAlias(true);
        //字体类型替换
        googleStatus.setTypeface(FontUtils.getTypeface(context));
        facebookStatus.setTypeface(FontUtils.getTypeface(context));
        emailStatus.setTypeface(FontUtils.getTypeface(context));
        serviceCenterStatus.setTypeface(FontUtils.getTypeface(context));
        // Colours are chosen only when the view is created. A later themeMode change is not
        // reflected until the view is created again.
        updateTextColors();
        return rootView;
    }

    /**
     * themeMode "1" gives a white title and gray tip and agreement text; any other value,
     * including null, gives black and the 666666 colour.
     */
    private void updateTextColors(){
        if ("1".equals(RSSdkCore.getInstance().session.themeMode)){
            titleText.setTextColor(context.getResources().getColor(ResourcesUtils.getColorID("rastar_sdk_color_white",context)));
            tipText.setTextColor(context.getResources().getColor(ResourcesUtils.getColorID("rastar_sdk_text_gray",context)));
            userAgreementText.setTextColor(context.getResources().getColor(ResourcesUtils.getColorID("rastar_sdk_text_gray",context)));
        }else{
            titleText.setTextColor(context.getResources().getColor(ResourcesUtils.getColorID("rastar_sdk_color_black",context)));
            tipText.setTextColor(context.getResources().getColor(ResourcesUtils.getColorID("rastar_sdk_color_666666",context)));
            userAgreementText.setTextColor(context.getResources().getColor(ResourcesUtils.getColorID("rastar_sdk_color_666666",context)));
        }

    }

    @Override
    public void setupViews() {
        // The divider views are checked for null before use; each is shown only while RSSdkCore
        // has a USER channel config for its provider, and the provider rows themselves stay
        // visible.
        if (facebookDivider != null) {
            if (RSSdkCore.getInstance().hasChannelConfig("FACEBOOK", "USER")) {
                facebookDivider.setVisibility(View.VISIBLE);
            } else {
                facebookDivider.setVisibility(View.GONE);
            }
        }
        if (googleDivider != null) {
            if (RSSdkCore.getInstance().hasChannelConfig("GOOGLE", "USER")) {
                googleDivider.setVisibility(View.VISIBLE);
            } else {
                googleDivider.setVisibility(View.GONE);
            }
        }
        // Every tappable view routes to this class's onClick. Because setupViews runs on each
        // getRootView, these calls repeat, and each one replaces the previous listener rather than
        // adding another.
        googleLayout.setOnClickListener(this);
        facebookLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        emailUnbindButton.setOnClickListener(this);
        switchAccountButton.setOnClickListener(this);
        serviceCenterLayout.setOnClickListener(this);
        userAgreementText.setOnClickListener(this);
        onStart();
    }

    @Override
    public void onStop() {
        // Stopping the page only refreshes the binding labels.
        onStart();
    }

    @Override
    public void onStart() {
        // With no accountInfo, the else branch shows the plain provider names, hides the unbind
        // button and its ripple, and shows the tip.
        if (RSSdkCore.getInstance().session.accountInfo != null) {
            if (RSSdkCore.getInstance().session.accountInfo.getUserDetail().getBind_info().isGoogle_play()) {
                // The bound label is built as the provider name followed by the Bound string in
                // parentheses, for example "Google(Bound)" if those are the two strings.
                googleStatus.setText((context.getString(ResourcesUtils.getResourcesID("rastar_sdk_google_sign_in", "string", context)) + "(" + context.getString(ResourcesUtils.getStringID("rastar_sdk_Bound",context)) + ")"));
            } else {
                googleStatus.setText(context.getString(ResourcesUtils.getResourcesID("rastar_sdk_google_sign_in", "string", context)));
            }
            if (RSSdkCore.getInstance().session.accountInfo.getUserDetail().getBind_info().isFace_book()) {
                facebookStatus.setText((context.getString(ResourcesUtils.getResourcesID("rastar_sdk_facebook_name", "string", context)) + "(" + context.getString(ResourcesUtils.getStringID("rastar_sdk_Bound",context)) + ")"));
            } else {
                facebookStatus.setText(context.getString(ResourcesUtils.getResourcesID("rastar_sdk_facebook_name", "string", context)));
            }
            if (RSSdkCore.getInstance().session.accountInfo.getUserDetail().getBind_info().isEmail()) {
                emailStatus.setText((context.getString(ResourcesUtils.getResourcesID("rastar_sdk_email_name", "string", context)) + "(" + context.getString(ResourcesUtils.getStringID("rastar_sdk_Bound",context)) + ")"));
                // The unbind button and its ripple are always set to the same visibility.
                emailUnbindButton.setVisibility(View.VISIBLE);
                emailUnbindRipple.setVisibility(View.VISIBLE);
            } else {
                emailStatus.setText(context.getString(ResourcesUtils.getResourcesID("rastar_sdk_email_name", "string", context)));
                emailUnbindButton.setVisibility(View.GONE);
                emailUnbindRipple.setVisibility(View.GONE);
            }
            // The tip is shown only when none of the three providers is bound; one bound provider
            // is enough to hide it.
            if (!RSSdkCore.getInstance().session.accountInfo.getUserDetail().getBind_info().isEmail() && !RSSdkCore.getInstance().session.accountInfo.getUserDetail().getBind_info().isFace_book() && !RSSdkCore.getInstance().session.accountInfo.getUserDetail().getBind_info().isGoogle_play()) {
                tipText.setVisibility(View.VISIBLE);
            } else {
                tipText.setVisibility(View.GONE);
            }
        } else {
            googleStatus.setText(context.getString(ResourcesUtils.getResourcesID("rastar_sdk_google_sign_in", "string", context)));
            facebookStatus.setText(context.getString(ResourcesUtils.getResourcesID("rastar_sdk_facebook_name", "string", context)));
            emailStatus.setText(context.getString(ResourcesUtils.getResourcesID("rastar_sdk_email_name", "string", context)));
            emailUnbindButton.setVisibility(View.GONE);
            emailUnbindRipple.setVisibility(View.GONE);
            tipText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Taps are told apart by comparing view ids against each known view in turn.
        if (view.getId() == googleLayout.getId()) {//点击谷歌绑定页面
            // An unbound provider starts sign-in through the presenter; an already bound one only
            // shows a toast.
            if (!RSSdkCore.getInstance().session.accountInfo.getUserDetail().getBind_info().isGoogle_play()) {
                presenter.loginGoogle();
            } else {
                ToastUtils.showLongSafe(ResourcesUtils.getStringID("rastar_sdk_already_bound_google", context));
            }
        } else if (view.getId() == facebookLayout.getId()) {//点击facebook绑定页面
            if (!RSSdkCore.getInstance().session.accountInfo.getUserDetail().getBind_info().isFace_book()) {
                presenter.loginFacebook();
            } else {
                ToastUtils.showLongSafe(ResourcesUtils.getStringID("rastar_sdk_already_bound_facebook", context));
            }
        } else if (view.getId() == emailLayout.getId()) {//点击邮箱绑定页面
            if (!RSSdkCore.getInstance().session.accountInfo.getUserDetail().getBind_info().isEmail()) {
                // Email binding has its own form page instead of going through the presenter.
                navigator.switchPage("bindEmail", null, 0, false);
            }else {
                ToastUtils.showLongSafe(ResourcesUtils.getStringID("rastar_sdk_already_bound_email",context));
            }
        } else if (view.getId() == emailUnbindButton.getId()) {//点击解除邮箱绑定按钮进入换绑页面
            navigator.switchPage("changeBound", null, 0, false);
        } else if (view.getId() == switchAccountButton.getId()) {//点击切换游戏账号，进入更换账号页面
            // Any one bound provider counts as a normal account; with none bound, the guest switch
            // page opens.
            if (RSSdkCore.getInstance().session.accountInfo.getUserDetail().getBind_info().isGoogle_play()
                    || RSSdkCore.getInstance().session.accountInfo.getUserDetail().getBind_info().isFace_book()
                    || RSSdkCore.getInstance().session.accountInfo.getUserDetail().getBind_info().isEmail()){
                navigator.switchPage("normalSwitchAccount",null,0,false);
            }else {
                navigator.switchPage("guestSwitchAccount",null,0,false);
            }
        } else if (view.getId() == serviceCenterLayout.getId()) {//点击服务中心按钮，进入客服中心页面
            RastarSDKPoxy.getInstance().openServiceCenter(context);
            // Hides the floating window after opening the service center.
            FloatManager.getInstance().hide();
        }else if (view.getId() == userAgreementText.getId()) {//点击用户协议按钮，弹出用户协议框
            long currentTime=System.currentTimeMillis();//获取系统时间
            // A tap counts only if more than 1000 ms have passed since the previous tap, and
            // lastClickTime is updated even on ignored taps. With taps at 0, 600 and 1200 ms, only
            // the first opens the dialog, because each later gap is 600 ms.
            if(currentTime-lastClickTime>1000){//判断是否快速点击
                AgreementDialog agreementDialog = new AgreementDialog(context);//添加用户协议
                agreementDialog.show();
                FloatManager.getInstance().hide();
            }
            lastClickTime=currentTime;//系统时间
        }
    }

    @Override
    public void onBindSuccess(int bindType) {
        // The bindSuccess page is fetched and set up with its bind type and countdown before it is
        // switched to.
        BindSuccessView bindSuccessView = (BindSuccessView)navigator.functionViewManager.getPage("bindSuccess");
        bindSuccessView.setBindType(bindType);
        bindSuccessView.startCountdown();
        navigator.switchPage("bindSuccess",null,0,false);
    }

    @Override
    public void showError(String msg) {
        ToastUtils.showLongSafe(msg);
    }

    @Override
    public void showProgress(int flag) {

    }

    @Override
    public void onCancel() {
        // The cancel text is looked up by name through the library's ResourceUtils, not through
        // ResourcesUtils.
        ToastUtils.showLongSafe(ResourceUtils.getStringByName("rastar_sdk_user_canceled",context));

    }
}
