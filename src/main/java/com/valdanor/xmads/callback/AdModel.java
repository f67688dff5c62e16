/*
 * Holds what every platform model shares: the context and app id from initApplication, the
 * orientations the load calls record, and the single AdCallback that results go to. A subclass
 * overrides the ad kinds it serves, calls super to keep this state, and reports through
 * showAdCallBack. Any kind it leaves alone does nothing and reports nothing.
 */
package com.valdanor.xmads.callback;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.valdanor.xmads.adbean.XMAdHolder;

/**
 * The base of the platform models. Each method records what the models read and otherwise does
 * nothing; a model overrides the ad kinds its platform serves and reports through showAdCallBack.
 */
public class AdModel {

    /** Results of loads and shows: code 0 loaded or rewarded, 1 failed, 2 an event, -2 a tick, -1 not possible. */
    public interface AdCallback {
        /**
         * flag is the message passed to showAdCallBack; holder is null unless a model passes one
         * to the three-argument form.
         */
        void callResult(int code, String flag, XMAdHolder holder);
    }

    /**
     * Set by each subclass's constructor, for example "csj".
     */
    protected String modeName;
    protected Context mContext;
    protected String appID;
    /**
     * Written only by loadFullScreenAd and loadRewardAd, so a show step that reads these gets the
     * value from the last load.
     */
    protected boolean bFullAdLandscape;
    protected boolean bRewardAdLandscape;
    private AdCallback callback;

    public void initApplication(Context context, String appName, String appID) {
        this.mContext = context;
        this.appID = appID;
    }

    /**
     * Replaces only the context; the appID set by initApplication stays.
     */
    public void initActivity(Context context) {
        this.mContext = context;
    }

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void loadSplashAd(String posId, Activity activity, ViewGroup container) {
    }

    public void loadDrawAd(String posId, Activity activity, int count) {
    }

    public void loadFeedNativeAd(String posId, Activity activity, int count) {
    }

    public void loadFeedInfoAd(String posId, Activity activity, int count, int width) {
    }

    public void loadRewardAd(boolean isLandscape, String posId, String userId, Activity activity) {
        this.bRewardAdLandscape = isLandscape;
    }

    public void loadFullScreenAd(String posId, boolean isLandscape, Activity activity) {
        this.bFullAdLandscape = isLandscape;
    }

    public void showDrawAd(Activity activity, ViewGroup container) {
    }

    public void showSplashAd(FragmentActivity activity, ViewGroup container) {
    }

    public void showSplashAd(Activity activity, ViewGroup container) {
    }

    public void showBannerView(Activity activity, ViewGroup container, String posId) {
    }

    public void removeBannerView(ViewGroup container) {
    }

    public void showFullScreenAd(Activity activity) {
    }

    public void showRewardAd(Activity activity) {
    }

    public void showAdCallBack(int code, String msg) {
        showAdCallBack(code, msg, null);
    }

    public void showAdCallBack(int code, String msg, XMAdHolder holder) {
        // If no callback has been set, results are dropped without notice.
        if (callback != null) {
            callback.callResult(code, msg, holder);
        }
    }
}
