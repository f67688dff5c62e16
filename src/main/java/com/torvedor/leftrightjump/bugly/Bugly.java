/*
 * Forwards crash-reporting calls from the game engine to the Bugly SDK. initBugly stores the
 * activity that later tag and user-data calls pass to CrashReport, so it must run first. Logging
 * maps a numeric level onto BuglyLog, and reportException hands a script-side error straight to
 * GameAgent.
 */
package com.torvedor.leftrightjump.bugly;

import com.tencent.bugly.agent.GameAgent;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Bugly {
    private static Cocos2dxActivity mActivity;

    public static void initBugly(Cocos2dxActivity instance) {
        mActivity = instance;
    }

    public static void buglySetUserId(String id) {
        CrashReport.setUserId(id);
    }

    public static void buglySetTag(int id) {
        CrashReport.setUserSceneTag(mActivity, id);
    }

    public static void buglyAddUserValue(String key, String value) {
        CrashReport.putUserData(mActivity, key, value);
    }

    /**
     * Levels map 0 to verbose, 1 to debug, 2 to info, 3 to warn and 4 to error; any other value
     * logs nothing.
     */
    public static void buglyLog(int logLevel, String tag, String msg) {
        if (logLevel != 0) {
            if (logLevel == 1) {
                BuglyLog.d(tag, msg);
            } else if (logLevel == 2) {
                BuglyLog.i(tag, msg);
            } else if (logLevel == 3) {
                BuglyLog.w(tag, msg);
            } else if (logLevel == 4) {
                BuglyLog.e(tag, msg);
            }
        } else {
            BuglyLog.v(tag, msg);
        }
    }

    public static void reportException(int type, String name, String reason, String stackTrace) {
        GameAgent.postException(type, name, reason, stackTrace, false);
    }
}
