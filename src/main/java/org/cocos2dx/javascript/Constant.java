package org.cocos2dx.javascript;

/**
 * Keys and placement ids the app reads. The real values are not part of the sources: these are
 * placeholders, and the stand-in SDKs accept any value.
 */
public class Constant {
    // TopOn
    public static String tp_appid = "a000000000000";
    public static String tp_appKey = "tp_app_key";
    public static String tPNativeKp = "b000000000001";
    public static String tPVideoKey = "b000000000002";
    public static String tPNativeBanner = "b000000000003";
    public static String tpInterstitialImgKey = "b000000000004";
    public static String tpInterstitialKey = "b000000000005";
    // WeChat
    public static String wx_Appid = "wx0000000000000000";
    // Reyun tracking
    public static String hot_key = "hot_key";
    // ByteDance AppLog (DataRangers)
    public static String dr_appid = "000000";
    public static String dr_channel = "default";
    // YunBao plug-in SDK
    public static String yb_appId = "yb_app_id";
    public static String yb_adAppId = "yb_ad_app_id";
    public static String yb_channelId = "yb_channel_id";
    public static String yb_cpId = "yb_cp_id";
    // Aliyun OSS
    public static String oss_endpoint = "https://oss-cn-hangzhou.aliyuncs.com";
}
