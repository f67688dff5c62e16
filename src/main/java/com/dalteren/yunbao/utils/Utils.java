package com.dalteren.yunbao.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dalteren.yunbao.YunBaoSdk;
import com.dalteren.yunbao.http.HttpRequest;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's helpers: its log, the reports to the plug-in server, the common request parameters,
 * the plug-in page bridge and the images.
 */
public class Utils {
    private static final String TAG = "YunBao--Utils";
    private static final int LOG_CHUNK = 3000;

    /** Images kept by ImgDownloadManager under their ids, read back by getDrawable. */
    static final Map<String, Bitmap> savedImages = new ConcurrentHashMap<String, Bitmap>();

    public static void Log(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    /** Logs a long text (a server answer) in pieces, as the log cuts long lines. */
    public static void SubLog(String tag, String msg) {
        for (int i = 0; i < msg.length(); i += LOG_CHUNK) {
            android.util.Log.d(tag, msg.substring(i, Math.min(msg.length(), i + LOG_CHUNK)));
        }
    }

    /** Reports an event (and its data, if any) to the plug-in server. */
    public static void LogPoint(Context context, String event, JSONObject data) {
        JSONObject params = commonParams(context);
        try {
            params.put("event", event);
            params.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.post(System.getProperty("api.host", "https://api.example") + "/plugin/logpoint", params, null);
    }

    /** Reports the user online (1) or offline (0) to the plug-in server. */
    public static void setOnline(Context context, String appId, String userId, int online) {
        JSONObject params = commonParams(context);
        try {
            params.put("appId", appId);
            params.put("userId", userId);
            params.put("online", online);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.post(System.getProperty("api.host", "https://api.example") + "/plugin/online", params, null);
    }

    public static JSONObject commonParams(Context context) {
        YunBaoSdk sdk = YunBaoSdk.getInstance();
        JSONObject params = new JSONObject();
        try {
            params.put("appId", sdk.getAppId());
            params.put("userId", sdk.getUserId());
            params.put("channelId", sdk.getChannelId());
            params.put("deviceId", DeviceUtil.getDeviceId(context));
            params.put("sdkVersion", YunBaoSdk.SDK_VERSION);
            params.put("package", context.getPackageName());
            params.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            Log(TAG, "commonParams : " + e);
        }
        return params;
    }

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    /** True for null, text that is not a JSON object, or an object without keys. */
    public static boolean isEmptyJson(String s) {
        try {
            return new JSONObject(s).length() == 0;
        } catch (Exception e) {
            return true;
        }
    }

    /** The javascript: URL that hands a call to the plug-in page's onAndroidCall(function, data). */
    public static String jsBridge(String function, JSONObject data) {
        return "javascript:window.onAndroidCall&&onAndroidCall(" + JSONObject.quote(function) + "," + data + ")";
    }

    /** dp to px. */
    public static float dip2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** The image saved earlier under that id, else null. */
    public static Drawable getDrawable(String id) {
        Bitmap bitmap = savedImages.get(id);
        return bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
    }

    public static void getDrawableWithUrl(String url, Handler handler, int what) {
        getDrawableWithUrl(url, handler, what, 0);
    }

    /** Fetches the image on a worker thread and sends what (and arg1) with the Drawable, or null. */
    public static void getDrawableWithUrl(final String url, final Handler handler, final int what, final int arg1) {
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = loadBitmap(url);
                Message msg = handler.obtainMessage(what, arg1, 0);
                msg.obj = bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
                handler.sendMessage(msg);
            }
        }.start();
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Fetches and decodes an image; null when the request or the decoding fails. */
    static Bitmap loadBitmap(String url) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            InputStream in = con.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log(TAG, "loadBitmap failed : " + url + ", " + e);
            return null;
        }
    }
}
