/*
 * Runs a dialog page where the user signs in with an email address and a one-time code sent to
 * that address. The page builds its views in createView and routes every click through onClick. It
 * hands sending the code and signing in to a LoginVcodeImpl presenter, created in initView. Local
 * checks, presenter messages and errors all share one tips line. Leaving the page clears both
 * fields and asks the shared SwitchAccountDialog to show "emailSignIn".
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
import com.solrotra.sdk.oversea.na.module.user.contract.LoginVcodeContract;
import com.solrotra.sdk.oversea.na.module.user.presenter.LoginVcodeImpl;
import com.solrotra.sdk.oversea.na.module.user.screen.base.BasePage;

public class EmailCodeSignInPage extends BasePage<EmailCodeSignInPage> implements View.OnClickListener, LoginVcodeContract.LoginVcodeView {

    /**
     * Assigned in initView and used without a null check by onShow, onViewCreated and onClick.
     */
    private LoginVcodeContract.LoginVcodePresenter presenter;

    private ImageButton backButton;
    private EditText emailEdit;
    private EditText codeEdit;
    private Button getCodeButton;
    private TextView tipsText;
    private Button emailButton;
    private Button signInButton;

    /**
     * Hold the trimmed values from the last checkEmail and checkCode calls, and these are what the
     * presenter receives.
     */
    private String email;
    private String code;

    public EmailCodeSignInPage(Context context, SwitchAccountDialog flow) {
        super(context, flow);
    }

    @Override
    public void initView() {
        // Set before super.initView() so the presenter field is already assigned if a base step
        // calls onViewCreated or onShow, which both dereference it.
        setPresenter(new LoginVcodeImpl(context,this));
        super.initView();
    }

    @Override
    public void onShow() {
        super.onShow();
        presenter.onShow();
    }

    @Override
    protected void onViewCreated(View view) {
        presenter.onViewCreated();
    }

    @Override
    protected View createView() {
        // Layout and view ids are looked up by resource name at run time, so these strings must
        // match the resource names exactly.
        rootView = LayoutInflater.from(context).inflate(ResourcesUtils.getResourcesID("rastar_sdk_user_email_code_sign_in","layout",context),null);
        backButton = (ImageButton) rootView.findViewById(ResourcesUtils.getResourcesID("rs_ecsi_back_btn","id",context));
        emailEdit = (EditText) rootView.findViewById(ResourcesUtils.getResourcesID("rs_ecsi_email_etv", "id", context));
        codeEdit = (EditText) rootView.findViewById(ResourcesUtils.getResourcesID("rs_ecsi_code_etv", "id", context));
        getCodeButton = (Button) rootView.findViewById(ResourcesUtils.getResourcesID("rs_ecsi_get_code_btn", "id", context));
        tipsText = (TextView) rootView.findViewById(ResourcesUtils.getResourcesID("rs_ecsi_tips_tv","id",context));
        emailButton = (Button) rootView.findViewById(ResourcesUtils.getResourcesID("rs_ecsi_email_btn","id",context));
        signInButton = (Button) rootView.findViewById(ResourcesUtils.getResourcesID("rs_ecsi_sign_in_btn","id",context));

        emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // The password variation masks the code as it is typed; this page has no toggle to reveal
        // it.
        codeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // The click listener goes on the wrapper returned by create(), not directly on the button.
        MaterialRippleLayout.on(backButton).rippleOverlay(true).rippleHover(true).rippleAlpha(0.2f).create().setOnClickListener(this);
        MaterialRippleLayout.on(getCodeButton).rippleOverlay(true).rippleHover(true).rippleAlpha(0.2f).create().setOnClickListener(this);
        MaterialRippleLayout.on(emailButton).rippleOverlay(true).rippleHover(true).rippleAlpha(0.2f).create().setOnClickListener(this);
        MaterialRippleLayout.on(signInButton).rippleOverlay(true).rippleHover(true).rippleAlpha(0.2f).create().setOnClickListener(this);

        // One shared watcher covers both fields, so typing in either hides the tips line.
        emailEdit.addTextChangedListener(textWatcher);
        codeEdit.addTextChangedListener(textWatcher);
        return rootView;
    }

    @Override
    protected void bindViews() {
        tipsText.setVisibility(View.GONE);
    }

    @Override
    public void setPresenter(LoginVcodeContract.LoginVcodePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        // Every click hides the tips first, so within one click only a failed check below can show
        // it again.
        tipsText.setVisibility(View.GONE);
        if(v.getId() == backButton.getId()){
            emailEdit.setText("");
            codeEdit.setText("");
            // The back button and the email button do the same thing: clear both fields and return
            // to the email-and-password page.
            flow.showPage("emailSignIn");
        }else if(v.getId() == signInButton.getId()){
            // && short-circuits, so checkCode runs only after the email passes and only one error
            // message is shown at a time.
            if(checkEmail() && checkCode()){
                presenter.switchAccountByEmailVcode(email,code);
            }
        }else if(v.getId() == emailButton.getId()){
            emailEdit.setText("");
            codeEdit.setText("");
            flow.showPage("emailSignIn");
        }else if(v.getId() == getCodeButton.getId()){
            if(checkEmail()){
                // The label changes to the resend text as soon as the request is made, before any
                // presenter reply.
                getCodeButton.setText(ResourcesUtils.getStringID("rastar_sdk_resend",context));
                presenter.sendLoginVcode(email);
            }
        }
    }

    private boolean checkEmail(){
        boolean flag = false;
        email = emailEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(email) && RegexUtils.isEmail(email)) {
            flag = true;
        } else {
            tipsText.setText(ResourcesUtils.getResourcesID("rastar_sdk_email_incorrect_tips", "string", context));
            tipsText.setVisibility(View.VISIBLE);
        }
        return flag;
    }

    /**
     * Requires only a non-empty code after trimming, with no length or format rule.
     */
    private boolean checkCode(){
        boolean flag = false;
        code = codeEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(code)) {
            flag = true;
        } else {
            tipsText.setText(ResourcesUtils.getResourcesID("rastar_sdk_verification_incorrect_tips", "string", context));
            tipsText.setVisibility(View.VISIBLE);
        }
        return flag;
    }

    @Override
    public void showSuccess(String msg) {
        tipsText.setText(msg);
        tipsText.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {
    }

    /**
     * Closes the whole SwitchAccountDialog, not just this page, and clears both fields.
     * showLoading does nothing.
     */
    @Override
    public void hideLoading() {
        flow.dismiss();
        emailEdit.setText("");
        codeEdit.setText("");
    }

    @Override
    public void showError(String msg) {
        tipsText.setText(msg);
        tipsText.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the presenter's message once the code request finishes.
     */
    @Override
    public void onVcodeSent(String msg) {
        tipsText.setText(msg);
        tipsText.setVisibility(View.VISIBLE);
    }

    // Hides the tips line as soon as the user edits either field.
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            tipsText.setVisibility(View.GONE);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
