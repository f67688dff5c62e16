// Stand-in for Reyun TrackingIO (com.reyun.tracking.sdk.Tracking): each call is printed with its arguments.
package com.reyun.tracking.sdk;

import android.content.Context;

public class Tracking {
    /**
     * Every call only prints in this stub, unlike Reyun TrackingIO, which records the event and
     * reports it to its servers.
     */
    private static void print(String call) {
        System.out.println("Tracking." + call);
    }

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        print("initWithKeyAndChannelId(" + appKey + ", " + channelId + ")");
    }

    public static void setDebugMode(boolean debug) {
        print("setDebugMode(" + debug + ")");
    }

    public static void setRegisterWithAccountID(String accountId) {
        print("setRegisterWithAccountID(" + accountId + ")");
    }

    public static void setLoginSuccessBusiness(String accountId) {
        print("setLoginSuccessBusiness(" + accountId + ")");
    }

    public static void setEvent(String eventName) {
        print("setEvent(" + eventName + ")");
    }

    public static void setAppDuration(long duration) {
        print("setAppDuration(" + duration + ")");
    }

    public static void setPageDuration(String pageName, long duration) {
        print("setPageDuration(" + pageName + ", " + duration + ")");
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        print("setPayment(" + transactionId + ", " + paymentType + ", " + currencyType + ", " + currencyAmount + ")");
    }

    public static void setAdShow(String adPlatform, String adId, String result) {
        print("setAdShow(" + adPlatform + ", " + adId + ", " + result + ")");
    }

    public static void setAdClick(String adPlatform, String adId) {
        print("setAdClick(" + adPlatform + ", " + adId + ")");
    }
}
