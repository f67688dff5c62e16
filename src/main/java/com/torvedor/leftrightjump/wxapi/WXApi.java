/*
 * Wraps the WeChat open SDK for the game's login, payment and sharing. Each user-facing action is
 * posted through MyApplication and runs against the IWXAPI held on AppActivity.activity, except
 * payment, which builds its own IWXAPI from the app id in the server JSON. Results come back
 * through WXEntryActivity, which reads wxTime set here at login. The bitmap helpers shrink
 * thumbnails until their JPEG bytes fit under a limit.
 */
package com.torvedor.leftrightjump.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torvedor.leftrightjump.R;

import java.io.ByteArrayOutputStream;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Constant;
import org.cocos2dx.javascript.MyApplication;
import org.json.JSONException;
import org.json.JSONObject;

public class WXApi {
    /**
     * Time in milliseconds of the last login request; 0 until handleLoing runs.
     */
    public static long wxTime = 0;
    private static final String TAG = "wxpay.WXPay";

    /**
     * The loop compresses at quality 100, 90, down to 10; after the pass at 10 the quality drops
     * below 0, so the next pass scales the bitmap to 70 percent (for example 1000x1000 to 700x700)
     * and starts again at 100. The input bitmap is not recycled here.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, int maxBytes) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        int options = 100;
        Bitmap imageBitmap = bmp;
        // Lower the JPEG quality step by step; once it runs out, shrink the bitmap and start again
        while (output.toByteArray().length > maxBytes) {
            long dataLength = output.toByteArray().length;
            output.reset();
            if (options <= 0) {
                if (dataLength > maxBytes) {
                    options = 100;
                    imageBitmap = Bitmap.createScaledBitmap(imageBitmap, (int) (imageBitmap.getWidth() * 0.7d), (int) (imageBitmap.getHeight() * 0.7d), false);
                } else {
                    options = 1;
                }
            }
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, options, output);
            if (options >= 10) {
                options -= 10;
            }
            if (options < 10) {
                options--;
            }
        }
        return output.toByteArray();
    }

    /**
     * A null type gives only the current milliseconds; "img" gives "img" followed by them.
     */
    public static final String generateTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * The limit is compared directly with the byte length of the JPEG. The input bitmap is
     * recycled on every return and on a thrown Error, so callers cannot draw it afterwards.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, int maxKB, int quality) {
        if (bmp == null) {
            return null;
        }
        byte[] result = null;
        int options = quality;
        while (true) {
            try {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, options, output);
                result = output.toByteArray();
                output.close();
                if (result == null) {
                    bmp.recycle();
                    return null;
                }
                if (result.length > maxKB) {
                    // The current quality is scaled by how far over the limit the bytes are, e.g.
                    // 65536 bytes against 32768 at quality 100 gives 50. Once it reaches 0 the last
                    // result is returned, even above the limit.
                    options = (int) ((float) maxKB / result.length * options);
                }
                if (result.length > maxKB && options > 0) {
                    continue;
                }
            } catch (Exception e) {
                // keep the last compressed result
            } catch (Error e) {
                bmp.recycle();
                throw e;
            }
            bmp.recycle();
            return result;
        }
    }

    /**
     * The JSON must carry every field below; any missing key throws JSONException, which is only
     * printed, so no payment request is sent and the script side gets no callback from here.
     */
    public static void handlePay(String data) {
        if (data == null) {
            return;
        }
        MyApplication.getApplication().post(new Runnable() {
            @Override
            public void run() {
                PayReq req = new PayReq();
                try {
                    JSONObject json = new JSONObject(data);
                    // The app id is read under the key held in Constant.wx_Appid, and stored so
                    // other code can see the id used for the latest payment.
                    req.appId = json.getString(Constant.wx_Appid);
                    WXPayConstants.WXPAYAPPID = req.appId;
                    req.partnerId = json.getString("partnerId");
                    req.prepayId = json.getString("prepayId");
                    req.nonceStr = json.getString("nonceStr");
                    req.timeStamp = json.getString("timeStamp");
                    req.packageValue = json.getString("package");
                    req.sign = json.getString("sign");
                    // A fresh IWXAPI is registered with the parsed app id rather than reusing the
                    // activity's instance.
                    IWXAPI wxapi = WXAPIFactory.createWXAPI(MyApplication.getApplication(), req.appId);
                    wxapi.registerApp(req.appId);
                    wxapi.sendReq(req);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Needs AppActivity.activity.wxapi to exist already; a null instance throws here and in the
     * checks below.
     */
    public static void regToWx() {
        AppActivity.activity.wxapi.registerApp(Constant.wx_Appid);
    }

    public static boolean isWxPaySupported() {
        // True only when WeChat is installed and its supported API level reaches the SDK's payment
        // minimum.
        return AppActivity.activity.wxapi.isWXAppInstalled() && AppActivity.activity.wxapi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }

    public static boolean isInstalled() {
        return AppActivity.activity.wxapi.isWXAppInstalled();
    }

    public static boolean isVersionAvaliable() {
        return AppActivity.activity.wxapi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }

    public static void handleLoing() {
        MyApplication.getApplication().post(new Runnable() {
            @Override
            public void run() {
                // Unlike the other calls, login creates the activity's API on demand if it is
                // still null.
                IWXAPI api = AppActivity.activity.wxapi;
                if (api == null) {
                    AppActivity.activity.initWxApi();
                    api = AppActivity.activity.wxapi;
                }
                if (!api.isWXAppInstalled()) {
                    // Without WeChat the script callback gets -7 at once and no auth request is
                    // made.
                    AppActivity.evalString("js_native_cb(\"wechatAuthorize\",-7)");
                    return;
                }
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "none";
                AppActivity.activity.wxapi.sendReq(req);
                // Stored after sending so WXEntryActivity can tell a fast auth response from a
                // later one.
                WXApi.wxTime = System.currentTimeMillis();
            }
        });
    }

    public static void share(final String title, final String url, final String content, final int scene) {
        MyApplication.getApplication().post(new Runnable() {
            @Override
            public void run() {
                // The share is dropped with a toast when WeChat is missing; no script callback is
                // made in that case.
                if (!AppActivity.activity.wxapi.isWXAppInstalled()) {
                    Toast.makeText(MyApplication.getApplication(), "请先安装微信", Toast.LENGTH_SHORT).show();
                    return;
                }
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = url;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = title;
                msg.description = content;
                Bitmap thumb = BitmapFactory.decodeResource(MyApplication.getApplication().getResources(), R.mipmap.ic_launcher);
                // The launcher icon becomes the thumbnail, shrunk to at most 32768 bytes of JPEG.
                msg.thumbData = WXApi.bmpToByteArray(thumb, 32768);
                Log.i("sxd sdk", "msg.thumbData.length" + msg.thumbData.length);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The transaction id is the TAG text followed by the current milliseconds.
                req.transaction = WXApi.generateTransaction(WXApi.TAG);
                req.message = msg;
                // scene is passed straight through as the WeChat scene.
                req.scene = scene;
                AppActivity.activity.wxapi.sendReq(req);
            }
        });
    }

    public static void shareWXImage(final String path, final int scene) {
        MyApplication.getApplication().post(new Runnable() {
            @Override
            public void run() {
                if (!AppActivity.activity.wxapi.isWXAppInstalled()) {
                    Toast.makeText(MyApplication.getApplication(), "请先安装微信", Toast.LENGTH_SHORT).show();
                    return;
                }
                // An unreadable path yields a null bitmap and the share silently stops.
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap == null) {
                    return;
                }
                WXImageObject imgObj = new WXImageObject(bitmap);
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;
                // The thumbnail is a tenth of each side, for example 1080x1920 to 108x192, before
                // the JPEG size loop.
                Bitmap bmp = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 10, bitmap.getHeight() / 10, true);
                bitmap.recycle();
                msg.thumbData = WXApi.bmpToByteArray(bmp, 32768);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = WXApi.generateTransaction("img");
                req.message = msg;
                req.scene = scene;
                AppActivity.activity.wxapi.sendReq(req);
            }
        });
    }
}
