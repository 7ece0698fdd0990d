/*
 * Shows the first sign-in choices, with one button each for Google, Facebook, email and guest, and
 * hides the Google and Facebook rows unless RSSdkCore reports a USER channel configuration for
 * them. Clicks on Google, Facebook and guest call the presenter's sendBindVcode, submitBind and
 * cancelBind methods. The email button switches the dialog to the email sign-in page. Presenter
 * feedback comes back through showLoading, which closes the dialog, showSuccess, which shows a
 * tip, and showFailure, which shows a toast.
 */
package com.solrotra.sdk.oversea.na.module.user.screen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrotra.sdk.library.utils.ResourceUtils;
import com.solrotra.sdk.library.utils.ToastUtils;
import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.framework.view.ripple.MaterialRippleLayout;
import com.solrotra.sdk.oversea.na.module.fetch.FontUtils;
import com.solrotra.sdk.oversea.na.module.user.SwitchAccountDialog;
import com.solrotra.sdk.oversea.na.module.user.contract.BindEmailContract;
import com.solrotra.sdk.oversea.na.module.user.presenter.ThirdPartyLoginPresenter;
import com.solrotra.sdk.oversea.na.module.user.screen.base.BasePage;

/**
 *  Sign in page.
 */
public class SignInPage
        extends BasePage<SignInPage>
        implements View.OnClickListener, BindEmailContract.BindEmailView {

    private Button googleButton;
    private Button facebookButton;
    private Button emailButton;
    private Button guestButton;

    private TextView tipsText;

    /**
     * Rows that wrap the Google and Facebook buttons, so hiding a row hides its button too.
     */
    private View googleLayout;
    private View facebookLayout;

    private BindEmailContract.BindEmailPresenter presenter;

    public SignInPage(Context context, SwitchAccountDialog dialog) {
        super(context, dialog);
    }

    @Override
    public void initView() {
        // Set before super.initView() because onViewCreated forwards to the presenter.
        setPresenter(new ThirdPartyLoginPresenter(context, this));
        super.initView();
    }

    @Override
    public void onShow() {
        presenter.onShow();
    }

    @Override
    public void onViewCreated(View view) {
        presenter.onViewCreated();
    }

    @Override
    public View createView() {
        // Inflate layout
        rootView =
                LayoutInflater.from(context).inflate(ResourcesUtils.getResourcesID("rastar_sdk_user_sign_in", "layout", context), null);

        // Init view
        googleButton = (Button) rootView.findViewById(ResourcesUtils.getResourcesID("rs_us_google_btn", "id", context));
        facebookButton = (Button) rootView.findViewById(ResourcesUtils.getResourcesID("rs_us_facebook_btn", "id", context));
        emailButton = (Button) rootView.findViewById(ResourcesUtils.getResourcesID("rs_us_email_btn", "id", context));
        guestButton = (Button) rootView.findViewById(ResourcesUtils.getResourcesID("rs_us_guest_btn", "id", context));

        tipsText = (TextView) rootView.findViewById(ResourcesUtils.getID("rs_us_tips_tv", context));

        googleLayout = rootView.findViewById(ResourcesUtils.getResourcesID("rs_user_google_ll", "id", context));
        facebookLayout = rootView.findViewById(ResourcesUtils.getResourcesID("rs_user_facebook_ll", "id", context));

        MaterialRippleLayout.on(googleButton).rippleOverlay(true).rippleHover(true).rippleAlpha(0.2f).create().setOnClickListener(this);
        MaterialRippleLayout.on(facebookButton).rippleOverlay(true).rippleHover(true).rippleAlpha(0.2f).create().setOnClickListener(this);
        MaterialRippleLayout.on(emailButton).rippleOverlay(true).rippleHover(true).rippleAlpha(0.2f).create().setOnClickListener(this);
        MaterialRippleLayout.on(guestButton).rippleOverlay(true).rippleHover(true).rippleAlpha(0.2f).create().setOnClickListener(this);

        // The same typeface is fetched for each button and applied to all four.
        googleButton.setTypeface(FontUtils.getTypeface(context));
        facebookButton.setTypeface(FontUtils.getTypeface(context));
        emailButton.setTypeface(FontUtils.getTypeface(context));
        guestButton.setTypeface(FontUtils.getTypeface(context));

        return rootView;
    }

    @Override
    public void bindViews() {
        tipsText.setVisibility(View.GONE);
        // findViewById returns null when a layout lacks the id, so the guard keeps bindViews
        // working with such a layout.
        if (facebookLayout != null) {
            // Visibility is decided again on every getView(), since bindViews runs then, so a
            // change in channel config takes effect on the next fetch.
            facebookLayout.setVisibility(RSSdkCore.getInstance().hasChannelConfig("FACEBOOK", "USER") ? View.VISIBLE : View.GONE);
        }
        if (googleLayout != null) {
            googleLayout.setVisibility((RSSdkCore.getInstance().hasChannelConfig("GOOGLE", "USER")? View.VISIBLE : View.GONE));
        }
    }

    @Override
    public void setPresenter(BindEmailContract.BindEmailPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        // Hides any earlier tip before the click is handled.
        tipsText.setVisibility(View.GONE);
        if (v.getId() == googleButton.getId()) {
            // Google sign in
            presenter.sendBindVcode();
        } else if (v.getId() == facebookButton.getId()) {
            // Facebook sign in
            presenter.submitBind();
        } else if (v.getId() == emailButton.getId()) {
            // Go to email sign in page
            flow.showPage(PageManager.EMAIL_SIGN_IN);
        } else if (v.getId() == guestButton.getId()) {
            // guest sign in
            presenter.cancelBind();
        }
    }

    @Override
    public void showLoading() {
        // Closes the whole switch-account dialog rather than showing a progress indicator.
        flow.dismiss();
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showSuccess(String msg) {
        // Makes the tip visible and shows the presenter's message in it; bindViews hides it again
        // on the next getView.
        tipsText.setVisibility(View.VISIBLE);
        tipsText.setText(msg);
    }

    @Override
    public void showFailure() {
        // Shows a short toast with the "user canceled" string looked up by resource name.
        ToastUtils.showShortSafe(ResourceUtils.getStringByName("rastar_sdk_user_canceled", context));
    }
}
