/*
 * Runs the login and account-switch flows end to end through UnityWrapper against the server held
 * by UserTestBase. It asserts both the messages Unity receives and the server's account records.
 * Every test calls launch first, and most call login next so the switch dialog has a signed-in
 * account to replace. host.answer decides the outcome of the Google or Facebook prompt that a tap
 * opens. Results are compared by the uid inside the message JSON: a switch back to the same
 * account keeps the uid, and binding a new one changes it.
 */
package com.solrotra.sdk.oversea.na.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.view.View;
import android.widget.ImageView;

import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.syrino.ly11.UnityWrapper;
import com.syrino.ly11.example.ExampleHost;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The account jobs the game starts with rastarabroadUserLogin and rastarabroadUserSwitch. */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest extends UserTestBase {

    @Test
    public void firstLoginIsGuestWithWelcomeBannerAndFloatBall() throws Exception {
        launch();
        host.activity.rastarabroadUserLogin();
        String message = host.awaitMessage("login_success|");
        // The JSON starts right after the prefix, so login_success|{...} yields the object whose
        // access_token must equal the token the server holds for that uid.
        JSONObject data = new JSONObject(message.substring("login_success|".length()));
        String uid = uid(message);
        assertEquals(server.account(uid).get("access_token"), data.getString("access_token"));
        // A guest's welcome banner shows guest_ followed by the uid.
        assertEquals("guest_" + uid, text("rs_uw_name_tv"));
        ImageView icon = host.find("rs_uw_icon_img");
        // This compares the resource id the drawable was created from, so it checks for the guest
        // icon in particular, not just for any image.
        assertEquals(ResourcesUtils.getDrawableID("rastar_sdk_user_welcome_guest_icon", host.activity),
                shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertNotNull(host.find("rs_fl_ball_ly"));
        // After two seconds the welcome banner is gone; the float ball was checked while the
        // banner was still up.
        host.advance(Duration.ofSeconds(2));
        assertNull(host.find("rs_uw_name_tv"));
    }

    @Test
    public void loginBeforeInitFails() {
        // The activity is only created, not started, so init has not succeeded when login is
        // called and the login must fail.
        ExampleHost.resetStaticState();   // a fresh process
        UnityWrapper game = Robolectric.buildActivity(UnityWrapper.class).create().get();
        game.setUnityWrapper("rastarabroad", "RastarSDK", "OnRastarResult");
        game.rastarabroadUserLogin();
        host.waitFor(() -> UnityPlayer.MESSAGES.contains("login_fail|null"));
    }

    @Test
    public void returningDeviceLogsInSilentlyWithTheStoredAccount() throws Exception {
        launch();
        String uid = login();
        String token = server.account(uid).get("access_token");
        // The second launch reuses the same deviceId, so login finds the stored account and signs
        // it in without a prompt.
        launch();   // the game starts again on the same device
        assertEquals(uid, login());
        // The silent login must have renewed the token on the server, and a run_log report must
        // carry the sl_login action.
        assertNotEquals(token, server.account(uid).get("access_token"));
        assertTrue(server.reports("run_log").stream().anyMatch(r -> "sl_login".equals(r.get("action"))));
    }

    @Test
    public void switchDialogOffersTheChannelsAndBackCancels() throws Exception {
        launch();
        login();
        host.activity.rastarabroadUserSwitch();
        host.settle();
        assertEquals(View.VISIBLE, host.find("rs_user_google_ll").getVisibility());
        assertEquals(View.VISIBLE, host.find("rs_user_facebook_ll").getVisibility());
        // Back must send switch_account_cancel and close the dialog, so the guest button is no
        // longer found.
        host.back();
        host.awaitMessage("switch_account_cancel|");
        assertNull(host.find("rs_us_guest_btn"));
    }

    @Test
    public void switchToGuest() throws Exception {
        launch();
        String uid = login();
        host.activity.rastarabroadUserSwitch();
        host.settle();
        host.tap("rs_us_guest_btn");
        // Switching to guest on a device that is already a guest returns the same uid.
        assertEquals(uid, uid(host.awaitMessage("switch_account_success|")));
        assertNull(host.find("rs_us_guest_btn"));
    }

    @Test
    public void switchToGoogleOrCancel() throws Exception {
        launch();
        String guest = login();
        host.activity.rastarabroadUserSwitch();
        host.settle();
        host.tap("rs_us_google_btn");
        // A refused Google prompt shows the canceled toast and leaves the dialog open, so the same
        // button can be tapped again.
        host.answer(false);
        assertEquals(string("rastar_sdk_user_canceled"), ShadowToast.getTextOfLatestToast());
        host.tap("rs_us_google_btn");
        host.answer(true);
        String uid = uid(host.awaitMessage("switch_account_success|"));
        assertNotEquals(guest, uid);
        // The new account must have a google_play binding on the server.
        assertNotNull(server.account(uid).get("google_play"));
    }

    @Test
    public void switchToFacebook() throws Exception {
        launch();
        String guest = login();
        host.activity.rastarabroadUserSwitch();
        host.settle();
        host.tap("rs_us_facebook_btn");
        host.answer(true);
        String uid = uid(host.awaitMessage("switch_account_success|"));
        assertNotEquals(guest, uid);
        // The server must store the Facebook token on the new account, and that token begins with
        // fbtoken-.
        assertTrue(server.account(uid).get("face_book").startsWith("fbtoken-"));
    }

    @Test
    public void switchToFacebookWithoutProfileLink() throws Exception {
        launch();
        login();
        // The link permission is not granted: the profile has no link, loaded at sign-in or only later.
        final boolean[] later = {false};
        final Profile[] profileWithoutLink = new Profile[1];
        // Whenever a profile with a link becomes current, the tracker copies it without the link.
        // In the late case it clears the current profile instead, so the SDK sees no profile until
        // the loop sets the copy itself. The copy has no link, so setting it does not enter the
        // branch again.
        ProfileTracker withoutLink = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile profile) {
                if (profile != null && profile.getLinkUri() != null) {
                    profileWithoutLink[0] = new Profile(profile.getId(), profile.getFirstName(),
                            profile.getMiddleName(), profile.getLastName(), profile.getName(), null);
                    Profile.setCurrentProfile(later[0] ? null : profileWithoutLink[0]);
                }
            }
        };
        // The switch runs twice. In the first pass the profile has no link at sign-in; in the
        // second it arrives only after the prompt is answered. Both passes must still end in
        // switch_account_success.
        for (boolean loadedLater : new boolean[]{false, true}) {
            later[0] = loadedLater;
            // The log is cleared so the second pass cannot match the first pass's success message.
            UnityPlayer.MESSAGES.clear();
            host.activity.rastarabroadUserSwitch();
            host.settle();
            host.tap("rs_us_facebook_btn");
            host.answer(true);
            if (loadedLater) {
                // The linkless copy becomes current only now, after the answer, which models a
                // profile that loads late.
                Profile.setCurrentProfile(profileWithoutLink[0]);
            }
            host.awaitMessage("switch_account_success|");
        }
        // Stopping the tracker ends its rewriting of the current profile.
        withoutLink.stopTracking();
    }

    @Test
    public void switchByEmailAndPassword() throws Exception {
        // The account is created on the server before launch, and the nanoTime address keeps it
        // apart from other accounts on the server.
        String uid = server.createEmailAccount("pw" + System.nanoTime() + "@mail.test", "secret");
        String email = server.account(uid).get("email");
        launch();
        login();
        openEmailSignIn();
        // Each tap checks one rule in turn: first a malformed address, then a missing password,
        // then a password the server rejects. Only the right password signs in.
        host.type("rs_esi_email_etv", "not-an-email");
        host.tap("rs_esi_sign_in_btn");
        assertEquals(string("rastar_sdk_email_incorrect_tips"), text("rs_esi_tips_tv"));
        host.type("rs_esi_email_etv", email);
        host.tap("rs_esi_sign_in_btn");
        assertEquals(string("rastar_sdk_password_incorrect_tips"), text("rs_esi_tips_tv"));
        host.type("rs_esi_pwd_etv", "wrong");
        host.tap("rs_esi_sign_in_btn");
        assertEquals("Wrong email or password", text("rs_esi_tips_tv"));
        host.type("rs_esi_pwd_etv", "secret");
        host.tap("rs_esi_sign_in_btn");
        assertEquals(uid, uid(host.awaitMessage("switch_account_success|")));
        // For an email account, the banner shows the address instead of a guest name.
        assertEquals(email, text("rs_uw_name_tv"));
    }

    @Test
    public void switchByEmailCode() throws Exception {
        String uid = server.createEmailAccount("code" + System.nanoTime() + "@mail.test", "secret");
        String email = server.account(uid).get("email");
        launch();
        login();
        openEmailSignIn();
        host.tap("rs_esi_code_btn");
        host.type("rs_ecsi_email_etv", email);
        host.tap("rs_ecsi_get_code_btn");
        // Once a code is sent, the tips name the target address and the button reads as resend.
        assertEquals("A verification code has been sent to " + email, text("rs_ecsi_tips_tv"));
        assertEquals(string("rastar_sdk_resend"), text("rs_ecsi_get_code_btn"));
        // The x prefix makes a code that cannot match, so the server's wrong-code message appears
        // before the real code is entered.
        host.type("rs_ecsi_code_etv", "x" + server.lastCode(email));
        host.tap("rs_ecsi_sign_in_btn");
        assertEquals("Wrong verification code", text("rs_ecsi_tips_tv"));
        host.type("rs_ecsi_code_etv", server.lastCode(email));
        host.tap("rs_ecsi_sign_in_btn");
        assertEquals(uid, uid(host.awaitMessage("switch_account_success|")));
    }

    @Test
    public void resetPasswordThenSignInWithIt() throws Exception {
        String uid = server.createEmailAccount("reset" + System.nanoTime() + "@mail.test", "old");
        String email = server.account(uid).get("email");
        launch();
        login();
        openEmailSignIn();
        host.tap("rs_esi_forget_btn");
        host.type("rs_eprv_email_etv", email);
        host.tap("rs_eprv_get_code_btn");
        assertEquals("A verification code has been sent to " + email, text("rs_eprv_tips_tv"));
        host.type("rs_eprv_code_etv", server.lastCode(email));
        host.tap("rs_eprv_next_btn");
        host.type("rs_eprep_pwd_etv", "new");
        host.type("rs_eprep_pwd_repeat_etv", "other");
        host.tap("rs_eprep_confirm_btn");
        // A repeat that does not match is caught on the page with the no-match tip.
        assertEquals(string("rastar_sdk_two_times_password_no_match"), text("rs_eprep_tips_tv"));
        host.type("rs_eprep_pwd_repeat_etv", "new");
        host.tap("rs_eprep_confirm_btn");
        // The callback must receive code 8001 after the confirm; result waits until it arrives.
        assertEquals(8001, result(8001).code);
        assertNotNull(host.find("rs_eprs_return_btn"));
        host.advance(Duration.ofSeconds(4));   // the countdown goes back to sign-in
        // When the countdown ends its view is gone, and the sign-in page fields are filled next.
        assertTrue(text("rs_eprs_countdown_tv") == null);
        host.type("rs_esi_email_etv", email);
        host.type("rs_esi_pwd_etv", "new");
        host.tap("rs_esi_sign_in_btn");
        assertEquals(uid, uid(host.awaitMessage("switch_account_success|")));
    }

    @Test
    public void guestLoginSilentlyBindsTheDevicesGoogleAccount() throws Exception {
        // The permission is granted and a com.google account is added, so a guest login finds a
        // device Google account to bind. Answering the prompt binds it to the same guest uid.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("player@gmail.com", "com.google"));
        launch();
        String uid = login();
        host.answer(true);
        assertEquals(uid, uid(host.awaitMessage("account_bind_success|")));
        assertNotNull(server.account(uid).get("google_play"));
    }
}
