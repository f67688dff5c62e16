package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

/**
 * The engine template's lifecycle hub for SDK plug-ins. No plug-in is configured, so it keeps the
 * activity and its GL view and each lifecycle call has nothing to pass on.
 */
public class SDKWrapper {
    private static SDKWrapper mInstance = null;
    private Context mainActive = null;
    private GLSurfaceView mGLSurfaceView = null;

    public static SDKWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new SDKWrapper();
        }
        return mInstance;
    }

    public void init(Context context) {
        this.mainActive = context;
    }

    public void setGLSurfaceView(GLSurfaceView view, Context context) {
        this.mGLSurfaceView = view;
        this.mainActive = context;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        this.mGLSurfaceView = null;
        this.mainActive = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRestart() {
    }

    public void onStop() {
    }

    public void onBackPressed() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStart() {
    }
}
