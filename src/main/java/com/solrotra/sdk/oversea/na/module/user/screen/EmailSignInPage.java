/*
 * Runs the email-and-password sign-in page in the SwitchAccountDialog. It checks both fields
 * locally, then asks a SwitchEmailPwdImpl presenter, created in initView, to switch account.
 * Results come back through showSuccess, showError and hideLoading. The other buttons clear both
 * fields and move to code sign-in ("emailCodeSignIn"), password reset ("emailResetPwdVerify") or
 * back to "signIn". An eye button toggles password masking, tracked by passwordVisible.
 */
package com.solrotra.sdk.oversea.na.module.user.screen;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import com.solrotra.sdk.oversea.na.module.user.contract.SwitchEmailPwdContract;
import com.solrotra.sdk.oversea.na.module.user.presenter.SwitchEmailPwdImpl;
import com.solrotra.sdk.oversea.na.module.user.screen.base.BasePage;

public class EmailSignInPage extends BasePage implements View.OnClickListener, SwitchEmailPwdContract.SwitchEmailPwdView {

    /**
     * Assigned in initView and used without a null check by onShow, onViewCreated and the sign-in
     * click.
     */
    private SwitchEmailPwdContract.SwitchEmailPwdPresenter presenter;
    /**
     * True means the password shows as plain text and the eye button shows the closed-eye icon.
     */
    private boolean passwordVisible = false;
    /**
     * Hold the trimmed values from the last checkEmail and checkPassword calls, and these are what
     * the presenter receives.
     */
    private String email, password;

    private EditText emailEdit;
    private EditText passwordEdit;
    private Button signInButton;
    private Button codeButton;
    private Button forgetButton;
    private ImageButton togglePasswordButton;
    private ImageButton backButton;
    private TextView tipsText;

    public EmailSignInPage(Context context, SwitchAccountDialog flow) {
        super(context, flow);
    }

    @Override
    public void initView() {
        // Set before super.initView() so the presenter field is already assigned if a base step
        // calls onViewCreated or onShow.
        setPresenter(new SwitchEmailPwdImpl(context,this));
        super.initView();
    }

    @Override
    public void onShow() {
        super.onShow();
        presenter.onShow();
    }

    @Override
    protected void onViewCreated(View v) {
        presenter.onViewCreated();
    }

    @Override
    protected View createView() {
        // Layout and view ids are looked up by resource name at run time, so these strings must
        // match the resource names exactly.
        rootView = LayoutInflater.from(context).inflate(ResourcesUtils.getResourcesID("rastar_sdk_user_email_sign_in","layout",context),null);
        emailEdit = (EditText) rootView.findViewById(ResourcesUtils.getResourcesID("rs_esi_email_etv","id",context));
        passwordEdit = (EditText) rootView.findViewById(ResourcesUtils.getResourcesID("rs_esi_pwd_etv","id",context));
        togglePasswordButton = (ImageButton) rootView.findViewById(ResourcesUtils.getResourcesID("rs_esi_eye_btn","id",context));
        tipsText = (TextView) rootView.findViewById(ResourcesUtils.getResourcesID("rs_esi_tips_tv","id",context));
        signInButton = (Button) rootView.findViewById(ResourcesUtils.getResourcesID("rs_esi_sign_in_btn","id",context));
        codeButton = (Button) rootView.findViewById(ResourcesUtils.getResourcesID("rs_esi_code_btn","id",context));
        forgetButton = (Button) rootView.findViewById(ResourcesUtils.getResourcesID("rs_esi_forget_btn","id",context));
        backButton = (ImageButton) rootView.findViewById(ResourcesUtils.getResourcesID("rs_esi_back_btn", "id", context));
        emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Each listener goes on the ripple wrapper returned by create(), not directly on the
        // button.
        MaterialRippleLayout.on(signInButton).rippleOverlay(true).rippleHover(true).rippleAlpha(0.2f).create().setOnClickListener(this);
        MaterialRippleLayout.on(codeButton).rippleOverlay(true).rippleHover(true).rippleAlpha(0.2f).create().setOnClickListener(this);
        MaterialRippleLayout.on(forgetButton).rippleOverlay(true).rippleHover(true).rippleAlpha(0.2f).create().setOnClickListener(this);
        MaterialRippleLayout.on(backButton).rippleOverlay(true).rippleHover(true).rippleAlpha(0.2f).create().setOnClickListener(this);
        MaterialRippleLayout.on(togglePasswordButton).rippleOverlay(true).rippleHover(true).rippleAlpha(0.2f).create().setOnClickListener(this);
        // One shared watcher covers both fields, so typing in either hides the tips line.
        emailEdit.addTextChangedListener(textWatcher);
        passwordEdit.addTextChangedListener(textWatcher);
        return rootView;
    }

    @Override
    protected void bindViews() {
        // Resets masking and the icon on every bind, so the password is hidden each time the page
        // is bound.
        passwordVisible = false;
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        togglePasswordButton.setImageResource(ResourcesUtils.getResourcesID("rastar_sdk_open_eye", "drawable", context));
        tipsText.setVisibility(View.GONE);
    }

    @Override
    public void setPresenter(SwitchEmailPwdContract.SwitchEmailPwdPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        // Every click hides the tips first, so within one click only a failed check below can show
        // it again.
        tipsText.setVisibility(View.GONE);
        if(v.getId() == backButton.getId()){
            emailEdit.setText("");
            passwordEdit.setText("");
            flow.showPage("signIn");
        }else if(v.getId() == signInButton.getId()){
            // && short-circuits, so checkPassword runs only after the email passes and only one
            // error message is shown at a time.
            if(checkEmail() && checkPassword()){
                presenter.switchAccountByEmailPassword(email,password);
            }
        }else if(v.getId() == codeButton.getId()){
            // Both fields are cleared before switching, so nothing typed here carries over if this
            // page is shown again.
            emailEdit.setText("");
            passwordEdit.setText("");
            flow.showPage("emailCodeSignIn");
        }else if(v.getId() == forgetButton.getId()){
            emailEdit.setText("");
            passwordEdit.setText("");
            flow.showPage("emailResetPwdVerify");
        }else if(v.getId() == togglePasswordButton.getId()){
            // Each press flips the flag. HideReturnsTransformationMethod shows the text plainly,
            // PasswordTransformationMethod masks it, and the icon is swapped to match.
            if (passwordVisible) {
                passwordVisible = false;
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                togglePasswordButton.setImageResource(ResourcesUtils.getResourcesID("rastar_sdk_open_eye", "drawable", context));
            } else {
                passwordVisible = true;
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                togglePasswordButton.setImageResource(ResourcesUtils.getResourcesID("rastar_sdk_close_eye", "drawable", context));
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
     * Requires only a non-empty password after trimming, with no length or format rule.
     */
    private boolean checkPassword(){
        boolean flag = false;
        password = passwordEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(password)) {
            flag = true;
        } else {
            tipsText.setText(ResourcesUtils.getResourcesID("rastar_sdk_password_incorrect_tips", "string", context));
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
     * Closes the whole SwitchAccountDialog and clears both fields. showLoading does nothing.
     */
    @Override
    public void hideLoading() {
        flow.dismiss();
        emailEdit.setText("");
        passwordEdit.setText("");
    }

    /**
     * Shows the presenter's error in the same tips line that the local checks use.
     */
    @Override
    public void showError(String msg) {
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
