// Stand-in for Bugly's game agent (com.tencent.bugly.agent.GameAgent): hands the script's exception on
// to the real CrashReport.postException.
package com.tencent.bugly.agent;

import com.tencent.bugly.crashreport.CrashReport;

public class GameAgent {
    public static void postException(int category, String name, String reason, String stackTrace, boolean quit) {
        System.out.println("GameAgent.postException(" + category + ", " + name + ", " + reason + ", " + stackTrace + ", " + quit + ")");
        CrashReport.postException(category, name, reason, stackTrace, null);
    }
}
