/*
 * Downloads images off the main thread and stores each decoded bitmap in Utils.savedImages under
 * its id before calling back. A download's Drawable is rebuilt from that map through
 * Utils.getDrawable, so the map is the one store both sides share.
 */
package com.dalteren.yunbao.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Fetches images on a worker thread and keeps each under its id, so Utils.getDrawable(id) can
 * stand in for one that fails later.
 */
public class ImgDownloadManager {
    private static ImgDownloadManager instance;

    /**
     * Creates one instance lazily; synchronized keeps two threads from each building one.
     */
    public static synchronized ImgDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImgDownloadManager();
        }
        return instance;
    }

    public void download(final String id, final String url, final DownloadListener listener) {
        new Thread() {
            @Override
            public void run() {
                // The listener is called inside run, on the worker thread, so a listener that
                // touches views must post to the UI thread itself.
                if (save(id, url)) {
                    listener.onDownloadSuccess(Utils.getDrawable(id));
                } else {
                    listener.onDownloadFailed(url);
                }
            }
        }.start();
    }

    /** Success gives the drawables in the ids' order; any failure gives all the ids back. */
    public void download(final String[] ids, final String[] urls, final DownloadArrListener listener) {
        new Thread() {
            @Override
            public void run() {
                boolean ok = true;
                Drawable[] drawables = new Drawable[ids.length];
                for (int i = 0; i < ids.length; i++) {
                    // &= keeps a failure sticky but still fetches the rest. With three ids where
                    // the second fails, ok ends false, the first and third are still saved, and
                    // the second slot of drawables holds whatever that id held before, or null.
                    ok &= save(ids[i], urls[i]);
                    drawables[i] = Utils.getDrawable(ids[i]);
                }
                if (ok) {
                    listener.onDownloadSuccess(drawables);
                } else {
                    listener.onDownloadFailed(ids);
                }
            }
        }.start();
    }

    /**
     * Only a decoded bitmap is stored, so a failed fetch leaves any earlier image under the same
     * id in place.
     */
    private static boolean save(String id, String url) {
        Bitmap bitmap = Utils.loadBitmap(url);
        if (bitmap != null) {
            Utils.savedImages.put(id, bitmap);
        }
        return bitmap != null;
    }

    public interface DownloadListener {
        void onDownloadSuccess(Drawable drawable);

        void onDownloadFailed(String url);
    }

    public interface DownloadArrListener {
        void onDownloadSuccess(Drawable[] drawables);

        void onDownloadFailed(String[] failedIds);
    }
}
