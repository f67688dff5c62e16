// Stand-in for the YunBao API-mode ad module's listener (com.dalteren.ad.video.AdListener).
package com.dalteren.ad.video;

import com.dalteren.ad.AdManager;

public interface AdListener {
    void onLoad(AdManager.AD_STATE state, String info);

    void onPlay(AdManager.AD_STATE state, String info);

    void onOperate(AdManager.AD_STATE state, String info);
}
