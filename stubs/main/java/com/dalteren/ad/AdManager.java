// Stand-in for the YunBao API-mode ad module (com.dalteren.ad.AdManager): a load answers at once
// through the listener; show puts a plain placeholder over the activity, then the video ends and
// closes in a real ad's order (play end, then close).
package com.dalteren.ad;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dalteren.ad.video.AdListener;

import stubs.ads.AdStandIn;

public class AdManager {
    public enum AD_STATE {
        AD_STATE_LOAD_END, AD_STATE_LOAD_ERROR, AD_STATE_PLAY_END, AD_STATE_PLAY_ERROR, AD_STATE_OPERATE_CLOSE
    }

    /** How long the placeholder "plays" before the video ends and closes. */
    private static final int PLAY_MS = 2000;
    private static AdManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private String posId;

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void initApplication(Application app, String adAppId) {
        System.out.println("AdManager.initApplication(" + adAppId + ")");
    }

    public void destroy() {
        System.out.println("AdManager.destroy()");
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean load(final String posId) {
        System.out.println("AdManager.load(" + posId + ")");
        this.posId = posId;
        final AdListener l = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onLoad(AD_STATE.AD_STATE_LOAD_END, posId);
            }
        });
        return false;
    }

    public void show(Activity activity) {
        System.out.println("AdManager.show(" + posId + ")");
        final View view = AdStandIn.placeholder(activity, Color.rgb(0, 120, 90), "API ad " + posId);
        activity.addContentView(view, new ViewGroup.LayoutParams(-1, -1));
        final AdListener l = listener;
        final String info = posId;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                l.onPlay(AD_STATE.AD_STATE_PLAY_END, info);
                ((ViewGroup) view.getParent()).removeView(view);
                l.onOperate(AD_STATE.AD_STATE_OPERATE_CLOSE, info);
            }
        }, PLAY_MS);
    }
}
