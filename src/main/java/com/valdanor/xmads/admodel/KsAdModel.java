/*
 * Adapts the Ks ad SDK to the shared AdModel contract, loading and showing draw, feed, native,
 * full-screen, reward and splash ads. Each load method first calls reInitAppid so the SDK's global
 * app id matches this object's appID. It then builds a KsScene from the numeric position id and
 * turns SDK results into showAdCallBack calls with a status code, a message and sometimes an
 * XMAdHolder. Draw, full-screen, reward and splash ads are kept in public fields, so the matching
 * show method only works after its load has succeeded; feed and native ads are only handed to the
 * caller through the holder.
 */
package com.valdanor.xmads.admodel;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.SdkConfig;
import com.valdanor.xmads.adbean.XMAdHolder;
import com.valdanor.xmads.adbean.XMFeedAd;
import com.valdanor.xmads.adbean.XMKsSplashAd;
import com.valdanor.xmads.adbean.XMNativeAd;
import com.valdanor.xmads.callback.AdModel;
import com.valdanor.xmads.constant.XMADConfig;

import java.util.ArrayList;
import java.util.List;

public class KsAdModel extends AdModel {

    public KsAdModel() {
        // Every XMAdHolder built here is tagged with this mode name through setAdMode, so a caller
        // can tell which model produced an ad.
        this.modeName = "ks";
    }

    /**
     * Kept from initApplication so that reInitAppid can rebuild the SDK config with the same app
     * name.
     */
    public String appName;

    //激励视频
    public KsRewardVideoAd mRewardVideoAd = null;
    //iv
    public KsFullScreenVideoAd mFullScreenVideoAd = null;
    //DrawAd
    public List<KsDrawAd> mDrawAdList = null;
    //Splash
    public KsSplashScreenAd mSplashAd = null;

    // Re-initialise the SDK when the current app id differs from the configured one
    private void reInitAppid() {
        // The SDK is rebuilt only when the ids differ, so repeated loads under one id skip it. The
        // config mirrors initApplication's but takes the inherited mContext and appID fields, so a
        // change of appID on this object takes effect before the next request.
        if (!KsAdSDK.getAppId().equals(this.appID)) {
            KsAdSDK.init(this.mContext, new SdkConfig.Builder().appId(this.appID).appName(this.appName).showNotification(true).debug(XMADConfig.KS_DEBUG).build());
        }
    }

    @Override
    public void initActivity(Context context) {
        super.initActivity(context);
    }

    @Override
    public void initApplication(Context context, String appName, String appId) {
        super.initApplication(context, appName, appId);
        this.appName = appName;
        // Uses the arguments directly; later loads compare the SDK's id against the appID field
        // that the base call is expected to keep.
        KsAdSDK.init(context, new SdkConfig.Builder().appId(appId).appName(appName).showNotification(true).debug(XMADConfig.KS_DEBUG).build());
    }

    /**
     * Banner ads aren't offered by this model, so there is nothing to take out of the container.
     */
    @Override
    public void removeBannerView(ViewGroup adContainer) {

    }

    @Override
    public void showBannerView(Activity activity, final ViewGroup adContainer, String posId) {
        super.showBannerView(activity, adContainer, posId);
        // The base call runs first, then the request is answered at once with -1 rather than
        // reaching the SDK.
        showAdCallBack(-1, "not support");
    }

    @Override
    public void loadDrawAd(String posId, Activity activity, int adNum) {
        super.loadDrawAd(posId, activity, adNum);
        this.reInitAppid();
        // Clearing the stored list before the request means showDrawAd reports "drawad noad" while
        // the load is pending or after it fails, instead of showing ads from an earlier load.
        this.mDrawAdList = null;
        // Long.valueOf throws NumberFormatException for a non-numeric position id, before any
        // request is made; the same holds for every load method here.
        KsScene scene = new KsScene.Builder(Long.valueOf(posId)).adNum(adNum).build();
        KsAdSDK.getLoadManager().loadDrawAd(scene, new KsLoadManager.DrawAdListener() {
            @Override
            public void onDrawAdLoad(@Nullable List<KsDrawAd> adList) {
                // On an empty or null result, code 1 is sent without a holder and mDrawAdList
                // stays null.
                if (adList == null || adList.size() == 0) {
                    showAdCallBack(1, "drawad loadadnull");
                    return;
                }
                XMAdHolder holder = new XMAdHolder();
                holder.setAdMode(modeName);
                holder.setAdObj(adList);
                // The SDK's list is stored as is, null entries included; only non-null entries get
                // the shared listener.
                mDrawAdList = adList;
                for (int i = 0; i < adList.size(); i++) {
                    KsDrawAd ksDrawAd = adList.get(i);
                    if (ksDrawAd != null) {
                        ksDrawAd.setAdInteractionListener(drawAdLis);
                    }
                }
                showAdCallBack(0, "drawad loaded", holder);
            }

            @Override
            public void onError(int code, String msg) {
                showAdCallBack(1, "drawad onError:" + code + "," + msg);
            }
        });
    }

    /**
     * One listener is shared by every draw ad, so its events don't say which ad fired them; only a
     * play error is sent with code 1, every other event with 2.
     */
    public KsDrawAd.AdInteractionListener drawAdLis = new KsDrawAd.AdInteractionListener() {
        @Override
        public void onAdClicked() {
            showAdCallBack(2, "drawad onAdClicked");
        }

        @Override
        public void onVideoPlayEnd() {
            showAdCallBack(2, "drawad onVideoPlayEnd");
        }

        @Override
        public void onVideoPlayError() {
            showAdCallBack(1, "drawad onVideoPlayError");
        }

        @Override
        public void onAdShow() {
            showAdCallBack(2, "drawad onAdShow");
        }

        @Override
        public void onVideoPlayPause() {
            showAdCallBack(2, "drawad onVideoPlayPause");
        }

        @Override
        public void onVideoPlayResume() {
            showAdCallBack(2, "drawad onVideoPlayResume");
        }

        @Override
        public void onVideoPlayStart() {
            showAdCallBack(2, "drawad onVideoPlayStart");
        }
    };

    @Override
    public void showDrawAd(Activity activity, ViewGroup adContainer) {
        super.showDrawAd(activity, adContainer);
        // Besides the empty check, this also covers a load that hasn't answered yet, because
        // loadDrawAd sets the field to null first.
        if (mDrawAdList == null || mDrawAdList.size() == 0) {
            showAdCallBack(1, "drawad noad");
            return;
        }

        // Ads are used first in, first out: index 0 is shown and then removed, so each call uses
        // up one ad. For example, if the SDK returned three ads, three calls each add a view and a
        // fourth reports "drawad noad".
        View adView = mDrawAdList.get(0).getDrawView(activity);
        adContainer.addView(adView);
        mDrawAdList.remove(0);
    }

    @Override
    public void loadFeedInfoAd(String posId, Activity activity, int adNum, int width) {
        super.loadFeedInfoAd(posId, activity, adNum, width);
        this.reInitAppid();
        // Unlike the other scenes, this one carries the width, so the SDK can lay out the feed
        // views for it.
        KsScene scene = new KsScene.Builder(Long.valueOf(posId)).width(width).adNum(adNum).build();
        KsAdSDK.getLoadManager().loadConfigFeedAd(scene, new KsLoadManager.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                showAdCallBack(1, "feed error:" + code + "," + msg);
            }

            @Override
            public void onFeedAdLoad(@Nullable List<KsFeedAd> list) {
                if (list == null || list.size() == 0) {
                    showAdCallBack(1, "feed null");
                    return;
                }
                final XMAdHolder holder = new XMAdHolder();
                holder.setAdMode(modeName);
                List<XMFeedAd> adlist = new ArrayList<>();
                // Null entries are skipped, so the wrapped list can be shorter than the SDK's
                // list.
                for (KsFeedAd ad : list) {
                    if (ad == null) {
                        continue;
                    }
                    XMFeedAd xmFeedAd = new XMFeedAd();
                    xmFeedAd.setAd(ad);
                    adlist.add(xmFeedAd);
                    // A fresh listener per ad lets onDislikeClicked return this ad's own XMFeedAd
                    // in a new holder, so the caller knows which one to take out of its list.
                    ad.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked() {
                            showAdCallBack(2, "feed onAdClicked");
                        }

                        @Override
                        public void onAdShow() {
                            showAdCallBack(2, "feed onAdShow");
                        }

                        @Override
                        public void onDislikeClicked() {
                            XMAdHolder holderClose = new XMAdHolder();
                            holderClose.setAdMode(modeName);
                            holderClose.setAdObj(xmFeedAd);
                            showAdCallBack(2, "feed onDislikeClicked", holderClose);
                        }
                    });
                    // Video sound is turned off and dataFlowAutoStart is disabled for every feed
                    // ad before it reaches the caller.
                    ad.setVideoPlayConfig(new KsAdVideoPlayConfig.Builder().videoSoundEnable(false).dataFlowAutoStart(false).build());
                }
                // If every entry was null, the list is empty but code 0 "feed loaded" is still
                // sent.
                holder.setAdObj(adlist);
                showAdCallBack(0, "feed loaded", holder);
            }
        });
    }

    @Override
    public void loadFeedNativeAd(String posId, Activity activity, int adNum) {
        super.loadFeedNativeAd(posId, activity, adNum);
        this.reInitAppid();
        // Native ads are only wrapped here; no interaction listener is attached and nothing is
        // stored on this object.
        KsScene scene = new KsScene.Builder(Long.valueOf(posId)).adNum(adNum).build();
        KsAdSDK.getLoadManager().loadNativeAd(scene, new KsLoadManager.NativeAdListener() {
            @Override
            public void onError(int code, String msg) {
                showAdCallBack(1, "fnative error:" + code + "," + msg);
            }

            @Override
            public void onNativeAdLoad(@Nullable List<KsNativeAd> list) {
                if (list == null || list.size() == 0) {
                    showAdCallBack(1, "fnative null");
                    return;
                }
                final XMAdHolder holder = new XMAdHolder();
                holder.setAdMode(modeName);
                List<XMNativeAd> adlist = new ArrayList<>();
                for (KsNativeAd ad : list) {
                    if (ad == null) {
                        continue;
                    }
                    XMNativeAd xmNativeAd = new XMNativeAd();
                    xmNativeAd.setAd(ad);
                    adlist.add(xmNativeAd);
                }
                holder.setAdObj(adlist);
                showAdCallBack(0, "fnative loaded", holder);
            }
        });
    }

    @Override
    public void loadFullScreenAd(final String posId, boolean isLandscape, final Activity activity) {
        super.loadFullScreenAd(posId, isLandscape, activity);
        this.reInitAppid();
        // Cleared first so a pending or failed load can't leave an older ad for showFullScreenAd.
        mFullScreenVideoAd = null;
        // The scene has no count, and only the first returned ad is kept.
        final KsScene scene = new KsScene.Builder(Long.valueOf(posId)).build();
        KsAdSDK.getLoadManager().loadFullScreenVideoAd(scene, new KsLoadManager.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                showAdCallBack(1, "fullad error:" + msg + "," + code);
            }

            @Override
            public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> list) {
                if (list == null || list.size() <= 0) {
                    showAdCallBack(1, "fullad adList empty");
                    return;
                }

                // Any further ads in the list are dropped.
                mFullScreenVideoAd = list.get(0);
                showAdCallBack(0, "fullad loaded");
            }
        });
    }

    @Override
    public void showFullScreenAd(Activity activity) {
        super.showFullScreenAd(activity);
        // Orientation comes from the inherited bFullAdLandscape field, not from the isLandscape
        // argument of the load call.
        KsVideoPlayConfig cfg = new KsVideoPlayConfig.Builder().showLandscape(bFullAdLandscape).build();
        // isAdEnable also turns away an ad the SDK no longer allows to play. This path sends -1,
        // while showRewardAd sends 1 for the same case, so callers matching on codes must handle
        // both.
        if (mFullScreenVideoAd == null || !mFullScreenVideoAd.isAdEnable()) {
            showAdCallBack(-1, "fullad no ad");
            return;
        }
        // The listener is reset on every show. Nothing here clears mFullScreenVideoAd after
        // playback, so a later call replays the same object for as long as isAdEnable returns
        // true.
        mFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdClicked() {
                showAdCallBack(2, "fullad onAdClicked");
            }

            @Override
            public void onPageDismiss() {
                showAdCallBack(2, "fullad onPageDismiss");
            }

            @Override
            public void onSkippedVideo() {
                showAdCallBack(2, "fullad onSkippedVideo");
            }

            @Override
            public void onVideoPlayEnd() {
                showAdCallBack(2, "fullad onVideoPlayEnd");
            }

            @Override
            public void onVideoPlayError(int code, int extra) {
                showAdCallBack(1, "fullad playerror:" + extra + "," + code);
            }

            @Override
            public void onVideoPlayStart() {
                showAdCallBack(2, "fullad onVideoPlayStart");
            }

        });
        mFullScreenVideoAd.showFullScreenVideoAd(activity, cfg);
    }

    @Override
    public void loadRewardAd(boolean isLandscape, String posId, String extUserData, Activity activity) {
        super.loadRewardAd(isLandscape, posId, extUserData, activity);
        this.reInitAppid();
        // Cleared before the request so that showRewardAd reports "no ad now" until a new ad
        // arrives.
        mRewardVideoAd = null;
        KsScene scene = new KsScene.Builder(Long.valueOf(posId)).build();
        KsAdSDK.getLoadManager().loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                showAdCallBack(1, "loaderror:" + msg + "," + code);
            }

            @Override
            public void onRewardVideoAdLoad(List<KsRewardVideoAd> adList) {
                if (adList == null || adList.size() <= 0) {
                    //终止广告流程
                    showAdCallBack(1, "load no ad");
                    return;
                }
                // Only the first ad is kept; the rest of the list is dropped.
                mRewardVideoAd = adList.get(0);
                showAdCallBack(0, "onRewardVideoAdLoad");
            }
        });
    }

    @Override
    public void showRewardAd(Activity activity) {
        super.showRewardAd(activity);
        if (mRewardVideoAd == null || !mRewardVideoAd.isAdEnable()) {
            showAdCallBack(1, "no ad now");
            return;
        }
        //设置视频参数
        KsVideoPlayConfig config = new KsVideoPlayConfig.Builder().showLandscape(bRewardAdLandscape).build();

        mRewardVideoAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdClicked() {
                showAdCallBack(2, "onAdClicked");
            }

            @Override
            public void onPageDismiss() {
                showAdCallBack(2, "onAdClose");
            }

            @Override
            public void onRewardVerify() {
                // Code 0 is also sent for a successful load, so callers must use the message to
                // tell reward verification from load success.
                showAdCallBack(0, "onRewardVerify");
            }

            @Override
            public void onVideoPlayEnd() {
                showAdCallBack(2, "onVideoPlayEnd");
            }

            @Override
            public void onVideoPlayError(int code, int extra) {
                showAdCallBack(1, "onVideoPlayError:" + extra + ":" + code);
            }

            @Override
            public void onVideoPlayStart() {
                showAdCallBack(2, "onVideoPlayStart");
            }
        });
        mRewardVideoAd.showRewardVideoAd(activity, config);
    }

    @Override
    public void loadSplashAd(String posId, Activity activity, ViewGroup adContainer) {
        super.loadSplashAd(posId, activity, adContainer);
        this.reInitAppid();
        // Cleared first, and again in onError, so that neither show method can use a splash left
        // over from an earlier load.
        mSplashAd = null;
        KsScene scene = new KsScene.Builder(Long.valueOf(posId)).build();
        KsAdSDK.getLoadManager().loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {
            @Override
            public void onError(int code, String msg) {
                mSplashAd = null;
                showAdCallBack(1, "splash error:" + code + ":" + msg);
            }

            @Override
            public void onSplashScreenAdLoad(KsSplashScreenAd ad) {
                // The caller gets the ad wrapped in XMKsSplashAd, while the raw ad is kept in
                // mSplashAd for the show methods.
                XMKsSplashAd xmAd = new XMKsSplashAd();
                xmAd.setAd(ad);
                XMAdHolder adHolder = new XMAdHolder();
                adHolder.setAdMode(modeName);
                adHolder.setAdObj(xmAd);
                mSplashAd = ad;
                showAdCallBack(0, "splash onADLoaded", adHolder);
            }
        });
    }

    @Override
    public void showSplashAd(Activity activity, ViewGroup adContainer) {
        super.showSplashAd(activity, adContainer);
        // Sends -1 when no splash is loaded, or when an earlier show has already ended, failed or
        // been skipped, since each of those callbacks clears the field.
        if (mSplashAd == null) {
            showAdCallBack(-1, "splash is null");
            return;
        }

        View ksSplashView = mSplashAd.getView(activity, new KsSplashScreenAd.SplashScreenAdInteractionListener() {
            @Override
            public void onAdClicked() {
                showAdCallBack(2, "splash onAdClicked");
            }

            @Override
            public void onAdShowEnd() {
                // Clearing here and in the error and skip callbacks means each loaded splash can
                // be shown once; another show needs a new loadSplashAd.
                mSplashAd = null;
                showAdCallBack(2, "splash onAdShowEnd");
            }

            @Override
            public void onAdShowError(int code, String msg) {
                mSplashAd = null;
                showAdCallBack(1, "splash showerror:" + code + " msg:" + msg);
            }

            @Override
            public void onAdShowStart() {
                showAdCallBack(2, "splash onAdShowStart");
            }

            @Override
            public void onSkippedAd() {
                mSplashAd = null;
                showAdCallBack(2, "splash onSkippedAd");
            }

        });

        // The view fills the container. This method never removes it afterwards, so clearing the
        // container is left to the caller.
        ksSplashView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adContainer.addView(ksSplashView);
    }

    /**
     * This variant hosts the splash as a support Fragment instead of a plain View; its callbacks
     * clear mSplashAd in the same cases as the View variant.
     */
    @Override
    public void showSplashAd(FragmentActivity fragmentActivity, ViewGroup adContainer) {
        super.showSplashAd(fragmentActivity, adContainer);
        if (mSplashAd == null) {
            showAdCallBack(-1, "splash is null");
            return;
        }

        Fragment ksSplashFragment = mSplashAd.getFragment(new KsSplashScreenAd.SplashScreenAdInteractionListener() {

            @Override
            public void onAdClicked() {
                showAdCallBack(2, "splash onAdClicked");
            }

            @Override
            public void onAdShowEnd() {
                mSplashAd = null;
                showAdCallBack(2, "splash onAdShowEnd");
            }

            @Override
            public void onAdShowError(int code, String msg) {
                mSplashAd = null;
                showAdCallBack(1, "splash showerror:" + code + " msg:" + msg);
            }

            @Override
            public void onAdShowStart() {
                showAdCallBack(2, "splash onAdShowStart");
            }

            @Override
            public void onSkippedAd() {
                mSplashAd = null;
                showAdCallBack(2, "splash onSkippedAd");
            }

        });

        // replace needs adContainer to have an id that the activity's fragment manager can find in
        // its view hierarchy. commitAllowingStateLoss lets the commit go through even after the
        // activity's state has been saved, where commit would throw, at the risk of the
        // transaction being lost if that state is restored.
        fragmentActivity.getSupportFragmentManager().beginTransaction().replace(adContainer.getId(), ksSplashFragment).commitAllowingStateLoss();
    }
}
