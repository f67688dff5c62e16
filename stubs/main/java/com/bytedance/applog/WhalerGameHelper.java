// Stand-in for ByteDance AppLog's WhalerGameHelper: each call is printed with its arguments.
package com.bytedance.applog;

import java.util.HashMap;

/**
 * Each call here only prints, unlike AppLog's helper, which reports it as an event.
 */
public class WhalerGameHelper {
    public enum Result {
        SUCCESS
    }

    private static void print(String call) {
        System.out.println("WhalerGameHelper." + call);
    }

    public static void adButtonClick(String adType, String adPositionType, String adPosition, HashMap<String, Object> params) {
        print("adButtonClick(" + adType + ", " + adPositionType + ", " + adPosition + ", " + params + ")");
    }

    public static void adShow(String adType, String adPositionType, String adPosition, HashMap<String, Object> params) {
        print("adShow(" + adType + ", " + adPositionType + ", " + adPosition + ", " + params + ")");
    }

    public static void adShowEnd(String adType, String adPositionType, String result, String adPosition, HashMap<String, Object> params) {
        print("adShowEnd(" + adType + ", " + adPositionType + ", " + result + ", " + adPosition + ", " + params + ")");
    }

    public static void endPlay(String level, Result result, int duration, HashMap<String, Object> params) {
        print("endPlay(" + level + ", " + result + ", " + duration + ", " + params + ")");
    }
}
