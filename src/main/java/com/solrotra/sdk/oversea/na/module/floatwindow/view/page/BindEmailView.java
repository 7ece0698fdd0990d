/*
 * Form page that binds an email, or changes a bound one when isChangingBind is true, using an
 * address, a verification code and a password. Each tap is validated locally, with every failed
 * check writing its message into the single tipText. Valid input is passed to EmailBindImpl as
 * sendVerificationCode with "bind" or "change_bind", or as bindEmail or changeBindEmail. Results
 * return through showError, showSuccessMessage and onSuccess. Any edit or tap hides the tip, and
 * onSuccess clears the form and resets isChangingBind.
 */
package com.solrotra.sdk.oversea.na.module.floatwindow.view.page;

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
import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.framework.view.ripple.MaterialRippleLayout;
import com.solrotra.sdk.oversea.na.module.floatwindow.contract.EmailBindContract;
import com.solrotra.sdk.oversea.na.module.floatwindow.impl.EmailBindImpl;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.FloatWindowView;

public class BindEmailView extends com.solrotra.sdk.oversea.na.module.floatwindow.view.base.BaseView<BindEmailView> implements View.OnClickListener, EmailBindContract.EmailBindPresenter {

    public EmailBindContract.EmailBindView presenter;
    /**
     * Public and only reset to false inside this class, in onSuccess. It chooses the code type,
     * the bind call and the back target on every tap.
     */
    public boolean isChangingBind = false;//是否是更改绑定流程
    /**
     * Set by checkEmail, checkCode and checkPassword; each holds the trimmed value that the
     * presenter receives.
     */
    private String email;
    private EditText emailInput;
    private EditText codeInput;
    private EditText passwordInput;
    private Button getCodeButton;
    private Button bindButton;
    private TextView tipText;
    private String code;
    private String password;
    private ImageButton backButton;
    private ImageButton eyeButton;
    private TextView titleText;
    private boolean passwordVisible = false;//默认密码不可见

    public BindEmailView(Context context, FloatWindowView navigator) {
        super(context, navigator);
    }

    @Override
    public void initialize() {
        // Set before super.initialize, because BaseView.initialize calls onViewCreated, which uses
        // the presenter.
        setPresenter(new EmailBindImpl(context,this));
        super.initialize();
    }

    @Override
    public void onDestroy(){
        presenter.onDestroy();
    }

    @Override
    public void setPresenter(EmailBindContract.EmailBindView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onViewCreated(View rootView){
        presenter.onStart();
    }
    @Override
    public View createView() {
        rootView = LayoutInflater.from(context).inflate(ResourcesUtils.getResourcesID("rastar_sdk_float_bind_email", "layout", context), null);
        backButton = (ImageButton)rootView.findViewById(ResourcesUtils.getResourcesID("rs_be_back_btn","id",context));
        emailInput = (EditText)rootView.findViewById(ResourcesUtils.getResourcesID("rs_be_input_email_etv","id",context));
        codeInput = (EditText)rootView.findViewById(ResourcesUtils.getResourcesID("rs_be_input_vcode_etv","id",context));
        passwordInput = (EditText)rootView.findViewById(ResourcesUtils.getResourcesID("rs_be_input_pwd_etv","id",context));
        getCodeButton = (Button)rootView.findViewById(ResourcesUtils.getResourcesID("rs_be_get_vcode_btn","id",context));
        eyeButton = (ImageButton)rootView.findViewById(ResourcesUtils.getResourcesID("rs_be_eye_btn","id",context));
        tipText = (TextView)rootView.findViewById(ResourcesUtils.getResourcesID("rs_be_exist_tip_tv","id",context));
        bindButton = (Button)rootView.findViewById(ResourcesUtils.getResourcesID("rs_be_binding_btn","id",context));
        titleText = (TextView)rootView.findViewById(ResourcesUtils.getResourcesID("rs_bind_email_title","id",context));
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);//输入邮箱模式
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//输入密码模式
        // The password variation masks the code as it is typed; the eye button toggles only the
        // password field, never this one.
        codeInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//输入验证码模式
        // Title colour is chosen only here: white for themeMode "1", black otherwise.
        updateTextColors();
        // 返回按钮上的Ripple
        MaterialRippleLayout.on(backButton)
                .rippleOverlay(true)
                .rippleHover(true)
                .rippleAlpha(0.2f)
                .create()
                .setOnClickListener(this);
        // Ripple of the email verification code
        MaterialRippleLayout.on(getCodeButton)
                .rippleOverlay(true)
                .rippleHover(true)
                .rippleAlpha(0.2f)
                .create()
                .setOnClickListener(this);
        // 密码隐藏按钮上的Ripple
        MaterialRippleLayout.on(eyeButton)
                .rippleOverlay(true)
                .rippleHover(true)
                .rippleAlpha(0.2f)
                .create()
                .setOnClickListener(this);
        MaterialRippleLayout.on(bindButton) //绑定按钮上的Ripple
                .rippleOverlay(true)
                .rippleHover(true)
                .rippleAlpha(0.2f)
                .create()
                .setOnClickListener(this);

        return rootView;
    }

    private void updateTextColors(){
        if ("1".equals(RSSdkCore.getInstance().session.themeMode)) {
            titleText.setTextColor(context.getResources().getColor(ResourcesUtils.getColorID("rastar_sdk_color_white", context)));
        } else {
            titleText.setTextColor(context.getResources().getColor(ResourcesUtils.getColorID("rastar_sdk_color_black", context)));
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void setupViews() {
        // One shared watcher hides the tip whenever any of the three fields changes.
        emailInput.addTextChangedListener(textWatcher);
        codeInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);
        // Each time the page is fetched, the password is hidden again and the eye icon matches
        // that state: the open-eye icon while hidden, the close-eye icon while visible.
        passwordVisible = false;
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        eyeButton.setImageResource(ResourcesUtils.getResourcesID("rastar_sdk_open_eye", "drawable", context));
        // The tip starts hidden each time the page is set up.
        tipText.setVisibility(View.GONE);//初始不可见
    }

    private TextWatcher textWatcher = new TextWatcher() {//监听文本内容有没有发生变化，一发生变化提示框消失
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            tipText.setVisibility(View.GONE);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public void onClick(View view) {
        // Clearing the tip first means only messages from this tap are shown.
        tipText.setVisibility(View.GONE);
        if (view.getId() == getCodeButton.getId()) {
            if (checkEmail()) {
                // The label changes to the resend text once the address passes validation, before
                // the presenter reports any result.
                getCodeButton.setText(ResourcesUtils.getStringID("rastar_sdk_resend",context));
                if (isChangingBind) {
                    presenter.sendVerificationCode(email, "change_bind");
                } else {
                    presenter.sendVerificationCode(email, "bind");
                }
            }
        } else if (view.getId() == bindButton.getId()) {
            // The checks short-circuit in order and stop at the first failure. With a valid
            // address and an empty code, the tip shows the code message and the password is never
            // read.
            if (checkEmail() && checkCode() && checkPassword()) {
                if (isChangingBind) {
                    presenter.changeBindEmail(email,code,password);
                } else {
                    presenter.bindEmail(email, code, password);
                }
            }
        } else if (view.getId() == eyeButton.getId()) {
            if (passwordVisible) {
                passwordVisible = false;
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                eyeButton.setImageResource(ResourcesUtils.getResourcesID("rastar_sdk_open_eye", "drawable", context));
            } else {
                passwordVisible = true;
                // HideReturnsTransformationMethod shows the password as plain text.
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                eyeButton.setImageResource(ResourcesUtils.getResourcesID("rastar_sdk_close_eye", "drawable", context));
            }
        } else if (view.getId() == backButton.getId()) {
            // Back clears all three fields but leaves isChangingBind as it is.
            emailInput.setText("");
            codeInput.setText("");
            passwordInput.setText("");
            if (isChangingBind) {
                navigator.switchPage("changeBound",null,0,false);
            } else {
                navigator.switchPage("bindAccount",null,0,false);
            }
        }
    }

    private boolean checkEmail() {
        boolean valid = false;
        email = emailInput.getText().toString().trim();
        // The trimmed address must be non-empty and must pass RegexUtils.isEmail.
        if (!TextUtils.isEmpty(email) && RegexUtils.isEmail(email)) {
            valid = true;
        } else {
            tipText.setText(ResourcesUtils.getResourcesID("rastar_sdk_email_incorrect_tips", "string", context));
            tipText.setVisibility(View.VISIBLE);
        }
        return valid;
    }

    private boolean checkCode(){
        boolean valid = false;
        code = codeInput.getText().toString().trim();
        // The code is only checked for being non-empty after trimming, with no length or format
        // rule.
        if (!TextUtils.isEmpty(code)){
            valid = true;
        }else {
            tipText.setText(ResourcesUtils.getResourcesID("rastar_sdk_verification_incorrect_tips", "string", context));
            tipText.setVisibility(View.VISIBLE);
        }
        return valid;
    }

    private boolean checkPassword(){
        boolean valid = false;
        password = passwordInput.getText().toString().trim();
        if (!TextUtils.isEmpty(password)){
            valid = true;
        }else {
            tipText.setText(ResourcesUtils.getResourcesID("rastar_sdk_password_incorrect_tips", "string", context));
            tipText.setVisibility(View.VISIBLE);
        }
        return valid;
    }

    @Override
    public void showError(String msg) {
        // Server errors and success messages share tipText, so a later message replaces an earlier
        // one.
        tipText.setVisibility(View.VISIBLE);
        tipText.setText(msg);
    }

    @Override
    public void showLoading () {

    }

    @Override
    public void showSuccessMessage(String msg ) {
        tipText.setVisibility(View.VISIBLE);
        tipText.setText(msg);
    }

    @Override
    public void onSuccess() {
        // Clears the form and resets isChangingBind, so the next visit starts as a plain bind. It
        // then passes the fixed bind type 3 to the bindSuccess page before switching to it.
        emailInput.setText("");
        codeInput.setText("");
        passwordInput.setText("");
        isChangingBind = false;
        BindSuccessView bindSuccessView = (BindSuccessView)navigator.functionViewManager.getPage("bindSuccess");
        bindSuccessView.setBindType(3);
        bindSuccessView.startCountdown();
        navigator.switchPage("bindSuccess",null,0,false);
    }

}
