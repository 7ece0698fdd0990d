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
import com.solrotra.sdk.oversea.na.module.user.entity.AccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The rules the account jobs rest on: the stored account, the pages' checks, the error paths. */
@RunWith(RobolectricTestRunner.class)
public class UserRulesTest extends UserTestBase {

    private static final String NO_SERVER = "http://127.0.0.1:1/sdk/none";

    @Test
    public void storedAccountSurvivesRestartFromPreferencesOrStorage() throws Exception {
        launch();
        String uid = login();
        String token = RSSdkCore.getInstance().getAccountInfo().getAccess_token();
        String pref = RuntimeEnvironment.getApplication()
                .getSharedPreferences(RastarConfigBuilder.SESSION_SP_NAME, Context.MODE_PRIVATE).getString("account_info", "");
        File file = new File(Environment.getExternalStorageDirectory(), "data/" + UserManager.ACCOUNT_INFO_FILE);
        assertFalse(pref.isEmpty() || pref.contains(token));
        assertFalse(new String(Files.readAllBytes(file.toPath())).contains(token));

        launch();   // from the preferences
        assertStored(uid, token);
        RuntimeEnvironment.getApplication().getSharedPreferences(RastarConfigBuilder.SESSION_SP_NAME, Context.MODE_PRIVATE)
                .edit().remove("account_info").commit();
        launch();   // from the storage file
        assertStored(uid, token);
        assertTrue(file.delete());
        launch();
        assertNull(RSSdkCore.getInstance().getAccountInfo());
    }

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
        host.type("rs_ecsi_email_etv", "a@b");
        host.tap("rs_ecsi_get_code_btn");
        assertEquals(string("rastar_sdk_email_incorrect_tips"), text("rs_ecsi_tips_tv"));
        host.type("rs_ecsi_email_etv", "nobody@mail.test");
        host.tap("rs_ecsi_sign_in_btn");
        assertEquals(string("rastar_sdk_verification_incorrect_tips"), text("rs_ecsi_tips_tv"));
        host.tap("rs_ecsi_get_code_btn");   // the email must be bound to an account
        assertEquals("This email is not bound to any account", text("rs_ecsi_tips_tv"));
        host.tap("rs_ecsi_back_btn");
        host.tap("rs_esi_forget_btn");
        host.type("rs_eprv_email_etv", "nobody");
        host.tap("rs_eprv_next_btn");
        assertEquals(string("rastar_sdk_email_incorrect_tips"), text("rs_eprv_tips_tv"));
        host.type("rs_eprv_email_etv", "nobody@mail.test");
        host.tap("rs_eprv_next_btn");
        assertEquals(string("rastar_sdk_verification_incorrect_tips"), text("rs_eprv_tips_tv"));
    }

    @Test
    public void loginFailsWithTheReasonOnServerErrorOrNoNetwork() {
        deviceId = null;
        launch();
        host.activity.rastarabroadUserLogin();
        assertEquals("android_id missing", result(2002).msg);
        host.awaitMessage("login_fail|");
        results.clear();
        ApiUrls.GUEST_LOGIN = NO_SERVER;
        host.activity.rastarabroadUserLogin();
        assertTrue(result(2002).msg.startsWith("network exception"));
        assertNull(RSSdkCore.getInstance().getAccountInfo());
    }

    @Test
    public void passwordResetWithoutNetworkShowsTheFailPage() throws Exception {
        String uid = server.createEmailAccount("fail" + System.nanoTime() + "@mail.test", "old");
        String email = server.account(uid).get("email");
        launch();
        login();
        openEmailSignIn();
        host.tap("rs_esi_forget_btn");
        host.type("rs_eprv_email_etv", email);
        host.tap("rs_eprv_get_code_btn");
        host.type("rs_eprv_code_etv", server.lastCode(email));
        host.tap("rs_eprv_next_btn");
        ApiUrls.CHANGE_PASSWORD = NO_SERVER;
        host.type("rs_eprep_pwd_etv", "new");
        host.type("rs_eprep_pwd_repeat_etv", "new");
        host.tap("rs_eprep_confirm_btn");
        RastarResult fail = result(8002);
        assertNotNull(fail);
        host.tap("rs_eprf_go_on_reset_btn");
        assertNotNull(host.find("rs_eprv_email_etv"));
    }
}
