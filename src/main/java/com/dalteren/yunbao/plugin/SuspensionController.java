/*
 * Drives a floating button over an Activity and the web view it opens. showSuspendButton stores
 * the drawables, animation type and JSON, then createSusView restores a saved position through
 * SharedUtil and shows a single SuspensionView. A click hides the button and builds a
 * WebViewController for the first configured entry. WebViewController callbacks come back through
 * webViewListener to protected hooks that subclasses override. The plugin and ticket listeners are
 * kept in fields, passed to each new WebViewController, and also forwarded to the current one when
 * set.
 */
package com.dalteren.yunbao.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.dalteren.yunbao.utils.SharedUtil;
import com.dalteren.yunbao.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 悬浮球
 */
public class SuspensionController {

    private String TAG = "YunBao--" + SuspensionController.class.getSimpleName();

    /**
     * Message code that mHandler answers by rebuilding the button at the last known coordinates.
     */
    private static final int MSG_WHAT_ADD_BTN = 1000;

    protected OnPluginListener mListener;
    protected OnTicketCheckListener onTicketCheckListener;

    protected Activity mAct;
    protected SuspensionView suspensionView;
    protected JSONObject settingData;
    /**
     * Read in parallel with the "list" array in settingData: the same index picks the entry from
     * both.
     */
    protected ArrayList<JSONObject> arrWebView = null;
    private SuspensionView.ANIM_TYPE anim_type;
    private int iSuspensionViewX;
    private int iSuspensionViewY;
    /**
     * Stays 0 until setAutoHideMillis is called. createSusView passes the current value every time
     * it shows the button.
     */
    private int iAutoHideMillis;
    private Drawable[] drawable;
    protected WebViewController webViewController;

    private JSONObject suspensionJsonObject;

    public SuspensionController(Activity act, JSONObject json, ArrayList<JSONObject> list) {
        mAct = act;
        settingData = json;
        arrWebView = list;
    }

    /**
     * Routes each WebViewController callback to a protected hook, so a subclass changes the
     * behaviour by overriding the hook rather than this listener.
     */
    protected WebViewController.WebViewListener webViewListener = new WebViewController.WebViewListener() {
        @Override
        public void onCloseClick() {
            onWebViewCloseClick();
        }

        @Override
        public void onErrorPageCloseClick() {
            onWebViewErrorPageCloseClick();
        }

        @Override
        public void onVideoEnd() {
            onWebViewVideoEnd();
        }
    };

    /**
     * 显示悬浮按钮
     */
    public void showSuspendButton(Drawable[] drawable, int x, int y, SuspensionView.ANIM_TYPE anim_type, JSONObject jsonObject){
        this.drawable = drawable;
        this.anim_type = anim_type;
        this.suspensionJsonObject = jsonObject;
        createSusView(x,y);
    }

    public void setOnPluginListener(OnPluginListener listener) {
        mListener = listener;
        if(webViewController!=null)
            webViewController.setOnPluginListener(mListener);
    }

    /**
     * Returns true only when a web view controller exists. It asks the controller to pull its
     * layout with the close flag and does not destroy it here.
     */
    public boolean closeCurPlugin() {
        if(webViewController!=null){
            webViewController.pullLayout(WebViewController.PULL_FLAG_CLOSE);
            return true;
        }
        return false;

    }

    /**
     * 创建悬浮按钮
     * @param x 默认x
     * @param y 默认y
     */
    private void createSusView(int x, int y) {
        // SharedUtil.get is given x as its default. When it returns non-null, both coordinates
        // come from storage, with y as the default for the second read, and each value is unboxed
        // to int.
        Object x_object = SharedUtil.get(mAct, "suspension_x", x);
        if(x_object!=null){
            iSuspensionViewX = (int)x_object;
            iSuspensionViewY = (int)SharedUtil.get(mAct, "suspension_y", y);
        }
        else{
            iSuspensionViewX = x;
            iSuspensionViewY = y;
        }

        // The view is built only once, so drawables, animation type or JSON from a later
        // showSuspendButton do not reach an existing view. The click listener, position and
        // auto-hide time are reapplied on every call.
        if(suspensionView==null)
            suspensionView = new SuspensionView(mAct, drawable, anim_type, suspensionJsonObject);
        suspensionView.setOnSuspensionViewClickListener(mClickListener);
        suspensionView.show(iSuspensionViewX, iSuspensionViewY);
        suspensionView.setAutoHideMillis(iAutoHideMillis);
    }

    public void setAutoHideMillis(int millis) {
        iAutoHideMillis = millis;
        if(suspensionView != null)
            suspensionView.setAutoHideMillis(iAutoHideMillis);
    }

    /**
     * Tears down the web view first and then the button, nulling both references so the
     * null-guarded methods afterwards do nothing.
     */
    public void destroy() {
        Log.v(TAG, "destroy SuspensionController");

        if(webViewController!=null) {
            webViewController.destroyWebView();
            webViewController = null;
        }

        if(suspensionView!=null) {
            suspensionView.setVisibleAndAnim(View.GONE);
            suspensionView.destroy();
            suspensionView = null;
        }
    }

    public void setOnTicketCheckListener(OnTicketCheckListener onTicketCheckListener) {
        this.onTicketCheckListener = onTicketCheckListener;
        if(webViewController!=null)
            webViewController.setOnTicketCheckListener(onTicketCheckListener);
    }

    /**
     * 创建webViewController
     */
    protected void createWebViewController(JSONObject json, JSONObject object) {
        // An existing controller is destroyed first so that only one web view is alive at a time,
        // which means a fresh controller is always built below.
        if(webViewController!=null){
            webViewController.destroyWebView();
            webViewController = null;
        }
        if(webViewController==null){
            // Listeners set after this point still reach the new controller through the setters,
            // which forward to any existing controller.
            webViewController = new WebViewController(mAct, settingData, json, mListener);
            webViewController.setWebViewListener(webViewListener);
            webViewController.setOnTicketCheckListener(onTicketCheckListener);
        }
        webViewController.showWebView(object);
    }

    private final SuspensionView.onSuspensionViewClickListener mClickListener = new SuspensionView.onSuspensionViewClickListener() {

        @Override
        public void onSuspensionViewClick(SuspensionView v) {
            Log.v(TAG, "onSuspensionViewClick");

            suspensionViewClick(v);
        }

    };

    /**
     * Hides the button and opens entry 0 of both the "list" array and arrWebView. A missing "list"
     * key makes getJSONArray throw, and the exception is printed.
     */
    protected void suspensionViewClick(SuspensionView v){
        Utils.LogPoint(mAct, "click_yunbao", null);
        if(suspensionView!=null)
            suspensionView.setVisibleAndAnim(View.GONE);

        try {
            createWebViewController(settingData.getJSONArray("list").optJSONObject(0), arrWebView.get(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the button again and frees the web view controller so the next click builds a new one.
     */
    protected void onWebViewCloseClick() {
        if(suspensionView!=null)
            suspensionView.visible();

        if(webViewController!=null) {
            webViewController.destroyWebView();
            webViewController = null;
        }
    }

    protected void onWebViewErrorPageCloseClick(){
        onWebViewCloseClick();
    }

    /**
     * After a video ends, the button only recalculates its position.
     */
    protected void onWebViewVideoEnd() {
        if(suspensionView!=null)
            suspensionView.updateViewPosition();
    }

    public void setSuspensionViewVisible(int visible_type) {
        if(suspensionView!=null)
            suspensionView.setVisibleAndAnim(visible_type);
    }

    /**
     * Removes the button only while it is VISIBLE. A hidden button, for example while a web view
     * is open, is kept and false is returned.
     */
    public boolean removeSusBtn(){
        if(suspensionView!=null && suspensionView.getVisibility()==View.VISIBLE){
            suspensionView.setVisibleAndAnim(View.GONE);
            suspensionView.destroy();
            suspensionView = null;
            return true;
        }
        return false;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_WHAT_ADD_BTN:
                    createSusView(iSuspensionViewX, iSuspensionViewY);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Does nothing while a button exists. Otherwise it switches to the given Activity, which the
     * rebuilt view and later web views then use, and posts the rebuild message.
     */
    public void addSusBtn(Activity act) {
        if(suspensionView==null){
            mAct=act;
            mHandler.sendEmptyMessage(MSG_WHAT_ADD_BTN);
        }

    }
}
