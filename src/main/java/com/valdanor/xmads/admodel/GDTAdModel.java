/*
 * Adapts the GDT SDK to the AdModel hooks for full-screen interstitial, reward video, splash and
 * banner ads, reporting each SDK event through showAdCallBack as a numeric code and a message.
 * initApplication must run first, since it initialises GDTADManager with the app id. Each load
 * builds a fresh SDK object in a field, and the matching show method later acts on that field.
 * Splash and reward loads share the listener objects in mSplashLis and gdtAdLis, which read those
 * same fields when the SDK calls back. Draw and native feed requests are answered with code -1
 * "not support".
 */
package com.valdanor.xmads.admodel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;
import com.valdanor.xmads.adbean.XMAdHolder;
import com.valdanor.xmads.adbean.XMGdtSplashAd;
import com.valdanor.xmads.callback.AdModel;
import com.valdanor.xmads.constant.XMADConfig;

import java.util.Map;

public class GDTAdModel extends AdModel {

    /**
     * Replaced by fetchSplashAD on each load and cleared when the splash is dismissed; mSplashLis
     * wraps whatever it holds when loading finishes.
     */
    public SplashAD splashAD;
    /**
     * Kept after showing; showRewardAd relies on hasShown and the expiry time instead of clearing
     * it.
     */
    public RewardVideoAD rewardVideoAD;
    public UnifiedBannerView bannerView;
    /**
     * Holds a single interstitial; loadFullScreenAd closes and destroys any earlier one before
     * replacing it.
     */
    public UnifiedInterstitialAD iad;

    public GDTAdModel() {
        modeName = "gdt";
    }

    @Override
    public void initActivity(Context context) {
        super.initActivity(context);
    }

    @Override
    public void initApplication(Context context, String appName, String appId) {
        super.initApplication(context, appName, appId);
        GDTADManager.getInstance().initWith(context,appId);
    }

    @Override
    public void loadFullScreenAd(String adId, boolean isLandscape, Activity context) {
        super.loadFullScreenAd(adId, isLandscape, context);
        // Any earlier interstitial is closed and destroyed before the field is overwritten, so
        // showFullScreenAd only ever acts on the newest one.
        if(iad != null){
            iad.close();
            iad.destroy();
            iad = null;
        }
        iad = new UnifiedInterstitialAD(context, adId, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                showAdCallBack(2, "fullad onADReceive");
            }

            @Override
            public void onVideoCached() {
                // Code 0 is sent from the video-cached callback, whereas onADReceive only reports
                // code 2.
                showAdCallBack(0, "fullad loaded");
            }

            @Override
            public void onNoAD(AdError adError) {
                showAdCallBack(1, "fullad error:" + adError.getErrorMsg() + "," + adError.getErrorCode());
            }

            @Override
            public void onADOpened() {
                showAdCallBack(2, "fullad onVideoPlayStart");
            }

            @Override
            public void onADExposure() {
                showAdCallBack(2, "fullad onADExposure");
            }

            @Override
            public void onADClicked() {
                showAdCallBack(2, "fullad onAdClicked");
            }

            @Override
            public void onADLeftApplication() {
                showAdCallBack(2, "fullad onPageDismiss");
            }

            @Override
            public void onADClosed() {
                showAdCallBack(2, "fullad onVideoPlayEnd");
            }
        });

        // The video option and the duration bounds are set on the new interstitial before
        // loadFullScreenAD starts the request.
        VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayMuted(true)
                .build();
        iad.setVideoOption(videoOption);
        iad.setMinVideoDuration(30);// 最小视频素材时长
        iad.setMaxVideoDuration(60);// 最大视频素材时长
        iad.loadFullScreenAD();
    }

    @Override
    public void loadDrawAd(String adId, Activity context, int count) {
        super.loadDrawAd(adId, context, count);
        // Draw ads are not offered by this adapter; both draw calls only run the base handling and
        // report code -1.
        showAdCallBack(-1, "not support");
    }

    @Override
    public void showDrawAd(Activity context, ViewGroup viewGroup) {
        super.showDrawAd(context, viewGroup);
        showAdCallBack(-1, "not support");
    }

    @Override
    public void loadRewardAd(boolean isLandscape, String adId, String userId, Activity context) {
        super.loadRewardAd(isLandscape, adId, userId, context);
        rewardVideoAD = null;
        // Each load builds a new RewardVideoAD using the model's mContext rather than the Activity
        // argument, together with the shared gdtAdLis listener.
        rewardVideoAD = new RewardVideoAD(mContext, adId, gdtAdLis);
        rewardVideoAD.loadAD();
    }

    @Override
    public void showRewardAd(Activity context) {
        super.showRewardAd(context);
        if (rewardVideoAD != null) {
            // hasShown blocks a second show of the same loaded ad; because the field is not
            // cleared, a repeat call reports "already showed" until a new load.
            if (!rewardVideoAD.hasShown()) {
                long delta = XMADConfig.GDT_REWARDVIDEO_EXPIRETIMEDETLA;

                // The ad is shown only while the current time is more than delta before expiry.
                // For example, with expiry at 100000 and delta 1000, showing is allowed until
                // 98999 and refused from 99000 on.
                if (SystemClock.elapsedRealtime() < (rewardVideoAD.getExpireTimestamp() - delta)) {
                    rewardVideoAD.showAD();
                } else {
                    showAdCallBack(1, "ad expired");
                }
            } else {
                showAdCallBack(1, "already showed");
            }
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

    /**
     * The fetched splash is put into the container by showAd; splashAD is null before any load and
     * after onADDismissed, and in that case code -1 is reported.
     */
    private void showSplash(ViewGroup viewGroup) {
        if (splashAD == null) {
            showAdCallBack(-1, "splash is null");
        } else {
            splashAD.showAd(viewGroup);
        }
    }

    @Override
    public void loadSplashAd(String adId, Activity context, ViewGroup viewGroup) {
        super.loadSplashAd(adId, context, viewGroup);
        splashAD = null;
        // appID is the inherited field; no skip view is passed and the fetch delay is 0.
        fetchSplashAD(context, null, appID, adId, mSplashLis, 0);
    }

    @Override
    public void loadFeedNativeAd(String adId, Activity context, int count) {
        super.loadFeedNativeAd(adId, context, count);
        showAdCallBack(-1, "not support");
    }

    @Override
    public void showFullScreenAd(Activity context) {
        super.showFullScreenAd(context);
        // showFullScreenAD is called whenever an interstitial object exists, whether or not its
        // load has finished; only a missing object reports code -1.
        if(iad != null){
            iad.showFullScreenAD(context);
        } else {
            showAdCallBack(-1, "fullad no ad");
        }
    }

    @Override
    public void showBannerView(Activity context, ViewGroup bannerContainer, String adId) {
        super.showBannerView(context, bannerContainer, adId);
        // A banner from an earlier call is detached and destroyed before a new one is made, so
        // repeated calls replace the banner instead of stacking banners.
        if (bannerView != null) {
            bannerContainer.removeView(bannerView);
            bannerView.destroy();
        }
        bannerView = new UnifiedBannerView(context, adId, new UnifiedBannerADListener() {
            @Override
            public void onADReceive() {
                showAdCallBack(2, "banner onADReceive");
            }

            @Override
            public void onADExposure() {
                showAdCallBack(2, "banner onAdShow");
            }

            @Override
            public void onNoAD(AdError adError) {
                showAdCallBack(1, "banner error=" + adError.getErrorCode() + ":" + adError.getErrorMsg());
            }

            @Override
            public void onADClicked() {
                showAdCallBack(2, "banner onADClicked");
            }

            @Override
            public void onADLeftApplication() {
                showAdCallBack(2, "banner onADLeftApplication");
            }

            @Override
            public void onADOpenOverlay() {
                showAdCallBack(2, "banner onADOpenOverlay");
            }

            @Override
            public void onADCloseOverlay() {
                showAdCallBack(2, "banner onADCloseOverlay");
            }

            @Override
            public void onADClosed() {
                showAdCallBack(2, "banner onADClosed");
                // Closing goes through removeBannerView, which empties the whole container, not
                // only the banner.
                removeBannerView(bannerContainer);
            }

        });
        // The view is attached with its computed size before loadAD starts the request.
        bannerContainer.addView(bannerView, getUnifiedBannerLayoutParams(context));

        bannerView.loadAD();
    }

    @Override
    public void removeBannerView(ViewGroup bannerContainer) {
       // removeAllViews clears every child of the container, so any other views placed in it are
       // removed as well.
       bannerContainer.removeAllViews();
        if(bannerView != null){
            bannerView.destroy();
        }
        // Nulled even if it was already null, so the next showBannerView skips the
        // detach-and-destroy step.
        bannerView = null;
    }

    /**
     * Created along with the model and shared by every splash load; its callbacks read splashAD at
     * the moment they fire.
     */
    public SplashADListener mSplashLis = new SplashADListener() {
        @Override
        public void onADExposure() {
            showAdCallBack(2, "splash onADExposure");
        }

        @Override
        public void onADClicked() {
            showAdCallBack(2, "splash onAdClicked");
        }

        @Override
        public void onADPresent() {
            showAdCallBack(2, "splash onAdShowStart");
        }

        @Override
        public void onADDismissed() {
            showAdCallBack(2, "splash onAdShowEnd");
            // Clearing on dismissal makes a later showSplash report "splash is null" until the
            // next load.
            splashAD = null;
        }

        @Override
        public void onNoAD(AdError error) {
            showAdCallBack(1, "splash error:" + error.getErrorCode() + ":" + error.getErrorMsg());
        }

        @Override
        public void onADLoaded(long l) {
            // The SplashAD is wrapped in XMGdtSplashAd before it goes into the holder, so callers
            // receive the wrapper rather than the SDK object; the long argument is not used.
            XMGdtSplashAd xmGdtSplashAd = new XMGdtSplashAd();
            xmGdtSplashAd.setAd(splashAD);
            XMAdHolder xmAdHolder = new XMAdHolder();
            xmAdHolder.setAdMode(modeName);
            xmAdHolder.setAdObj(xmGdtSplashAd);
            showAdCallBack(0, "splash onADLoaded", xmAdHolder);
        }

        @Override
        public void onADTick(long l) {
            showAdCallBack(-2, "splash tick");
        }
    };

    /**
     * Wall-clock milliseconds at the start of the latest splash fetch, set again on every load.
     */
    public long fetchSplashADTime = 0;
    private void fetchSplashAD(Activity context, View skipContainer,
                               String appid, String posId, SplashADListener splashADListener, int fetchDelay) {
        fetchSplashADTime = System.currentTimeMillis();
        splashAD = new SplashAD(context, posId, splashADListener, fetchDelay);
        // fetchAdOnly loads the ad without displaying it; display waits for showSplash, which
        // calls showAd on this same object.
        splashAD.fetchAdOnly();
    }

    /**
     * Banner size is the full screen width by that width divided by 6.4 and rounded; on a screen
     * 1080 pixels wide that is 1080 by 169, since 1080 / 6.4 = 168.75.
     */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams(Activity activity) {
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        return new FrameLayout.LayoutParams(screenSize.x,
                Math.round(screenSize.x / 6.4F));
    }

    /**
     * Shared by every reward load. onADLoad reports code 0 only while rewardVideoAD is set, and
     * onReward also reports code 0, so only the message tells a load apart from a reward.
     */
    public RewardVideoADListener gdtAdLis = new RewardVideoADListener() {
        @Override
        public void onADLoad() {
            if (rewardVideoAD != null) {
                showAdCallBack(0, "onRewardVideoAdLoad");
            } else {
                showAdCallBack(1, "no ad now");
            }
        }
        @Override
        public void onVideoCached() {
            showAdCallBack(2, "onRewardVideoCached");
        }
        @Override
        public void onADShow() {
            showAdCallBack(2, "onVideoPlayStart");
        }
        @Override
        public void onADExpose() {
            showAdCallBack(2, "onADExpose");
        }
        @Override
        public void onReward(Map<String, Object> map) {
            showAdCallBack(0, "onRewardVerify");
        }
        @Override
        public void onADClick() {
            showAdCallBack(2, "onAdClicked");
        }
        @Override
        public void onVideoComplete() {
            showAdCallBack(2, "onVideoPlayEnd");

        }
        @Override
        public void onADClose() {
            showAdCallBack(2, "onAdClose");
        }
        @Override
        public void onError(AdError adError) {
            // Load and playback errors both arrive here and are reported with code 1 together with
            // the SDK's message and error code.
            showAdCallBack(1, "loaderror:" + adError.getErrorMsg() + "," + adError.getErrorCode());
        }
    };
}
