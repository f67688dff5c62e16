/*
 * Keeps one shared SDK state holding the app, ad, channel and user ids, and routes ad calls to
 * AdManager when bUseApi is set or to XmAdsManager otherwise. Plugin UI calls go to a
 * PluginController that is created on first need. The activity passed to showSuspendButton or
 * showPlugin becomes curAct. A lifecycle listener registered in initApplication reports online
 * status through Utils.setOnline when an activity of curAct's class resumes or pauses. setUseApi
 * and setAvailableMode must be called before initApplication, which reads both to choose and
 * configure the ad backend.
 */
package com.dalteren.yunbao;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.dalteren.ad.AdManager;
import com.dalteren.yunbao.plugin.OnPluginListener;
import com.dalteren.yunbao.plugin.OnTicketCheckListener;
import com.dalteren.yunbao.plugin.PluginController;
import com.dalteren.yunbao.utils.ConfigurationTools;
import com.dalteren.yunbao.utils.DeviceUtil;
import com.dalteren.yunbao.utils.Utils;
import com.valdanor.xmads.XmAdsManager;
import com.valdanor.xmads.adbean.XMAvailableMode;
import com.valdanor.xmads.inter.XMGetInfoCallback;

public class YunBaoSdk {
    private String TAG = "YunBao--" + YunBaoSdk.class.getSimpleName();
    public static final String SDK_VERSION = "1.2.0";
    /**
     * Created lazily by getInstance; the constructor is private, so every caller shares this one
     * object and its fields.
     */
    private static YunBaoSdk _instance;
    private String sAppId, sAdAppId;
    private String sUserId;
    private String sChannelId;
    /**
     * null means all four channels load; otherwise only the codes listed here ("csj", "gdt", "ks",
     * "fs") are enabled, and other strings are ignored.
     */
    private String[] availableModes;//广告渠道
    /**
     * Set by showSuspendButton and showPlugin. The lifecycle callbacks compare classes, not
     * instances, so a new instance of the same activity class still matches.
     */
    private Activity curAct;
    private OnPluginListener onPluginListener;
    private int posX, posY;
    private PluginController pluginController;
    /**
     * Read by initApplication, initActivity, the lifecycle callbacks and destroy; the default
     * false selects ad SDK mode.
     */
    private boolean bUseApi;//是否是 API模式


    private YunBaoSdk() {

    }

    public static YunBaoSdk getInstance() {
        if (_instance == null) {
            _instance = new YunBaoSdk();
        }
        return _instance;
    }

    /**
     * init Application
     *
     * @param app        Application
     * @param appid      游戏 appId
     * @param adAppId   广告 appId
     * @param channelId  渠道 id
     */
    public void initApplication(final Application app, String appid, String adAppId, String channelId) {
        Log.v(TAG, "initApplication  " + appid + " : " + adAppId + " : " + channelId);
        sAppId = appid;
        sChannelId = channelId;
        sAdAppId = adAppId;
        // Several public methods create the controller if it is null, because any of them may be
        // the first one called.
        if (pluginController == null) {
            pluginController = new PluginController();
        }
        if (bUseApi) {//API模式
            AdManager.getInstance().initApplication(app, adAppId);
        } else {//否则，使用 广告SDK模式
            //关闭调试模式
            XmAdsManager.getInstance().setDebug(false);
            // Example: availableModes {"gdt","ks"} first clears all four flags, then sets only
            // useGdt and useKs, so csj and fs stay off.
            boolean useCsj = true, useGdt = true, useKs = true, useFs = true;
            if (availableModes != null) {//如果不设置，默认4个渠道都加载
                useCsj = useGdt = useKs = useFs = false;
                for (int i = 0; i < availableModes.length; i++) {//设置对应的渠道
                    if (availableModes[i].equals("csj")) {//穿山甲
                        useCsj = true;
                    } else if (availableModes[i].equals("gdt")) {//广点通
                        useGdt = true;
                    } else if (availableModes[i].equals("ks")) {//快手
                        useKs = true;
                    } else if (availableModes[i].equals("fs")) {//FS sdk
                        useFs = true;
                    }
                }
            }
            // The constructor takes the flags in the order ks, csj, gdt, fs, not in the order they
            // are declared above.
            XMAvailableMode availableMode = new XMAvailableMode(useKs, useCsj, useGdt, useFs);//设置平台配置
            // The init result is only logged; a failing code does not stop the lifecycle
            // registration below.
            XmAdsManager.getInstance().initApplication(app, adAppId, ConfigurationTools.getAppName(app), availableMode, new XMGetInfoCallback() {//初始化
                @Override
                public void callResult(int code, String msg) {
                    Log.v(TAG, "xmSdk : initApplication : " + code + ", " + msg);
                }
            });
        }
        //注册全局监听activitys 的生命周期函数 回调
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Utils.Log(TAG, "onActivityCreated  " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Utils.Log(TAG, "onActivityStarted  " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Utils.Log(TAG, "onActivityResumed  " + activity.getClass().getSimpleName());
                // Status is 1 here and 0 on pause. Nothing is reported until showSuspendButton or
                // showPlugin has set curAct.
                if (curAct != null && activity.getClass().equals(curAct.getClass())) {
                    Utils.setOnline(activity, sAppId, sUserId, 1);
                    // In API mode the ad SDK was never initialized, so its resume and pause hooks
                    // are skipped.
                    if (!bUseApi) {
                        XmAdsManager.getInstance().onResume(activity);
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Utils.Log(TAG, "onActivityPaused  " + activity.getClass().getSimpleName());
                if (curAct != null && activity.getClass().equals(curAct.getClass())) {
                    Utils.setOnline(activity, sAppId, sUserId, 0);
                    if (!bUseApi) {
                        XmAdsManager.getInstance().onPause(activity);
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Utils.Log(TAG, "onActivityStopped  " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Utils.Log(TAG, "onActivitySaveInstanceState  " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Utils.Log(TAG, "onActivityDestroyed  " + activity.getClass().getSimpleName());
            }
        });
        Utils.LogPoint(app, "init_sdk",null);
    }

    /**
     * 初始化Activity -- 广告SDK一些必要配置
     */
    public void initActivity(Activity act) {
        // Does nothing in API mode; in ad SDK mode the callback result is only logged.
        if (!bUseApi) {
            XmAdsManager.getInstance().initActivity(act, new XMGetInfoCallback() {
                @Override
                public void callResult(int code, String msg) {
                    Log.v(TAG, "xmSdk : initActivity : " + code + ", " + msg);
                }
            });
        }
    }

    /**
     * 获取设置数据
     * @param userId 用户Id
     */
    public void initSetting(Context ctx, String userId) {
        //判断传进来的userId 是否为null
        if (userId == null) {
            // Only null triggers the device-id fallback; an empty userId is stored as given.
            sUserId = DeviceUtil.getDeviceId(ctx);//如果  userID==null,则使用 device Id
        } else {
            sUserId = userId;
        }
        if (pluginController == null) {
            pluginController = new PluginController();
        }
        // Fetches settings into the controller, which must exist first, hence the null check
        // above.
        pluginController.getSetting(ctx);
    }

    /**
     * 添加 插件按钮的监听
     */
    public void setOnPluginListener(OnPluginListener listener) {
        // The listener is kept here and also handed to the current controller; a controller built
        // later does not receive it automatically.
        onPluginListener = listener;
        if (pluginController == null) {
            pluginController = new PluginController();
        }
        pluginController.setOnPluginListener(onPluginListener);
    }

    /**
     * 设置票据监听
     */
    public void setOnTicketCheckListener(OnTicketCheckListener onTicketCheckListener) {
        if (pluginController == null) {
            pluginController = new PluginController();
        }
        pluginController.setOnTicketCheckListener(onTicketCheckListener);
    }

    /**
     * add Suspend button to show
     * @param act activity
     * @param x 开始x
     * @param y 开始y
     */
    public void showSuspendButton(Activity act, int x, int y) {
        // curAct is replaced before the controller gets it, so the lifecycle filter follows the
        // most recently shown activity.
        curAct = act;
        if (pluginController == null) {
            pluginController = new PluginController();
        }
        pluginController.setActivity(curAct);
        pluginController.showSuspendButton(x, y, "attach");
        // Marks the user online at once using sAppId and sUserId; these are null unless
        // initApplication and initSetting ran first.
        Utils.setOnline(curAct, sAppId, sUserId, 1);
    }


    /**
     * 显示插件
     * @param pluginID 插件Id
     */
    public void showPlugin(Activity act, int pluginID) {//显示插件
        curAct = act;
        if (pluginController == null) {
            pluginController = new PluginController();
        }
        pluginController.setActivity(curAct);
        pluginController.showPlugin(pluginID);
        Utils.setOnline(curAct, sAppId, sUserId, 1);
    }



    /**
     * 关闭当前插件
     */
    public boolean closeCurPlugin() {
        if (pluginController == null) {
            pluginController = new PluginController();
        }
        // Returns the controller's answer; if none existed, a fresh controller is built just to
        // answer.
        return pluginController.closeCurPlugin();
    }

    /**
     * dismiss suspend button
     */
    public void dismissSuspendButton() {
        Log.v(TAG, "dismissSuspendButton");
        // Unlike the show methods, this never creates a controller; with none present it only
        // logs.
        if (pluginController != null) {
            pluginController.dismiss();
        }
    }

    /**
     * 销毁方法
     */
    public void destroy() {
        Log.v(TAG, "destroy YunBaoSDK");
        if (pluginController != null) {
            pluginController.destroy();
            // Nulling lets a later call build a fresh controller, but listeners set earlier are
            // not passed on to that new one.
            pluginController = null;
        }
        // Only the API backend is torn down here; in ad SDK mode XmAdsManager gets no destroy call
        // from this method.
        if (bUseApi) {
            AdManager.getInstance().destroy();
        }
    }

    public String getAppId() {
        return sAppId;
    }

    public String getAdAppId() {
        return sAdAppId;
    }

    public String getUserId() {
        return sUserId;
    }

    public String getChannelId() {
        return sChannelId;
    }

    public Activity getCurAct() {
        return curAct;
    }

    /**
     * 设置available mode
     */
    public void setAvailableMode(String[] availableModes) {
        // Stores the reference only; it takes effect on the next initApplication call.
        this.availableModes = availableModes;
    }

    /**
     * 是否使用广告API 模式
     */
    public void setUseApi(boolean use) {
        // Changing this after initApplication does not switch the backend that was initialized,
        // but it does change which branch the lifecycle callbacks and destroy take.
        bUseApi = use;
    }

    public boolean isUseApi() {
        return bUseApi;
    }

    /**
     * 移除 插件按钮
     */
    private void removeSusBtn() {
        if (pluginController != null) {
            pluginController.removeSusBtn();
        }
    }

    /**
     * 添加 插件按钮
     */
    private void addSusBtn(Activity act) {
        // Without a controller nothing happens; the activity is set on it before the button is
        // added.
        if (pluginController != null) {
            pluginController.setActivity(act);
            pluginController.addSusBtn(act);
        }
    }


}
