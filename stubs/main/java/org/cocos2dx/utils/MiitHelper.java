// Stand-in for the device's OAID service (MSA) behind org.cocos2dx.utils.MiitHelper: the OAID is an id
// derived from the device's ANDROID_ID; a device without one is "not supported".
package org.cocos2dx.utils;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MiitHelper {
    public interface AppIdsUpdater {
        void OnIdsAvailed(boolean isSupport, String oaid);
    }

    public void getDeviceIds(Context context, AppIdsUpdater updater) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.isEmpty()) {
            updater.OnIdsAvailed(false, null);
            return;
        }
        updater.OnIdsAvailed(true, UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString());
    }
}
