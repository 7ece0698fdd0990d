/*
 * Runs every request on a small pool of background threads and reports back through a Handler on
 * the main looper. request and its wrappers post form data, parse the server's JSON envelope of
 * code, msg and data into a ResponseData, then call onSuccess or onFailure; post first merges in
 * the session's common params. The three translation calls share send and encode but use their own
 * callbacks, have no start step, and route every error through failOnMain. A single lazily built
 * instance owns both the pool and the Handler.
 */
package com.solrotra.sdk.oversea.na.framework.model.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.DetectCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.SupportLanguageCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.TranslateResultCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.DetectData;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.TranslateData;
import com.solrotra.sdk.oversea.na.framework.session.UserSession;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Form-urlencoded requests on background threads. Every callback runs on the main thread, onStart
 * before the request goes out. An HTTP status of 400 or above, a network error or a body that is
 * not the expected JSON ends in onFailure.
 */
public class HttpClient {

    /**
     * send applies this to both the connect timeout and the read timeout, as 15000 ms each.
     */
    private static final int DEFAULT_TIMEOUT_SECONDS = 15;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built client; a
     * thread that sees non-null skips the lock.
     */
    private static volatile HttpClient instance;

    /**
     * Bound to the main looper when the client is built, so results reach the main thread whatever
     * thread made the request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most four requests run at once, and the rest wait in the executor's queue; daemon threads
     * do not keep the process's JVM from exiting.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "rs-http");
            thread.setDaemon(true);
            return thread;
        }
    });

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    /**
     * Adds the common params app_id, cch_id, md_id and sdk_ver of the session; the caller's keys
     * win.
     */
    public void post(String url, HashMap<String, String> params, ApiCallback callback) {
        HashMap<String, String> all = new HashMap<>();
        UserSession session = RSSdkCore.getInstance().session;
        if (session != null) {
            putIfSet(all, "app_id", session.appId);
            putIfSet(all, "cch_id", session.cchId);
            putIfSet(all, "md_id", session.mdId);
            putIfSet(all, "sdk_ver", session.sdkVersion);
        }
        // The common params go in first, so putAll lets a caller key such as app_id replace the
        // session's value.
        if (params != null) {
            all.putAll(params);
        }
        request(DEFAULT_TIMEOUT_SECONDS, url, all, callback);
    }

    /** Sends the caller's params only. */
    public void postForm(String url, HashMap<String, String> params, ApiCallback callback) {
        request(DEFAULT_TIMEOUT_SECONDS, url, params, callback);
    }

    /** Sends the caller's params only. */
    public void postRequest(String url, HashMap<String, String> params, ApiCallback callback) {
        request(DEFAULT_TIMEOUT_SECONDS, url, params, callback);
    }

    /**
     * Sends the caller's params only, with timeoutSeconds for connecting and for reading.
     */
    public void request(final int timeoutSeconds, final String url, final HashMap<String, String> params,
                        final ApiCallback callback) {
        // Posted before the work is queued, and the looper runs posts in order, so onStart always
        // comes before onSuccess or onFailure.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] answer = send("POST", url, params, timeoutSeconds);
                    // A body that is not a JSON object, or has no integer code, throws
                    // JSONException and ends in onFailure.
                    JSONObject json = new JSONObject(answer[1]);
                    // data is kept as text: a JSON object or array becomes its JSON string and a
                    // number its decimal form, while an absent value or JSON null gives null, as
                    // does a missing msg.
                    Object data = json.opt("data");
                    final ResponseData responseData = new ResponseData(json.getInt("code"),
                            json.optString("msg", null),
                            data == null || data == JSONObject.NULL ? null : data.toString());
                    // The status travels as text in send's array and is parsed back here; it is
                    // always below 400, because send throws for anything higher.
                    final int status = Integer.parseInt(answer[0]);
                    LogUtils.d("HttpClient " + url + " --> " + responseData);
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(status, responseData);
                        }
                    });
                } catch (final Exception e) {
                    LogUtils.d("HttpClient " + url + " failed: " + e);
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        });
    }

    /** Translate call: {"data":{"translations":[{"translatedText":..}]}}. */
    public void translatePostRequest(final String url, final HashMap<String, String> params,
                                     final TranslateResultCallback callback) {
        // Unlike request, there is no start call and there are no session params; the params go
        // out exactly as given.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final TranslateData data = new Gson().fromJson(
                            send("POST", url, params, DEFAULT_TIMEOUT_SECONDS)[1], TranslateData.class);
                    // Gson gives null for an empty body, so both a missing body and a missing data
                    // object become an IOException and take the failure path.
                    if (data == null || data.getData() == null) {
                        throw new IOException("no translation data from " + url);
                    }
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(data);
                        }
                    });
                } catch (final Exception e) {
                    failOnMain(e, callback);
                }
            }
        });
    }

    /** Detect call: {"data":{"detections":[[{"language":..}]]}}; the first detection is kept. */
    public void translatePostRequest(final String url, final HashMap<String, String> params,
                                     final DetectCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(send("POST", url, params, DEFAULT_TIMEOUT_SECONDS)[1]);
                    // Only detections[0][0] is read; an empty array or a missing key throws and
                    // reaches onFailure.
                    final DetectData data = new DetectData(json.getJSONObject("data").getJSONArray("detections")
                            .getJSONArray(0).getJSONObject(0).getString("language"));
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(data);
                        }
                    });
                } catch (final Exception e) {
                    failOnMain(e, callback);
                }
            }
        });
    }

    /** GET with the params as query; the body is handed on as it came. */
    public void translateGetRequest(final String url, final HashMap<String, String> params,
                                    final SupportLanguageCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The body is not parsed, so any status below 400 counts as success.
                    final String body = send("GET", url, params, DEFAULT_TIMEOUT_SECONDS)[1];
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(body);
                        }
                    });
                } catch (final Exception e) {
                    failOnMain(e, callback);
                }
            }
        });
    }

    /**
     * Returns {status, body}; a status of 400 or above throws.
     */
    private String[] send(String method, String url, Map<String, String> params, int timeoutSeconds)
            throws IOException {
        String form = encode(params);
        if ("GET".equals(method) && form.length() > 0) {
            // For example, params {target=en} on a URL that already holds ?key=a give
            // ?key=a&target=en; without a query, the form starts with ?.
            url = url + (url.contains("?") ? "&" : "?") + form;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeoutSeconds * 1000);
            connection.setReadTimeout(timeoutSeconds * 1000);
            connection.setRequestMethod(method);
            if ("POST".equals(method)) {
                // Only POST writes a body; with an empty form it still sends zero bytes under the
                // form content type.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            // Thrown before the input stream is opened, so an error response body is never read
            // and the caller sees only the status in the message.
            if (status >= 400) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // The whole body is buffered in memory and decoded as UTF-8, whatever charset the
            // server names.
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new String[]{String.valueOf(status), body.toString("UTF-8")};
        } finally {
            // disconnect runs on every path, including the throw for a status of 400 or above.
            connection.disconnect();
        }
    }

    /**
     * Joins key=value pairs with & and URL-encodes both sides in UTF-8, so a space becomes +:
     * {name=a b} gives name=a+b. A null value is sent as an empty one, null params give an empty
     * string, and the pair order follows the map and is not fixed.
     */
    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        }
        return form.toString();
    }

    /**
     * Leaves the key out instead of letting encode send it as an empty value.
     */
    private static void putIfSet(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    /**
     * Every failure of the three translation calls goes through here. The callback is matched by
     * runtime type, and anything that is not a TranslateResultCallback or a DetectCallback is cast
     * to SupportLanguageCallback.
     */
    private void failOnMain(final Exception e, final Object callback) {
        LogUtils.d("HttpClient translation request failed: " + e);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callback instanceof TranslateResultCallback) {
                    ((TranslateResultCallback) callback).onFailure(e);
                } else if (callback instanceof DetectCallback) {
                    ((DetectCallback) callback).onFailure(e);
                } else {
                    ((SupportLanguageCallback) callback).onFailure(e);
                }
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        // Always posts, even from the main thread, so no callback ever runs inside the call that
        // started the request.
        mainHandler.post(runnable);
    }
}
