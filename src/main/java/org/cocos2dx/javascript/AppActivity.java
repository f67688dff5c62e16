/*
 * Hosts the Cocos2d-x game and exposes static methods that the game's script calls to reach native
 * services: ads, analytics, WeChat sharing and login, crash reporting, clipboard, device
 * identifiers and a remote config fetch. onCreate sets everything up once for the task-root
 * instance. It stores this activity in the static activity field, which the static methods read,
 * so they must not run before it. Results go back to the script through evalString, which queues a
 * js_native_cb(name, value) call onto the GL thread. Most service work is posted through
 * MyApplication.post, while the config fetch runs on its own thread and leaves its decoded text in
 * static fields; lifecycle callbacks are forwarded to SDKWrapper.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.OSSClient;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.fm.openinstall.OpenInstall;
import com.reyun.tracking.sdk.Tracking;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torvedor.leftrightjump.R;
import com.torvedor.leftrightjump.bugly.Bugly;
import com.torvedor.leftrightjump.wxapi.WXApi;

import io.openinstall.cocos2dx.OpenInstallHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.utils.MiitHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AppActivity extends Cocos2dxActivity {
    public static AppActivity activity;// 获取本类的上下文
    private long exitTime = 0;
    /**
     * SDK level captured once when the class loads; the code uses it interchangeably with
     * Build.VERSION.SDK_INT.
     */
    public static int currentapiVersion = android.os.Build.VERSION.SDK_INT;
    public static String TAG = "TAG==WANGZHUANG";
    /**
     * Session start in epoch milliseconds, written by onCreate and read by onDestroy to compute
     * how long the app ran.
     */
    public static Long Gametime;
    /**
     * Assigned in onCreate; getOpenUDID reads the telephony device id through it only when it is
     * non-null and the SDK is below Q.
     */
    public static TelephonyManager mTelephonyManager = null;
    /**
     * Open web game view, if any; while it is non-null, onBackPressed closes it instead of leaving
     * the game.
     */
    public static WebView wbGame = null;
    /**
     * Created in ConfigInitDirect; getOssUrl dereferences it, so that call needs ConfigInitDirect
     * to have run first.
     */
    public static OSSClient _ossClient;

    public IWXAPI wxapi;
    public ATBannerView mBannerView;
    /**
     * Base64-decoded text of the last config response, written by jsonJXDate on the fetch thread
     * and read by getAppConfig; it stays empty until a response has been parsed.
     */
    public static String decodedConfig = "";

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the isTaskRoot check, so even an instance that returns early becomes the
        // one the static methods use.
        activity = this;
        // An instance that is not the root of its task stops here with only super.onCreate done;
        // onDestroy skips SDKWrapper teardown in the same case, so init and teardown stay paired.
        if (!isTaskRoot()) {
            return;
        }
        SDKWrapper.getInstance().init(this);
        if (currentapiVersion >= Build.VERSION_CODES.Q) {
            // initOAid is asynchronous, so _oaid stays null until its callback arrives, and
            // getOpenUDID can return null on Q and above if called early.
            initOAid();
        }
        flashimg = new ImageView(this);
        flashimg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        flashimg.setImageResource(R.drawable.flash);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // mFrameLayout belongs to the Cocos2d-x base activity and is built during super.onCreate,
        // so the splash image can only be added after that call.
        activity.mFrameLayout.addView(flashimg, params);
        // Must be set before any getOpenUDID call, because that method reads the device id through
        // this field.
        mTelephonyManager = (TelephonyManager) activity.getSystemService(TELEPHONY_SERVICE);
        // ConfigInitDirect passes the static activity to the ad SDK and tracking setup, so it has
        // to follow the assignment of activity above.
        this.ConfigInitDirect();
        // OpenInstall is initialized before the launch intent's wake-up parameters are read;
        // onNewIntent repeats the read for intents delivered later.
        OpenInstall.init(activity);
//获取OpenInstall的唤醒参数
        OpenInstallHelper.getWakeup(getIntent(),activity);

        Date date = new Date();
        Log.i("开始时间", String.valueOf(date.getTime()));
        // Stored for onDestroy, which subtracts it from the time at destruction.
        Gametime = date.getTime();
        // pref and editor are static and assigned only here, so other callers see null until a
        // root instance has run onCreate.
        pref = PreferenceManager.getDefaultSharedPreferences(activity);
        editor = pref.edit();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Hides the system bars now; the listener re-applies the flags each time the system
        // changes UI visibility, because a touch or swipe can bring the bars back.
        setHideVirtualKey(getWindow());
        getWindow().getDecorView()
                .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        setHideVirtualKey(getWindow());
                    }
                });
        // Ad loading has already started in ConfigInitDirect, so any getAdStrByID lookup that
        // happens before this line finds no entry and yields an empty name.
        initAdMap();
        // 初始化bugly
        Bugly.initBugly(activity);
        // Reports OpenInstall effect code 0 with value 0 on every root launch.
        openInstallEffect(0,0);
    }

    /**
     * On Android M and later, Tracking starts here only if READ_PHONE_STATE is already granted.
     * Otherwise the permission is requested with code 1001, and onRequestPermissionsResult starts
     * Tracking once the user answers, whether they grant or deny. Below M the permission comes
     * with install, so Tracking starts at once.
     */
    public void initTrackInit() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1001); //动态申请权限
            } else {
                MyApplication.TrackingInit(Constant.hot_key);
            }
        } else {
            MyApplication.TrackingInit(Constant.hot_key);
        }
    }

    // 在GL线程中执行JS代码
    public static void evalString(final String value) {
        // A null script is dropped silently; nothing else is checked, so callers must pass
        // complete JavaScript.
        if (value == null) {
            return;
        }
        Log.i("调用原生回复", value);
        // The script must run on the Cocos GL thread; runOnGLThread queues it, so this returns
        // before the script runs and may be called from any thread.
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(value);
            }
        });
    }

    /**
     * Sets up the WeChat API, OSS client, ad SDK, tracking, splash ad and ad preloading from
     * values in Constant. ATSDK.init comes before tPSplashAdINIT and reloadAd, which go through
     * TopOnAdHelp afterwards.
     */
    public void ConfigInitDirect() {
        wxapi = WXAPIFactory.createWXAPI(this, Constant.wx_Appid);
        _ossClient = new OSSClient(this, Constant.oss_endpoint, new com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider("ak", "sk"));
        // 提前初始化sdk
        ATSDK.init(activity, Constant.tp_appid, Constant.tp_appKey);
        Log.i("ATSDKinit ", Constant.tp_appid);
        Log.i("ATSDKinit ", Constant.tp_appKey);
        ATSDK.setNetworkLogDebug(false);
        ATSDK.integrationChecking(this.getApplicationContext());
        Tracking.setDebugMode(false);
        this.initTrackInit();
        this.tPSplashAdINIT();
        // 加载广告
        reloadAd();

        // 云豹初始化
        YunBaoHelp.initYunBaoActive();
    }

    public void ConfigInit(String appId, String appKey, String wxAppId) {
    }

    /**
     * Creates the WeChat API object again with the same app id ConfigInitDirect uses, replacing
     * wxapi.
     */
    public void initWxApi() {
        wxapi = WXAPIFactory.createWXAPI(activity, Constant.wx_Appid);
    }

    /**
     * Maps the network firm ids reported in ATAdInfo to the names sent to Tracking; put
     * overwrites, so calling initAdMap again leaves the same contents.
     */
    public static Map<Integer, String> adStrMap = new HashMap<Integer, String>();

    public void initAdMap() {
        adStrMap.put(1, "facebook");
        adStrMap.put(2, "admob");
        adStrMap.put(3, "inmobi");
        adStrMap.put(4, "flurry");
        adStrMap.put(5, "applovin");
        adStrMap.put(6, "mintegral");
        adStrMap.put(7, "mopub");
        adStrMap.put(8, "ylh");
        adStrMap.put(9, "chartboost");
        adStrMap.put(10, "tapjoy");
        adStrMap.put(11, "tronsource");
        adStrMap.put(12, "unityads");
        adStrMap.put(13, "vungle");
        adStrMap.put(14, "adcolony");
        adStrMap.put(15, "csj");
        adStrMap.put(16, "jlcm");
        adStrMap.put(17, "oneway");
        adStrMap.put(19, "jsy");
        adStrMap.put(21, "appnext");
        adStrMap.put(22, "baidu");
        adStrMap.put(23, "nend");
        adStrMap.put(24, "maio");
        adStrMap.put(25, "startapp");
        adStrMap.put(26, "superawesome");
        adStrMap.put(28, "ks");
        adStrMap.put(29, "sigmob");
        adStrMap.put(36, "ogury");
        adStrMap.put(37, "fyber");
    }

    // 根据广告平台ID获取平台名称
    public String getAdStrByID(Integer networkFirmId) {
        // Ids that are not listed, such as 18 or 20, and a null id give an empty string rather
        // than null, so Tracking always receives a name.
        if (!adStrMap.containsKey(networkFirmId)) {
            return "";
        }
        return adStrMap.get(networkFirmId);
    }

    // 热云事件上报
    public static void HotCloud(int type, String userid, int duration, int eventID) {
        // type selects the report: 1 register, 2 login, 3 custom event, 4 app duration, 5 page
        // duration; any other value does nothing. userid is used by 1, 2 and 5, duration by 4 and
        // 5, and eventID only by 3. Cases 1 to 3 are posted through MyApplication, while 4 and 5
        // call Tracking on the caller's thread.
        Log.i("热云", String.valueOf(type));
        switch (type) {
            case 1:
                MyApplication.getApplication().post(new Runnable() {
                    @Override
                    public void run() {
                        Tracking.setRegisterWithAccountID(userid);
                        // initJuLiang runs before setUid and registerReport; case 2 makes the same
                        // call before its login report.
                        DataRangerHelp.initJuLiang(MyApplication.app);
                        DataRangerHelp.setUid(userid);
                        DataRangerHelp.registerReport();
                        YunBaoHelp.setUserId(userid);
                    }
                });

                break;
            case 2:
                MyApplication.getApplication().post(new Runnable() {
                    @Override
                    public void run() {
                        DataRangerHelp.initJuLiang(MyApplication.app);
                        Tracking.setLoginSuccessBusiness(userid);
                        YunBaoHelp.setUserId(userid);
                    }
                });

                break;
            case 3:
                MyApplication.getApplication().post(new Runnable() {
                    @Override
                    public void run() {
                        // The event name is built from the id, so eventID 7 gives "event_7".
                        String name = "event_" + Integer.toString(eventID);
                        Log.i("HotCloud", "run: name" + name);
                        Tracking.setEvent(name);
                    }
                });
                break;
            case 4:
                Tracking.setAppDuration(duration);
                break;
            case 5:
                Log.i("HotCloud", "run: packageName" + activity.getPackageName());
                // The page name is userid, a dot, then the package name; userid "shop" gives
                // "shop." followed by the package. Case 5 then falls into default, which only
                // breaks.
                Tracking.setPageDuration(userid + "." + activity.getPackageName(), duration);
            default:
                break;
        }
    }

    /**
     * Posts one payment report, passing the four arguments to Tracking unchanged.
     */
    public static void HotCloudPay(String transactionId, String paymentType, String currencyType,
                                   float currencyAmount) {
        MyApplication.getApplication().post(new Runnable() {
            @Override
            public void run() {
                // 支付上报
                Tracking.setPayment(transactionId, paymentType, currencyType, currencyAmount);
            }
        });
    }

    /**
     * Resolves the ad's network firm id to a name through adStrMap, then reports the show with the
     * ad source id and p.
     */
    public void HotCloudAdShow(ATAdInfo entity, String p) {
        MyApplication.getApplication().post(new Runnable() {
            @Override
            public void run() {
                int networkFirmId = entity.getNetworkFirmId();
                String networkName = getAdStrByID(networkFirmId);
                Log.i("HotCloudAdClick", "run: " + networkName);
                Tracking.setAdShow(networkName, entity.getAdsourceId(), p);
            }
        });
    }

    /**
     * Same lookup as HotCloudAdShow, but reports a click and has no p value.
     */
    public void HotCloudAdClick(ATAdInfo entity) {
        MyApplication.getApplication().post(new Runnable() {
            @Override
            public void run() {
                int networkFirmId = entity.getNetworkFirmId();
                String networkName = getAdStrByID(networkFirmId);
                Log.i("HotCloudAdClick", "run: " + networkName);
                Tracking.setAdClick(networkName, entity.getAdsourceId());
            }
        });
    }

    // 分享图片代码
    public static void shareWXImage(final String imagePath, final int scene, final String data) {
        // Only imagePath and scene reach WXApi; data is not used.
        Log.i("微信分享图片", imagePath);
        WXApi.shareWXImage(imagePath, scene);
    }

    // 分享网页
    public static void wechatShare(final String webURL, final String title, final String content,
                                   final int scene, String pkgName) {
        // The argument order changes here: WXApi.share takes title, URL, content, then scene, and
        // pkgName is not used.
        Log.i("微信分享网页", webURL);
        WXApi.share(title, webURL, content, scene);
    }

    // 微信登录
    public static void wechatAuthorize(String str) {
        // str is only logged; login starts without any parameters.
        Log.i("微信登录", str);
        WXApi.handleLoing();
    }

    /**
     * SharedPreferences 存储
     */
    public static SharedPreferences pref;
    /**
     * 存储和编辑数据时所需要的 Editor 对象
     */
    public static SharedPreferences.Editor editor;

    public static ATRewardVideoAd mRewardVideoAd;

    /**
     * Filled only by initOAid's callback within this class; null until then or when the device
     * reports no support.
     */
    static String _oaid;


    /**
     * Expects a body like {"code": ..., "result": [x, y, ...]}. It runs on the fetch thread
     * started by ConfigokhttpDate.
     */
    private void jsonJXDate(String responseBody) {
        System.out.println("服务器resultCode：1111" + responseBody);
        if (responseBody != null) {
            try {
                JSONObject jsonobj = new JSONObject(responseBody);
                // getString also returns a numeric code as text, so code 0 and "0" both take the
                // success branch.
                String code = jsonobj.getString("code");
                JSONArray jsonArr = jsonobj.getJSONArray("result");
                // Base64 解码
                decodedConfig = getFromBASE64((String) jsonArr.get(1) + (String) jsonArr.get(0));
                if (code.equals("0")) {
                    // The decoded text must itself be a JSON object with appid, appKey and
                    // WX_Appid; a missing key throws JSONException and shows the toast. jsonresult
                    // keeps the parsed object.
                    jsonresult = new JSONObject(decodedConfig);
                    Log.i("jsonresult", "jsonJXDate: " + jsonresult);
                    String appid = jsonresult.getString("appid");
                    String appKey = jsonresult.getString("appKey");
                    String WX_Appid = jsonresult.getString("WX_Appid");
                    activity.ConfigInit(appid, appKey, WX_Appid);
                } else {
                    System.out.println("服务器接口数据错误：" + jsonobj);
                    activity.ConfigInit(Constant.tp_appid, Constant.tp_appKey, Constant.wx_Appid);
                }
            } catch (JSONException e) {
                // showToastMsg posts to the main thread, which this method needs because it runs
                // on a worker thread.
                showToastMsg("网络数据异常", Toast.LENGTH_LONG);
                e.printStackTrace();
            }
        } else {
            Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @param param JS回调名
     */
    public static void checkNetWork(String param) {
        // Sends 1 only when the active network is mobile data; Wi-Fi or no network gives 0. For
        // example, param "net" on mobile data evaluates js_native_cb("net",1).
        String statusNetWork = "0";
        if (isMobileConnected(activity)) {
            statusNetWork = "1";
        }
        evalString("js_native_cb(\"" + param + "\"," + statusNetWork + ")");
    }

    /**
     * Returns true only when the active network is of mobile type and is both available and
     * connected; a null context or any other network type returns false.
     */
    public static boolean isMobileConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo mMobileNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mMobileNetworkInfo != null && mMobileNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return mMobileNetworkInfo.isAvailable() && mMobileNetworkInfo.isConnected();
            }
        }
        // This toast appears whenever the result is false, including while Wi-Fi is connected. It is
        // posted to the main thread, as the script may call from the GL thread.
        showToastMsg("当前无网络连接", Toast.LENGTH_SHORT);
        return false;
    }

    public static void buglySetUserId(final String param) {
        Bugly.buglySetUserId(param);
    }

    public static void buglySetTag(final int param) {
        Bugly.buglySetTag(param);
    }

    public static void buglyAddUserValue(final String key, final String value) {
        Bugly.buglyAddUserValue(key, value);
    }

    public static void buglyLog(final int level, final String tag, final String param) {
        Bugly.buglyLog(level, tag, param);
    }

    public static void reportException(final String name, final String reason, final String param) {
        Bugly.reportException(5, name, reason, param);
    }

    /**
     * @param param JS回调名
     */
    public static void getDeviceInfo(final String param) {
        // Builds one JSON object and hands it to the callback as an object literal, such as
        // js_native_cb("dev",{"brand":...}). JSONObject.put with a null value removes the key, so
        // a null MAC or id is simply left out. imei comes from getOpenUDID, which may request a
        // permission and return "PERMISSION_DENIED".
        TelephonyManager tm = (TelephonyManager) activity
                .getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wm = (WifiManager) activity.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        JSONObject object = new JSONObject();
        try {
            object.put("device_type", tm.getPhoneType());
            object.put("brand", Build.BRAND);
            object.put("android_id", Settings.Secure.getString(activity.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
            object.put("mac", wm.getConnectionInfo().getMacAddress());
            object.put("imei", getOpenUDID());
            object.put("os_version", Build.VERSION.RELEASE);
            object.put("game_version", getAppVersionName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = object.toString();
        evalString("js_native_cb(\"" + param + "\"," + result + ")");
    }

    /**
     * Returns an empty string when the package lookup fails.
     */
    public static String getAppVersionName() {
        String versionName = "";
        try {
            versionName = activity.getApplicationContext().getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }
        return versionName;
    }

    /**
     * Returns the first non-null id it finds. On Q and above that is _oaid alone, which is null
     * until initOAid answers. Below Q, a missing READ_PHONE_STATE permission is requested and
     * "PERMISSION_DENIED" is returned. Otherwise the order is the telephony device id, _oaid,
     * getXWOAID, the wlan0 MAC, then the Wi-Fi MAC, and "" if all are null.
     */
    public static String getOpenUDID() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Log.d(TAG, "getOpenUDID: android 10 = " + _oaid);
            return _oaid;
        }
        String id = null;
        // 6.0以后版本需要动态申请权限
        if (currentapiVersion >= Build.VERSION_CODES.M) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_PHONE_STATE)) {
                // Uses the same code 1001 as initTrackInit, and onRequestPermissionsResult starts
                // Tracking for any result, so this request starts it too.
                activity.requestPermissions(
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        1001);
                id = "PERMISSION_DENIED";
                return id;
            }
        }
        if (mTelephonyManager != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            id = mTelephonyManager.getDeviceId();
            Log.d(TAG, "getOpenUDID:  id= " + id);
        }
        if (id == null) {
            id = _oaid;
        }
        if (id == null) {
            id = getXWOAID();
        }
        if (id == null) {
            // getMacAddress2 returns "" when wlan0 has no hardware address; that non-null value
            // ends the chain and is returned as the id.
            id = getMacAddress2();
        }
        if (id == null) {
            id = getMacAddress();
        }
        return id == null ? "" : id;
    }

    /**
     * MiitHelper answers through a callback, so _oaid keeps its earlier value until OnIdsAvailed
     * runs, and it is set to null when the device reports no support. onCreate calls this only on
     * Q and above.
     */
    public static void initOAid() {
        new MiitHelper().getDeviceIds(activity, new MiitHelper.AppIdsUpdater() {
            @Override
            public void OnIdsAvailed(boolean isSupport, String oaid) {
                if (isSupport) {
                    Log.d("Tag", "OnIdsAvailed: oaid" + oaid);
                    _oaid = oaid;
                } else {
                    Log.i(TAG, "OnIdsAvailed: buchizhi");
                    _oaid = null;
                }
            }
        });
    }

    /**
     * Queries a content provider belonging to another package for one column and returns the first
     * row's value. A missing provider, an empty result or any exception, including a missing
     * column (getColumnIndex gives -1), yields null.
     */
    public static String getXWOAID() {
        String uri = "content://com.xianwan.box.provider/storage";
        String column = "xwoaid";
        String oaid = null;

        try {
            Cursor cursor = activity.getContentResolver().query(
                    Uri.parse(uri), new String[]{column}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    oaid = cursor.getString(cursor.getColumnIndex(column));

                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return oaid;
    }

    /**
     * Returns Build.USER, the user field of the build, not a device model.
     */
    public static String getDeviceName() {

        return Build.USER;
    }

    /**
     * Returns null when there is no connection info, otherwise the address the Wi-Fi service
     * reports.
     */
    private static String getMacAddress() {
        WifiInfo infor = ((WifiManager) activity.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        if (infor == null) {
            return null;
        }

        return infor.getMacAddress();
    }

    // 通过wlan0网卡获取MAC地址
    public static String getMacAddress2() {
        // Only the interface named wlan0, matched case-insensitively, is read. It returns null if
        // there is none or the enumeration throws, and "" if that interface has no hardware
        // address.
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder macAddress = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two upper-case hex digits and a colon, negative bytes
                    // included; bytes 0x0A and 0xFF give "0A:FF:" before trimming.
                    macAddress.append(String.format("%02X:", b));
                }

                if (macAddress.length() > 0) {
                    // Removes the trailing colon, so six bytes give 17 characters such as
                    // "0A:FF:00:11:22:33".
                    macAddress.deleteCharAt(macAddress.length() - 1);
                }
                return macAddress.toString();
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Rounds by adding 0.5 and truncating: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, which is
     * 28 px. The density comes from getDisplayMetrics. For negative input, truncation goes toward
     * zero.
     */
    public static int dip2px(float dpValue) {
        final float scale = getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Splash image set in onCreate, center-cropped at wrap-content size inside the Cocos frame
     * layout.
     */
    ImageView flashimg;

    /**
     * @param param 未使用
     */
    public static void getAppConfig(final String param) {
        // 获取本地的数据
        MyApplication.getApplication().post(new Runnable() {
            @Override
            public void run() {
                // The callback name is fixed to "getAppConfig"; param is not used. decodedConfig
                // holds the decoded config text only after jsonJXDate has run.
                evalString("js_native_cb(\"getAppConfig\"," + toJsonLiteral(decodedConfig) + ")");
            }
        });

    }

    /**
     * Turns config text into a JavaScript argument. null becomes the literal null. Text that
     * parses to a JSON object or array is re-serialized as is. Anything else, including invalid
     * JSON or a bare number, is quoted as a string: {"a":1} passes through, hello becomes "hello",
     * and 42 becomes "42".
     */
    private static String toJsonLiteral(String s) {
        if (s == null || s.trim().isEmpty()) {
            return String.valueOf(s);
        }
        try {
            Object value = new JSONTokener(s).nextValue();
            if (value instanceof JSONObject || value instanceof JSONArray) {
                return value.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JSONObject.quote(s);
    }

    /**
     * Posts the write to the main thread; the text-only setText replaces the current primary clip.
     */
    public static void putClipboard(final String text) {

        MyApplication.getApplication().post(new Runnable() {
            @Override
            public void run() {
                ((ClipboardManager) MyApplication.getApplication().getSystemService(CLIPBOARD_SERVICE)).setText(text);
            }
        });
    }

    /**
     * @param param JS回调名
     */
    public static void getClipboard(final String param) {
        // The callback fires only when the first item of the primary clip has text. With an empty
        // clipboard or non-text content, the script gets no reply at all.
        MyApplication.getApplication().post(new Runnable() {
            @Override
            public void run() {
                String text = "";
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) MyApplication.getApplication()
                            .getSystemService(CLIPBOARD_SERVICE);
                    if (clipboard.hasPrimaryClip()) {
                        ClipData clip = clipboard.getPrimaryClip();
                        ClipData.Item item = clip.getItemAt(0);

                        if (item != null && item.getText() != null) {
                            text = item.getText().toString();
                            // 作为JS字符串传入，避免剪贴板内容被当作代码执行
                            evalString("js_native_cb(\"" + param + "\"," + JSONObject.quote(text) + ")");

                        }

                    }

                }
            }
        });
    }

    /**
     * 拉取配置
     */
    public static void getconfig() {
        Log.i("拉取配置", "sid");
        // The base host comes from the api.host system property, falling back to a built-in
        // default, and a fixed path is appended.
        activity.ConfigokhttpDate(System.getProperty("api.host", "https://api.example") + "/api/app/config/wx2");
    }

    /**
     * Starts a new thread for each call, so the blocking request stays off the main thread.
     * Connect and read each time out after 5 seconds. On HTTP 200 the whole body goes to
     * jsonJXDate. Any other status, or an IOException, falls back to ConfigInit with the Constant
     * values.
     */
    private void ConfigokhttpDate(final String url) {
        Log.i("服务器数据", "--ok-");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String resultString = "";
                try {
                    URL requestUrl = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    // 将返回的输入流转换成字符串
                    int responseCode = connection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = connection.getInputStream();
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            // Re-adds a newline after each line, since readLine strips line
                            // endings.
                            resultString += line + "\n";
                        }
                        jsonJXDate(resultString);
                    } else {
                        AppActivity.activity.ConfigInit(Constant.tp_appid, Constant.tp_appKey,
                                Constant.wx_Appid);
                    }
                } catch (IOException e) {
                    System.out.println("服务器接口错误：");
                    e.printStackTrace();
                    AppActivity.activity.ConfigInit(Constant.tp_appid, Constant.tp_appKey, Constant.wx_Appid);
                }

            }
        }).start();
    }

    public static void webViewGame(final String param) {
        wbGameHelp.webViewGame(param);
    }

    public static void closeWebGame() {
       wbGameHelp.closeWebGame();
    }

    /**
     * Parsed config from the last response whose code was "0"; null until then.
     */
    public static JSONObject jsonresult;

    /**
     * Decodes with Base64.DEFAULT and builds the text with the platform default charset. null in
     * gives null out, and malformed Base64 makes Base64.decode throw IllegalArgumentException.
     */
    public String getFromBASE64(String s) {
        if (s == null)
            return null;
        return new String(Base64.decode(s, Base64.DEFAULT));
    }

    /**
     * Base64.DEFAULT wraps output every 76 characters and ends it with a newline, so the result is
     * not a single-line token.
     */
    public String encode(String str) {
        if (str == null) {
            return null;
        }
        return new String(Base64.encode(str.getBytes(), Base64.DEFAULT));

    }

    // 权限申请回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Starts Tracking for every permission result, whatever the request code and whether
        // granted or not, so requests from both initTrackInit and getOpenUDID lead here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MyApplication.TrackingInit(Constant.hot_key);
        Log.d(TAG, "onRequestPermissionsResult: onRequestPermissionsResult" + Constant.hot_key);
    }

    /**
     * type is passed to Toast.makeText as the duration, so callers give Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG. Posting lets worker and GL threads show toasts.
     */
    public static void showToastMsg(final String content, final int type) {
        MyApplication.getApplication().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, content, type).show();

            }
        });
    }

    // 注册OpenInstall唤醒回调
    public static void registerWakeup(String param) {
        // param is not used.
        OpenInstallHelper.registerWakeupCallback(activity);
    }

    // 获取安装参数
    public static void getInstall(int second, String param) {
        // Only second is forwarded; param is not used.
        OpenInstallHelper.getInstall(second, activity);
    }

    public static void openInstallEffect(int effectCode,int effectVal){
        Log.d(TAG, "openInstallEffect: "+effectCode);
        OpenInstallHelper.openInstallEffect(effectCode,effectVal);
    }

    // OpenInstall效果上报
    public static void reportEffectHelp(String name, int val) {
        OpenInstallHelper.reportEffectHelp(name, val);
    }

    // topon修改
    public static void tPVideo(String placementId, String adName) {
        // This and the ad methods below log and pass the same arguments on to TopOnAdHelp, which
        // holds the ad state and callbacks.
        Log.i("视频广告", placementId);
        TopOnAdHelp.tPVideo(placementId, adName);
    }

    /**
     * 展示横幅广告
     */
    public static void tPBannerShow2(String placementId, String adName) {
        Log.i("横幅广告展示", placementId);
        TopOnAdHelp.tPBannerShow2(placementId, adName);
    }

    /**
     * 隐藏横幅
     */
    public static void tPBannerHind(String placementId, final String adName) {
        Log.d(TAG, "tPBannerHind: " + placementId);
        TopOnAdHelp.tPBannerHind(placementId, adName);
    }

    public void tPSplashAdINIT() {
        TopOnAdHelp.tPSplashAdINIT();
    }

    public void tPSplashAd2() {
        // 开屏广告展示
        Log.i("开屏广告展示", "tPSplashAd2");
        TopOnAdHelp.tPSplashAd2();
    }

    public static void tpInterstitialImgAdShow(String placementId, String adName) {
        Log.i("插屏广告2展示", placementId);
        TopOnAdHelp.tpInterstitialImgAdShow(placementId, adName);
    }

    /**
     * 插屏广告
     */
    public static void tpInterstitialAdShow(String placementId, String adName) {
        Log.i("插屏广告2展示", placementId);
        TopOnAdHelp.tpInterstitialAdShow(placementId, adName);
    }

    public static void tPNativeBannerHind(String placementId, String adName) {
        TopOnAdHelp.tPNativeBannerHind(placementId, adName);
    }

    public static void tPNativeBannerShow(String placementId, String adName) {
        Log.i("原生广告展示", placementId);
        TopOnAdHelp.tPNativeBannerShow(placementId, adName);
    }

    /**
     * Called from ConfigInitDirect after ATSDK.init and the splash setup.
     */
    private static void reloadAd() {
        TopOnAdHelp.reloadAd();
    }

    @Override
    public org.cocos2dx.lib.Cocos2dxGLSurfaceView onCreateView() {
        // The chooser below asks for RGB 5-6-5 colour with no alpha, a 16-bit depth buffer and an
        // 8-bit stencil buffer, then the view is handed to SDKWrapper.
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // TestCpp should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        SDKWrapper.getInstance().setGLSurfaceView(glSurfaceView, this);

        return glSurfaceView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        Date date = new Date();
        Log.i("结束时间", String.valueOf(date.getTime()));
        Log.i("统计时间长11111", String.valueOf(Gametime));
        Gametime = String.valueOf(Gametime) == "null" ? 0L : Gametime;
        Log.i("统计时间长2222", String.valueOf(Gametime));
        // Duration is the end time minus the start time in milliseconds; a start of 1,000,000 and
        // an end of 1,060,000 give 60,000. It is reported for every instance, including non-root
        // ones.
        long App_Duration = date.getTime() - Gametime;
        Log.i("统计时间长", String.valueOf(App_Duration));
        Tracking.setAppDuration(App_Duration);
        super.onDestroy();
        // Mirrors the early return in onCreate: only the root instance that initialized SDKWrapper
        // tears it down.
        if (!isTaskRoot()) {
            return;
        }
        SDKWrapper.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // SDKWrapper gets the new intent first, then OpenInstall reads wake-up parameters from it
        // rather than from the launch intent.
        SDKWrapper.getInstance().onNewIntent(intent);
        //获取OpenInstall的唤醒参数
        OpenInstallHelper.getWakeup(intent,activity);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.getInstance().onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.getInstance().onStop();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed: ==============");
        // While a web game view is open, back closes it: the view is stopped, destroyed, detached
        // from its parent and the static reference cleared. The event is consumed, so neither
        // SDKWrapper nor the activity sees it, and a later back press behaves normally.
        if(wbGame!=null){
            wbGame.removeAllViews();
            wbGame.stopLoading();
            wbGame.destroy();
            //删除webview
            ((ViewGroup)wbGame.getParent()).removeView(wbGame);
            wbGame=null;
            return;
        }
        SDKWrapper.getInstance().onBackPressed();
        super.onBackPressed();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // SDKWrapper is told before super here and in the next three overrides, but after super in
        // the other lifecycle methods.
        SDKWrapper.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        SDKWrapper.getInstance().onStart();
        super.onStart();
    }

    /**
     * time is in milliseconds and widens to the vibrate(long) overload, which needs the VIBRATE
     * permission.
     */
    public static void vibrate(int time) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(time);
    }

    public static void adReported(int type, String name, String videoType, String placementName) {
        DataRangerHelp.adReported(type, name, videoType, placementName);
    }

    // 云豹悬浮按钮
    public static void showSuspendBtn(int x, int y) {
        YunBaoHelp.showSuspendBtn(x, y);
    }

    public static void hideSuspendBtn() {
        YunBaoHelp.hideSuspendBtn();
    }

    public static void showPlugin(int pluginId) {
        YunBaoHelp.showPlugin(pluginId);
    }

    public static void setYbUserCoins(int coins) {
        YunBaoHelp.setUserCoin(coins);
    }

    /**
     * HTC devices are left unchanged. From Android 4.4 the bars are hidden in sticky immersive
     * mode, so a swipe shows them only briefly. Older versions use LOW_PROFILE instead of the
     * sticky flag.
     */
    public void setHideVirtualKey(Window window) {
        if ("htc".equalsIgnoreCase(Build.MANUFACTURER)) {
            return;
        }
        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 隐藏导航栏和状态栏（沉浸式）
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            //低版本sdk
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Below Android 4.2 only getMetrics is used, which leaves out system decoration. From 4.2
     * getRealMetrics gives the full panel, so results differ on devices with a navigation bar.
     */
    public static DisplayMetrics getDisplayMetrics() {
        // 1.通过WindowManager获取
        DisplayMetrics dm = new DisplayMetrics();
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // 调用过时的方法
            defaultDisplay.getMetrics(dm);

        } else {
            defaultDisplay.getRealMetrics(dm);
        }
        return dm;
    }

    /**
     * Compares the full display size with the area left to the app, and treats any extra width or
     * height as a navigation bar.
     */
    public static boolean checkHasNavigationBar() {
        //获取屏幕高度
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        int realHeight = 0, realWidth = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            defaultDisplay.getRealMetrics(outMetrics);
        }
        realHeight = outMetrics.heightPixels;
        realWidth = outMetrics.widthPixels;

        //获取内容显示区域高度
        int displayHeight = 0, displayWidth = 0;
        outMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(outMetrics);
        displayHeight = outMetrics.heightPixels;
        displayWidth = outMetrics.widthPixels;

        // Real 1080x2340 against usable 1080x2210 leaves 130 px of extra height, so this returns
        // true. Below Android 4.2 the real metrics stay 0, so it returns false.
        return (realWidth - displayWidth > 0) || (realHeight - displayHeight > 0);
    }

    /**
     * key is passed as the first argument and "ossObjKey" as the second; _ossClient is null until
     * ConfigInitDirect has run.
     */
    public static String getOssUrl(String key) {
        return _ossClient.presignPublicObjectURL(key, "ossObjKey");
    }

    /**
     * Digests the first signing certificate with SHA-1 and prints each of its 20 bytes as two
     * upper-case hex digits and a colon, including after the last byte, for 60 characters in all.
     * Returns null if the package or the algorithm is unavailable.
     */
    public String getSHA1Signature() {
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] cert = packageInfo.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < publicKey.length; i++) {
                // The 0xFF mask maps negative bytes to 0–255, so toHexString yields at most two
                // digits; -1 gives "FF".
                String appendString = Integer.toHexString(0xFF & publicKey[i]).toUpperCase(Locale.US);
                // Pads a single digit, so 0x0F, printed as "F", becomes "0F".
                if (appendString.length() == 1) hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            return hexString.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

}
