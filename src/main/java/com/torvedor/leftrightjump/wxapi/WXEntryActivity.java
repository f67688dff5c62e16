/*
 * Receives the WeChat SDK's callbacks for login and share and relays them to the script layer.
 * onCreate and onNewIntent hand the launching intent to IWXAPI.handleIntent, which calls back
 * onResp with the result. An auth response sends the escaped code to js_native_cb as
 * "wechatAuthorize"; a share response sends 1, 2 or 3 as "wechatShare". The activity then
 * finishes, delayed briefly when the response follows the login start in WXApi closely.
 */
package com.torvedor.leftrightjump.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.bytedance.applog.tracker.Tracker;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Constant;
import org.cocos2dx.javascript.MyApplication;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static String TAG = "MicroMsg.WXEntryActivity";
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API is created with this app id and the signature check turned off.
        this.api = WXAPIFactory.createWXAPI(this, Constant.wx_Appid, false);
        try {
            Intent intent = getIntent();
            this.api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent being handled.
        setIntent(intent);
        this.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.i("xxxx", baseResp.errCode + "," + baseResp.getType());
        Log.i("微信onResp", "2");
        if (baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            // A null code is sent as an empty string so the callback still fires.
            final String authCode = resp.code != null ? resp.code : "";
            MyApplication.getApplication().post(new Runnable() {
                @Override
                public void run() {
                    // escape the code so it stays a single JS string literal
                    String quotedCode = "'" + authCode.replace("\\", "\\\\").replace("'", "\\'") + "'";
                    AppActivity.evalString("js_native_cb(\"wechatAuthorize\"," + quotedCode + ")");
                }
            });
        } else if (baseResp instanceof SendMessageToWX.Resp) {
            // Success maps to 1, user cancel to 2, and denial or any other error code to 3.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    sendWXShareResult("3");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    sendWXShareResult("2");
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    sendWXShareResult("1");
                    break;
                default:
                    sendWXShareResult("3");
                    break;
            }
        }
        // When the response arrives under 500 ms after WXApi.wxTime and the device runs Android
        // 8.0 or later, finishing waits 400 ms; otherwise it is immediate. Only login sets wxTime,
        // so share responses usually finish at once.
        if (System.currentTimeMillis() - WXApi.wxTime < 500 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MyApplication.getApplication().postDelay(new Runnable() {
                @Override
                public void run() {
                    WXEntryActivity.this.finish();
                }
            }, 400L);
        } else {
            finish();
        }
    }

    private void sendWXShareResult(final String code) {
        if (code.equals("1")) {
            Log.d("Weixin", "分享成功");
        } else if (code.equals("2")) {
            Log.d("Weixin", "取消分享");
        } else if (code.equals("3")) {
            Log.d("Weixin", "分享被拒绝");
        }
        MyApplication.getApplication().post(new Runnable() {
            @Override
            public void run() {
                // The code is inserted unquoted, so the script receives it as a number.
                AppActivity.evalString("js_native_cb(\"wechatShare\"," + code + ")");
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches are reported to the Tracker before normal dispatch.
        Tracker.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
