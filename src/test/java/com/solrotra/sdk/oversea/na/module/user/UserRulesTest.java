/*
 * Checks the rules the account flows rest on: how the signed-in account is stored and restored,
 * the input checks on the code and reset pages, and the failure paths when a server call cannot be
 * made. Failures are caused by pointing ApiUrls fields at NO_SERVER. Outcomes are read from the
 * results list that UserTestBase records, and results.clear is called wherever a code must be
 * waited for afresh.
 */
package com.solrotra.sdk.oversea.na.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.framework.config.builder.RastarConfigBuilder;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrls;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.module.floatwindow.entity.FloatItemDate;
import com.solrotra.sdk.oversea.na.module.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.module.user.params.ApiParams;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The rules the account jobs rest on: the stored account, the pages' checks, the error paths. */
@RunWith(RobolectricTestRunner.class)
public class UserRulesTest extends UserTestBase {

    /**
     * ApiUrls fields are set to this address so that the next request fails with a network
     * exception.
     */
    private static final String NO_SERVER = "http://127.0.0.1:1/sdk/none";

    @Test
    public void storedAccountSurvivesRestartFromPreferencesOrStorage() throws Exception {
        launch();
        String uid = login();
        String token = RSSdkCore.getInstance().getAccountInfo().getAccess_token();
        String pref = RuntimeEnvironment.getApplication()
                .getSharedPreferences(RastarConfigBuilder.SESSION_SP_NAME, Context.MODE_PRIVATE).getString("account_info", "");
        File file = new File(Environment.getExternalStorageDirectory(), "data/" + UserManager.ACCOUNT_INFO_FILE);
        // Both stored copies must exist, yet neither may contain the raw token.
        assertFalse(pref.isEmpty() || pref.contains(token));
        assertFalse(new String(Files.readAllBytes(file.toPath())).contains(token));

        launch();   // from the preferences
        assertStored(uid, token);
        // With the preference entry removed, the next launch can only restore the account from the
        // file. commit writes at once, so the launch sees the removal.
        RuntimeEnvironment.getApplication().getSharedPreferences(RastarConfigBuilder.SESSION_SP_NAME, Context.MODE_PRIVATE)
                .edit().remove("account_info").commit();
        launch();   // from the storage file
        assertStored(uid, token);
        // With both copies gone, the launch has no account to restore.
        assertTrue(file.delete());
        launch();
        assertNull(RSSdkCore.getInstance().getAccountInfo());
    }

    /**
     * This compares the restored account with the token and uid read before the restarts.
     */
    private void assertStored(String uid, String token) {
        AccountInfo stored = RSSdkCore.getInstance().getAccountInfo();
        assertEquals(token, stored.getAccess_token());
        assertEquals(uid, stored.getUserDetail().getUid());
    }

    @Test
    public void codePagesCheckEmailAndCodeBeforeAsking() throws Exception {
        launch();
        login();
        openEmailSignIn();
        host.tap("rs_esi_code_btn");
        // a@b fails the address check, so the email-incorrect tip is shown.
        host.type("rs_ecsi_email_etv", "a@b");
        host.tap("rs_ecsi_get_code_btn");
        assertEquals(string("rastar_sdk_email_incorrect_tips"), text("rs_ecsi_tips_tv"));
        host.type("rs_ecsi_email_etv", "nobody@mail.test");
        // Signing in with a well-formed address but no code is refused with the verification tip.
        host.tap("rs_ecsi_sign_in_btn");
        assertEquals(string("rastar_sdk_verification_incorrect_tips"), text("rs_ecsi_tips_tv"));
        host.tap("rs_ecsi_get_code_btn");   // the email must be bound to an account
        assertEquals("This email is not bound to any account", text("rs_ecsi_tips_tv"));
        host.tap("rs_ecsi_back_btn");
        host.tap("rs_esi_forget_btn");
        // On next, the reset page makes the same two checks in the same order: address format
        // first, then a missing code.
        host.type("rs_eprv_email_etv", "nobody");
        host.tap("rs_eprv_next_btn");
        assertEquals(string("rastar_sdk_email_incorrect_tips"), text("rs_eprv_tips_tv"));
        host.type("rs_eprv_email_etv", "nobody@mail.test");
        host.tap("rs_eprv_next_btn");
        assertEquals(string("rastar_sdk_verification_incorrect_tips"), text("rs_eprv_tips_tv"));
    }

    @Test
    public void loginFailsWithTheReasonOnServerErrorOrNoNetwork() {
        // A null deviceId puts no usable ANDROID_ID in place, so guest login fails with code 2002
        // and the message android_id missing.
        deviceId = null;
        launch();
        host.activity.rastarabroadUserLogin();
        assertEquals("android_id missing", result(2002).msg);
        host.awaitMessage("login_fail|");
        // The results are cleared so result(2002) waits for the second failure instead of
        // returning the first.
        results.clear();
        ApiUrls.GUEST_LOGIN = NO_SERVER;
        host.activity.rastarabroadUserLogin();
        assertTrue(result(2002).msg.startsWith("network exception"));
        // A failed login leaves no account in the core.
        assertNull(RSSdkCore.getInstance().getAccountInfo());
    }

    /** On the reset page: gets the code for this email, enters it and goes on to the new password. */
    private void enterResetCode(String email) {
        host.type("rs_eprv_email_etv", email);
        host.tap("rs_eprv_get_code_btn");
        host.type("rs_eprv_code_etv", server.lastCode(email));
        host.tap("rs_eprv_next_btn");
    }

    @Test
    public void passwordResetWithoutNetworkShowsTheFailPage() throws Exception {
        String uid = server.createEmailAccount("fail" + System.nanoTime() + "@mail.test", "old");
        String email = server.account(uid).get("email");
        launch();
        login();
        openEmailSignIn();
        host.tap("rs_esi_forget_btn");
        enterResetCode(email);
        host.type("rs_eprep_pwd_etv", "new");
        host.type("rs_eprep_pwd_repeat_etv", "new");
        host.tap("rs_eprep_confirm_btn");
        host.tap("rs_eprs_return_btn");   // the countdown stops: it no longer pulls the next page back
        host.tap("rs_esi_forget_btn");
        // Four seconds would have run out the countdown, yet the reset page must still be showing,
        // since enterResetCode types into it next.
        host.advance(Duration.ofSeconds(4));
        enterResetCode(email);
        // From here the change-password request fails, which must give code 8002 and the fail
        // page.
        ApiUrls.CHANGE_PASSWORD = NO_SERVER;
        host.type("rs_eprep_pwd_etv", "new");
        host.type("rs_eprep_pwd_repeat_etv", "new");
        host.tap("rs_eprep_confirm_btn");
        RastarResult fail = result(8002);
        assertNotNull(fail);
        // Go on returns to the code page, ready for another attempt.
        host.tap("rs_eprf_go_on_reset_btn");
        assertNotNull(host.find("rs_eprv_email_etv"));
        enterResetCode(email);   // again, with the token fetch down at the confirm
        ApiUrls.FETCH_INFO_URL = NO_SERVER;
        results.clear();
        host.type("rs_eprep_pwd_etv", "new");
        host.type("rs_eprep_pwd_repeat_etv", "new");
        host.tap("rs_eprep_confirm_btn");
        assertNotNull(result(8002));
        assertNotNull(host.find("rs_eprf_go_on_reset_btn"));
        // The parameters are built directly: the uinfo value, decoded with SDKUtils.decodeSpecial,
        // is JSON whose bind_v is the email.
        String uinfo = ApiParams.buildChangePasswordParams(email, "new", "token").get("uinfo");
        assertEquals(email, new JSONObject(SDKUtils.decodeSpecial(uinfo)).getString("bind_v"));
    }

    @Test
    public void tokenFetchFailureShowsTheNetworkError() throws Exception {
        String email = server.account(server.createEmailAccount("token" + System.nanoTime() + "@mail.test", "pw")).get("email");
        launch();
        login();
        String network = string("rastar_sdk_network_exception");
        // The working URL is kept so it can be put back for one request further down.
        String fetch = ApiUrls.FETCH_INFO_URL;
        ApiUrls.FETCH_INFO_URL = NO_SERVER;
        host.activity.rastarabroadUserSwitch();
        host.settle();
        // With the token fetch failing, each channel in the switch dialog must show the network
        // tip.
        for (String channel : new String[]{"rs_us_guest_btn", "rs_us_google_btn", "rs_us_facebook_btn"}) {
            host.tap(channel);
            if (channel.equals("rs_us_facebook_btn")) {
                host.answer(true);   // the token is fetched after the Facebook sign-in
            }
            assertEquals(channel, network, text("rs_us_tips_tv"));
        }
        // The email sign-in, get-code and code sign-in paths also depend on the fetch, and each
        // must show the same tip.
        host.tap("rs_us_email_btn");
        host.type("rs_esi_email_etv", email);
        host.type("rs_esi_pwd_etv", "pw");
        host.tap("rs_esi_sign_in_btn");
        assertEquals(network, text("rs_esi_tips_tv"));
        host.tap("rs_esi_code_btn");
        host.type("rs_ecsi_email_etv", email);
        host.tap("rs_ecsi_get_code_btn");
        assertEquals(network, text("rs_ecsi_tips_tv"));
        host.type("rs_ecsi_code_etv", "123456");
        host.tap("rs_ecsi_sign_in_btn");
        assertEquals(network, text("rs_ecsi_tips_tv"));
        ApiUrls.FETCH_INFO_URL = fetch;   // the first fetch works, the one after the bound check fails
        // The click is made directly, and the URL is broken again before settle. The first fetch
        // uses the working URL and the one after the bound check fails, so no code may reach the
        // server.
        host.find("rs_ecsi_get_code_btn").performClick();
        ApiUrls.FETCH_INFO_URL = NO_SERVER;
        host.settle();
        assertEquals(network, text("rs_ecsi_tips_tv"));
        assertNull(server.lastCode(email));
    }

    @Test
    public void floatConfigSortsTheInsideItemsByOrder() throws Exception {
        launch();
        login();
        // The inside items must end up sorted by descending order, so orders 1, 3, 2 come out as
        // 3, 2, 1.
        AccountInfoParser.parseFloatConfig("{\"outsides\":{\"inside\":[{\"order\":1},{\"order\":3},{\"order\":2}]}}");
        List<FloatItemDate> inside = RSSdkCore.getInstance().floatItems;
        assertEquals(Arrays.asList(3, 2, 1), Arrays.asList(inside.get(0).getOrder(), inside.get(1).getOrder(), inside.get(2).getOrder()));
    }
}
