/*
 * Serves rewarded videos through the CSJ SDK and reports each step through AdModel.showAdCallBack
 * with code 0, 1 or 2. initApplication must run first, because it initialises the SDK and creates
 * the mTTAdNative loader that loadRewardAd uses. A successful load stores the ad in
 * mRewardVideoAd. showRewardAd attaches the play listener to that ad, shows it and clears the
 * field, so one load allows at most one show.
 */
package com.valdanor.xmads.admodel;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.valdanor.xmads.callback.AdModel;

/**
 * The CSJ (Pangle) model: rewarded videos only, reported with the flags the other models use; every
 * other ad kind answers -1 "not support". A loaded video is shown once.
 */
public class CsjAdModel extends AdModel {

    /**
     * Created in initApplication; before that call there is no loader for loadRewardAd.
     */
    public TTAdNative mTTAdNative;
    /**
     * Set only by a successful load, and cleared both at the start of each load and right after a
     * show.
     */
    public TTRewardVideoAd mRewardVideoAd = null;

    public CsjAdModel() {
        modeName = "csj";
    }

    @Override
    public void initApplication(Context context, String appName, String appId) {
        super.initApplication(context, appName, appId);
        // The SDK is initialised with this app's id and name before the ad manager is asked for a
        // loader.
        TTAdSdk.init(context, new TTAdConfig.Builder().appId(appId).appName(appName).build());
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
    }

    @Override
    public void loadRewardAd(boolean isLandscape, String posId, String userId, Activity activity) {
        // super stores isLandscape in bRewardAdLandscape, which the slot's orientation reads just
        // below.
        super.loadRewardAd(isLandscape, posId, userId, activity);
        // Dropping the previous ad first means a load that fails leaves nothing to show, so a
        // later showRewardAd answers "no ad now".
        mRewardVideoAd = null;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId)
                .setUserID(userId)
                .setOrientation(bRewardAdLandscape ? TTAdConstant.HORIZONTAL : TTAdConstant.VERTICAL)
                .build();
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Code 1 carries the SDK's message and code; message m with code 5 gives
                // "loaderror:m,5".
                showAdCallBack(1, "loaderror:" + message + "," + code);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                mRewardVideoAd = ad;
                // Code 0 comes when the ad object arrives; code 2 follows later, when its video is
                // cached.
                showAdCallBack(0, "onRewardVideoAdLoad");
            }

            @Override
            public void onRewardVideoCached() {
                showAdCallBack(2, "onRewardVideoCached");
            }
        });
    }

    @Override
    public void showRewardAd(Activity activity) {
        super.showRewardAd(activity);
        if (mRewardVideoAd == null) {
            showAdCallBack(1, "no ad now");
            return;
        }
        // The listener is attached just before the show, so every event of this play reaches the
        // callback.
        mRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                showAdCallBack(2, "onVideoPlayStart");
            }

            @Override
            public void onAdVideoBarClick() {
                showAdCallBack(2, "onAdClicked");
            }

            @Override
            public void onAdClose() {
                showAdCallBack(2, "onAdClose");
            }

            @Override
            public void onVideoComplete() {
                showAdCallBack(2, "onVideoPlayEnd");
            }

            @Override
            public void onVideoError() {
                showAdCallBack(1, "onVideoPlayError");
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                // Only a verified reward reports code 0; an unverified one reports nothing at all.
                if (rewardVerify) {
                    showAdCallBack(0, "onRewardVerify");
                }
            }

            @Override
            public void onSkippedVideo() {
                showAdCallBack(2, "onSkippedVideo");
            }
        });
        mRewardVideoAd.showRewardVideoAd(activity);
        // Clearing the field after the show makes a second showRewardAd without a new load report
        // "no ad now".
        mRewardVideoAd = null;
    }

    @Override
    public void loadSplashAd(String posId, Activity activity, ViewGroup container) {
        super.loadSplashAd(posId, activity, container);
        // Each unsupported kind still calls super first, so base state such as bFullAdLandscape is
        // recorded, and then answers -1.
        showAdCallBack(-1, "not support");
    }

    @Override
    public void showSplashAd(Activity activity, ViewGroup container) {
        super.showSplashAd(activity, container);
        showAdCallBack(-1, "not support");
    }

    @Override
    public void showSplashAd(FragmentActivity activity, ViewGroup container) {
        super.showSplashAd(activity, container);
        showAdCallBack(-1, "not support");
    }

    @Override
    public void loadDrawAd(String posId, Activity activity, int count) {
        super.loadDrawAd(posId, activity, count);
        showAdCallBack(-1, "not support");
    }

    @Override
    public void showDrawAd(Activity activity, ViewGroup container) {
        super.showDrawAd(activity, container);
        showAdCallBack(-1, "not support");
    }

    @Override
    public void loadFeedNativeAd(String posId, Activity activity, int count) {
        super.loadFeedNativeAd(posId, activity, count);
        showAdCallBack(-1, "not support");
    }

    @Override
    public void loadFeedInfoAd(String posId, Activity activity, int count, int width) {
        super.loadFeedInfoAd(posId, activity, count, width);
        showAdCallBack(-1, "not support");
    }

    @Override
    public void loadFullScreenAd(String posId, boolean isLandscape, Activity activity) {
        super.loadFullScreenAd(posId, isLandscape, activity);
        showAdCallBack(-1, "not support");
    }

    @Override
    public void showFullScreenAd(Activity activity) {
        super.showFullScreenAd(activity);
        showAdCallBack(-1, "not support");
    }

    @Override
    public void showBannerView(Activity activity, ViewGroup container, String posId) {
        super.showBannerView(activity, container, posId);
        showAdCallBack(-1, "not support");
    }
}
