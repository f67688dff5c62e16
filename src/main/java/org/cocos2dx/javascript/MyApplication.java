/*
 * Application subclass whose onCreate prepares the process (multidex and the WebView data
 * directory), keeps a main-thread Handler and a static reference to itself, reads the version name
 * and starts the YunBao SDK. post and postDelay schedule work on the main thread through that
 * Handler, and TrackingInit and getApplication rely on the static reference. All of these need
 * onCreate to have run first.
 */
package org.cocos2dx.javascript;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.webkit.WebView;

import com.reyun.tracking.sdk.Tracking;
import com.dalteren.yunbao.YunBaoSdk;

import java.util.List;

public class MyApplication extends Application {
    private Handler mainThreadHandler = null;
    public static String version = "";

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);

        // From API 28 a WebView data directory cannot be shared between processes, so each
        // non-main process gets a suffix from its own process name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName();
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        mainThreadHandler = new Handler(Looper.getMainLooper());

        app = this;
        PackageManager manager = getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            // version stays "" if the package lookup fails.
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        initYunBao();
    }

    public static final boolean isDebug = true;

    public static String youmeng_key = "";
    public static String channelid = "";

    public static MyApplication app;

    public static MyApplication getApplication() {
        return app;
    }


    /**
     * Runs r on the main thread after duration milliseconds; mainThreadHandler is null until
     * onCreate.
     */
    public void postDelay(Runnable r, long duration) {
        mainThreadHandler.postDelayed(r, duration);
    }

    public void post(Runnable r) {
        mainThreadHandler.post(r);
    }

    /**
     * Finds this process by pid among the running processes and compares its name with the package
     * name; returns false if it is not listed.
     */
    public boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfoList) {
            if (info.pid == myPid) {
                return getApplicationInfo().packageName.equals(info.processName);
            }
        }
        return false;
    }

    public static void TrackingInit(String key) {
        // Uses the fixed channel id "_default_"; app is null until onCreate has run.
        Tracking.initWithKeyAndChannelId(app, key, "_default_");
    }

    public void initYunBao(){

        YunBaoSdk.getInstance().initApplication(this, Constant.yb_appId,Constant.yb_adAppId,Constant.yb_channelId);
    }
}
