/*
 * Exercises the float ball and float window on the example host, driving views by their resource
 * id names and awaiting game messages such as login_success and account_bind_success. Helpers
 * cover the repeated steps: login waits for login_success, open taps the ball, close taps shrink
 * and waits 500 ms, and the bind helpers count bind messages before acting so a wait ends only on
 * a new one. The tests cover when and where the ball shows, opening and closing, pages by type,
 * email, Google and Facebook binds, switching, side pages, the overlay permission path, and pause
 * and resume.
 */
package com.solrotra.sdk.oversea.na.module.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.solrotra.sdk.oversea.na.api.RSFunctionViewType;
import com.solrotra.sdk.oversea.na.api.RastarSDKPoxy;
import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.module.floatwindow.entity.FloatItemDate;
import com.syrino.ly11.example.ExampleHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.StubServer;

/** The float ball and window jobs, driven as the game and the player drive them, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

    ExampleHost host;
    StubServer server;

    @Before
    public void prepare() {
        // a fresh server for each test: the device's guest account starts unbound
        if (ExampleHost.server != null) {
            ExampleHost.server.stop();
            ExampleHost.server = null;
        }
        host = new ExampleHost();
        server = ExampleHost.startServer();
        // Launched after the new server starts, so the SDK's requests reach it; the page URLs
        // checked later start with its baseUrl.
        host.launch();
    }

    void login() {
        host.activity.rastarabroadUserLogin();
        host.awaitMessage("login_success");
        // settle lets the views that follow login, such as the ball, appear before the test looks.
        host.settle();
    }

    void open() {
        host.tap("rs_fl_ball_ly");
    }

    View ball() {
        return host.find("rs_fl_ball_ly");
    }

    String text(String id) {
        // Waits for the view first, since it may only appear after a server reply.
        host.waitFor(() -> host.find(id) != null);
        return ((TextView) host.find(id)).getText().toString();
    }

    void close() {
        host.tap("rs_fw_shrink_btn");
        // 500 ms is the wait every test allows for the window to go, also after back, an outside
        // touch and pause.
        host.advance(Duration.ofMillis(500));
    }

    void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    long binds() {
        return host.messages().stream().filter(m -> m.startsWith("account_bind_success|")).count();
    }

    /** Waits until the game is told of one more bind. */
    void awaitBind(long before) {
        // Comparing with a count taken before the action keeps an earlier bind message from ending
        // the wait.
        host.waitFor(() -> binds() > before);
        host.settle();
    }

    /** Answers the sign-in stand-in's request with this account. */
    void answerSignIn(String extra, String account) {
        long before = binds();
        // Answers the activity that the bind started for a result, adding the account under the
        // given extra key, then waits for the bind it leads to.
        ShadowActivity.IntentForResult started = host.nextStartedForResult();
        host.deliverResult(started.requestCode, Activity.RESULT_OK, started.intent.putExtra(extra, account));
        awaitBind(before);
    }

    List<String> sideTitles() {
        ViewGroup side = host.find("rs_fl_side_container_ly");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < side.getChildCount(); i++) {
            // Titles in child order, so an index here is the same index tapSide clicks.
            titles.add(((TextView) side.getChildAt(i).findViewById(id("rs_fl_side_item_title"))).getText().toString());
        }
        return titles;
    }

    void tapSide(int index) {
        ViewGroup side = host.find("rs_fl_side_container_ly");
        side.getChildAt(index).performClick();
        host.settle();
    }

    int id(String name) {
        return host.activity.getResources().getIdentifier(name, "id", host.activity.getPackageName());
    }

    String loadedUrl() {
        return shadowOf((WebView) host.find("rs_fl_web_view")).getLastLoadedUrl();
    }

    @Test
    public void ballShowsAfterLoginFollowsTheGameAndKeepsItsPosition() {
        // Asked for before login, the ball stays hidden; after login it is there without asking
        // again.
        host.activity.rastarabroadShowFloatBall("1");
        host.settle();
        assertNull(ball());
        login();
        assertNotNull(ball());
        // No go-to-setting button appears here, unlike in the missing overlay permission test.
        assertNull(host.find("rs_awps_go_setting_btn"));
        // setHidden removes and restores the ball directly, without the game's show calls.
        FloatManager.getInstance().setHidden(true);
        assertNull(ball());
        FloatManager.getInstance().setHidden(false);
        assertNotNull(ball());
        // An empty string hides the ball and "1" shows it again.
        host.activity.rastarabroadShowFloatBall("");
        host.settle();
        assertNull(ball());
        host.activity.rastarabroadShowFloatBall("1");
        host.settle();
        View ball = ball();
        int y = ((WindowManager.LayoutParams) ball.getLayoutParams()).y;
        // A drag 100 px downward moves the ball, and the new y is saved under rs_float_ball_y on
        // release; starting at y 40, 140 is stored.
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_MOVE, 10, 110);
        touch(ball, MotionEvent.ACTION_UP, 10, 110);
        assertEquals(y + 100, RSSdkCore.getInstance().session.spHelper.getInt("rs_float_ball_y", 0));
        host.activity.rastarabroadShowFloatBall("");
        host.activity.rastarabroadShowFloatBall("1");
        host.settle();
        // After hiding and showing again, the ball is placed at the saved y.
        assertEquals(y + 100, ((WindowManager.LayoutParams) ball().getLayoutParams()).y);
    }

    @Test
    public void tapOpensTheWindowAndShrinkBackOrOutsideTouchCloseIt() {
        login();
        open();
        assertNotNull(host.find("rs_ba_title_tv"));
        // While the window is open the ball is removed.
        assertNull(ball());
        close();
        assertNull(host.find("rs_ba_title_tv"));
        assertNotNull(ball());
        open();
        host.back();
        host.advance(Duration.ofMillis(500));
        assertNull(host.find("rs_ba_title_tv"));
        open();
        View root = host.find("rs_fw_wrapper_ly").getRootView();
        // A touch at 20, 20 lies within the window and keeps it open; one at x 5000 lies outside,
        // closes it and brings the ball back.
        touch(root, MotionEvent.ACTION_DOWN, 20, 20);
        host.advance(Duration.ofMillis(500));
        assertNotNull(host.find("rs_ba_title_tv"));
        touch(root, MotionEvent.ACTION_DOWN, 5000, 20);
        host.advance(Duration.ofMillis(500));
        assertNull(host.find("rs_ba_title_tv"));
        assertNotNull(ball());
    }

    @Test
    public void openFlowWindowOpensThePageItsTypeNames() {
        login();
        // The game's call with no type opens the bind page.
        host.activity.rastarabroadOpenFlowWindow();
        host.settle();
        assertNotNull(host.find("rs_ba_title_tv"));
        close();
        // Each type paired with the title id of the page it must open; the id is also the failure
        // message.
        Object[][] pages = {{RSFunctionViewType.RSEmailTypeBind, "rs_bind_email_title"},
                {RSFunctionViewType.RSGuestTypeSwitchAccount, "rs_sat_title_tv"},
                {RSFunctionViewType.RSUserTypeSwitchAccount, "rs_san_title_tv"},
                {RSFunctionViewType.RSFunctionTypeBind, "rs_ba_title_tv"}};
        for (Object[] page : pages) {
            RastarSDKPoxy.getInstance().openFlowWindow((RSFunctionViewType) page[0]);
            host.settle();
            assertNotNull((String) page[1], host.find((String) page[1]));
            close();
        }
    }

    void bindEmail(String email) {
        long before = binds();
        host.type("rs_be_input_email_etv", email);
        host.tap("rs_be_get_vcode_btn");
        // Only waits for the tip, so the server has sent the code before lastCode reads it.
        text("rs_be_exist_tip_tv");
        host.type("rs_be_input_vcode_etv", server.lastCode(email));
        host.type("rs_be_input_pwd_etv", "secret1");
        host.tap("rs_be_binding_btn");
        awaitBind(before);
    }

    @Test
    public void bindEmailSendsTheCodeBindsAndCountsBackToTheBindPage() {
        login();
        open();
        host.tap("rs_ba_email_ly");
        // An invalid address only gets a tip, an address the server already holds gets the
        // already-bound tip, and a new one gets the code-sent tip.
        host.type("rs_be_input_email_etv", "not-an-email");
        host.tap("rs_be_get_vcode_btn");
        assertEquals("Please enter a valid email address.", text("rs_be_exist_tip_tv"));
        String used = "me@used.test";
        server.createEmailAccount(used, "pw");
        host.type("rs_be_input_email_etv", used);
        host.tap("rs_be_get_vcode_btn");
        assertEquals("This email is already bound to an account", text("rs_be_exist_tip_tv"));
        String email = "me@mail.test";
        host.type("rs_be_input_email_etv", email);
        host.tap("rs_be_get_vcode_btn");
        assertEquals("A verification code has been sent to " + email, text("rs_be_exist_tip_tv"));
        // Putting x in front makes the code wrong, so the bind fails with a tip.
        host.type("rs_be_input_vcode_etv", "x" + server.lastCode(email));
        host.type("rs_be_input_pwd_etv", "secret1");
        host.tap("rs_be_binding_btn");
        assertEquals("Wrong verification code", text("rs_be_exist_tip_tv"));
        bindEmail(email);
        assertEquals("Email bound", text("rs_bs_title_tv"));
        // The success page turns back into the bind page after 3 seconds, where the email row now
        // reads bound.
        host.advance(Duration.ofSeconds(3));
        assertEquals("Email(Bound)", text("rs_ba_email_tv"));
    }

    @Test
    public void changeEmailVerifiesTheOldAddressThenBindsTheNewOne() {
        login();
        open();
        host.tap("rs_ba_email_ly");
        String old = "me@old.test";
        bindEmail(old);
        host.tap("rs_bs_return_btn");
        // Unbind on a bound email row starts the change flow, which first sends a code to the old
        // address.
        host.tap("rs_ba_email_unbind_btn");
        host.tap("rs_cbe_get_vcode_btn");
        assertEquals("A verification code has been sent to " + old, text("rs_cbe_incorrect_tip_tv"));
        host.type("rs_cbe_input_vcode_etv", server.lastCode(old));
        host.tap("rs_cbe_next_btn");
        // Waits for the bind email page, reached only after the old address's code was accepted.
        text("rs_bind_email_title");
        String email = "me@new.test";
        bindEmail(email);
        // The server's record for the logged-in uid now holds the new address.
        assertEquals(email, server.account(RSSdkCore.getInstance().session.accountInfo.getUserDetail().getUid()).get("email"));
    }

    @Test
    public void bindGoogleAndFacebookFromTheBindPageClearsTheRedDot() {
        login();
        // The red dot is on the ball after login and gone once both binds are done and the window
        // is closed.
        assertNotNull(host.find("rs_fl_red_img"));
        open();
        assertNotNull(host.find("rs_ba_google_ly_m"));
        assertNotNull(host.find("rs_ba_facebook_ly_m"));
        host.tap("rs_ba_google_ly");
        answerSignIn(GoogleSignIn.EXTRA_EMAIL, "me@gmail.test");
        assertEquals("Google bound", text("rs_bs_title_tv"));
        host.tap("rs_bs_return_btn");
        host.tap("rs_ba_facebook_ly");
        answerSignIn(LoginManager.EXTRA_USER_ID, "fb1");
        assertEquals("Facebook bound", text("rs_bs_title_tv"));
        host.tap("rs_bs_return_btn");
        assertEquals("Google(Bound)", text("rs_ba_google_tv"));
        // Tapping an already bound Google row gives only a toast.
        host.tap("rs_ba_google_ly");
        assertEquals("This account is already bound to Google", ShadowToast.getTextOfLatestToast());
        close();
        assertNull(host.find("rs_fl_red_img"));
    }

    @Test
    public void switchFromTheWindowPromptsAGuestAndLogsOutABoundAccount() {
        login();
        open();
        host.tap("rs_ba_switch_account_btn");
        // As a guest, switch opens a prompt whose bind button returns to the bind page, while its
        // switch button goes on to the confirm page, whose cancel returns too.
        host.tap("rs_sat_bind_btn");
        host.tap("rs_ba_switch_account_btn");
        host.tap("rs_sat_switching_btn");
        host.tap("rs_san_cancel_btn");
        host.tap("rs_ba_google_ly");
        answerSignIn(GoogleSignIn.EXTRA_EMAIL, "me@gmail.test");
        host.tap("rs_bs_return_btn");
        // Once bound, switch goes straight to the confirm page; confirming logs out, the game gets
        // logout with null data, and ball and window both go.
        host.tap("rs_ba_switch_account_btn");
        host.tap("rs_san_confirm_btn");
        assertEquals("logout|null", host.awaitMessage("logout"));
        host.advance(Duration.ofMillis(500));
        assertNull(host.find("rs_san_title_tv"));
        assertNull(ball());
    }

    @Test
    public void sideItemsAndMorePageOpenTheirPages() {
        login();
        open();
        // Five side items in this order; More holds three entries, and the third loads the news
        // page in the web view.
        assertEquals(Arrays.asList("Account", "Gift", "Service", "Official", "More"), sideTitles());
        tapSide(4);
        GridView grid = host.find("rs_fl_side_more");
        assertEquals(3, grid.getAdapter().getCount());
        grid.getAdapter().getView(2, null, grid).findViewById(id("rs_fl_more_files_ly")).performClick();
        host.settle();
        assertEquals(server.baseUrl() + "/web/news.html", loadedUrl());
        tapSide(1);
        // The gift URL may carry more after the page name, so only its start is checked.
        assertTrue(loadedUrl().startsWith(server.baseUrl() + "/web/gift.html"));
        tapSide(3);
        assertEquals(server.baseUrl() + "/web/official.html", loadedUrl());
        tapSide(0);
        // The user agreement tip opens its own page; after back the window is opened again.
        host.tap("rs_ba_user_agree_tip_tv");
        assertNotNull(host.find("rs_wua_title_content_tv"));
        host.back();
        open();
        // The service center row starts another activity with the page URL as its data instead of
        // loading it in the web view.
        host.tap("rs_ba_service_center_ly");
        Intent browser = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(server.baseUrl() + "/web/service_center.html", browser.getDataString());
    }

    @Test
    public void giftAndServiceItemsOpenTheMainDomainPageOtherItemsTheWebPage() {
        login();
        // Replaces both item lists and rebuilds the menu, so the side shows Account then the two
        // extra items; gift_display marks G.
        FloatItemDate gift = new FloatItemDate("G");
        gift.setDisplayType("gift_display");
        RSSdkCore.getInstance().extraFloatItems = new ArrayList<>(Arrays.asList(gift, new FloatItemDate("O")));
        RSSdkCore.getInstance().floatItems = new ArrayList<>();
        FloatManager.getInstance().expandMenu();
        open();
        assertEquals(Arrays.asList("Account", "G", "O"), sideTitles());
        // G opens the web view without a toolbar, O opens it with one.
        tapSide(1);
        assertNotNull(host.find("rs_fl_web_view"));
        assertNull(host.find("rs_fl_web_view_toolbar"));
        tapSide(2);
        assertNotNull(host.find("rs_fl_web_view_toolbar"));
    }

    @Test
    public void missingOverlayPermissionLeadsToTheSettingAndBack() {
        login();
        // an Activity whose window is not shown cannot host the floats: they need the overlay
        Activity hidden = Robolectric.buildActivity(Activity.class).create().get();
        // With FloatManager tied to that activity, the pause and resume below bring up the prompt
        // with the go-to-setting button.
        FloatManager.getInstance().init(hidden);
        host.controller.pause();
        host.controller.resume();
        host.settle();
        host.tap("rs_awps_go_setting_btn");
        // The settings request is started for a result from the hidden activity.
        ShadowActivity.IntentForResult setting = shadowOf(hidden).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, setting.intent.getAction());
        // Allowing overlays before the result is delivered lets the ball show.
        ShadowSettings.setCanDrawOverlays(true);
        host.deliverResult(setting.requestCode, Activity.RESULT_OK, null);
        assertNotNull(ball());
    }

    @Test
    public void pauseAndResumeHideAndRestoreTheFloat() {
        login();
        open();
        // Pause removes both the ball and the open window; resume restores only the ball.
        host.controller.pause();
        host.advance(Duration.ofMillis(500));
        assertNull(ball());
        assertNull(host.find("rs_ba_title_tv"));
        host.controller.resume();
        host.settle();
        assertNotNull(ball());
    }
}
