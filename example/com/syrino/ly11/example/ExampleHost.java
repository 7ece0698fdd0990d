/*
 * Runs the UnityWrapper activity inside a Robolectric test, either from a script file or from test
 * code that calls the same methods. launch() starts the server once per JVM, wipes the SDK's
 * static state, binds the billing service, builds the activity and sets the Unity target, in that
 * order. Every action then ends in settle(), which keeps running the main looper until it stays
 * idle, so callbacks posted from other threads land before the next step. Messages to Unity build
 * up in UnityPlayer.MESSAGES. print() remembers how many it has shown and reports only newer ones,
 * along with new toasts, started intents and the top window's texts. The view and result helpers
 * read the activity field, so launch() or start() must run before them.
 */
package com.syrino.ly11.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingStandIn;
import com.solrotra.sdk.library.utils.Utils;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrls;
import com.syrino.ly11.UnityWrapper;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.StubServer;

/**
 * Example host: plays the part of the Unity engine for UnityWrapper under Robolectric. It starts the
 * stand-in server, launches UnityWrapper as Android would, registers the Unity target and runs the
 * script named by the system property example.script, one line at a time:
 * <pre>
 *   rastarabroadUserLogin                 a UnityWrapper public method, then its string arguments
 *   tap rs_us_guest_btn                   tap a view by its id name
 *   type rs_esi_email_etv a@b.com         type text into a field
 *   back                                  press back
 *   result ok | result cancel             answer the activity started for result
 *   wait 3                                let 3 seconds of the program's clock pass
 * </pre>
 * Arguments with spaces go in double quotes. After each line it prints what reached Unity and the
 * texts of the window on top. The tests drive the program through the same methods.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /** Singletons and stand-ins whose static state is cleared before each launch. */
    private static final String[] STATIC_STATE = {
            "com.appsflyer.AppsFlyerLib",
            "com.facebook.AccessToken",
            "com.facebook.Profile",
            "com.facebook.ProfileTracker",
            "com.facebook.appevents.AppEventsLogger",
            "com.facebook.login.LoginManager",
            "com.google.android.gms.common.GoogleApiAvailability",
            "com.solrotra.sdk.oversea.appsflyer.core.AppsFlyerManager",
            "com.solrotra.sdk.oversea.facebook.share.FacebookShareImpl",
            "com.solrotra.sdk.oversea.facebook.track.FacebookTrackImpl",
            "com.solrotra.sdk.oversea.facebook.user.FacebookUserImpl",
            "com.solrotra.sdk.oversea.google.pay.GooglePay",
            "com.solrotra.sdk.oversea.google.user.GoogleLoginImpl",
            "com.solrotra.sdk.oversea.na.api.RastarSDKPoxy",
            "com.solrotra.sdk.oversea.na.bbs.RastarSdkBbs",
            "com.solrotra.sdk.oversea.na.core.ModuleRegistry",
            "com.solrotra.sdk.oversea.na.core.RSSdkCore",
            "com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager",
            "com.solrotra.sdk.oversea.na.framework.model.http.HttpClient",
            "com.solrotra.sdk.oversea.na.framework.permission.PermissionManager",
            "com.solrotra.sdk.oversea.na.module.floatwindow.FloatManager",
            "com.solrotra.sdk.oversea.na.module.pay.analyze.PayAnalyzeManager",
            "com.solrotra.sdk.oversea.na.module.translate.TranslateManager",
            "com.solrotra.sdk.oversea.na.module.user.UserManager",
            "com.solrotra.sdk.oversea.na.pay.RastarPay",
            "com.solrotra.sdk.oversea.na.push.PushManager",
            "com.solrotra.sdk.oversea.na.share.ShareManager",
            "com.solrotra.sdk.oversea.na.track.EventTracker",
            "com.solrotra.sdk.oversea.na.track.TrackManager",
            "com.solrotra.sdk.oversea.na.user.RSUserDelegate",
            "stub.community.Community",
            "stub.liveops.LiveOps"
    };

    /**
     * Static, so one server serves every host instance in the JVM; startServer() fills it on its
     * first call.
     */
    public static StubServer server;

    /**
     * Set by start(); null until the first launch, and every view, back and result helper reads
     * activity through it.
     */
    public ActivityController<UnityWrapper> controller;
    public UnityWrapper activity;
    /**
     * Made on the first start() and kept for later starts, so a relaunch binds the same billing
     * service object again.
     */
    public PlayBillingStandIn store;
    /**
     * The purchase-screen request answered last; answer() compares by identity so the same request
     * is never answered twice while it is still the last one recorded.
     */
    private ShadowActivity.IntentSenderRequest answeredSender;
    /**
     * Number of Unity messages already printed; print() starts after them, so each step shows only
     * what it added.
     */
    private int seenMessages;
    /**
     * Text of the last toast printed; the latest toast is printed again only when its text
     * differs, so the same text twice in a row prints once.
     */
    private CharSequence lastToast;

    @Test
    public void run() throws Exception {
        // With no script property the test returns at once, so ordinary test runs pass it without
        // launching anything.
        String script = System.getProperty("example.script");
        if (script == null || script.isEmpty()) {
            return;
        }
        launch();
        print();
        // The whole script is read first; blank lines and lines starting with # are skipped, and
        // every other line is echoed, run, then followed by a printout of what changed.
        for (String line : Files.readAllLines(new File(script).toPath())) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            step(line);
            print();
        }
        server.stop();
    }

    /** Starts the stand-in server once per JVM and points the SDK's init URL at it. */
    public static StubServer startServer() {
        // Only the first call builds and starts the server; later calls reuse it and only redo the
        // URL rewrite below.
        if (server == null) {
            server = new StubServer();
            // Port comes from the example.port property, 0 when it is unset.
            server.start(Integer.getInteger("example.port", 0));
            server.setPlayPublicKey(PlayBillingStandIn.publicKey());
        }
        // Until the init data names them, the SDK's addresses are on the init server.
        for (Field field : ApiUrls.class.getFields()) {
            try {
                // Each public field of ApiUrls is read as a URL and replaced by the server's base
                // URL plus that URL's path, e.g. a value whose path is /user/login becomes
                // baseUrl() + "/user/login"; a value with no path becomes "". The rewrite runs on
                // every call, so values changed between launches point at the server again.
                String path = Uri.parse((String) field.get(null)).getPath();
                field.set(null, path == null || path.isEmpty() ? "" : server.baseUrl() + path);
            } catch (IllegalAccessException e) {
                // A field that cannot be written, such as a final one, stops the run here.
                throw new AssertionError(e);
            }
        }
        return server;
    }

    /** Launches UnityWrapper with a fresh SDK state and registers the Unity target. */
    public UnityWrapper launch() {
        // Server first, so ApiUrls point at it before the SDK starts; static state next, so the
        // activity's creation builds the SDK's singletons anew.
        startServer();
        resetStaticState();
        return start();
    }

    /** Launches UnityWrapper on the SDK state as it is and registers the Unity target. */
    public UnityWrapper start() {
        // The device's Play Store, whose billing service the SDK binds to.
        if (store == null) {
            store = new PlayBillingStandIn(RuntimeEnvironment.getApplication());
        }
        // Maps the billing bind intent to the store object, so a bindService with that intent
        // connects to it under this component name.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                PlayBillingStandIn.bindIntent(), new ComponentName("com.android.vending", "billing"), store);
        // Every device has an Android id; Robolectric leaves it empty.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978");
        // Only create() runs first, so the Unity target below is set before start, resume and
        // visible run; visible() attaches the window that windows() and find() look through.
        controller = Robolectric.buildActivity(UnityWrapper.class).create();
        activity = controller.get();
        activity.setUnityWrapper("rastarabroad", "RastarSDK", "OnRastarResult");
        controller.start().resume().visible();
        settle();
        return activity;
    }

    /**
     * For each class in STATIC_STATE, a non-final static field whose type is that class gets a new
     * instance, or stays null if it was null; static maps and collections are emptied; every other
     * static keeps its value.
     */
    public static void resetStaticState() {
        // Utils.getContext(), which the library utilities read, is set to the Robolectric
        // application before anything else.
        Utils.init(RuntimeEnvironment.getApplication());
        // Unity messages from earlier launches are dropped; the seenMessages counter of this
        // instance is left as it is.
        UnityPlayer.MESSAGES.clear();
        for (String name : STATIC_STATE) {
            try {
                // Class.forName also runs the class's static initialiser; a class that is absent
                // or fails to load is skipped, and so are the remaining fields of a class once any
                // field fails.
                Class<?> type = Class.forName(name);
                for (Field field : type.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = field.get(null);
                    // E.g. a static field of type UserManager inside UserManager that held an
                    // instance gets a new UserManager, while a null one stays null so the class's
                    // own lazy creation still runs.
                    if (field.getType() == type && !Modifier.isFinal(field.getModifiers())) {
                        field.set(null, value == null ? null : fresh(type));
                    } else if (value instanceof Map) {
                        ((Map<?, ?>) value).clear();
                    } else if (value instanceof Collection) {
                        ((Collection<?>) value).clear();
                    }
                }
            } catch (ReflectiveOperationException | LinkageError ignored) {
            }
        }
    }

    /** A new instance in place of a singleton, made as its class makes one. */
    private static Object fresh(Class<?> type) throws ReflectiveOperationException {
        // The no-argument constructor is used even when private; a class without one throws here,
        // and resetStaticState skips the rest of that class.
        java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /** Runs one script line. */
    public void step(String line) throws Exception {
        List<String> words = new ArrayList<>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        // The first word picks the command; words keeps only its arguments.
        String command = words.remove(0);
        switch (command) {
            case "tap":
                tap(words.get(0));
                break;
            case "type":
                // With no text given, the field is set to "".
                type(words.get(0), words.size() > 1 ? words.get(1) : "");
                break;
            case "back":
                back();
                break;
            case "result":
                // Any word other than ok answers with a cancel.
                answer("ok".equals(words.get(0)));
                break;
            case "wait":
                // Seconds may be fractional: wait 1.5 gives 1500 ms, and the cast to long drops
                // any part below a millisecond.
                advance(Duration.ofMillis((long) (Double.parseDouble(words.get(0)) * 1000)));
                break;
            default:
                // Any other command is a public UnityWrapper method with one String parameter per
                // argument, so two arguments look up a method taking two Strings; when none
                // matches, getMethod throws and the run fails.
                Class<?>[] types = new Class<?>[words.size()];
                java.util.Arrays.fill(types, String.class);
                Method method = UnityWrapper.class.getMethod(command, types);
                Object value = method.invoke(activity, words.toArray());
                // Void methods return null, so only real results are printed.
                if (value != null) {
                    System.out.println("  returned " + value);
                }
        }
        // Runs after every command, including those that already settled, so method calls also get
        // their follow-on work run.
        settle();
    }

    /** Lets the main looper and the HTTP threads run until nothing has happened for a while. */
    public void settle() {
        // Returns once 300 ms of wall clock pass with no work found on the main looper; each round
        // runs any pending main-looper tasks and sleeps 10 ms so HTTP threads can post their
        // results, and any work found restarts the quiet period.
        long now = System.currentTimeMillis();
        long quietSince = now;
        while (now - quietSince < 300 && now < quietSince + 20000) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            }
            sleep();
            now = System.currentTimeMillis();
        }
    }

    /** Runs the program until the condition holds; fails after 20 seconds. */
    public void waitFor(BooleanSupplier condition) {
        // Wall-clock timeout; the program's looper clock does not move here, so a condition that
        // needs delayed tasks needs advance() instead.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    /** Waits for a message to Unity that starts with the prefix and returns it. */
    public String awaitMessage(String prefix) {
        // Polls until a match exists, then returns the oldest message with the prefix, not the
        // newest.
        waitFor(() -> findMessage(prefix) != null);
        return findMessage(prefix);
    }

    public String findMessage(String prefix) {
        for (String message : messages()) {
            if (message.startsWith(prefix)) {
                return message;
            }
        }
        return null;
    }

    public List<String> messages() {
        // A copy, so callers iterate a snapshot while new messages arrive.
        return new ArrayList<>(UnityPlayer.MESSAGES);
    }

    /** Lets time pass on the program's clock (countdowns, retries). */
    public void advance(Duration duration) {
        // Moves the main looper's clock forward by the duration, running tasks that come due, e.g.
        // a task posted for 60 s runs after wait 60; settle then runs whatever those tasks start.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }

    /** The windows on screen, the top one last. */
    public List<View> windows() {
        List<View> views = new ArrayList<>();
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            // Windows not shown are dropped and the order of the others is kept.
            if (view.isShown()) {
                views.add(view);
            }
        }
        return views;
    }

    /** The shown view with the id name, searched from the top window down. */
    @SuppressWarnings("unchecked")
    public <T extends View> T find(String idName) {
        // The id is looked up by name in the activity's package; windows are then searched from
        // the top so a dialog's view wins over an activity view with the same id.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            // A match that is not shown is passed over and lower windows are tried.
            if (view != null && view.isShown()) {
                return (T) view;
            }
        }
        return null;
    }

    public void tap(String idName) {
        View view = find(idName);
        if (view == null) {
            throw new AssertionError("no view shown with id " + idName);
        }
        // performClick runs the click listener at once; settle then lets the requests and tasks it
        // starts finish.
        view.performClick();
        settle();
    }

    public void type(String idName, String text) {
        EditText field = find(idName);
        if (field == null) {
            throw new AssertionError("no field shown with id " + idName);
        }
        // No settle here; the next step's settle runs anything the change posts.
        field.setText(text);
    }

    public void back() {
        List<View> windows = windows();
        // The top window is the last shown one; the key goes to its root as a down then an up,
        // like a real press.
        View top = windows.get(windows.size() - 1);
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** The next activity started for result, or null. */
    public ShadowActivity.IntentForResult nextStartedForResult() {
        // Takes the next entry from Robolectric's queue of activities started for result, so each
        // is answered once.
        return shadowOf((Activity) activity).getNextStartedActivityForResult();
    }

    /** Answers the next activity started for result as the person would: accept or cancel. */
    public void answer(boolean ok) {
        // An activity started for result is answered before any purchase screen; ok hands its own
        // intent back as the result data, cancel hands back null.
        ShadowActivity.IntentForResult started = nextStartedForResult();
        ShadowActivity.IntentSenderRequest sender = shadowOf((Activity) activity).getLastIntentSenderRequest();
        if (started != null) {
            deliverResult(started.requestCode, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                    ok ? started.intent : null);
        } else if (sender != null && sender != answeredSender) {
            // The store's purchase screen: only a test's own call on the stand-in pays.
            answeredSender = sender;
            // Purchase-screen results carry no data intent.
            deliverResult(sender.requestCode, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        } else {
            throw new AssertionError("no activity was started for result");
        }
    }

    /** Hands a result back to UnityWrapper as Android does. */
    public void deliverResult(int requestCode, int resultCode, Intent data) {
        try {
            // onActivityResult is protected on Activity, so it is looked up there and made
            // accessible; the call still reaches UnityWrapper's override, and an exception thrown
            // by it also surfaces as AssertionError.
            Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            method.setAccessible(true);
            method.invoke(activity, requestCode, resultCode, data);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        settle();
    }

    /** All texts shown in a window (the top one by default). */
    public List<String> texts(View root) {
        // Depth-first, in child order, so texts come out in layout order.
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private void collect(View view, List<String> texts) {
        // A view that is not shown hides its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so labels and typed text are both collected;
        // empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void print() {
        List<String> messages = messages();
        // Prints only the messages added since the last print.
        for (int i = seenMessages; i < messages.size(); i++) {
            System.out.println("  unity <- " + messages.get(i));
        }
        seenMessages = messages.size();
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("  toast: " + toast);
            lastToast = toast;
        }
        Intent started;
        // Empties the started-activity queue, so each started intent is printed once.
        while ((started = shadowOf((Activity) activity).getNextStartedActivity()) != null) {
            System.out.println("  started: " + started);
        }
        List<View> windows = windows();
        // Only the topmost window with any text is printed; windows without text are passed over.
        for (int i = windows.size() - 1; i >= 0; i--) {
            List<String> texts = texts(windows.get(i));
            if (!texts.isEmpty()) {
                System.out.println("  screen: " + texts);
                break;
            }
        }
    }

    private static void sleep() {
        try {
            // Short pause between polls; an interrupt is kept on the thread so the caller can
            // still see it.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
