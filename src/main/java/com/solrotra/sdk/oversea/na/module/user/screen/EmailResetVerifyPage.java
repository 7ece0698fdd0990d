/*
 * Lets the user enter an email address, request a password-reset code for it and submit that code,
 * then hands the address to the new-password page. Tapping "get code" or "next" first validates
 * and stores the trimmed inputs in the email and code fields, then calls the ForgetPwd presenter,
 * which answers through onVcodeSent, onVcodeVerified, showSuccess or showError. All of these write
 * to one shared tips label, which any keystroke or click hides again. The presenter must be set
 * before the base initView runs, because onViewCreated and onShow forward to it.
 */
package com.solrotra.sdk.oversea.na.module.user.screen;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solrotra.sdk.library.utils.RegexUtils;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.framework.view.ripple.MaterialRippleLayout;
import com.solrotra.sdk.oversea.na.module.user.SwitchAccountDialog;
import com.solrotra.sdk.oversea.na.module.user.contract.ForgetPwdContract;
import com.solrotra.sdk.oversea.na.module.user.presenter.ForgetPwdImpl;
import com.solrotra.sdk.oversea.na.module.user.screen.base.BasePage;

/**
 * Email Reset Password Verification Page.
 */
public class EmailResetVerifyPage
    extends BasePage<EmailResetVerifyPage>
    implements View.OnClickListener, ForgetPwdContract.ForgetPwdView {

    private ImageButton backButton;

    /**
     * Both input fields feed validateEmail and validateCode, and both are cleared whenever the
     * page leaves by the back button or after a successful verification.
     */
    private EditText emailField;
    private EditText codeField;
    private Button getCodeButton;
    private Button nextButton;

    private TextView tipsText;

    private String email;
    private String code;

    private ForgetPwdContract.ForgetPwdPresenter presenter;

    /**
     * Shared by both fields so that any edit hides a stale error or status tip; clearing the
     * fields with setText("") also fires it.
     */
    private TextWatcher hideTipsWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            tipsText.setVisibility(View.GONE);
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    public EmailResetVerifyPage(Context context, SwitchAccountDialog dialog) {
        super(context, dialog);
    }

    @Override
    public void initView() {
        // Must come before super.initView(), since the base class calls onViewCreated, which
        // dereferences the presenter.
        setPresenter(new ForgetPwdImpl(context, this));
        super.initView();
    }

    @Override
    public void onShow() {
        presenter.onShow();
    }

    @Override
    protected void onViewCreated(View view) {
        presenter.onViewCreated();
    }

    @Override
    protected View createView() {
        // Inflate layout
        rootView =
            LayoutInflater.from(context).inflate(ResourcesUtils.getResourcesID("rastar_sdk_user_email_pwd_reset_verification", "layout", context), null);

        // Init view
        backButton = (ImageButton) rootView.findViewById(ResourcesUtils.getResourcesID("rs_eprv_back_btn", "id", context));
        emailField = (EditText) rootView.findViewById(ResourcesUtils.getResourcesID("rs_eprv_email_etv", "id", context));
        codeField = (EditText) rootView.findViewById(ResourcesUtils.getResourcesID("rs_eprv_code_etv", "id", context));
        getCodeButton = (Button) rootView.findViewById(ResourcesUtils.getResourcesID("rs_eprv_get_code_btn", "id", context));
        nextButton = (Button) rootView.findViewById(ResourcesUtils.getResourcesID("rs_eprv_next_btn", "id", context));
        tipsText = (TextView) rootView.findViewById(ResourcesUtils.getResourcesID("rs_eprv_tips_tv", "id", context));

        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // The password variation masks the typed verification code.
        codeField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // OnClick
        MaterialRippleLayout.on(backButton).rippleOverlay(true).rippleHover(true).rippleAlpha(0.2f).create().setOnClickListener(this);
        MaterialRippleLayout.on(getCodeButton).rippleOverlay(true).rippleHover(true).rippleAlpha(0.2f).create().setOnClickListener(this);
        MaterialRippleLayout.on(nextButton).rippleOverlay(true).rippleHover(true).rippleAlpha(0.2f).create().setOnClickListener(this);

        // Hide tips watcher
        emailField.addTextChangedListener(hideTipsWatcher);
        codeField.addTextChangedListener(hideTipsWatcher);

        return rootView;
    }

    @Override
    protected void bindViews() {
        // Runs on every BasePage.getView(), so each time the page is fetched it starts with the
        // tip hidden.
        tipsText.setVisibility(View.GONE);
    }

    @Override
    public void setPresenter(ForgetPwdContract.ForgetPwdPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void onClick(View v) {
        // Any click first clears the previous tip; a failing validator may show a new one straight
        // away.
        tipsText.setVisibility(View.GONE);
        // Clears both fields before returning to email sign-in so that a later visit starts empty.
        if (v.getId() == backButton.getId()) {
            codeField.setText("");
            emailField.setText("");
            flow.showPage(PageManager.EMAIL_SIGN_IN);
        } else if (v.getId() == nextButton.getId()) {
            // The && short-circuits, so with a bad email the code is never read and only the email
            // tip is shown.
            if (validateEmail() && validateCode()) {
                // Verify code matched
                presenter.verifyResetVcode(email, code);
            }
        } else if (v.getId() == getCodeButton.getId()) {
            // Get the verification code
            if (validateEmail()) {
                // Relabels the button as a resend after the first request; nothing in this class
                // sets the label back.
                getCodeButton.setText(ResourcesUtils.getStringID("rastar_sdk_resend", context));
                presenter.sendResetVcode(email);
            }
        }
    }

    /**
     * Validate the email.
     */
    private boolean validateEmail() {
        // Stores the trimmed text in the email field even when validation fails; an empty string
        // or one RegexUtils rejects returns false and shows the email tip.
        email = emailField.getText().toString().trim();
        boolean flag;
        // Email check
        if (TextUtils.isEmpty(email) || !RegexUtils.isEmail(email)) {
            flag = false;
        } else {
            flag = true;
        }

        if (!flag) {
            tipsText.setText(ResourcesUtils.getResourcesID("rastar_sdk_email_incorrect_tips", "string", context));
            tipsText.setVisibility(View.VISIBLE);
        }
        return flag;
    }

    /**
     * Validate the verification code.
     */
    private boolean validateCode() {
        // Any non-blank code passes; its format is left for the presenter and server to judge.
        code = codeField.getText().toString().trim();
        boolean flag;
        if (TextUtils.isEmpty(code)) {
            flag = false;
        } else {
            flag = true;
        }

        if (!flag) {
            tipsText.setText(ResourcesUtils.getResourcesID("rastar_sdk_verification_incorrect_tips", "string",context));
            tipsText.setVisibility(View.VISIBLE);
        }
        return flag;
    }

    @Override
    public void showSuccess(String content) {
        tipsText.setText(content);
        tipsText.setVisibility(View.VISIBLE);
    }

    // on verification code verified
    @Override
    public void onVcodeVerified(String email) {
        // getPage() also calls onHide() on the target page. The cast relies on initPages()
        // registering an EmailResetPwdEnterPage under this key.
        EmailResetPwdEnterPage page = (EmailResetPwdEnterPage) flow.viewManager.getPage(PageManager.EMAIL_RESET_PWD_INPUT);
        // The address is set before showPage so that the next page already has it when it becomes
        // visible.
        page.email = email;
        flow.showPage(PageManager.EMAIL_RESET_PWD_INPUT);
        // Clearing after navigation leaves this page empty if the user comes back to it.
        codeField.setText("");
        emailField.setText("");
    }

    @Override
    public void onVcodeSent(String message) {
        tipsText.setText(message);
        tipsText.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError(String msg) {
        tipsText.setText(msg);
        tipsText.setVisibility(View.VISIBLE);
    }
}
