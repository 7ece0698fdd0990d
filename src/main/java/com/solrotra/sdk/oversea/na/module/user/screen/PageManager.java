/*
 * Creates every account-switching page once, initialises it and keeps it in a map under one of the
 * string keys below. initPages has to run before getPage, and the dialog fetches pages by these
 * keys. getPage calls the page's onHide on every lookup before returning the same cached instance.
 */
package com.solrotra.sdk.oversea.na.module.user.screen;

import android.content.Context;

import com.solrotra.sdk.oversea.na.module.user.SwitchAccountDialog;
import com.solrotra.sdk.oversea.na.module.user.screen.base.BasePage;

import java.util.HashMap;

/**
 * Manager for switch account Page
 */
public class PageManager {
    /**
     * Map keys used with showPage and getPage; each value is the name one page is stored under in
     * initPages.
     */
    public static final String SIGN_IN = "signIn";
    public static final String EMAIL_SIGN_IN = "emailSignIn";
    public static final String EMAIL_CODE_SIGN_IN = "emailCodeSignIn";
    public static final String EMAIL_RESET_PWD_VERIFY = "emailResetPwdVerify";
    public static final String EMAIL_RESET_PWD_INPUT = "emailResetPwdInput";
    public static final String EMAIL_RESET_PWD_SUCCESS = "emailResetPwdSuccess";
    public static final String EMAIL_RESET_PWD_FAIL = "emailResetPwdFail";

    private Context context;

    private SwitchAccountDialog flow;

    /**
     * Holds one instance per key; a second initPages call replaces every entry with new pages.
     */
    private HashMap<String, BasePage> pages = new HashMap<>();

    public PageManager(Context context, SwitchAccountDialog flow) {
        this.context = context;
        this.flow = flow;
    }

    /**
     * Builds all seven pages eagerly, so each page's views and presenter exist before any page is
     * shown.
     */
    public void initPages() {

        SignInPage signInPage = new SignInPage(context, flow);
        signInPage.initView();
        pages.put(SIGN_IN, signInPage);

        EmailSignInPage emailSignInPage = new EmailSignInPage(context, flow);
        emailSignInPage.initView();
        pages.put(EMAIL_SIGN_IN, emailSignInPage);

        EmailCodeSignInPage emailCodeSignInPage = new EmailCodeSignInPage(context, flow);
        emailCodeSignInPage.initView();
        pages.put(EMAIL_CODE_SIGN_IN, emailCodeSignInPage);

        EmailResetVerifyPage emailResetVerifyPage = new EmailResetVerifyPage(context, flow);
        emailResetVerifyPage.initView();
        pages.put(EMAIL_RESET_PWD_VERIFY, emailResetVerifyPage);

        EmailResetPwdEnterPage emailResetEnterPage = new EmailResetPwdEnterPage(context, flow);
        emailResetEnterPage.initView();
        pages.put(EMAIL_RESET_PWD_INPUT, emailResetEnterPage);

        EmailResetPwdSuccessPage emailResetSuccessPage = new EmailResetPwdSuccessPage(context, flow);
        emailResetSuccessPage.initView();
        pages.put(EMAIL_RESET_PWD_SUCCESS, emailResetSuccessPage);

        EmailResetPwdFailPage emailResetFailPage = new EmailResetPwdFailPage(context, flow);
        emailResetFailPage.initView();
        pages.put(EMAIL_RESET_PWD_FAIL, emailResetFailPage);
    }

    /**
     * Returns the live map itself, so callers see and can change the stored pages.
     */
    public HashMap<String, BasePage> getPages() {
        return pages;
    }

    public BasePage getPage(String pageName) {

        // An unknown name returns null from the map, and the following onHide call then throws
        // NullPointerException.
        BasePage basePage = pages.get(pageName);
        basePage.onHide();

        return basePage;
    }
}
