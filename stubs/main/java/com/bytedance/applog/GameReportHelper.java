// Stand-in for ByteDance AppLog's GameReportHelper: each call is printed with its arguments.
package com.bytedance.applog;

public class GameReportHelper {
    /**
     * Only prints here; the real helper sends the event through AppLog.
     */
    public static void onEventRegister(String method, boolean isSuccess) {
        System.out.println("GameReportHelper.onEventRegister(" + method + ", " + isSuccess + ")");
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean isSuccess, int amount) {
        System.out.println("GameReportHelper.onEventPurchase(" + type + ", " + name + ", " + id + ", " + num
                + ", " + channel + ", " + currency + ", " + isSuccess + ", " + amount + ")");
    }
}
