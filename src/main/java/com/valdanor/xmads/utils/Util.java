/*
 * Handles the aggregator's server traffic: the process name, the base form fields, a form POST
 * whose answer is delivered on the main thread, a GET whose answer is dropped, and a stream reader
 * that both requests use. Callers add their own fields to getPostBaseMap's map and pass it to
 * XMSendPost, which answers with state 0 and the body, or with an error state.
 */
package com.valdanor.xmads.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.valdanor.xmads.XmAdsManager;
import com.valdanor.xmads.inter.XMSendpostCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Util {

    /** The name of the process this code runs in, or "" when the system does not list it. */
    public static String getCurrentProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // The list can hold several of the app's processes; matching the pid picks the one
                // running this code.
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return "";
    }

    /** The form fields every ad server request carries: package, app version, device model, SDK version. */
    public static Map<String, String> getPostBaseMap(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("package", context.getPackageName());
        String version = "";
        // If the package is not found, version stays "" and the map is still returned.
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        map.put("version", version);
        map.put("device", Build.MODEL);
        map.put("sdkversion", XmAdsManager.getInstance().getXMVERSION());
        return map;
    }

    /**
     * POSTs the fields as a form on a worker thread. The callback runs on the main thread with 0 and
     * the body on HTTP 200, else with the HTTP status (or -1 when no answer came) and the error.
     */
    public static void XMSendPost(final String url, final Map<String, String> params, final XMSendpostCallback callback) {
        // Created on the calling thread but bound to the main looper, so the callback runs on the
        // main thread whichever thread called.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int state;
                String msg;
                try {
                    StringBuilder form = new StringBuilder();
                    // Keys and values are URL-encoded as UTF-8 and joined with &. For example, a
                    // key a with the value "x y" becomes a=x+y, and a null value is sent as an
                    // empty field.
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        if (form.length() > 0) {
                            form.append('&');
                        }
                        String value = entry.getValue() == null ? "" : entry.getValue();
                        form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(form.toString().getBytes("UTF-8"));
                    out.close();
                    // getResponseCode sends the request and waits for the status line.
                    int code = conn.getResponseCode();
                    // Only 200 counts as success. Any other status, such as 404, becomes the state
                    // itself and carries the status text instead of a body.
                    if (code == HttpURLConnection.HTTP_OK) {
                        state = 0;
                        msg = readAll(conn.getInputStream());
                    } else {
                        state = code;
                        msg = "http " + code + " " + conn.getResponseMessage();
                    }
                    conn.disconnect();
                } catch (IOException e) {
                    state = -1;
                    msg = e.toString();
                }
                // Copied into final locals because the anonymous Runnable can only capture final
                // variables.
                final int resultState = state;
                final String resultMsg = msg;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.callResult(resultState, resultMsg);
                    }
                });
            }
        }).start();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** A GET whose answer is read and dropped (a report); call it off the main thread. */
    public static void sendGetRequest(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Opening the input stream is what sends the GET; the body is then read and thrown
            // away.
            readAll(conn.getInputStream());
            conn.disconnect();
        } catch (IOException e) {
            // Failures are only printed, and the caller gets nothing back.
            e.printStackTrace();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // With a non-empty buffer, read blocks until it gets bytes or returns -1 at the end, so
        // the > 0 test stops only at end of stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        // The stream is closed here, so callers hand it over and do not close it themselves.
        in.close();
        // The whole body is decoded as UTF-8, whatever charset the server declares.
        return bytes.toString("UTF-8");
    }
}
