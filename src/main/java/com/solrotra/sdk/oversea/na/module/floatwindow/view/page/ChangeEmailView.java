/*
 * Drives the first step of changing a bound email address. The user requests a verification code,
 * enters it, and on success is sent to the bind-email page flagged as a change rather than a new
 * bind. Button clicks call into the BindPresenter created in initialize, an UnbindEmailPresenter,
 * which reports back through showError, showNotice and showBindEmail. Every message, whether a
 * local validation failure or a presenter result, goes to the single incorrectTip view, which is
 * hidden again on setup and on every click.
 */
package com.solrotra.sdk.oversea.na.module.floatwindow.view.page;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.framework.view.ripple.MaterialRippleLayout;
import com.solrotra.sdk.oversea.na.module.floatwindow.contract.bind.BindPresenter;
import com.solrotra.sdk.oversea.na.module.floatwindow.contract.bind.BindView;
import com.solrotra.sdk.oversea.na.module.floatwindow.impl.UnbindEmailPresenter;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.base.BaseView;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.FloatWindowView;

/**
 * Description: 更换邮箱界面
 */
public class ChangeEmailView extends BaseView<ChangeEmailView> implements View.OnClickListener, BindView{

    private ImageButton backButton;
    private EditText codeInput;
    private Button getCodeButton;
    private TextView incorrectTip;
    private Button nextButton;
    private TextView changeBoundTip;

    /**
     * Holds the last trimmed input from validateCode. It is passed to the presenter only when it
     * is non-empty.
     */
    private String code;

    public BindPresenter presenter;

    public ChangeEmailView(Context context, FloatWindowView floatWindowView) {
        super(context, floatWindowView);
    }

    @Override
    public void initialize() {
        // The presenter is assigned before super.initialize(), so it is already non-null if base
        // initialization reaches onViewCreated or onStart. Both of those call presenter.onAttach.
        setPresenter(new UnbindEmailPresenter(context, this));
        super.initialize();
    }

    @Override
    public void onStart(){
        presenter.onAttach();
    }

    @Override
    public void setPresenter(BindPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onViewCreated(View view) {
        // This is the same call as in onStart, so onAttach can run once on creation and again on
        // each start.
        presenter.onAttach();
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showError(String error) {
        // The presenter's text replaces whatever tip was showing. It stays visible until the next
        // click or until setupViews hides it.
        incorrectTip.setVisibility(View.VISIBLE);
        incorrectTip.setText(error);
    }

    @Override
    public View createView() {
        rootView = LayoutInflater.from(context).inflate(
                ResourcesUtils.getResourcesID("rastar_sdk_float_change_email", "layout", context), null);

        backButton = (ImageButton) rootView.findViewById(ResourcesUtils.getResourcesID("rs_cbe_back_btn", "id", context));
        codeInput = (EditText) rootView.findViewById(ResourcesUtils.getResourcesID("rs_cbe_input_vcode_etv", "id", context));
        getCodeButton = (Button) rootView.findViewById(ResourcesUtils.getResourcesID("rs_cbe_get_vcode_btn", "id", context));
        incorrectTip = (TextView) rootView.findViewById(ResourcesUtils.getResourcesID("rs_cbe_incorrect_tip_tv", "id", context));
        nextButton = (Button) rootView.findViewById(ResourcesUtils.getResourcesID("rs_cbe_next_btn", "id", context));
        changeBoundTip = (TextView) rootView.findViewById(ResourcesUtils.getResourcesID("rs_cbe_change_bound_tip_tv", "id", context));

        // Combining the text class with the password variation masks the typed code on screen.
        codeInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        applyTextColor();
        MaterialRippleLayout.on(backButton)
                .rippleOverlay(true)
                .rippleHover(true)
                .rippleAlpha(0.2F)
                .create()
                .setOnClickListener(this);
        MaterialRippleLayout.on(getCodeButton)
                .rippleOverlay(true)
                .rippleHover(true)
                .rippleAlpha(0.2F)
                .create()
                .setOnClickListener(this);
        MaterialRippleLayout.on(nextButton)
                .rippleOverlay(true)
                .rippleHover(true)
                .rippleAlpha(0.2F)
                .create()
                .setOnClickListener(this);

        return rootView;
    }

    private void applyTextColor() {
        if("1".equals(RSSdkCore.getInstance().session.themeMode)){
            changeBoundTip.setTextColor(context.getResources().getColor(ResourcesUtils.getColorID("rastar_sdk_color_white", context)));
        }else{
            changeBoundTip.setTextColor(context.getResources().getColor(ResourcesUtils.getColorID("rastar_sdk_color_black", context)));
        }
    }

    @Override
    public void setupViews() {
        // Clears any tip left over from a previous visit to this page.
        incorrectTip.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Hidden first so a stale message never survives a new action. validateCode or the
        // presenter may show it again.
        incorrectTip.setVisibility(View.GONE);
        if (v.getId() == getCodeButton.getId()) {
            // The label changes to "resend" on the first tap and stays that way. Every tap,
            // including repeats, requests another code.
            getCodeButton.setText(ResourcesUtils.getStringID("rastar_sdk_resend", context));
            presenter.sendUnbindCode();
        } else if (v.getId() == nextButton.getId()) {
            if (validateCode()) {
                presenter.verifyEmailCode(code);
            }
        } else if (v.getId() == backButton.getId()) {
            // Clearing the field means a later return to this page starts with an empty code.
            codeInput.setText("");
            navigator.switchPage("bindAccount", null, 0, false);
        }
    }

    private boolean validateCode() {
        boolean codeLegal;
        // For example, the input "  1234 " becomes "1234", while input of only spaces becomes ""
        // and fails the check.
        code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            incorrectTip.setText(ResourcesUtils.getResourcesID("rastar_sdk_verification_incorrect_tips", "string", context));
            incorrectTip.setVisibility(View.VISIBLE);
            codeLegal = false;
        } else {
            codeLegal = true;
        }
        return codeLegal;
    }

    @Override
    public void showBindEmail() {
        // The cast assumes the page registered as "bindEmail" is a BindEmailView. The flag is set
        // on that shared instance before switching, so the page opens already marked as a change
        // of binding.
        BindEmailView v = (BindEmailView) navigator.functionViewManager.getPage("bindEmail");
        v.isChangingBind = true;
        navigator.switchPage("bindEmail", null, 0, false);
    }

    @Override
    public void showNotice(String msg) {
        incorrectTip.setVisibility(View.VISIBLE);
        incorrectTip.setText(msg);
    }
}
