/*
 * Lets the user enter and confirm a new password in the email reset flow. The email to reset comes
 * from the public email field, which nothing in this class assigns. It is passed with the password
 * to a ResetPwdImpl presenter created in initView. Two eye buttons unmask and mask each field
 * independently, and bindViews sets both back to masked. The presenter's outcome drives navigation
 * through the SwitchAccountDialog: success goes to "emailResetPwdSuccess", a network error goes to
 * "emailResetPwdFail", and a server error stays here with the message shown.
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

import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.framework.view.ripple.MaterialRippleLayout;
import com.solrotra.sdk.oversea.na.module.user.SwitchAccountDialog;
import com.solrotra.sdk.oversea.na.module.user.contract.ResetPwdContract;
import com.solrotra.sdk.oversea.na.module.user.presenter.ResetPwdImpl;
import com.solrotra.sdk.oversea.na.module.user.screen.base.BasePage;

public class EmailResetPwdEnterPage extends BasePage<EmailResetPwdEnterPage> implements View.OnClickListener, ResetPwdContract.ResetPwdView {

    /**
     * Assigned in initView and used without a null check by onShow, onViewCreated and the confirm
     * click.
     */
    private ResetPwdContract.ResetPwdPresenter presenter;

    private EditText passwordEdit;
    private EditText repeatPasswordEdit;
    private Button confirmButton;
    private ImageButton togglePasswordButton;
    private ImageButton toggleRepeatButton;
    private ImageButton backButton;
    private TextView tipsText;

    /**
     * checkPassword writes password and checkPasswordMatch reads it, so the match check is only
     * meaningful after checkPassword has run.
     */
    private String password,repeatPassword;
    /**
     * Null until a caller sets it from outside, and passed unchanged to resetPasswordByEmail.
     */
    public String email = null;
    /**
     * True means the field shows plain text and its eye button shows the closed-eye icon. Each
     * flag tracks only its own field.
     */
    private boolean passwordVisible = false;
    private boolean repeatPasswordVisible = false;

    public EmailResetPwdEnterPage(Context context, SwitchAccountDialog flow) {
        super(context, flow);
    }

    @Override
    public void initView() {
        // Set before super.initView() so the presenter field is already assigned if a base step
        // calls onViewCreated or onShow.
        setPresenter(new ResetPwdImpl(context,this));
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
        rootView = LayoutInflater.from(context).inflate(ResourcesUtils.getResourcesID("rastar_sdk_user_email_pwd_reset_enter_pwd","layout",context),null);
        passwordEdit = (EditText) rootView.findViewById(ResourcesUtils.getResourcesID("rs_eprep_pwd_etv", "id", context));
        repeatPasswordEdit = (EditText) rootView.findViewById(ResourcesUtils.getResourcesID("rs_eprep_pwd_repeat_etv","id",context));
        togglePasswordButton = (ImageButton) rootView.findViewById(ResourcesUtils.getResourcesID("rs_eprep_eye_btn","id",context));
        toggleRepeatButton = (ImageButton) rootView.findViewById(ResourcesUtils.getResourcesID("rs_eprep_eye_repeat_btn","id",context));
        confirmButton = (Button) rootView.findViewById(ResourcesUtils.getResourcesID("rs_eprep_confirm_btn","id",context));
        backButton = (ImageButton) rootView.findViewById(ResourcesUtils.getResourcesID("rs_eprep_back_btn","id",context));
        tipsText = (TextView) rootView.findViewById(ResourcesUtils.getResourcesID("rs_eprep_tips_tv","id",context));

        // Both fields start with the password input type. Visibility is changed afterwards only
        // through the transformation method, not the input type.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        repeatPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Each listener goes on the wrapper returned by create(), not directly on the button.
        MaterialRippleLayout.on(backButton).rippleOverlay(true).rippleHover(true).rippleAlpha(0.2f).create().setOnClickListener(this);
        MaterialRippleLayout.on(togglePasswordButton).rippleOverlay(true).rippleHover(true).rippleAlpha(0.2f).create().setOnClickListener(this);
        MaterialRippleLayout.on(toggleRepeatButton).rippleOverlay(true).rippleHover(true).rippleAlpha(0.2f).create().setOnClickListener(this);
        MaterialRippleLayout.on(confirmButton).rippleOverlay(true).rippleHover(true).rippleAlpha(0.2f).create().setOnClickListener(this);

        passwordEdit.addTextChangedListener(textWatcher);
        repeatPasswordEdit.addTextChangedListener(textWatcher);

        return rootView;
    }

    @Override
    protected void bindViews() {
        // Resets both flags, masks and icons on every bind, so the page always reopens masked with
        // icons that match the flags.
        passwordVisible = false;
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        togglePasswordButton.setImageResource(ResourcesUtils.getResourcesID("rastar_sdk_open_eye", "drawable", context));

        repeatPasswordVisible = false;
        repeatPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        toggleRepeatButton.setImageResource(ResourcesUtils.getResourcesID("rastar_sdk_open_eye", "drawable", context));

        tipsText.setVisibility(View.GONE);
    }

    @Override
    public void setPresenter(ResetPwdContract.ResetPwdPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        tipsText.setVisibility(View.GONE);
        // Going back clears both fields so the next visit starts empty, then returns to the verify
        // step.
        if(v.getId() == backButton.getId()){
            passwordEdit.setText("");
            repeatPasswordEdit.setText("");
            flow.showPage("emailResetPwdVerify");
        }else if(v.getId() == confirmButton.getId()){
            // && short-circuits, so checkPasswordMatch runs only after checkPassword has stored
            // the trimmed password it compares against.
            if(checkPassword() && checkPasswordMatch()){
                // Once the match check passes, repeatPassword equals password, so the same string
                // is sent either way.
                presenter.resetPasswordByEmail(email,repeatPassword);
            }
        }else if(v.getId() == togglePasswordButton.getId()){
            // Each press flips the flag. HideReturnsTransformationMethod shows the text plainly,
            // PasswordTransformationMethod masks it again, and the icon is swapped to match.
            if (passwordVisible) {
                passwordVisible = false;
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                togglePasswordButton.setImageResource(ResourcesUtils.getResourcesID("rastar_sdk_open_eye", "drawable", context));
            } else {
                passwordVisible = true;
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                togglePasswordButton.setImageResource(ResourcesUtils.getResourcesID("rastar_sdk_close_eye", "drawable", context));
            }
        }else if(v.getId() == toggleRepeatButton.getId()){
            // The same toggle for the repeat field, kept separate from the first field's state.
            if (repeatPasswordVisible) {
                repeatPasswordVisible = false;
                repeatPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                toggleRepeatButton.setImageResource(ResourcesUtils.getResourcesID("rastar_sdk_open_eye", "drawable", context));
            } else {
                repeatPasswordVisible = true;
                repeatPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                toggleRepeatButton.setImageResource(ResourcesUtils.getResourcesID("rastar_sdk_close_eye", "drawable", context));
            }
        }
    }

    /**
     * Requires only a non-empty password after trimming, with no length or strength rule. For
     * example, "  abc " is stored as "abc".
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

    /**
     * Compares the trimmed strings exactly and case-sensitively. For example, "abc" and "abc "
     * match after trim, but "abc" and "ABC" fail. The password must also be non-empty.
     */
    private boolean checkPasswordMatch(){
        boolean flag = false;
        repeatPassword = repeatPasswordEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(password) && repeatPassword.equals(password)) {
            flag = true;
        } else {
            tipsText.setText(ResourcesUtils.getResourcesID("rastar_sdk_two_times_password_no_match", "string", context));
            tipsText.setVisibility(View.VISIBLE);
        }
        return flag;
    }

    @Override
    public void showLoading() {

    }

    /**
     * A server error keeps the user on this page with both fields intact and shows the presenter's
     * message.
     */
    @Override
    public void showServerError(String msg) {
        tipsText.setText(msg);
        tipsText.setVisibility(View.VISIBLE);
    }

    /**
     * Both fields are cleared before leaving so that they are empty if the page is shown again.
     */
    @Override
    public void onResetSuccess() {
        passwordEdit.setText("");
        repeatPasswordEdit.setText("");
        flow.showPage("emailResetPwdSuccess");
    }

    /**
     * The message is not shown. Both fields are cleared and the flow moves to the failure page.
     */
    @Override
    public void showNetworkError(String msg) {
        passwordEdit.setText("");
        repeatPasswordEdit.setText("");
        flow.showPage("emailResetPwdFail");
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
