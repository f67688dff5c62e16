/*
 * Connects the game's script side to the AnyThink ad SDK, with one group of static methods for
 * each ad format: rewarded video, a native ad pinned to the bottom of the screen, a standard
 * banner, a splash screen run in its own activity, and two interstitials. Results go back to the
 * script through activity.evalString calling js_native_cb with the format's name and a numeric
 * code, or with a toast message. Ad objects and views live in static fields, so later calls reuse,
 * hide or replace what earlier calls created. Show methods display an ad that is already loaded
 * and otherwise start a load. Shows and closes are also reported through OpenInstallHelper and
 * DataRangerHelp.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;

import io.openinstall.cocos2dx.OpenInstallHelper;

import org.json.JSONObject;

/**
 * All members are static, so the class acts as one shared ad controller for the single activity it
 * reads at class initialisation.
 */
public class TopOnAdHelp {
    /**
     * Read from AppActivity.activity once, when this class is first initialised; this field keeps
     * that reference even if AppActivity.activity is later assigned again.
     */
    public  static AppActivity activity= AppActivity.activity;
    public static JSONObject jsonresult;
    public static String decodedConfig = "";
    /**
     * Container for the bottom native ad, shared by tPNativeBannerShow and tPNativeBannerHind.
     * Show creates it when null; hide destroys it and sets it back to null so the next show builds
     * a fresh one.
     */
    public static ATNativeAdView anyThinkNativeAdView=null;
    public static Long Gametime;
    /**
     * Both interstitial objects are created on their first show call and then reused, but each
     * show call installs a new listener on them.
     */
    public static  ATInterstitial mInterstitialAd=null;
    public static  ATInterstitial mInterstitialAdImg=null;
    /**
     * Holds the last native ad that was taken from the loader and rendered into
     * anyThinkNativeAdView.
     */
    public static NativeAd mNativeAd;
    public static String TAG="TopOnAdHelp";
    /**
     * Replaced by a new instance on every tPVideo call. Listener callbacks read this field when
     * they fire, so a callback from an older ad calls load on whichever instance is current.
     */
    public static ATRewardVideoAd mRewardVideoAd=null;
    public  void showTips(String str){
    }
    /**
     * The unit id comes from Constant.tPVideoKey. The object and its listener are rebuilt inside
     * the posted runnable each time, so each call starts with finished set to false.
     */
    public static void tPVideo(final String placementId,final String adName){
        Log.i("视频广告", Constant.tPVideoKey);
        MyApplication.getApplication().post(new Runnable(){
            @Override
            public void run() {
                mRewardVideoAd=new ATRewardVideoAd(activity, Constant.tPVideoKey);
                mRewardVideoAd.setAdListener(new ATRewardVideoListener() {
                    // Reset for each new listener and set by whichever of play end, reward or
                    // close comes first; this keeps code 1 to one delivery per listener.
                    private boolean finished;
                    @Override
                    public void onRewardedVideoAdLoaded() {
                        //视频资源请求加载成功的回调，如果您没有清空广告对象或者没有进行广告二次加载的话，不需要对该广告对象进行操作。
                        Log.i("视频", "onRewardedVideoAdLoaded");
                        // Codes sent to the script side are 2 for loaded, 1 for finished and 3 for
                        // clicked. Code 1 is sent once a view, from the first of play end, reward
                        // and close.
                        activity.evalString("js_native_cb(\"tPVideo\",2)");
                    }
                    // A failed load is only logged; the script gets no code for it.
                    @Override
                    public void onRewardedVideoAdFailed(AdError adError) {
                        //视频资源请求加载失败的回调。
                        Log.i("视频", "onRewardedVideoAdFailed error:" + adError.printStackTrace());
                    }

                    @Override
                    public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                        // 视频播放开始的回调。
                        Log.i("视频", "onRewardedVideoAdPlayStart:\n" + entity.toString());
                        // Reports the video impression when playback starts, separately from the
                        // completion report sent on close.
                        OpenInstallHelper.reportEffectHelp(OpenInstallHelper.ad_video_show,1);

                    }
                    @Override
                    public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
                        //视频播放结束的回调。
                        Log.i("视频", "onRewardedVideoAdPlayEnd:\n" + entity.toString());
                        if (!finished) activity.evalString("js_native_cb(\"tPVideo\",1)");
                        finished = true;
                        // Starts loading the next video as soon as playback ends, before the user
                        // closes the ad.
                        mRewardVideoAd.load();
                    }
                    @Override
                    public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo entity) {
                        //视频播放失败的回调
                        Log.i("视频", "onRewardedVideoAdPlayFailed error:" + adError.printStackTrace());
                        // A playback failure sends a toast message to the script instead of a
                        // numeric code, so the finished flag stays false.
                        activity.evalString("js_native_cb(\"showToast\",\"广告加载失败,请稍后再试哦\")");
                    }
                    @Override
                    public void onRewardedVideoAdClosed(ATAdInfo entity) {
                        // 视频关闭的回调。
                        mRewardVideoAd.load();
                        // The reload above is requested before the script is told. The OpenInstall
                        // and DataRanger reports below run on every close, even when code 1 was
                        // already sent by play end or reward.
                        if (!finished) activity.evalString("js_native_cb(\"tPVideo\",1)");
                        finished = true;
                        OpenInstallHelper.reportEffectHelp(OpenInstallHelper.ad_video,1);
                        DataRangerHelp.eventUpload(DataRangerHelp.adVideo);
                    }
                    // Rewards can arrive before close; sending code 1 here lets the script grant
                    // the reward even if the close callback never comes.
                    @Override
                    public void onReward(ATAdInfo entity) {
                        //视频价值达到es的回调, 您可以选择在onRewardedVideoAdClosed回调中发放奖励（不推荐），
                        //也可以在此回调中发放奖励（可能会出现视频价值达到后网络原因导致没有展示视频广告导致丢失奖励的情况）
                        if (!finished) activity.evalString("js_native_cb(\"tPVideo\",1)");
                        finished = true;
                    }

                    // Code 3 is sent on every click and has no guard, so repeated clicks each send
                    // it.
                    @Override
                    public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                        // 视频点击的回调。
                        activity.evalString("js_native_cb(\"tPVideo\",3)");
                    }
                });

            // If the new instance has nothing ready it starts a load. The loaded callback then
            // sends code 2, and the script has to call tPVideo again to actually show the ad.
            if(mRewardVideoAd.isAdReady()){
                mRewardVideoAd.show(activity);
            }else{
                mRewardVideoAd.load();
            }

            }
        });
    }
    /**
     * Places the native ad along the bottom edge. A new loader is built and asked for an ad on
     * each call, and whatever ad it already holds is rendered immediately.
     */
    public static  void tPNativeBannerShow(final String placementId,final String adName){
        Log.i("原生广告展示", Constant.tPNativeBanner);
        MyApplication.getApplication().post(new Runnable(){
            @Override
            public void run() {
                    // These resource metrics are only printed; the layout below uses the real
                    // display size from getDisplayMetrics.
                    int pwidth2= activity.getResources().getDisplayMetrics().widthPixels;
                    int pheight2= activity.getResources().getDisplayMetrics().heightPixels;
                    System.out.println("原始pheight2="+pheight2);
                    System.out.println("原始pwidth2="+pwidth2);
                    DisplayMetrics displayMetrics = getDisplayMetrics();
                    int pwidth=displayMetrics.widthPixels;
                    int pheight=displayMetrics.heightPixels;
                    // Integer division truncates: on a 1080 by 2340 screen this is 2340 / 1080 =
                    // 2. The value is only printed.
                    int ratio=pheight/pwidth;
                    int needH=0;
                    // The dip2px result for needH is discarded, so the navigation bar check does
                    // not change the layout.
                    if (checkHasNavigationBar()){
                        needH= 270;
                    }else {
                        needH= 280;
                    }
                    Log.i("needH","needH: "+needH);
                    dip2px(needH);
                    // The ad takes 36 percent of the real screen height and is truncated to int.
                    // For example, 2340 * 0.36 = 842.4 gives 842 px.
                    int adViewHeight=(int)(pheight*0.36);
                System.out.println("adViewHeight="+adViewHeight);
                System.out.println("pheight="+pheight);
                System.out.println("pwidth="+pwidth);
                    System.out.println("bili="+ratio);

                // 设置原生广告样式
                final ATNative[] atNatives = {new ATNative (activity, Constant.tPNativeBanner, new ATNativeNetworkListener() {

                    @Override
                    public void onNativeAdLoaded() {
                        //原生资源加载成功
                        Log.i("原生", "onNativeAdLoaded");
                    }

                    @Override
                    public void onNativeAdLoadFail(AdError adError) {
                        //原生广告加载失败
                        Log.i("原生", "onNativeAdLoadFail, " + adError.printStackTrace());
                    }
                })};
                // The loader is held in a one-element final array so the listeners created below
                // can refer to it.
                final NativeDemoRender render = new NativeDemoRender(activity);

                // The container is reused across calls and only re-attached when it has no parent.
                // That happens on first creation, and again after the close button has removed it
                // while the field still holds it.
                if (anyThinkNativeAdView == null) {
                    anyThinkNativeAdView = new ATNativeAdView(activity);
                }

                if (anyThinkNativeAdView != null) {
                    if(anyThinkNativeAdView.getParent()==null){
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(pwidth,adViewHeight);
                            layoutParams.gravity=Gravity.TOP | Gravity.LEFT;
                            layoutParams.leftMargin=0;
                            // Top margin is screen height minus ad height, so the view's bottom
                            // meets the screen's bottom. For example, 2340 - 842 = 1498.
                            layoutParams.topMargin=(pheight-adViewHeight);
                            activity.mFrameLayout.addView(anyThinkNativeAdView, layoutParams);
                    }
                    anyThinkNativeAdView.setPadding(0,0,0,0);

                    //请求原生广告，并取出已加载的广告进行展示
                    atNatives[0].makeAdRequest();
                    // getNativeAd is read straight after makeAdRequest, so it returns an ad that
                    // is already cached; the request just made only fills the cache for a later
                    // call.
                    snativeAd=atNatives[0].getNativeAd();
                    // With no cached ad, the branch below fires a second request and shows
                    // nothing; the container stays attached, but no ad is rendered into it.
                    if (snativeAd != null) {
                        mNativeAd = snativeAd;
                        mNativeAd.setNativeEventListener(new ATNativeEventListener() {

                            @Override
                            public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                                // Each impression asks the same loader for the next ad, so a later
                                // show call finds one ready.
                                atNatives[0].makeAdRequest();
                                Log.i("原生", "native ad onAdImpressed:\n" + entity.toString());
                            }

                            @Override
                            public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                                Log.i("原生", "native ad onAdClicked:\n" + entity.toString());
                            }

                            @Override
                            public void onAdVideoStart(ATNativeAdView view) {
                                Log.i("原生", "native ad onAdVideoStart");
                            }

                            @Override
                            public void onAdVideoEnd(ATNativeAdView view) {
                                Log.i("原生", "native ad onAdVideoEnd");
                            }

                            @Override
                            public void onAdVideoProgress(ATNativeAdView view, int progress) {
                                Log.i("原生", "native ad onAdVideoProgress:" + progress);
                            }
                        });

                        // Closing removes the view from its parent but leaves anyThinkNativeAdView
                        // set. The next show call sees no parent and adds the same view again.
                        mNativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
                            @Override
                            public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo entity) {
                                Log.i("原生", "native ad onAdCloseButtonClick");
                                if (view.getParent() != null) {
                                    ((ViewGroup) view.getParent()).removeView(view);
                                }
                            }
                        });
                        // A rendering exception is caught and ignored, so the view is still made
                        // visible and prepare still runs.
                        try {
                            mNativeAd.renderAdView(anyThinkNativeAdView, render);
                        } catch (Exception e) {

                        }
                        anyThinkNativeAdView.setVisibility(View.VISIBLE);
                        // Registers the render's click view as the clickable area of this ad.
                        mNativeAd.prepare(anyThinkNativeAdView, render.getClickView(), null);
                    } else {
                        Log.i("原生", "广告展示失败:" );
                        //没有广告填充时，重新尝试获取广告
                        atNatives[0].makeAdRequest();
                    }
                }

            }
        });
    }

    /**
     * Does nothing when the container is already null, so repeated hides are harmless. The stream
     * event is only uploaded when a view actually existed.
     */
    public static void tPNativeBannerHind(final String placementId,final String adName){
        MyApplication.getApplication().post(new Runnable(){
            @Override
            public void run() {
                if (anyThinkNativeAdView != null) {
                    DataRangerHelp.eventUpload(DataRangerHelp.adStream);
                    Log.i("原生", "广告删除:" );
                    anyThinkNativeAdView.destory();
                    activity.mFrameLayout.removeView(anyThinkNativeAdView);
                    // Clearing the field makes the next show create and attach a new container
                    // rather than reuse the destroyed one.
                    anyThinkNativeAdView=null;
                }
            }
        });
    }

    /**
     * The banner is stored on the activity (mBannerView), so the same banner is shared by
     * tPBannerShow2, tPBannerHind and its own close callback.
     */
    public static void tPBannerShow2(final String placementId,final String adName) {
        Log.i("横幅广告展示", placementId);
        MyApplication.getApplication().post(new Runnable(){
            @Override
            public void run() {
                // A banner is created once and later show calls only make it visible again.
                // tPBannerHind only sets it to GONE, so the unit id in placementId is used only on
                // the first call and on the first call after the banner's close cleared it.
                if (activity.mBannerView != null) {
                    activity.mBannerView.setVisibility(View.VISIBLE);
                    return;
                }
                activity.mBannerView = new ATBannerView(activity);
                activity.mBannerView.setUnitId(placementId);
                int pwidth= activity.getResources().getDisplayMetrics().widthPixels;
                int pheight= activity.getResources().getDisplayMetrics().heightPixels;
                // The height keeps a 4.4:1 width-to-height ratio. For example, 1080 / 4.4 =
                // 245.45, which truncates to 245 px.
                int height=(int)(pwidth/4.4f);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(pwidth,height);
                activity.mFrameLayout.addView(activity.mBannerView, layoutParams);
                layoutParams.gravity=Gravity.TOP | Gravity.LEFT;
                layoutParams.leftMargin=0;
                // Gravity and margins are written into the same params object after addView. As in
                // the native ad, the top margin is screen height minus banner height, which puts
                // the banner at the bottom.
                layoutParams.topMargin=(pheight-height);
                // The listener is attached after loadAd is called.
                activity.mBannerView.loadAd();
                activity.mBannerView.setBannerAdListener(new ATBannerListener() {
                    @Override
                    public void onBannerLoaded() {

                    }

                    @Override
                    public void onBannerFailed(AdError adError) {

                    }

                    @Override
                    public void onBannerClicked(ATAdInfo entity) {

                    }

                    @Override
                    public void onBannerShow(ATAdInfo entity) {

                    }

                    @Override
                    public void onBannerClose(ATAdInfo entity) {
                        // Closing removes the banner and clears the activity field, unlike
                        // tPBannerHind, so the next show builds a new banner with the unit id
                        // passed in then.
                        if (activity.mBannerView != null) {
                            if (activity.mBannerView.getParent() != null) {
                                ((ViewGroup) activity.mBannerView.getParent()).removeView(activity.mBannerView);
                            }
                            activity.mBannerView = null;
                        }
                    }

                    @Override
                    public void onBannerAutoRefreshed(ATAdInfo entity) {

                    }

                    @Override
                    public void onBannerAutoRefreshFail(AdError adError) {

                    }
                });
            }
        });
    }

    /**
     * Only hides the banner; it stays attached and loaded, so tPBannerShow2 can make it visible
     * again without reloading.
     */
    public static void tPBannerHind(final String placementId,final String adName) {
        MyApplication.getApplication().post(new Runnable(){
            @Override
            public void run() {
                if (activity.mBannerView != null) {
                    activity.mBannerView.setVisibility(View.GONE);
                }
            }
        });
    }
    /**
     * Calls four show methods with their constant unit ids and "0" as the name. Each one displays
     * its ad if one is ready and otherwise starts a load, so this can put ads on screen, not just
     * refresh them.
     */
    public static void reloadAd() {
        tPVideo(Constant.tPVideoKey,"0");
        tpInterstitialImgAdShow(Constant.tpInterstitialImgKey,"0");
        tPNativeBannerShow(Constant.tPNativeBanner,"0");
        tpInterstitialAdShow(Constant.tpInterstitialKey,"0");
    }

    /**
     * After 1.5 seconds it launches the splash activity and then hides the activity's flashimg
     * view. The Handler is created inside the posted runnable, so the delay runs on the looper of
     * the thread that runs that runnable.
     */
    public static void tPSplashAdINIT() {
        MyApplication.getApplication().post(new Runnable(){
            @Override
            public void run() {
              new Handler().postDelayed(new Runnable() {
                  @Override
                  public void run() {
                      tPSplashAd2();
                      activity.flashimg.setVisibility(View.GONE);
                  }
              }, 1500);
            }
        });
    }

    /**
     * The open-ad reports are sent when the splash activity is launched, not when the ad actually
     * appears. The unit id reaches SplashAdShowActivity through the "unitId" extra.
     */
    public static void tPSplashAd2(){
        Log.i("开屏广告展示", "tPSplashAd2");
        MyApplication.getApplication().post(new Runnable(){
            @Override
            public void run() {
                OpenInstallHelper.reportEffectHelp(OpenInstallHelper.ad_open,1);
                DataRangerHelp.eventUpload(DataRangerHelp.adSpread);
                Intent intent = new Intent(activity, SplashAdShowActivity.class);
                intent.putExtra("unitId", Constant.tPNativeKp);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Runs directly on the caller's thread, unlike the methods that post through MyApplication.
     * Each call replaces the listener, which resets finished, so code 1 can be sent once per call.
     */
    public static void tpInterstitialImgAdShow(final String placementId,final String adName){
        Log.i("插屏广告2展示", Constant.tpInterstitialImgKey);
            if (mInterstitialAdImg == null) {
                Log.d(TAG, "tpInterstitialImgAdShow: ");
                mInterstitialAdImg = new ATInterstitial(activity, Constant.tpInterstitialImgKey);
            }
            // Codes follow the video's pattern: 3 on click and 1 once, on the first of video end
            // or close.
            mInterstitialAdImg.setAdListener(new ATInterstitialListener() {
                private boolean finished;
                @Override
                public void onInterstitialAdLoaded() {
                    //插屏资源请求加载成功的回调，如果您没有清空广告对象或者没有进行广告二次加载的话，不需要对该广告对象进行操作。
                    Log.i("插屏", "onInterstitialAdLoaded");
                }

                @Override
                public void onInterstitialAdLoadFail(AdError adError) {
                    //插屏资源请求加载失败的回调。
                    Log.i("插屏图片广告", "onInterstitialAdLoadFail:\n" + adError.printStackTrace());
                }

                @Override
                public void onInterstitialAdClicked(ATAdInfo entity) {
                    // 插屏广告击的回调。

                    activity.evalString("js_native_cb(\"tpInterstitialImgAdShow\",3)");
                    OpenInstallHelper.reportEffectHelp(OpenInstallHelper.ad_insertimg,1);
                    DataRangerHelp.eventUpload(DataRangerHelp.adInsertImg);
                }

                // Preloads the next interstitial while the current one is on screen, if none is
                // ready yet.
                @Override
                public void onInterstitialAdShow(ATAdInfo entity) {
                    // 插屏广告展示的回调
                    if(!mInterstitialAdImg.isAdReady()){
                        mInterstitialAdImg.load();
                    }
                }

                // Reloads only when the preload from onInterstitialAdShow has not already produced
                // a ready ad.
                @Override
                public void onInterstitialAdClose(ATAdInfo entity) {
                    // 插屏广告关闭的回调。
                    //开发者可以在这个回调中加载下一条插屏广告
                    if (!mInterstitialAdImg.isAdReady()) {
                        mInterstitialAdImg.load();
                    }
                    if (!finished) activity.evalString("js_native_cb(\"tpInterstitialImgAdShow\",1)");
                    finished = true;
                }

                @Override
                public void onInterstitialAdVideoStart(ATAdInfo entity) {
                    // 插屏视频广告开始播放的回调。
                }

                // For networks whose video interstitial stays open after playback, this sends code
                // 1 at video end, and close will then skip it.
                @Override
                public void onInterstitialAdVideoEnd(ATAdInfo entity) {
                    // 插屏视频广告播放结束的回调，如广点通，穿山甲，结束的时候不会关闭，
                    if (!finished) activity.evalString("js_native_cb(\"tpInterstitialImgAdShow\",1)");
                    finished = true;
                }

                @Override
                public void onInterstitialAdVideoError(AdError adError) {
                    //插屏视频广告播放失败的回调，如广点通播放失败后的回调
                    Log.i("插屏图片广告", "onInterstitialAdVideoError:\n" + adError.printStackTrace());
                }
            });
            // A missing ad starts a load without telling the script, so the script has to call
            // again to show it.
            if (mInterstitialAdImg.isAdReady()) {
                mInterstitialAdImg.show(activity);
            } else {
                mInterstitialAdImg.load();
        }

    }

/**
 * Same flow as tpInterstitialImgAdShow, but for Constant.tpInterstitialKey. Here the reload is
 * tied to the same finished guard as code 1, not to an isAdReady check.
 */
public static void tpInterstitialAdShow(final String placementId,final String adName){
        Log.i("插屏广告2展示", Constant.tpInterstitialKey);
        if (mInterstitialAd == null) {
            mInterstitialAd = new ATInterstitial(activity, Constant.tpInterstitialKey);
        }
        // The new listener resets finished on each call, so each show sends code 1 at most once,
        // on the first of video end or close.
        mInterstitialAd.setAdListener(new ATInterstitialListener() {
            private boolean finished;
            @Override
            public void onInterstitialAdLoaded() {
                //插屏资源请求加载成功的回调，如果您没有清空广告对象或者没有进行广告二次加载的话，不需要对该广告对象进行操作。
                Log.i("插屏", "onInterstitialAdLoaded");
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                //插屏资源请求加载失败的回调。
                Log.i("插屏视频广告", "onInterstitialAdLoadFail:\n" + adError.printStackTrace());
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo entity) {
                // 插屏广告击的回调。
                activity.evalString("js_native_cb(\"tpInterstitialAdShow\",3)");
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo entity) {
                OpenInstallHelper.reportEffectHelp(OpenInstallHelper.ad_insert_show,1);
                DataRangerHelp.adReported(0,DataRangerHelp.adInsert,DataRangerHelp.adInsert,DataRangerHelp.adInsert);
            }

            // When video end already set finished, close neither reloads nor sends code 1. The
            // OpenInstall and DataRanger close reports below still run on every close.
            @Override
            public void onInterstitialAdClose(ATAdInfo entity) {
                // 插屏广告关闭的回调。
                //开发者可以在这个回调中加载下一条插屏广告
                if (!finished) {
                    mInterstitialAd.load();
                    activity.evalString("js_native_cb(\"tpInterstitialAdShow\",1)");
                }
                finished = true;
                OpenInstallHelper.reportEffectHelp(OpenInstallHelper.ad_insertvideo,1);
                DataRangerHelp.adReported(1,DataRangerHelp.adInsert,DataRangerHelp.adInsert,DataRangerHelp.adInsert);
                DataRangerHelp.eventUpload(DataRangerHelp.adInsert);}

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo entity) {
                // 插屏视频广告开始播放的回调。
                Log.i("插屏视频广告", "onInterstitialAdVideoStart:\n" + entity.toString());

            }

            // Reloads and notifies the script at video end when this comes before close; the close
            // callback then skips both.
            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo entity) {
                // 插屏视频广告播放结束的回调
                Log.i("插屏视频广告", "onInterstitialAdVideoEnd:\n" + entity.toString());
                //开发者可以在这个回调中加载下一条插屏广告
                if (!finished) {
                    mInterstitialAd.load();
                    activity.evalString("js_native_cb(\"tpInterstitialAdShow\",1)");
                }
                finished = true;
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                //插屏视频广告播放失败的回调
                Log.i("插屏视频广告", "onInterstitialAdVideoError:\n" + adError.printStackTrace());

                // Video errors send a toast message only, so no code 1 follows and the script is
                // not told the ad has finished.
                activity.evalString("js_native_cb(\"showToast\",\"广告还在加载中,请稍后再试哦\")");
            }
        });
        // The shared instance keeps a loaded ad between calls, so a load started by an earlier
        // close or video end lets a later call show at once.
        if (mInterstitialAd.isAdReady()) {
            mInterstitialAd.show(activity);
        } else {
            mInterstitialAd.load();
        }

    }

    /**
     * Posts a runnable with an empty body, so calling this has no visible effect.
     */
    public static void tPNativeAd(final String msg,final String json) {
        MyApplication.getApplication().post(new Runnable(){
            @Override
            public void run() {

            }
        });
    }



    /**
     * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
     */
    public static int dip2px(float dip) {
        // Uses the density from getDisplayMetrics; adding 0.5 before the int cast rounds to the
        // nearest pixel. For example, 270 dip at density 2.75 gives 742.5 + 0.5 = 743 px.
        float density = getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    /**
     * Temporary holder for the ad taken from the loader in tPNativeBannerShow, before it is copied
     * into mNativeAd.
     */
    private static NativeAd snativeAd;

    /**
     * Returns the full physical screen size on API 17 and above, including areas taken by system
     * bars. Below API 17, getRealMetrics does not exist, so it falls back to getMetrics.
     */
    public static DisplayMetrics getDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        Display d = activity.getWindowManager().getDefaultDisplay();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            d.getMetrics(dm);
        } else {
            d.getRealMetrics(dm);
        }

        return dm;
    }
    /**
     * Compares the real screen size with the size reported by getMetrics, which leaves out system
     * decorations such as a navigation bar. For example, a real size of 1080 by 2400 against 1080
     * by 2256 returns true.
     */
    public static boolean checkHasNavigationBar() {
        Display display = activity.getWindowManager().getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        // Below API 17 the first metrics object is never filled, so both real sizes stay 0, both
        // differences are negative, and the method returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(metrics);
        }
        int heightPixels = metrics.heightPixels;
        int widthPixels = metrics.widthPixels;

        // A new object is used so the real sizes already read are not mixed with the reduced
        // sizes.
        metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int displayHeight = metrics.heightPixels;
        int displayWidth = metrics.widthPixels;

        // Checks both axes, so a bar on the side, as in landscape, also counts.
        return (widthPixels - displayWidth > 0) || (heightPixels - displayHeight > 0);
    }
}
