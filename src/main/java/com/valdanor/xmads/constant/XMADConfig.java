package com.valdanor.xmads.constant;

/** Settings the models read. */
public class XMADConfig {
    /** The device's OAID handed to the Funshion loaders; empty when the app has none. */
    public static String XMAD_OAID = "";
    /** A GDT rewarded video is shown only while more than this many ms remain before it expires. */
    public static long GDT_REWARDVIDEO_EXPIRETIMEDETLA = 1000;
    /** The Kuaishou SDK's debug switch. */
    public static boolean KS_DEBUG = false;
}
