/*
 * Shows an H5 plugin page in a WebView panel that slides in over the current Activity, passes the
 * page's JavaScript bridge calls to native listeners, and runs rewarded video ads for it.
 * showWebView takes the page URL, WebView and JsInterfaceManager and posts a message, so
 * createWebView runs on the Handler's thread; it builds the overlay once, loads or resumes the
 * page and starts an ad preload. pushLayout and pullLayout animate the panel in and out. The ad
 * callbacks, preloadAd and playVideoAd share the flags bPreloadAd, bPreloadingAd and bRewardVerify
 * and the counter retryTimes. A pending reward is paid out only after a verified play is followed
 * by an ad close. destroyWebView detaches everything, so the next show rebuilds the layout.
 */
package com.dalteren.yunbao.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.dalteren.ad.AdManager;
import com.dalteren.ad.video.AdListener;
import com.dalteren.yunbao.YunBaoSdk;
import com.dalteren.yunbao.utils.ConfigurationTools;
import com.dalteren.yunbao.utils.DeviceUtil;
import com.dalteren.yunbao.utils.ImgDownloadManager;
import com.dalteren.yunbao.utils.Utils;
import com.valdanor.xmads.XmAdsManager;
import com.valdanor.xmads.adbean.XMAdHolder;
import com.valdanor.xmads.callback.AdModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds at most one overlay at a time: createWebView builds layout only when it is null, and
 * destroyWebView sets it back to null.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewController {

    private String TAG = "YunBao--" + WebViewController.class.getSimpleName();
    private Activity mAct;
    private String sPosId;

    /**
     * Message codes for mHandler. Each one selects a branch in handleMessage, so a new code also
     * needs a branch there.
     */
    private final static int MSG_HANDLER_WHAT_WEBVIEW = 1000;
    private final static int MSG_HANDLER_WHAT_BTN_CLOSE = 1001;
    private final static int MSG_HANDLER_WHAT_BTN_FRONT = 1002;
    private final static int MSG_HANDLER_WHAT_VIDEO_END = 1003;
    private final static int MSG_HANDLER_WHAT_VIDEO_CLOSE = 1004;

    /**
     * Passed to pullLayout to choose which WebViewListener callback fires once the slide-out
     * animation ends.
     */
    public static int PULL_FLAG_CLOSE = 0;
    public static int PULL_FLAG_ERROR = 1;

    private RelativeLayout parentLayout;
    private RelativeLayout layout;
    private WebView webView;
    private JsInterfaceManager jsInterfaceManager;
    private WebViewListener listener;
    private OnPluginListener onPluginListener;
    private OnTicketCheckListener onTicketCheckListener;
    private int layoutWidth;
    private int layoutHeight;
    /**
     * Width divided by height of the panel, from the "size" object. createWebView uses it to
     * derive the panel dimension that is not filled from the screen.
     */
    private float fAspectRatio;
    private String sUrl;
    private JSONObject webviewJson;
    private int pluginId;

    /**
     * Set by loadErrorPage so that a later onPageFinished for the main URL does not mark the page
     * as loaded. destroyWebView clears it.
     */
    private boolean isLoadError;
    /**
     * Makes loadErrorPage alternate between the remote 404 page and the bundled asset page.
     */
    private boolean loadErrorPageFailed = false;

    /**
     * Epoch seconds recorded in showWebView. pullLayout turns it into elapsed seconds and sets it
     * to zero, so each show logs its active time once.
     */
    private int time;
    /**
     * Reward captured by playVideoAd and paid out by the VIDEO_END message, which then clears it.
     */
    private Reward reward;
    /**
     * True when an ad is loaded and ready to show. It is cleared when the ad is shown.
     */
    private boolean bPreloadAd;
    /**
     * True while a load is in flight. It blocks a second preload and makes playVideoAd show a
     * "loading" toast.
     */
    private boolean bPreloadingAd;
    /**
     * Set when the ad reports a completed or verified play. The close callback checks it to decide
     * whether the reward is paid.
     */
    private boolean bRewardVerify;
    /**
     * Invisible full-panel button that swallows taps while an ad is being shown. The BTN_FRONT
     * message removes it.
     */
    private Button frontButton;

    private JSONObject settingData;
    private int maxRetryTimes;
    private int retryTimes;
    /**
     * True after getReward navigates to a lottery or prize page. closeClicked then steps back
     * through history instead of closing the panel.
     */
    private boolean isShowInnerUrl;

    /**
     * Only one set of ad callbacks is built, chosen by YunBaoSdk.isUseApi() in the constructor:
     * adListener for the API path, or the two XmAds callbacks otherwise.
     */
    private AdModel.AdCallback preLoadAdCallback;
    private AdModel.AdCallback playAdCallback;
    private AdListener adListener;

    /**
     * settingJsonData is read without a null check, so it must not be null. If webviewJsonData is
     * null, pluginId, fAspectRatio and sPosId keep their default values.
     */
    public WebViewController(Activity act, JSONObject settingJsonData, JSONObject webviewJsonData, OnPluginListener listener) {
        mAct = act;
        settingData = settingJsonData;

        onPluginListener = listener;
        if (null != webviewJsonData) {
            pluginId = webviewJsonData.optInt("h5Type");
            // The cast to float comes before the division, so w=750 and h=1000 give 0.75 rather
            // than integer 0.
            fAspectRatio = (float) webviewJsonData.optJSONObject("size").optInt("w") / webviewJsonData.optJSONObject("size").optInt("h");
            sPosId = webviewJsonData.optString("posid");
        }

        maxRetryTimes = settingData.optInt("maxRetryTimes");
        retryTimes = 0;
        isShowInnerUrl = false;

        bPreloadAd = false;
        bPreloadingAd = false;

        if (YunBaoSdk.getInstance().isUseApi()) {
            adListener = new AdListener(){
                @Override
                public void onLoad(AdManager.AD_STATE state, String info) {
                    Log.v(TAG, "ad listener onLoad state : " + state + ", info : " + info);
                    if (state == AdManager.AD_STATE.AD_STATE_LOAD_END) {
                        bPreloadAd = true;
                        bPreloadingAd = false;
                    } else if (state == AdManager.AD_STATE.AD_STATE_LOAD_ERROR) {
                        // Retries a failed load until retryTimes reaches maxRetryTimes. With
                        // maxRetryTimes=2 the sequence is the first load, then retries at
                        // retryTimes 1 and 2; the third failure clears bPreloadingAd.
                        if (retryTimes < maxRetryTimes) {
                            retryTimes ++;
                            preloadAd();
                        } else {
                            bPreloadingAd = false;
                        }
                    }
                }

                @Override
                public void onPlay(AdManager.AD_STATE state, String info) {
                    Log.v(TAG, "ad listener onPlay state : " + state + ", info : " + info);

                    // Reports each play callback to analytics under "api_ad", with the state, info
                    // and plugin id.
                    JSONObject dataJson = new JSONObject();
                    try {
                        dataJson.put("adCallbackInfo",info);
                        dataJson.put("adCallbackState",state);
                        dataJson.put("pluginId",pluginId);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    Utils.LogPoint(mAct, "api_ad", dataJson);

                    // A finished play only marks the reward as verified. It is paid after the
                    // operate-close callback.
                    if (state == AdManager.AD_STATE.AD_STATE_PLAY_END) {
                        bRewardVerify = true;
                    } else if(state == AdManager.AD_STATE.AD_STATE_PLAY_ERROR) {
                        showToast("广告播放失败,请重试");
                    }

                    // Every play callback removes the touch-blocking front button after 200 ms.
                    mHandler.sendEmptyMessageDelayed(MSG_HANDLER_WHAT_BTN_FRONT, 200);
                }

                @Override
                public void onOperate(AdManager.AD_STATE state, String info) {
                    Log.v(TAG, "ad listener onOperate state : " + state + ", info : " + info);

                    JSONObject dataJson = new JSONObject();
                    try {
                        dataJson.put("adCallbackInfo",info);
                        dataJson.put("adCallbackState",state);
                        dataJson.put("pluginId",pluginId);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    Utils.LogPoint(mAct, "api_ad", dataJson);

                    // On close, a verified play posts VIDEO_END after 300 ms and clears the flag,
                    // so one play pays out once. A new preload then starts for the next request
                    // unless one is already running.
                    if (state == AdManager.AD_STATE.AD_STATE_OPERATE_CLOSE) {
                        if (bRewardVerify) {
                            mHandler.sendEmptyMessageDelayed(MSG_HANDLER_WHAT_VIDEO_END, 300);
                            bRewardVerify = false;
                        }

                        // ad preloading ...
                        if (bPreloadingAd) {
                            Log.v(TAG, "广告正在加载中,请稍后....");
                        } else {
                            // Resetting retryTimes gives each fresh preload the full retry budget.
                            retryTimes = 0;
                            preloadAd();
                        }
                    }
                    mHandler.sendEmptyMessageDelayed(MSG_HANDLER_WHAT_BTN_FRONT, 200);
                }
            };

        } else {
            // SDK path: this callback handles the flags reported while the ad is shown.
            // playVideoAd installs it with setCallback just before showing.
            playAdCallback = new AdModel.AdCallback() {
                @Override
                public void callResult(int code, String flag, XMAdHolder xmAdHolder) {
                    Log.v(TAG, "playAdCallback resutl error : " + code + ", flag : " + flag);

                    JSONObject dataJson = new JSONObject();
                    try {
                        dataJson.put("adCallback",flag);
                        dataJson.put("pluginId",pluginId);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    Utils.LogPoint(mAct, "ad", dataJson);

                    if (flag.equals("onRewardVerify")) {
                        bRewardVerify = true;
                    } else if (flag.equals("onAdClose")) {
                        // On this path a close always tells the WebViewListener through
                        // VIDEO_CLOSE, whether or not the reward was verified.
                        mHandler.sendEmptyMessage(MSG_HANDLER_WHAT_VIDEO_CLOSE);

                        if (bRewardVerify) {
                            mHandler.sendEmptyMessageDelayed(MSG_HANDLER_WHAT_VIDEO_END, 300);
                            bRewardVerify = false;
                        }

                        // ad preloading ...
                        if (bPreloadingAd) {
                            Log.v(TAG, "广告正在加载中,请稍后....");
                        } else {
                            retryTimes = 0;
                            preloadAd();
                        }
                    }

                    mHandler.sendEmptyMessageDelayed(MSG_HANDLER_WHAT_BTN_FRONT, 200);

                    // Code 1 only adds a failure toast. The front-button removal above runs for
                    // every code.
                    if (code == 1) {
                        showToast("广告播放失败,请重试");
                    }
                }
            };

            preLoadAdCallback = new AdModel.AdCallback() {
                @Override
                public void callResult(int code, String flag, XMAdHolder xmAdHolder) {
                    Log.v(TAG, "preLoadAdCallback resutl error : " + code + ", flag : " + flag + ", retryTimes : " + retryTimes);

                    // Only "onRewardVideoAdLoad" marks the ad ready. The failure flags listed
                    // below trigger a retry. Any other flag leaves both ad flags as they are.
                    if (flag.equals("onRewardVideoAdLoad")) {
                        bPreloadAd = true;
                        bPreloadingAd = false;
                    } else if(flag.startsWith("loaderror") || flag.equals("load no ad")
                            || flag.startsWith("adsMode null") || flag.equals("server error")
                            || flag.startsWith("server error") || flag.equals("no ad now")
                            || flag.equals("ad expired") || flag.equals("already showed")
                            || flag.equals("not init")
                            ) {
                        if (retryTimes < maxRetryTimes) {
                            retryTimes ++;
                            preloadAd();
                        } else {
                            bPreloadingAd = false;
                        }
                    }
                }
            };
        }
    }

    public void setWebViewListener(WebViewListener l) {
        listener = l;
    }

    /**
     * Replaces the plugin listener given to the constructor.
     */
    public void setOnPluginListener(OnPluginListener l) {
        onPluginListener = l;
    }

    public void setOnTicketCheckListener(OnTicketCheckListener l) {
        onTicketCheckListener = l;
    }

    /**
     * jsonData must hold live objects, not plain JSON values: "webView" is cast to WebView and
     * "jsInterfaceManager" to JsInterfaceManager. The view work is posted through mHandler so it
     * runs on the Handler's thread.
     */
    public void showWebView(JSONObject jsonData) {
        time = (int) (System.currentTimeMillis()/1000);

        if (onPluginListener != null) {
            onPluginListener.onEnterGame(pluginId);
        }

        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("pluginId",pluginId);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        Utils.LogPoint(mAct, "enter_plugin", dataJson);
        
        webviewJson = jsonData;
        sUrl = jsonData.optString("url");
        webView = (WebView) jsonData.opt("webView");
        jsInterfaceManager = (JsInterfaceManager)jsonData.opt("jsInterfaceManager");
        mHandler.sendEmptyMessage(MSG_HANDLER_WHAT_WEBVIEW);
    }

    /**
     * Slides the panel in. In portrait it moves up from one panel-height below its place; in
     * landscape it moves in from one panel-width to the right.
     */
    private void pushLayout() {
        if(layout == null) {
            return;
        }
        layout.setVisibility(View.VISIBLE);

        TranslateAnimation animation;
        if (ConfigurationTools.isPortrait(mAct)) {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
        } else {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
        }
        // setFillAfter keeps the panel at its end position after the animation finishes.
        animation.setFillAfter(true);
        animation.setDuration(400);
        layout.startAnimation(animation);
    }

    /**
     * Does nothing if the overlay was never built or has been destroyed. webView must already be
     * set by showWebView.
     */
    public void pullLayout(int flag) {
        if(layout == null) {
            return;
        }

        // Converts the start time into a duration. For example, a start at 1000 s and a pull at
        // 1060 s logs 60 and resets time to 0.
        if (time > 0) {
            time = (int) (System.currentTimeMillis() / 1000) - time;
            JSONObject dataJson = new JSONObject();
            try {
                dataJson.put("pluginId", pluginId);
                dataJson.put("time", time);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            Utils.LogPoint(mAct, "active_time", dataJson);
            time = 0;
        }

        JSONObject dataJson = new JSONObject();
        // Tells the page through the JS bridge that it is closing, before the slide-out begins.
        webView.loadUrl(Utils.jsBridge("close", dataJson));

        // The reverse of pushLayout: the panel slides down in portrait, or to the right in
        // landscape.
        TranslateAnimation animation;
        if (ConfigurationTools.isPortrait(mAct)) {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
        } else {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
        }
        animation.setFillAfter(true);
        animation.setDuration(400);
        layout.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(layout != null) {
                    layout.clearAnimation();
                    layout.setVisibility(View.GONE);
                }

                if (flag == PULL_FLAG_CLOSE) {
                    if (listener != null) {
                        listener.onCloseClick();
                    }
                } else if (flag == PULL_FLAG_ERROR) {
                    if (listener != null) {
                        listener.onErrorPageCloseClick();
                    }
                }

                if (onPluginListener != null) {
                    onPluginListener.onExitGame(pluginId);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Created with the no-argument constructor during field initialisation, so it uses the Looper
     * of the thread that constructs this controller. Overlay building, button changes and reward
     * delivery all go through it.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_HANDLER_WHAT_WEBVIEW) {
                createWebView();
            } else if (msg.what == MSG_HANDLER_WHAT_BTN_FRONT) {
                if (frontButton != null) {
                    frontButton.setVisibility(View.GONE);
                    frontButton = null;
                }
            } else if(msg.what == MSG_HANDLER_WHAT_BTN_CLOSE) {
                // Adds the downloaded close image as a 40 dp square button at the top right with 6
                // dp margins. It is skipped if the overlay has been torn down meanwhile.
                if (layout != null) {
                    Button closeButton = new Button(mAct);
                    Drawable drawable = (Drawable) msg.obj;
                    closeButton.setBackground(drawable);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) Utils.dip2px(mAct, 40), (int) Utils.dip2px(mAct, 40));
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.topMargin = (int) Utils.dip2px(mAct, 6);
                    layoutParams.rightMargin = (int) Utils.dip2px(mAct, 6);
                    layout.addView(closeButton, layoutParams);
                    closeButton.setOnClickListener(mClick);
                }
            } else if (msg.what == MSG_HANDLER_WHAT_VIDEO_END) {
                // Tells the page the video finished, then pays the stored reward once and clears
                // it, so a repeated message does not pay twice.
                if (webView != null) {
                    JSONObject dataJson = new JSONObject();
                    webView.loadUrl(Utils.jsBridge("playVideoEnd", dataJson));
                }
                if (onPluginListener != null && reward != null) {
                    onPluginListener.onGetAdReward(reward, pluginId);
                    reward = null;
                }
            } else if (msg.what == MSG_HANDLER_WHAT_VIDEO_CLOSE) {
                if (listener != null) {
                    listener.onVideoEnd();
                }
            }
        }
    };

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Passes page events to the applog Tracker before the default handling.
            Tracker.onPageStarted(this, view, url, favicon);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Tracker.onPageFinished(this, view, url);
            super.onPageFinished(view, url);

            // Marks "success" only when the exact configured URL finishes without a recorded
            // error, so redirects or inner pages do not count. On the next show, createWebView
            // reads this value to choose between resuming and reloading.
            if(!isLoadError && sUrl != null && url.equals(sUrl)) {
                if (webviewJson != null) {
                    try {
                        webviewJson.put("success", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                isLoadError = false;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only main-frame failures switch to the error page. Failed sub-resources are ignored.
            if (request.isForMainFrame()) {
                loadErrorPage(view);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            loadErrorPage(view);
        }
    };

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reports the click to the Tracker, then follows the same close logic as the page's
            // closeWebView call.
            Tracker.onClick(v);
            closeClicked();
        }
    };

    /**
     * Builds the overlay only on the first show after construction or after destroyWebView. Later
     * calls only slide the existing panel back in.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void createWebView() {
        if (layout == null) {
            parentLayout = new RelativeLayout(mAct);
            layout = new RelativeLayout(mAct);

            int leftMargin;
            int topMargin;

            Rect rect = DeviceUtil.getScreenSize(mAct);
            // In portrait the panel spans the screen width and sits at the bottom; for example,
            // width 1080 and ratio 0.75 give height 1440. In landscape it spans the height and
            // sits at the right; for example, height 1080 and ratio 1.5 give width 1620.
            if (ConfigurationTools.isPortrait(mAct)) {
                layoutWidth = rect.right - rect.left;
                layoutHeight = (int) (layoutWidth / fAspectRatio);

                leftMargin = rect.left;
                topMargin = rect.bottom - layoutHeight;
            } else {
                layoutHeight = rect.bottom - rect.top;
                layoutWidth = (int) (layoutHeight * fAspectRatio);

                leftMargin = rect.right - layoutWidth;
                topMargin = rect.top;
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
            params.leftMargin = leftMargin;
            params.topMargin = topMargin;
            parentLayout.addView(layout, params);

            // The full-screen parent consumes every touch, so taps outside the panel never reach
            // the Activity views underneath.
            parentLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            // The overlay is added on top of the Activity's existing content, at full screen size.
            mAct.addContentView(parentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // A view can have only one parent, so a WebView that is still attached elsewhere is
            // detached first. The cast assumes that parent is a RelativeLayout.
            if (webView.getParent() != null) {
                ((RelativeLayout) webView.getParent()).removeView(webView);
            }
            layout.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            webView.setWebViewClient(mWebViewClient);

            jsInterfaceManager.setJsInterfaceListener(jsInterfaceListener);

            // Fetches the close-button image. On failure, Utils.getDrawableWithUrl is handed the
            // URL and the same message code, so both routes end in the BTN_CLOSE branch.
            ImgDownloadManager.getInstance(mAct).download("webview_btn_close", settingData.optString("sdkClose"), new ImgDownloadManager.DownloadListener() {
                @Override
                public void onDownloadSuccess(Drawable drawable) {
                    Message message = new Message();
                    message.what = MSG_HANDLER_WHAT_BTN_CLOSE;
                    message.obj = drawable;
                    mHandler.sendMessage(message);
                }

                @Override
                public void onDownloadFailed(String url) {
                    Utils.getDrawableWithUrl(url, mHandler, MSG_HANDLER_WHAT_BTN_CLOSE);
                }
            });

            // If "success" was never written, getBoolean throws and bSuccess stays true, so only
            // "resume" is sent. The page is reloaded only after an error or an unfinished load
            // stored false.
            boolean bSuccess = true;
            try {
                bSuccess = webviewJson.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (bSuccess) {
                JSONObject dataJson = new JSONObject();
                webView.loadUrl(Utils.jsBridge("resume", dataJson));
            } else {
                Utils.Log(TAG, "load url : " + sUrl);
                webView.loadUrl(sUrl);
            }

            // ad preloading ...
            if (bPreloadingAd) {
                Log.v(TAG, "广告正在加载中,请稍后....");
            } else {
                retryTimes = 0;
                preloadAd();
            }
        }
        // Runs on every call, including when the layout already exists.
        pushLayout();
    }

    /**
     * Sets bPreloadingAd before requesting, so overlapping requests see a load in flight. On the
     * API path a true result from load marks the ad ready at once; otherwise the adListener
     * callbacks settle the flags. On the SDK path setCallback swaps in the preload callback, which
     * playVideoAd later replaces.
     */
    public void preloadAd() {
        bPreloadingAd = true;

        YunBaoSdk sdk = YunBaoSdk.getInstance();
        if (sdk.isUseApi()) {
            AdManager.getInstance().setAdListener(adListener);

            if (AdManager.getInstance().load(sPosId)) {
                bPreloadAd = true;
                bPreloadingAd = false;
            }
        } else {
            XmAdsManager.getInstance().setCallback(preLoadAdCallback);
            // The orientation argument is the opposite of isPortrait, so it is true in landscape.
            XmAdsManager.getInstance().loadRewardVideoAds(
                    sPosId,
                    "",
                    sdk.getCurAct(),
                    !ConfigurationTools.isPortrait(sdk.getCurAct()),
                    sdk.getUserId(),
                    "ext"
            );
        }
    }

    private void loadErrorPage(WebView view) {
        isLoadError = true;
        if(webviewJson != null) {
            try {
                // Storing false makes the next createWebView reload sUrl instead of only resuming.
                webviewJson.put("success", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(loadErrorPageFailed) {
            loadErrorPageFailed = false;
            String url = "file:///android_asset/html/index.html";
            view.loadUrl(url);
            Utils.Log(TAG, "loadErrorPage : "+url);
        } else {
            loadErrorPageFailed = true;
            // When sUrl is null nothing is loaded, but the toggle has already flipped, so the next
            // error goes to the asset page.
            if (sUrl != null) {
                int index = sUrl.lastIndexOf("/");

                String path = "http://404.html";
                if (index >= 0) {
                    path = sUrl.substring(0, index) + "/404.html";
                }
                view.loadUrl(path);
                Utils.Log(TAG, "loadErrorPage : "+path);
            }
        }
    }

    /**
     * Detaches the bridge listener and WebViewClient and removes the WebView from the panel
     * without calling its destroy. Setting both layouts to null makes the next show rebuild them.
     */
    public void destroyWebView() {
        Log.v(TAG, "destroyWebView");

        isShowInnerUrl = false;
        isLoadError = false;
        if (jsInterfaceManager != null) {
            jsInterfaceManager.setJsInterfaceListener(null);
        }

        if (webView != null) {
            if (layout != null) {
                layout.removeView(webView);
            }

            webView.stopLoading();
            webView.setWebViewClient(null);
        }

        if (layout != null) {
            layout.setVisibility(View.GONE);
            layout.clearAnimation();
            layout = null;
        }
        if (parentLayout != null) {
            parentLayout.setVisibility(View.GONE);
            parentLayout = null;
        }
    }

    /**
     * Moves the toast from the screen centre to the centre of the panel. For example, in portrait
     * a 1920 px screen with a 1440 px panel gives a y offset of 240. In landscape the offset is
     * horizontal.
     */
    private void showToast(String content) {
        Toast myToast = Toast.makeText(mAct, content, Toast.LENGTH_SHORT);
        Rect rect = DeviceUtil.getScreenSize(mAct);
        if (ConfigurationTools.isPortrait(mAct)) {
            myToast.setGravity(Gravity.CENTER, 0, (rect.bottom - rect.top - layoutHeight) / 2);
        } else {
            myToast.setGravity(Gravity.CENTER, (rect.right - rect.left - layoutWidth) / 2, 0);
        }
        myToast.show();
    }

    /**
     * When a reward page has been opened, steps back through history to the first page and keeps
     * the panel open. Otherwise it slides the panel out with the close flag.
     */
    private void closeClicked() {
        if(webView != null) {
            webView.stopLoading();
            if(isShowInnerUrl) {
                while (webView.canGoBack()) {
                    webView.goBack();
                }

                isShowInnerUrl = false;
            } else {
                pullLayout(PULL_FLAG_CLOSE);
            }
        }
    }

    /**
     * Passes each bridge call to the public method of the same name on this controller. jsError is
     * deliberately left empty.
     */
    private JsInterfaceManager.JsInterfaceListener jsInterfaceListener = new JsInterfaceManager.JsInterfaceListener() {
        @Override
        public void jsError(String jsonResult) {

        }

        @Override
        public void onCloseErrorPageClick(String jsonResult) {
            WebViewController.this.onCloseErrorPageClick(jsonResult);
        }

        @Override
        public void getReward(String jsonResult) {
            WebViewController.this.getReward(jsonResult);
        }

        @Override
        public void cancelReward(String jsonResult) {
            WebViewController.this.cancelReward(jsonResult);
        }

        @Override
        public void playVideoAd(String jsonResult) {
            WebViewController.this.playVideoAd(jsonResult);
        }

        @Override
        public void canAfford(String jsonResult) {
            WebViewController.this.canAfford(jsonResult);
        }

        @Override
        public void checkReceipt(String jsonResult) {
            WebViewController.this.checkReceipt(jsonResult);
        }

        @Override
        public void closeWebView(String jsonResult) {
            WebViewController.this.closeWebView(jsonResult);
        }

        @Override
        public void closeImmediately(String jsonResult) {
            WebViewController.this.closeImmediately(jsonResult);
        }

        @Override
        public void goBack(String jsonResult) {
            WebViewController.this.goBack(jsonResult);
        }

        @Override
        public void goForward(String jsonResult) {
            WebViewController.this.goForward(jsonResult);
        }
    };

    /**
     * Each bridge handler below posts its work with runOnUiThread, so WebView and view calls run
     * on the UI thread whichever thread calls them.
     */
    public void onCloseErrorPageClick(String jsonResult) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pullLayout(PULL_FLAG_ERROR);
            }
        });
    }

    /**
     * Lottery and prize rewards navigate the panel to their URL and set isShowInnerUrl. Every
     * reward type is then reported to the plugin listener. The local Reward leaves the ad reward
     * field untouched.
     */
    public void getReward(String jsonResult) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Reward reward = new Reward(jsonResult);
                Reward.REWARD_TYPE type = reward.getType();
                String url = reward.getUrl();
                if (type == Reward.REWARD_TYPE.REWARD_TYPE_LOTTERY ||
                        type == Reward.REWARD_TYPE.REWARD_TYPE_PRIZE) {
                    webView.loadUrl(url);
                    isShowInnerUrl = true;
                }

                if (onPluginListener != null) {
                    onPluginListener.onGetReward(reward, pluginId);
                }
            }
        });
    }

    public void cancelReward(String jsonResult) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (onPluginListener != null) {
                    onPluginListener.onCancelReward(new Reward(jsonResult), pluginId);
                }
            }
        });
    }

    /**
     * Logs the request, then has three outcomes. While a load is in flight it shows a toast. With
     * an ad ready it blocks taps and shows the ad. With neither it shows a failure toast and
     * starts a fresh preload. An empty payload keeps any earlier pending reward.
     */
    public void playVideoAd(String jsonResult) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject dataJson = new JSONObject();
                try {
                    dataJson.put("pluginId",pluginId);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                Utils.LogPoint(mAct, "play_video", dataJson);

                if (!Utils.isEmptyJson(jsonResult)) {
                    reward = new Reward(jsonResult);
                }

                if (bPreloadingAd) {
                    showToast("广告正在加载中,请稍等");
                } else if (bPreloadAd) {
                    if (layout != null) {
                        // A fully transparent button over the whole panel catches taps until a
                        // play or operate callback posts BTN_FRONT.
                        frontButton = new Button(mAct);
                        frontButton.setAlpha(0);
                        layout.addView(frontButton, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    }

                    YunBaoSdk sdk = YunBaoSdk.getInstance();
                    if (sdk.isUseApi()) {
                        AdManager.getInstance().show(sdk.getCurAct());
                    } else {
                        XmAdsManager.getInstance().setCallback(playAdCallback);
                        XmAdsManager.getInstance().showRewardVideoAds("", sdk.getCurAct());
                    }
                    // Clearing the ready flag makes the next request wait for the preload started
                    // by the close callback.
                    bPreloadAd = false;
                } else {
                    showToast("广告播放失败,请重试");
                    retryTimes = 0;
                    preloadAd();
                }
            }
        });
    }

    /**
     * Asks the host how many of the ticket it can afford, writes that number into "num", and sends
     * the whole object back through the "canAfford" bridge. With no listener, or on malformed
     * JSON, the page gets no reply.
     */
    public void canAfford(String jsonResult) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (onTicketCheckListener != null) {
                    try {
                        JSONObject json = new JSONObject(jsonResult);
                        String ticketID = json.optString("id");
                        int ticketNumber = json.optInt("num");

                        int result = onTicketCheckListener.canAfford(ticketID, ticketNumber);
                        json.put("num", result);
                        if (webView != null) {
                            webView.loadUrl(Utils.jsBridge("canAfford", json));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Passes the order id, ticket id and count to the host. Nothing is sent back to the page from
     * here.
     */
    public void checkReceipt(String jsonResult) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (onTicketCheckListener != null) {
                    try {
                        JSONObject json = new JSONObject(jsonResult);
                        String receiptID = json.optString("order");
                        String ticketID = json.optString("id");
                        int ticketNumber = json.optInt("num");

                        onTicketCheckListener.checkReceipt(pluginId, receiptID, ticketID, ticketNumber);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Goes through closeClicked, so an open reward page is rewound rather than closed.
     * closeImmediately always slides the panel out.
     */
    public void closeWebView(String jsonResult) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeClicked();
            }
        });

    }

    public void closeImmediately(String jsonResult) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pullLayout(PULL_FLAG_CLOSE);
            }
        });
    }

    /**
     * Stops any load in progress before moving in history. When there is no earlier page, nothing
     * happens.
     */
    public void goBack(String jsonResult) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.stopLoading();
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            }
        });
    }

    /**
     * Same as goBack, but moves forward in history.
     */
    public void goForward(String jsonResult) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.stopLoading();
                    if (webView.canGoForward()) {
                        webView.goForward();
                    }
                }
            }
        });
    }

    /**
     * onCloseClick and onErrorPageCloseClick fire from pullLayout after the slide-out. onVideoEnd
     * fires when an ad closes on the SDK path.
     */
    public interface WebViewListener {
        void onCloseClick();
        void onErrorPageCloseClick();
        void onVideoEnd();
    }
}
