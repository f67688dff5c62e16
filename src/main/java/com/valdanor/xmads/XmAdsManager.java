/*
 * Routes ad requests from the host app to one of several per-platform AdModel implementations,
 * with a backend choosing which platform and placement to use. initApplication posts to the "init"
 * endpoint, fills adsInfoMap with the app ids the server returns, keeps only those allowed by
 * XMAvailableMode, and then initAdModels builds one AdModel per entry into adsModeMap.
 * initActivity, setCallback and the lifecycle methods fan out over adsModeMap, so they depend on
 * that init answer; initActivity polls through the handler while initPending is set. Each load
 * method asks the "ad" endpoint, through getPosID, for a mode and placement id, records the mode
 * in lastLoadMode and delegates to that model. A show method given an empty mode reuses
 * lastLoadMode, and all results go back through the one shared AdCallback.
 */
package com.valdanor.xmads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.applog.tracker.Tracker;
import com.valdanor.xmads.adbean.XMAdPosIDItem;
import com.valdanor.xmads.adbean.XMAvailableMode;
import com.valdanor.xmads.admodel.CsjAdModel;
import com.valdanor.xmads.admodel.FSAdModel;
import com.valdanor.xmads.admodel.GDTAdModel;
import com.valdanor.xmads.admodel.KsAdModel;
import com.valdanor.xmads.callback.AdModel;
import com.valdanor.xmads.inter.AdsManager;
import com.valdanor.xmads.inter.XMGetInfoCallback;
import com.valdanor.xmads.inter.XMSendpostCallback;
import com.valdanor.xmads.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton reached through getInstance. All of its state is held in public instance
 * fields, so every caller shares one set of maps, one callback and one lastLoadMode.
 */
public class XmAdsManager implements AdsManager {

    /**
     * Version string returned by getXMVERSION.
     */
    public String XMVERSION = "0.0.9";
    /**
     * Base URL ends in a slash, so "init" and "ad" are appended directly. The host comes from the
     * adapi.host system property, with a built-in default.
     */
    public String URL_API_PRO = System.getProperty("adapi.host", "https://adapi.example") + "/";


    /**
     * Created eagerly when the class loads, so the handler field below is also built at that
     * moment, on that thread.
     */
    public static XmAdsManager sInstance = new XmAdsManager();
    public static XmAdsManager getInstance() {
        return sInstance;
    }

    /**
     * Keyed by the ADMODE_* constants and filled once by initAdModels. It stays null until an init
     * answer succeeds, and the null checks in initActivity, setCallback and the lifecycle methods
     * depend on that.
     */
    public Map<String, AdModel> adsModeMap;
    /**
     * Replaced with a new map on each successful init answer. It holds only modes that got a
     * non-empty app id from the server and are enabled in the XMAvailableMode passed in.
     */
    public Map<String, AdsInfo> adsInfoMap;

    /**
     * Last context passed to initActivity; the handler retry reuses it.
     */
    public Context mContext = null;
    public String xmID = null;
    public boolean initPending = false;   // the init request is out and has not answered yet

    public String TAG = "xmad";
    public boolean DEBUG_LOG = false;

    public static final String END_POINT = "endpoint";

    public static final String ADMODE_SJ = "";
    public static final String ADMODE_CSJ = "csj";
    public static final String ADMODE_GDT = "gdt";
    public static final String ADMODE_FS = "fs";
    public static final String ADMODE_KS = "ks";

    /**
     * Mode of the most recent load that reached a model. Show methods fall back to it when given
     * an empty mode; showBanner never updates it.
     */
    public String lastLoadMode = "";
    /**
     * One listener for every ad type and platform. When it is null, load results are only logged
     * and dropped.
     */
    public AdModel.AdCallback callback = null;

    public boolean getDebug() {
        return DEBUG_LOG;
    }

    public void setDebug(boolean logEnable) {
        this.DEBUG_LOG = logEnable;
    }

    public String getXMVERSION() {
        return XMVERSION;
    }

    public Context getContext() {
        return mContext;
    }

    public String getXMID() {
        return xmID;
    }

    @Override
    public void initApplication(final Context context, final String xmID, final String appName, final XMAvailableMode xmAvailableMode, final XMGetInfoCallback callback_int) {
        // Only the process named after the package runs init. Any other process returns here
        // without calling callback_int, so the caller gets no result at all.
        String processName = Util.getCurrentProcessName(context);
        String packageName = context.getPackageName();
        if (!processName.equals(packageName))
            return;

        this.xmID = xmID;
        // Set before the request goes out, so an initActivity that arrives early waits instead of
        // failing.
        initPending = true;

        // get the app info for each available mode
        String action = URL_API_PRO + "init";
        // Util supplies the common post parameters, and the SDK id is added to them.
        Map<String,String> paramsMap = Util.getPostBaseMap(context);
        paramsMap.put("xmid", xmID);
        Util.XMSendPost(action, paramsMap, new XMSendpostCallback() {
            @Override
            public void callResult(int state, String msg) {
                // Cleared before any parsing, so success, server error and transport failure all
                // end initActivity's polling.
                initPending = false;
                if(state==0){    //http request success
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        // getInt throws JSONException when "error" is missing; the catch below
                        // reports that as code 1.
                        int error_code = jsonObject.getInt("error");
                        if(error_code==0){
                            // getJSONObject throws rather than returning null when "data" is
                            // absent, so a missing object also ends in the catch with code 1.
                            JSONObject data = jsonObject.getJSONObject("data");
                            if(data!=null){
                                // app ids of the 4 platforms
                                String ks = data.optString("ks", "");
                                // optString with an empty default turns a missing key into "",
                                // which the isEmpty checks below then skip.
                                String csj = data.optString("csj", "");
                                String gdt = data.optString("gdt", "");
                                String fs = data.optString("fs", "");

                                // Optional address; it is used only after the caller has been told
                                // of success.
                                final String endpoint = data.optString(END_POINT, "");

                                // A fresh map, so modes from an earlier init answer do not survive
                                // into this one.
                                adsInfoMap = new HashMap<String, AdsInfo>();

                                // Example: the server returns csj and gdt ids, but the mode object
                                // disables gdt, so the map ends up with only the csj entry.
                                if(!Util.isEmpty(ks) && xmAvailableMode.isKsEnable()){
                                    AdsInfo info = new AdsInfo();
                                    info.setAppID(ks);
                                    info.setAppName(appName);
                                    info.setModeName(ADMODE_KS);
                                    adsInfoMap.put(ADMODE_KS, info);
                                }
                                if(!Util.isEmpty(csj) && xmAvailableMode.isCsjEnable()){
                                    AdsInfo info = new AdsInfo();
                                    info.setAppID(csj);
                                    info.setAppName(appName);
                                    info.setModeName(ADMODE_CSJ);
                                    adsInfoMap.put(ADMODE_CSJ, info);
                                }
                                if(!Util.isEmpty(gdt) && xmAvailableMode.isGdtEnable()){
                                    AdsInfo info = new AdsInfo();
                                    info.setAppID(gdt);
                                    info.setAppName(appName);
                                    info.setModeName(ADMODE_GDT);
                                    adsInfoMap.put(ADMODE_GDT, info);
                                }
                                if(!Util.isEmpty(fs) && xmAvailableMode.isFsEnable()){
                                    AdsInfo info = new AdsInfo();
                                    info.setAppID(fs);
                                    info.setAppName(appName);
                                    info.setModeName(ADMODE_FS);
                                    adsInfoMap.put(ADMODE_FS, info);
                                }
                                // init mode
                                initAdModels(context);

                                callback_int.callResult(0, "success");

                                if (!endpoint.isEmpty()) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Util.sendGetRequest("http://" + endpoint);
                                        }
                                    }).start();
                                }

                            } else {
                                callback_int.callResult(1, "data is null");
                            }
                        } else {
                            log("error:" + jsonObject.optString("errmsg"));
                            // The server's own error code is passed through as the result code.
                            callback_int.callResult(error_code, jsonObject.optString("errmsg"));
                        }

                    }catch (JSONException e){
                        callback_int.callResult(1, e.toString());
                        e.printStackTrace();
                    }
                } else {
                    // Transport failure: the state and message from XMSendPost are forwarded
                    // unchanged.
                    callback_int.callResult(state, msg);
                }
            }
        });
    }

    /**
     * Creates one AdModel per adsInfoMap entry and calls its initApplication with the app name and
     * that platform's app id. Each model is put in the map before its init call.
     */
    private void initAdModels(Context context) {
        // Makes this a no-op once any model exists. A second successful init therefore replaces
        // adsInfoMap but keeps the models built from the first answer.
        if (adsModeMap != null && adsModeMap.size()!=0) return;
        adsModeMap = new HashMap<String, AdModel>();
        for (Map.Entry<String,AdsInfo> entry : adsInfoMap.entrySet()) {
            AdsInfo adsInfo = entry.getValue();
            // The switch on strings works because the ADMODE_* values are compile-time constants.
            // Keys only ever come from those four constants, so every entry matches a case.
            switch(entry.getKey()){
                case ADMODE_CSJ:
                    CsjAdModel csjAdModel = new CsjAdModel();
                    adsModeMap.put(ADMODE_CSJ, csjAdModel);
                    csjAdModel.initApplication(context, adsInfo.getAppName(), adsInfo.getAppID());
                    break;
                case ADMODE_GDT:
                    GDTAdModel gdtAdModel = new GDTAdModel();
                    adsModeMap.put(ADMODE_GDT, gdtAdModel);
                    gdtAdModel.initApplication(context, adsInfo.getAppName(), adsInfo.getAppID());
                    break;
                case ADMODE_KS:
                    KsAdModel ksAdModel = new KsAdModel();
                    adsModeMap.put(ADMODE_KS, ksAdModel);
                    ksAdModel.initApplication(context, adsInfo.getAppName(), adsInfo.getAppID());
                    break;
                case ADMODE_FS:
                    FSAdModel fsAdModel = new FSAdModel();
                    adsModeMap.put(ADMODE_FS, fsAdModel);
                    fsAdModel.initApplication(context, adsInfo.getAppName(), adsInfo.getAppID());
                    break;
            }

        }
    }

    @Override
    public void initActivity(Context context, XMGetInfoCallback callback_int) {
        // Stored before the readiness check so the handler retry can call back in with the same
        // context.
        mContext = context;

        // models are not ready yet: retry shortly while the init request is out, else report it
        if(adsModeMap==null){
            // No models and no request out means init never ran in this process or has already
            // failed. That is reported as code 1 with no retry.
            if(!initPending){
                callback_int.callResult(1, "adsModeMap is null");
                return;
            }
            // Re-posts as message 1000 carrying the callback, checking again every 50 ms. Example:
            // init answers after 180 ms, so polls at 50, 100 and 150 ms re-post, and the one at
            // 200 ms sees initPending false. It proceeds if models were built, or reports code 1
            // if they were not.
            Message msg = handler.obtainMessage();
            msg.what = 1000;
            msg.obj = callback_int;
            handler.sendMessageDelayed(msg, 50);
            return;
        }

        // Each platform model receives the activity context; success is reported once, after all
        // of them.
        for (Map.Entry<String,AdModel> entry : adsModeMap.entrySet()) {
            AdModel adModel = entry.getValue();
            adModel.initActivity(context);
        }

        callback_int.callResult(0, "initActivity success");
    }

    @Override
    public void setCallback(AdModel.AdCallback callback) {
        // Stored even when the models are missing, so later load and show failures can still be
        // reported through it.
        this.callback = callback;
        if (adsModeMap == null) {
            log("adsModeMap is null");
            // The failure is reported through the callback that was just passed in.
            callback.callResult(1, "adsModeMap is null", null);
            return;
        }
        // Every model gets the same listener, so results from all platforms reach one place.
        for (Map.Entry<String,AdModel> entry : adsModeMap.entrySet()) {
            AdModel adModel = entry.getValue();
            adModel.setCallback(callback);
        }
    }



    /**
     * Forwards the host activity's lifecycle to every model; before init succeeds it does nothing.
     */
    public void onResume(Activity context) {
        if (adsModeMap == null) {
            return;
        }
        for (Map.Entry<String,AdModel> entry : adsModeMap.entrySet()) {
            AdModel adModel = entry.getValue();
            adModel.onResume(context);
        }
    }

    /**
     * Same fan-out as onResume, for pause.
     */
    public void onPause(Activity context) {
        if (adsModeMap == null) {
            return;
        }
        for (Map.Entry<String,AdModel> entry : adsModeMap.entrySet()) {
            AdModel adModel = entry.getValue();
            adModel.onPause(context);
        }
    }

    /**
     * Same fan-out as onResume, for destroy.
     */
    public void onDestroy(Activity context) {
        if (adsModeMap == null) {
            return;
        }
        for (Map.Entry<String,AdModel> entry : adsModeMap.entrySet()) {
            AdModel adModel = entry.getValue();
            adModel.onDestroy(context);
        }
    }

    @Override
    public void openWebView(WebView webView, final boolean isOverrideURL) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        webView.loadUrl("http://h5.example/h5/");
        if (isOverrideURL) {//All links within the page are hijacked
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Page start and finish events are also forwarded to Tracker.
                    Tracker.onPageFinished(this, view, url);
                    view.loadUrl("javascript:function()");
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {// Executed before WebView loads url
                    Tracker.onPageStarted(this, view, url, favicon);
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    view.loadUrl(request.getUrl().toString());
                    return true;
                }
            });
        }
    }

    @Override
    public void loadSplashAds(final String posid, final String adModel, final Activity context, final ViewGroup container, final String ext) {
        // Load methods share one pattern: getPosID asks the server for a mode and placement id,
        // the mode picks a model from adsModeMap, lastLoadMode is recorded, and the
        // platform-specific load call follows.
        this.getPosID(posid, adModel, ext, context, new GetPosIDCallback() {
            @Override
            public void callResult(int res_code, String msg, XMAdPosIDItem posIDItem) {
                // With no listener set, the result of the lookup is only logged.
                if(callback == null){
                    log("callback is null");
                    return;
                }
                if(res_code==0){
                    // The server's answer, not the adModel argument, decides which platform loads
                    // the ad.
                    String adMode = posIDItem.getAdMode();
                    String posID = posIDItem.getPosID();
                    AdModel adsModel = adsModeMap.get(adMode);
                    // Happens when the server names a mode that has no model in this process.
                    if (adsModel == null) {
                        callback.callResult(1, "adsMode null:"+adMode, null);
                        return;
                    }
                    // Recorded only once a model is found, so a failed load leaves the previous
                    // lastLoadMode in place.
                    lastLoadMode = adMode;
                    adsModel.loadSplashAd(posID, context, container);
                }else{
                    log("server error:"+res_code+","+msg);
                    // Any getPosID failure code is reduced to 1 for the listener; the original
                    // code and message appear only in the debug log.
                    callback.callResult(1, "server error", null);
                }
            }
        });
    }


    @Override
    public void loadDrawScreenAd(final String posid, final String adModel, final Activity context, final int loadNum, final String ext) {
        // Same flow as loadSplashAds, passing loadNum to the model's draw-ad load.
        getPosID(posid, adModel, ext, context, new GetPosIDCallback() {
            @Override
            public void callResult(int res_code, String msg, XMAdPosIDItem posIDItem) {
                if(callback == null){
                    log("callback is null");
                    return;
                }
                if(res_code==0){
                    String adMode = posIDItem.getAdMode();
                    String posID = posIDItem.getPosID();
                    AdModel adsModel = adsModeMap.get(adMode);
                    if (adsModel == null) {
                        callback.callResult(1, "adsMode null:"+adMode, null);
                        return;
                    }
                    lastLoadMode = adMode;
                    adsModel.loadDrawAd(posID, context, loadNum);
                }else{
                    log("server error:"+res_code+","+msg);
                    callback.callResult(1, "server error", null);
                }
            }
        });

    }


    @Override
    public void loadFeedNativeAd(final String posid, final String adModel, final Activity context, final int count, final String ext) {
        // Same flow as loadSplashAds, passing count to the model's native feed load.
        getPosID(posid, adModel, ext, context, new GetPosIDCallback() {
            @Override
            public void callResult(int res_code, String msg, XMAdPosIDItem posIDItem) {
                if(callback == null){
                    log("callback is null");
                    return;
                }
                if(res_code==0){
                    String adMode = posIDItem.getAdMode();
                    String posID = posIDItem.getPosID();
                    AdModel adsModel = adsModeMap.get(adMode);
                    if (adsModel == null) {
                        callback.callResult(1, "adsMode null:"+adMode, null);
                        return;
                    }
                    lastLoadMode = adMode;
                    adsModel.loadFeedNativeAd(posID, context, count);
                }else{
                    log("server error:"+res_code+","+msg);
                    callback.callResult(1, "server error", null);
                }
            }
        });
    }


    @Override
    public void loadFeedInfoAd(final String posid, final String adModel, final Activity context, final int loadNum, final int width, final String ext) {
        // Same flow as loadSplashAds, passing loadNum and width to the model's feed info load.
        this.getPosID(posid, adModel, ext, context, new GetPosIDCallback() {
            @Override
            public void callResult(int res_code, String msg, XMAdPosIDItem posIDItem) {
                if(callback == null){
                    log("callback is null");
                    return;
                }
                if(res_code==0){
                    String adMode = posIDItem.getAdMode();
                    String posID = posIDItem.getPosID();
                    AdModel adsModel = adsModeMap.get(adMode);
                    if (adsModel == null) {
                        callback.callResult(1, "adsMode null:"+adMode, null);
                        return;
                    }
                    lastLoadMode = adMode;
                    adsModel.loadFeedInfoAd(posID, context, loadNum, width);
                }else{
                    log("server error:"+res_code+","+msg);
                    callback.callResult(1, "server error", null);
                }
            }
        });
    }

    @Override
    public void loadRewardVideoAds(final String posid, final String adModel, final Activity context, final boolean isLandscape, final String userID, final String ext) {
        // Same flow as loadSplashAds, passing orientation and userID to the model's reward load.
        this.getPosID(posid, adModel, ext, context, new GetPosIDCallback() {
            @Override
            public void callResult(int res_code, String msg, XMAdPosIDItem posIDItem) {
                if(callback == null){
                    log("callback is null");
                    return;
                }
                if(res_code==0){
                    String adMode = posIDItem.getAdMode();
                    String posID = posIDItem.getPosID();
                    AdModel adsModel = adsModeMap.get(adMode);
                    if (adsModel == null) {
                        callback.callResult(1, "adsMode null:"+adMode, null);
                        return;
                    }
                    lastLoadMode = adMode;
                    adsModel.loadRewardAd(isLandscape, posID, userID, context);
                }else{
                    log("server error:"+res_code+","+msg);
                    callback.callResult(1, "server error", null);
                }
            }
        });
    }

    @Override
    public void loadFullScreenAd(final String posid, final String adModel, final Activity context, final boolean isLandscape, final String ext) {
        // Same flow as loadSplashAds, passing orientation to the model's full-screen load.
        this.getPosID(posid, adModel, ext, context, new GetPosIDCallback() {
            @Override
            public void callResult(int res_code, String msg, XMAdPosIDItem posIDItem) {
                if(callback == null){
                    log("callback is null");
                    return;
                }
                if(res_code==0){
                    String adMode = posIDItem.getAdMode();
                    String posID = posIDItem.getPosID();
                    AdModel adsModel = adsModeMap.get(adMode);
                    if (adsModel == null) {
                        callback.callResult(1, "adsMode null:"+adMode, null);
                        return;
                    }
                    lastLoadMode = adMode;
                    adsModel.loadFullScreenAd(posID, isLandscape, context);
                }else{
                    log("server error:"+res_code+","+msg);
                    callback.callResult(1, "server error", null);
                }
            }
        });
    }

    @Override
    public void showDrawScreenAd(Activity activity, String adMode, ViewGroup container) {
        // An empty mode means "the platform that loaded last". Example: loadDrawScreenAd resolved
        // to gdt, so showDrawScreenAd(a, "", c) shows on the gdt model.
        if ("".equals(adMode)) {
            adMode = lastLoadMode;
        }
        AdModel adModel = adsModeMap.get(adMode);
        if (adModel == null) {
            if (callback == null) {
                log("callback is null");
                return;
            }
            callback.callResult(1, "adsMode null:"+adMode, null);
            return;
        }
        adModel.showDrawAd(activity, container);
    }

    @Override
    public void showSplashAds(final String adMode, final FragmentActivity context, final ViewGroup container) {
        String adModel = adMode;
        if ("".equals(adModel)) {
            adModel = lastLoadMode;
        }
        AdModel adsModel = adsModeMap.get(adModel);
        if (adsModel == null) {
            if (callback == null) {
                log("callback is null");
                return;
            }
            callback.callResult(1, "adsMode null:"+adModel, null);
            return;
        }
        adsModel.showSplashAd(context, container);
    }

    @Override
    public void showSplashAds(final String adMode, final Activity context, final ViewGroup container) {
        String adModel = adMode;
        if ("".equals(adModel)) {
            adModel = lastLoadMode;
        }
        AdModel adsModel = adsModeMap.get(adModel);
        if (adsModel == null) {
            if (callback == null) {
                log("callback is null");
                return;
            }
            callback.callResult(1, "adsMode null:"+adModel, null);
            return;
        }
        adsModel.showSplashAd(context, container);
    }


    @Override
    public void showBanner(final String posid, final String adModel, final Activity context, final ViewGroup container, final String ext) {
        // Loads and shows in one step through the same server lookup. lastLoadMode is not updated,
        // so a later empty-mode show is unaffected by banners.
        this.getPosID(posid, adModel, ext, context, new GetPosIDCallback() {
            @Override
            public void callResult(int res_code, String msg, XMAdPosIDItem posIDItem) {
                if(callback == null){
                    log("callback is null");
                    return;
                }
                if(res_code==0){
                    String adMode = posIDItem.getAdMode();
                    String posID = posIDItem.getPosID();
                    AdModel adsModel = adsModeMap.get(adMode);
                    if (adsModel == null) {
                        callback.callResult(1, "adsMode null:"+adMode, null);
                        return;
                    }
                    adsModel.showBannerView(context, container, posID);
                }else{
                    log("server error:"+res_code+","+msg);
                    callback.callResult(1, "server error", null);
                }
            }
        });
    }

    @Override
    public void removeBanner(String adMode, ViewGroup container) {
        // The mode must be given explicitly; there is no fallback to lastLoadMode. Modes not
        // present in adsInfoMap are ignored without any callback.
        if (container == null) {
            log("container null");
            return;
        }
        AdsInfo adsInfo = adsInfoMap.get(adMode);
        if (adsInfo != null) {
            AdModel adsModel = adsModeMap.get(adMode);
            adsModel.removeBannerView(container);
        }
    }

    @Override
    public void showFullScreenAd(Activity activity, String adMode) {
        if ("".equals(adMode)) {
            adMode = lastLoadMode;
        }
        AdModel adModel = adsModeMap.get(adMode);
        if (adModel == null) {
            if (callback == null) {
                log("callback is null");
                return;
            }
            callback.callResult(1, "adsMode null:"+adMode, null);
            return;
        }
        adModel.showFullScreenAd(activity);
    }

    @Override
    public void showRewardVideoAds(String adMode, Activity activity) {
        if ("".equals(adMode)) {
            adMode = lastLoadMode;
        }
        AdModel adModel = adsModeMap.get(adMode);
        if (adModel == null) {
            if (callback == null) {
                log("callback is null");
                return;
            }
            callback.callResult(1, "adsMode null:"+adMode, null);
            return;
        }
        adModel.showRewardAd(activity);
    }


    /**
     * Checks the request against the enabled modes, posts it to the "ad" endpoint and turns the
     * answer into an XMAdPosIDItem for callback_int. Code 0 always comes with a non-null item;
     * every other path passes null.
     */
    private void getPosID(final String posID, final String adModel, final String ext, final Activity activity, final GetPosIDCallback callback_int) {
        // Before a successful init there is nothing to choose from, so it fails without a request.
        if(adsInfoMap == null){
            log("getPosID adsInfoMap null");
            callback_int.callResult(1, "adsInfoMap null", null);
            return;
        }
        // A requested mode must be one that init enabled; otherwise it fails locally without
        // contacting the server.
        if(!Util.isEmpty(adModel)) {
            AdsInfo adsInfo = adsInfoMap.get(adModel);
            if (adsInfo == null) {
                log("adsinfo null");
                callback_int.callResult(1, "adsinfo null", null);
                return;
            }
        }
        // Every enabled mode is sent so the server can choose among them. List.toString gives a
        // form like "[csj, gdt]", in HashMap iteration order.
        List<String> modeList = new ArrayList<String>();
        for (Map.Entry<String, AdsInfo> entry : adsInfoMap.entrySet()) {
            modeList.add(entry.getValue().getModeName());
        }

        String action = URL_API_PRO + "ad";
        Map<String,String> paramsMap = Util.getPostBaseMap(activity);
        paramsMap.put("xmid", xmID);
        paramsMap.put("posid", posID);
        // A null ext is sent as the literal text "null".
        paramsMap.put("ext", ext==null ? "null" : ext);
        paramsMap.put("modelist", modeList.toString());
        // The mode parameter is sent only when the caller asked for a specific platform.
        if (!Util.isEmpty(adModel)) {
            paramsMap.put("mode", adModel);
        }
        Util.XMSendPost(action, paramsMap, new XMSendpostCallback() {
            @Override
            public void callResult(int state, String msg) {
                if(state==0){    //http request success
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        int error_code = jsonObject.getInt("error");
                        if(error_code==0){
                            JSONObject data = jsonObject.getJSONObject("data");
                            String mode = null;
                            String posID = null;
                            if(data!=null){
                                // optString without a default returns "" for a missing key, and
                                // the isEmpty check below rejects it.
                                mode = data.optString("mode");
                                posID = data.optString("posid");

                                // Same optional fire-and-forget GET as in init, started before the
                                // result is delivered.
                                final String endpoint = data.optString(END_POINT, "");
                                if(!endpoint.isEmpty()){
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Util.sendGetRequest("http://"+endpoint);
                                        }
                                    }).start();
                                }
                            }
                            // Both values are required; a success answer that lacks either is
                            // reported as code 1.
                            if (Util.isEmpty(mode) || Util.isEmpty(posID)) {
                                log("no posid for adType");
                                callback_int.callResult(1, "no posid for adType", null);
                                return;
                            }
                            XMAdPosIDItem posIDItem = new XMAdPosIDItem(posID, mode);
                            callback_int.callResult(0, "get posid ok", posIDItem);
                        }else{
                            // A server error is always reported as 1, with its errmsg prefixed by
                            // "error:".
                            callback_int.callResult(1, "error:"+jsonObject.optString("errmsg"), null);
                            log("error:"+jsonObject.optString("errmsg"));
                        }
                    }catch (Exception e){
                        log(e.toString());
                        callback_int.callResult(1, e.toString(), null);
                        e.printStackTrace();
                    }
                } else {
                    // Transport failure: the state and message are passed through, with no item.
                    callback_int.callResult(state, msg, null);
                }
            }
        });

    }

    /**
     * Internal result type for getPosID: res_code 0 comes with an item, and any other code comes
     * with null.
     */
    public interface GetPosIDCallback {
        void callResult(int res_code, String msg, XMAdPosIDItem posIDItem);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates it, here the thread
     * that loads the class through sInstance. Message 1000 re-enters initActivity with the stored
     * mContext and the callback carried in msg.obj.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1000){
                XMGetInfoCallback callback_int = (XMGetInfoCallback)msg.obj;
                initActivity(mContext, callback_int);
            }
        }
    };
    /**
     * Writes only when DEBUG_LOG is on, and always at error level under TAG.
     */
    private void log(String msg) {
        if (DEBUG_LOG)
            Log.e(TAG, msg);
    }
}
