/*
 * Checks that the game's role uploads, event tracking calls and the SDK's own reports reach the
 * server, the Facebook AppEventsLogger record and the AppsFlyerLib call list, with the right
 * fields and in the right order. prepare clears EVENTS and CALLS because they are static lists
 * kept from earlier tests. Server reports are read from a count taken before the action, because
 * launch and login send their own. upload() passes twelve string fields; the last two are parsed
 * as numbers, as roleReportRules shows.
 */
package com.solrotra.sdk.oversea.na.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrotra.sdk.oversea.na.api.RastarSDKPoxy;
import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrls;
import com.solrotra.sdk.oversea.na.module.floatwindow.entity.FloatItemDate;
import com.syrino.ly11.example.ExampleHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stub.server.StubServer;

/** Role reports, event tracking, the server reports and AppsFlyer, as the game drives them. */
@RunWith(RobolectricTestRunner.class)
public class TrackJobsTest {

    private ExampleHost host;
    private StubServer server;

    @Before
    public void prepare() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "dev" + System.nanoTime());
        host = new ExampleHost();
        server = ExampleHost.startServer();
        AppEventsLogger.EVENTS.clear();
        AppsFlyerLib.CALLS.clear();
    }

    private void launchAndLogin() {
        host.launch();
        host.activity.rastarabroadUserLogin();
        host.awaitMessage("login_success|");
        // Settling after login lets the reports login starts arrive before a test counts them.
        host.settle();
    }

    private void upload(String when, String level) {
        // Fields, in order: when, role id, name, level, server id, server name, then the rest. The
        // final two are numeric times.
        host.activity.rastarabroadUploadUserInfo(when, "r1", "Hero", level, "s1", "Server 1", "100", "2",
                "Party", "x", "1700000000", "1700000100");
        host.settle();
    }

    /** Facebook event names, without the SDK's own init/login events. */
    private static List<String> roleEvents() {
        List<String> names = new ArrayList<>();
        // Iterates over a copy, so an event logged meanwhile cannot break the loop.
        for (AppEventsLogger.Event e : new ArrayList<>(AppEventsLogger.EVENTS)) {
            // Keeps only role events, so init and login events do not shift the expected list.
            if (e.name.equals("Create_Role") || e.name.startsWith("Level_Up") || e.name.startsWith("level_")) {
                names.add(e.name);
            }
        }
        return names;
    }

    private static List<Map<String, String>> since(List<Map<String, String>> all, int from) {
        // A view from index from to the end. For example, with 2 earlier reports and 4 new ones,
        // from = 2 returns the 4 new ones.
        return all.subList(from, all.size());
    }

    @Test
    public void roleReportsReachServerLocalReporterAndChannels() {
        launchAndLogin();
        // Counting first skips any role_info reports sent before these uploads.
        int before = server.reports("role_info").size();
        upload("rastar_upload_when_create", "1");
        upload("rastar_upload_when_enter_game", "1");
        upload("rastar_upload_when_upgrade", "20");
        upload("rastar_upload_when_upgrade", "21");

        List<Map<String, String>> reports = since(server.reports("role_info"), before);
        List<String> actions = new ArrayList<>();
        for (Map<String, String> r : reports) {
            actions.add(r.get("action"));
            assertFalse(r.get("uinfo").isEmpty());
            assertTrue(r.containsKey("device_brand") && r.containsKey("device_model"));
        }
        // The four uploads give create, enter, up_level, up_level, in the order they were made.
        assertEquals(List.of("create", "enter", "up_level", "up_level"), actions);
        // The third report is the upgrade to level 20, whose role_info JSON holds the role id and
        // level.
        JsonObject role = JsonParser.parseString(reports.get(2).get("role_info")).getAsJsonObject();
        assertEquals("r1", role.get("role_id").getAsString());
        assertEquals("20", role.get("role_level").getAsString());

        // level_<n> only for the levels listed in the report-level asset ([10,20,30])
        assertEquals(List.of("Create_Role", "Level_Up", "level_20", "Level_Up"), roleEvents());
        AppEventsLogger.Event levelUp = AppEventsLogger.EVENTS.stream()
                .filter(e -> e.name.equals("Level_Up")).findFirst().get();
        assertEquals("Hero", levelUp.params.getString("role_Name"));
        assertEquals("s1", levelUp.params.getString("server_ID"));

        // The local record under up_level holds level 21, the later of the two upgrades.
        String local = RuntimeEnvironment.getApplication().getSharedPreferences("rs_role_events",
                Context.MODE_PRIVATE).getString("up_level", "");
        assertTrue(local, local.contains("\"role_level\":\"21\""));
    }

    @Test
    public void roleReportRules() {
        host.launch();
        RSSdkCore.getInstance().floatWindowEnabled = false;   // not logged in
        int before = server.reports("role_info").size();
        upload("rastar_upload_when_create", "1");
        // No server report is sent, yet the Facebook Create_Role event below is still logged
        // without a login.
        assertEquals("no server report before login", before, server.reports("role_info").size());
        assertEquals(List.of("Create_Role"), roleEvents());

        // A non-numeric time in the eleventh field throws to the caller. The next line shows it
        // throws before any channel event is logged.
        assertThrows(NumberFormatException.class, () -> host.activity.rastarabroadUploadUserInfo(
                "rastar_upload_when_create", "r1", "Hero", "1", "s1", "S", "0", "0", "P", "x", "yesterday", "1"));
        assertEquals(List.of("Create_Role"), roleEvents());
    }

    @Test
    public void eventsReachChannelsAndServerReports() {
        launchAndLogin();
        // The tutorial constant is logged as af_tutorial_completion, and the integer 3 arrives as
        // the string "3".
        RastarSDKPoxy.getInstance().eventTracking(RastarSDKPoxy.REPORT_TUTORIAL_COMPLETION, Collections.singletonMap("step", 3));
        AppEventsLogger.Event event = AppEventsLogger.EVENTS.get(AppEventsLogger.EVENTS.size() - 1);
        assertEquals("af_tutorial_completion", event.name);
        assertEquals("3", event.params.getString("step"));

        List<String> runLog = new ArrayList<>();
        for (Map<String, String> r : server.reports("run_log")) {
            runLog.add(r.get("action"));
            // Every run log carries a 32-character run_id.
            assertEquals(32, r.get("run_id").length());
        }
        // Both the init and the login run logs must be among them.
        assertTrue(runLog.toString(), runLog.contains("init_success") && runLog.contains("vs_login_success"));

        host.advance(Duration.ofSeconds(4));   // a failed device report is sent again 3 s later
        List<Map<String, String>> devices = server.reports("device");
        // The latest device report is checked, since an earlier one may be the try that failed.
        Map<String, String> device = devices.get(devices.size() - 1);
        assertEquals("android", device.get("os"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), device.get("package_name"));
        assertTrue(device.containsKey("android_id") && device.containsKey("wpi") && device.containsKey("net"));

        List<Map<String, String>> enter = server.reports("enter_game");
        // The enter_game report carries the access token of the signed-in account.
        assertEquals(RSSdkCore.getInstance().getAccountInfo().getAccess_token(),
                enter.get(enter.size() - 1).get("access_token"));

        // The action name and message are passed through as given, as the two asserts below show.
        TrackManager.getInstance().reportError("error_init", "init fail.");
        host.settle();
        List<Map<String, String>> errors = server.reports("error_msg");
        assertEquals("error_init", errors.get(errors.size() - 1).get("action"));
        assertEquals("init fail.", errors.get(errors.size() - 1).get("error_msg"));
    }

    @Test
    public void appsFlyerStartsAtInitAndGetsTheUserIdAfterLogin() {
        launchAndLogin();
        String uid = RSSdkCore.getInstance().getAccountInfo().getUserDetail().getUid();
        List<String> calls = new ArrayList<>(AppsFlyerLib.CALLS);
        assertTrue(calls.toString(), calls.contains("startTracking YOUR_APPSFLYER_DEV_KEY"));
        assertTrue(calls.toString(), calls.contains("setCustomerUserId " + uid));
        // The init call must come before the user id. Both indexOf results are known to be
        // non-negative from the two checks above.
        assertTrue(calls.indexOf("startTracking YOUR_APPSFLYER_DEV_KEY") < calls.indexOf("setCustomerUserId " + uid));
    }

    @Test
    public void giftAndCustomerServiceLinksCarryTheCommonParams() {
        launchAndLogin();
        String token = RSSdkCore.getInstance().getAccountInfo().getAccess_token();
        int links = 0;
        // Only gift and customer-service items are checked, and there must be exactly two of them.
        for (FloatItemDate item : RSSdkCore.getInstance().extraFloatItems) {
            String url = item.getUrl();
            if ("gift_display".equals(item.getDisplayType()) || "kefu_display".equals(item.getDisplayType())) {
                // Both links carry the app id and the current access token as query parameters.
                assertTrue(url, url.contains("app_id=10001") && url.contains("access_token=" + token));
                links++;
            }
            if ("gift_display".equals(item.getDisplayType())) {
                // The gift link starts with ApiUrls.GIFT and a query, and ends with a theme
                // parameter that is dark or light.
                assertTrue(url, url.startsWith(ApiUrls.GIFT + "?") && url.matches(".*&theme=(dark|light)$"));
            }
        }
        assertEquals(2, links);
    }
}
