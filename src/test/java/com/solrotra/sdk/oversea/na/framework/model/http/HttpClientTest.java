/*
 * Runs HttpClient against an in-process HTTP server on a free loopback port, covering the code,
 * msg and data envelope, the failure paths and the session's common params. Each test posts with a
 * Recorder as callback, and Recorder.await pumps the Robolectric main looper until success or
 * failure arrives; the assertions then read the callback order, the thread check and the parsed
 * data. setUp registers fixed replies and an echo path that returns the received form, and
 * tearDown stops the server and clears the session one test sets on the RSSdkCore singleton.
 */
package com.solrotra.sdk.oversea.na.framework.model.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.session.UserSession;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The SDK server envelope and the error paths of HttpClient, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private HttpServer server;
    private String base;

    /** What one request delivered, and whether every callback ran on the main thread. */
    private static class Recorder implements ApiCallback {
        final List<String> calls = new ArrayList<>();
        /**
         * Starts true and is ANDed with every callback's check, so a single callback off the main
         * thread leaves it false.
         */
        boolean onMain = true;
        ResponseData data;
        Throwable error;

        private void seen(String name) {
            calls.add(name);
            // A worker thread without a looper gets null here, which also counts as off the main
            // thread.
            onMain &= Looper.myLooper() == Looper.getMainLooper();
        }

        @Override public void onStart() { seen("start"); }
        @Override public void onSuccess(int status, ResponseData d) { seen("success"); data = d; }
        @Override public void onFailure(Throwable e) { seen("failure"); error = e; }

        Recorder await() throws InterruptedException {
            // Up to 500 rounds of 10 ms, about five seconds, ending once onSuccess or onFailure
            // has stored something; idling runs the tasks queued on the main looper, where the
            // callbacks are delivered.
            for (int i = 0; i < 500 && data == null && error == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; base reads the real one back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        reply("/str", "{\"code\":200,\"msg\":\"ok\",\"data\":\"tok123\"}");
        reply("/obj", "{\"code\":400001,\"msg\":\"m\",\"data\":{\"a\":1}}");
        reply("/bad", "<html>not json</html>");
        server.createContext("/echo", exchange -> {
            // Answers with the decoded form as the data object.
            JSONObject data = new JSONObject();
            try {
                // Splits the body on & and each pair on the first = only; values arrive
                // percent-encoded, so an & inside a value, as in the test's "a b&c", does not
                // split it.
                for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
                    String[] kv = pair.split("=", 2);
                    data.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                }
            } catch (JSONException e) {
                // The handler may only throw IOException, so the checked JSONException from put is
                // wrapped.
                throw new IOException(e);
            }
            send(exchange, "{\"code\":200,\"msg\":\"\",\"data\":" + data + "}");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void reply(String path, String body) {
        server.createContext(path, exchange -> send(exchange, body));
    }

    private static void send(com.sun.net.httpserver.HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        // Every reply, even the non-JSON one, has status 200 and its exact byte length, so the
        // failure for /bad comes from parsing the body, not from the status.
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @After
    public void tearDown() {
        server.stop(0);
        RSSdkCore.getInstance().session = null;
    }

    private Recorder postForm(String path) throws InterruptedException {
        Recorder recorder = new Recorder();
        HttpClient.getInstance().postForm(base + path, new HashMap<String, String>(), recorder);
        return recorder.await();
    }

    @Test
    public void stringAndObjectDataBothComeBackAsTextOnTheMainThread() throws Exception {
        Recorder string = postForm("/str");
        assertEquals("[start, success]", string.calls.toString());
        assertTrue(string.onMain);
        assertEquals(200, string.data.getCode());
        assertEquals("ok", string.data.getMsg());
        assertEquals("tok123", string.data.getData());

        Recorder object = postForm("/obj");
        // The 400001 code still reaches onSuccess, and object data comes back as JSON text for the
        // caller to parse again.
        assertEquals(400001, object.data.getCode());
        assertEquals(1, new JSONObject(object.data.getData()).getInt("a"));
    }

    @Test
    public void nonJsonBodyAndRefusedConnectionReachOnFailure() throws Exception {
        Recorder bad = postForm("/bad");
        assertEquals("[start, failure]", bad.calls.toString());
        assertTrue(bad.onMain);
        assertNull(bad.data);

        int closedPort;
        // Binds a free port and closes it at once, so nothing listens there when the request is
        // sent.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Recorder refused = new Recorder();
        HttpClient.getInstance().request(5, "http://127.0.0.1:" + closedPort + "/sdk/init",
                new HashMap<String, String>(), refused);
        refused.await();
        assertEquals("[start, failure]", refused.calls.toString());
        assertTrue(refused.onMain);
    }

    @Test
    public void postAddsTheSessionCommonParamsButCallerKeysWin() throws Exception {
        UserSession session = new UserSession();
        session.appId = "app1";
        session.cchId = "cch1";
        session.mdId = "md1";
        session.sdkVersion = "2.1.1";
        RSSdkCore.getInstance().session = session;
        HashMap<String, String> params = new HashMap<>();
        // Overlaps the session's md_id to show the caller's value wins; q holds a space and an &
        // to show values are encoded and decoded intact.
        params.put("md_id", "mine");
        params.put("q", "a b&c");

        Recorder post = new Recorder();
        HttpClient.getInstance().post(base + "/echo", params, post);
        JSONObject sent = new JSONObject(post.await().data.getData());
        assertEquals("app1", sent.getString("app_id"));
        assertEquals("cch1", sent.getString("cch_id"));
        assertEquals("mine", sent.getString("md_id"));
        assertEquals("2.1.1", sent.getString("sdk_ver"));
        assertEquals("a b&c", sent.getString("q"));

        Recorder form = new Recorder();
        HttpClient.getInstance().postForm(base + "/echo", params, form);
        // postForm adds no common params: only the caller's md_id and q arrive.
        assertEquals(2, new JSONObject(form.await().data.getData()).length());
    }
}
