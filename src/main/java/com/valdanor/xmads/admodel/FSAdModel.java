/*
 * Wraps the FS ad loaders behind the AdModel hooks for reward video and splash ads, turning each
 * loader callback into a showAdCallBack code and message. initActivity must run before any load,
 * since it creates both loaders; initApplication only initialises the FSAD SDK. A reward load
 * stores the returned video view, and showRewardAd plays it and then drops it. A splash load
 * attaches the created view to the given container at once and also hands it out in an XMAdHolder;
 * the lifecycle hooks forward resume and pause to that view, and close or destroy release it.
 */
package com.valdanor.xmads.admodel;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ViewGroup;

import com.fun.xm.ad.FSAD;
import com.fun.xm.ad.FSADView;
import com.fun.xm.ad.FSThirdAd;
import com.fun.xm.ad.adloader.FSPreMediaAdLoader;
import com.fun.xm.ad.adloader.FSSplashAdLoader;
import com.fun.xm.ad.adview.FSInterstitialADView;
import com.fun.xm.ad.adview.FSRewardVideoView;
import com.fun.xm.ad.adview.FSSplashAD;
import com.fun.xm.ad.callback.FSSplashAdCallBack;
import com.fun.xm.ad.fsadview.FSPreMediaView;
import com.fun.xm.ad.listener.FSPreMediaADListener;
import com.funshion.video.entity.FSADAdEntity;
import com.valdanor.xmads.adbean.XMAdHolder;
import com.valdanor.xmads.callback.AdModel;
import com.valdanor.xmads.constant.XMADConfig;

import java.util.List;

/**
 * Adapter over the FS loaders. modeName "fs" tags the holders it hands out. The reward view is
 * kept from load until one show, and the splash view from creation until close or destroy.
 */
public class FSAdModel extends AdModel {

    /**
     * Created in initActivity; until then loadRewardAd reports "not init" with code -1 and never
     * calls the loader.
     */
    public FSPreMediaAdLoader mFSAdLoader;
    public FSRewardVideoView fsRewardVideoView = null;
    /**
     * Typed as the FSADView supertype but only ever set from the FSSplashAD given to onCreate;
     * null means no splash is held.
     */
    public FSADView splashAD = null;
    /**
     * Created in initActivity next to mFSAdLoader, so loadSplashAd depends on initActivity having
     * run first.
     */
    public FSSplashAdLoader mFSSplashAdLoader;

    public FSAdModel() {
        modeName = "fs";
    }

    /**
     * Attaches the held splash only if it has no parent. Because onCreate already adds the view to
     * the container passed to loadSplashAd, a show while that view is still attached reports code
     * -1 "splash already in view" instead of calling addView, which Android refuses for a child
     * that already has a parent.
     */
    private void showSplash(ViewGroup viewGroup) {
        if (splashAD == null) {
            showAdCallBack(-1, "splash is null");
        } else {
            if(splashAD.getParent() == null) {
                viewGroup.addView(splashAD);
            } else {
                showAdCallBack(-1, "splash already in view");
            }
        }
    }

    @Override
    public void initActivity(Context context) {
        super.initActivity(context);
        mFSAdLoader = new FSPreMediaAdLoader(context);
        mFSSplashAdLoader = new FSSplashAdLoader(context);
    }

    @Override
    public void initApplication(Context context, String appName, String appId) {
        super.initApplication(context, appName, appId);
        // SDK setup happens here, while the loaders are built per activity in initActivity, so
        // both hooks must run before loading.
        FSAD.init(context);
    }

    @Override
    public void loadFeedInfoAd(String adId, Activity context, int count, int width) {
        // Only the base handling runs; no FS feed request is made.
        super.loadFeedInfoAd(adId, context, count, width);
    }

    @Override
    public void loadRewardAd(boolean isLandscape, String adId, String userId, Activity context) {
        super.loadRewardAd(isLandscape, adId, userId, context);
        if(mFSAdLoader == null) {
            showAdCallBack(-1, "not init");
        } else {
            // The shared XMADConfig.XMAD_OAID is sent with both the reward and the splash load
            // requests.
            mFSAdLoader.loadAD(adId, XMADConfig.XMAD_OAID, new FSPreMediaADListener() {
                @Override
                public void onLoadStart() {
                    showAdCallBack(2, "onAdLoadStart");
                }

                @Override
                public void onCreateThirdAD(List<FSThirdAd> list) {
                    // Third-party results are not used here, so they are reported with code 1 as
                    // "load no ad", the same as an empty load.
                    showAdCallBack(1, "load no ad");
                }

                @Override
                public void onLoadFail(int code, String msg) {
                    showAdCallBack(1, "loaderror:" + msg + "," + code);
                }

                // Interstitial and pre-media results are ignored by this reward load; only the
                // reward-view overload stores anything.
                @Override
                public void onLoadSuccess(FSInterstitialADView view) {

                }

                @Override
                public void onLoadSuccess(FSRewardVideoView videoplaybackView) {
                    if(videoplaybackView != null) {
                        fsRewardVideoView = videoplaybackView;
                        showAdCallBack(0, "onRewardVideoAdLoad");
                    } else {
                        showAdCallBack(1, "load no ad");
                    }
                }

                @Override
                public void onLoadSuccess(FSPreMediaView bannerADView) {

                }

                @Override
                public void onADClicked() {
                    showAdCallBack(2, "onAdClicked");
                }

                @Override
                public void onADClicked(String type, String url) {
                    showAdCallBack(2, "onAdClicked openType : " + type + " link : " + url);
                }

                @Override
                public void onADComplete() {
                    // Completion is reported to callers under the message "onAdClose".
                    showAdCallBack(2, "onAdClose");
                }
            });
    }

    }

    @Override
    public void showRewardAd(Activity context) {
        super.showRewardAd(context);
        if(fsRewardVideoView != null) {
            fsRewardVideoView.showAD();
            // Clearing right after showAD makes each loaded view show at most once; a second call
            // reports "no ad now" with code 1 until the next load succeeds.
            fsRewardVideoView = null;
        } else {
            showAdCallBack(1, "no ad now");
        }
    }

    @Override
    public void showSplashAd(Activity context, ViewGroup viewGroup) {
        super.showSplashAd(context, viewGroup);
        showSplash(viewGroup);
    }

    @Override
    public void showSplashAd(FragmentActivity context, ViewGroup viewGroup) {
        super.showSplashAd(context, viewGroup);
        showSplash(viewGroup);
    }

    @Override
    public void loadSplashAd(String adId, Activity context, ViewGroup viewGroup) {
        super.loadSplashAd(adId, context, viewGroup);
        // Success is reported in two steps: onAdLoadSuccess sends code -2, and onCreate later
        // sends code 0 with the view in an XMAdHolder.
        mFSSplashAdLoader.loadAD(adId, XMADConfig.XMAD_OAID, new FSSplashAdCallBack() {
            @Override
            public void onAdLoadedFail(int code, String msg) {
                // 402 is only logged, not reported as a load error
                if(code==402){
                    Log.e("xmad", "splash error:" +code + ":" + msg);
                } else {
                    showAdCallBack(1, "splash error:" +code + ":" + msg);
                }
            }

            @Override
            public void onDuration(int i) {

            }

            @Override
            public void onAdLoadSuccess(List<FSADAdEntity.AD> list) {
                showAdCallBack(-2, "splash onAdLoadSuccess");
            }

            @Override
            public void onADShow() {
                showAdCallBack(2, "splash onAdShowStart");
            }

            @Override
            public void onCreateThirdAD(List<FSThirdAd> list) {
                // Third-party splash results report code -1 with no holder, and no view is stored.
                showAdCallBack(-1, "splash view=null");
            }

            @Override
            public void onClick() {
                showAdCallBack(2, "splash onAdClicked");
            }

            @Override
            public void onClose() {
                // Destroying and nulling here means that onResume, onPause and showSplash after
                // close all find no splash.
                if(splashAD != null){
                    splashAD.destroy();
                    splashAD = null;
                }
                showAdCallBack(2, "splash onAdShowEnd");
            }

            @Override
            public void onAdsTimeUpdate(int i) {
                // Each countdown update is reported with code -2 and a fixed message; the
                // remaining-time argument is not passed on.
                showAdCallBack(-2, "splash tick");
            }

            @Override
            public void onCreate(FSSplashAD fsadView) {
                // The view is stored, attached at once to the container given to loadSplashAd,
                // then wrapped in a holder tagged with modeName, so the caller receives the raw
                // FSSplashAD object.
                splashAD = fsadView;
                viewGroup.addView(splashAD);
                XMAdHolder xmAdHolder = new XMAdHolder();
                xmAdHolder.setAdMode(modeName);
                xmAdHolder.setAdObj(fsadView);
                showAdCallBack(0, "splash onADLoaded", xmAdHolder);
            }
        });
    }

    /**
     * Resume and pause are forwarded only while a splash view is held.
     */
    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        if(splashAD != null){
            splashAD.onResume();
        }
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        if(splashAD != null){
            splashAD.onPause();
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        // Cleared as on close, so later calls skip the destroyed view.
        if(splashAD != null){
            splashAD.destroy();
            splashAD = null;
        }
    }
}
