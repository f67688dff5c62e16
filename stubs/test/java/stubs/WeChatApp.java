// Stands in for the WeChat app on the device stand-in: installs a package com.tencent.mm that the real
// WeChat Open SDK accepts (it carries the signing certificate the SDK checks, read from the SDK's own
// class on the class path, and the meta-data the SDK reads for its API level and pay entry), so login,
// share and pay requests leave through the SDK as an activity start to com.tencent.mm. Nothing answers
// by itself (a payment is never answered as paid); answer(...) makes the intent WeChat sends back.
package stubs;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

public class WeChatApp {
    public static final String PACKAGE = "com.tencent.mm";

    public static void install(Context context) throws IOException {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[]{new Signature(certificate())};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                PACKAGE + ".plugin.base.stub.WXPayEntryActivity");
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /**
     * WeChat's answer to the app's WXEntryActivity: the response sent through the SDK's own message
     * channel, carrying the token WeChat adds (without it the SDK drops the intent as not from WeChat).
     * The caller delivers it (startActivity, or Robolectric.buildActivity(WXEntryActivity.class, it)).
     */
    public static Intent answer(Context context, String appId, BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = context.getPackageName();
        args.targetClassName = args.targetPkgName + ".wxapi.WXEntryActivity";
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=" + appId;
        MMessageActV2.send(context, args);
        // The start the SDK just made (the most recent one), taken back for the caller to deliver.
        Intent sent = shadowOf((Application) context.getApplicationContext()).getNextStartedActivity();
        return sent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    /** The certificate (hex DER) the SDK compares the package's signature with, as the SDK holds it. */
    private static String certificate() throws IOException {
        try (InputStream in = WeChatApp.class.getClassLoader()
                .getResourceAsStream("com/tencent/mm/opensdk/openapi/WXApiImplComm.class")) {
            String text = new String(StandInServer.readAll(in), StandardCharsets.ISO_8859_1);
            Matcher m = Pattern.compile("3082[0-9a-f]{200,}").matcher(text);
            if (!m.find()) {
                throw new IOException("no certificate in the WeChat SDK");
            }
            return m.group();
        }
    }
}
