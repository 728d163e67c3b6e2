/*
 * Runs one JSON POST per call of onExcuteProcess. The URL is the base URL of the current
 * environment plus the given path, the request runs on a new thread, and post does the blocking
 * HTTP exchange. The reply's code picks which RequestListener callback runs, and both callbacks
 * are posted to the main looper. An exception from sending, reading or parsing becomes an error
 * callback with code "-1".
 */
package com.dorbetor.intecom.vtc.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.tracking.SDKManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * POSTs a JSON request to the VTC API of the current environment off the main thread and hands the
 * answer to the listener on the main thread. The API answers {"code", "message", "data"}; code 0 is
 * success.
 */
public class VtcConnection {
    /**
     * Used for both connecting and reading, so a stalled server fails after at most 15 seconds per
     * phase and lands in the error callback.
     */
    private static final int TIMEOUT_MS = 15000;
    private final Context context;
    private final RequestListener listener;
    /**
     * Bound to the main looper, so both listener callbacks run on the UI thread whichever thread
     * called onExcuteProcess.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public VtcConnection(Context context, RequestListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void onExcuteProcess(final TypeActionConnection type, final JSONObject params, final String path) {
        // Built before the thread starts, so the environment in effect at call time is used; for
        // example "/sdk/user/signin" is appended to the sandbox or live base string.
        final String url = SDKManager.getBaseUrl(context) + path;
        // A new thread for each call; calls do not queue behind one another, so replies to several
        // requests can arrive in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String reply = post(url, params.toString());
                    final JSONObject json = new JSONObject(reply);
                    // A reply with no numeric code yields -1, so it is handled as an error like a
                    // network failure.
                    final int code = json.optInt("code", -1);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 0) {
                                // Only the data field goes on as the response (empty when absent),
                                // and the whole reply text is the last argument.
                                listener.onPostExecuteSuccess(type, json.optString("data"), reply);
                            } else {
                                listener.onPostExecuteError(type, String.valueOf(code), json.optString("message"),
                                        json.optString("data"), reply);
                            }
                        }
                    });
                } catch (final Exception e) {
                    Common.showLog("Request " + url + " failed: " + e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A failed request has no reply, so info and full data are empty;
                            // String.valueOf turns a null exception message into "null".
                            listener.onPostExecuteError(type, "-1", String.valueOf(e.getMessage()), "", "");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Blocks, so it must run off the main thread; HttpURLConnection throws on connect failure,
     * timeout or an error status, and the caller reports that through the listener.
     */
    private static String post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Collects the whole body before decoding, so a UTF-8 character split across two
            // 4096-byte chunks is still decoded whole.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) != -1; ) {
                    buffer.write(chunk, 0, n);
                }
                return buffer.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
