/*
 * Builds a full-screen overlay window showing a grid of icon buttons from a JSON array; the panel
 * slides up from the bottom in portrait or in from the right in landscape. The constructor adds
 * the view to the WindowManager, and setListData must run before push, pull or destroy, because it
 * creates animLayout, which those methods use. Icon and background images come back through
 * ImgDownloadManager callbacks that post Messages to mHandler, so the views are changed on the
 * handler's thread. push and pull animate the panel and set isShowing. Taps reach the registered
 * listener either as item clicks carrying the entry's JSON or as outside clicks.
 */
package com.dalteren.yunbao.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.dalteren.yunbao.utils.ConfigurationTools;
import com.dalteren.yunbao.utils.DeviceUtil;
import com.dalteren.yunbao.utils.ImgDownloadManager;
import com.dalteren.yunbao.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view itself fills the window, and animLayout is the visible panel inside it. animLayout's
 * child 0 is the background ImageView, and item i sits at child i + 1.
 */
public class SuspensionListView extends RelativeLayout {
    private WindowManager.LayoutParams wmParams;
    private WindowManager windowManager;
    private RelativeLayout animLayout;
    private Context context;
    /**
     * Panel size and edges, computed in setListData from the screen rectangle; onTouchEvent uses
     * left/top/right/bottom to decide whether a tap fell outside the panel.
     */
    private int width;
    private int height;
    private int top;
    private int bottom;
    private int left;
    private int right;

    /**
     * Static, so every construction overwrites them for all instances with pixel values for the
     * current context.
     */
    private static int ITEM_SIZE;
    private static int ICON_SIZE;
    private static int MARGIN;
    /**
     * Items per row in portrait or per column in landscape; rows (or columns) grow with the item
     * count.
     */
    private static final int LINE_MAX_COUNT = 3;
    private boolean isShowing;
    private static final int MSG_WHAT_FLAG_IMG_ICON = 1000;
    private static final int MSG_WHAT_FLAG_IMG_BG_V = 1001;
    private static final int MSG_WHAT_FLAG_IMG_BG_H = 1002;
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WHAT_FLAG_IMG_ICON) {
                // arg1 carries the item index, and the + 1 skips the background image at child 0.
                RelativeLayout itemLayout = (RelativeLayout) animLayout.getChildAt(msg.arg1 + 1);
                Button btn = (Button) itemLayout.getChildAt(0);
                btn.setBackground((Drawable) msg.obj);
                ((RelativeLayout) btn.getParent()).setVisibility(View.VISIBLE);
            } else if (msg.what == MSG_WHAT_FLAG_IMG_BG_V) {
                if (msg.obj != null) {
                    // The portrait background is rotated by 90 before use, while the landscape one
                    // is set as delivered.
                    Bitmap img = Utils.rotateBitmap(((BitmapDrawable) msg.obj).getBitmap(), 90);
                    if (img != null && animLayout != null) {
                        ((ImageView) animLayout.getChildAt(0)).setBackground(new BitmapDrawable(getResources(), img));
                    }
                }
            } else if (msg.what == MSG_WHAT_FLAG_IMG_BG_H) {
                if (msg.obj != null && animLayout != null) {
                    ((ImageView) animLayout.getChildAt(0)).setBackground((Drawable) msg.obj);
                }
            }

        }
    };

    public SuspensionListView(Context context) {
        super(context);
        this.context = context;
        ITEM_SIZE = (int) Utils.dip2px(context, 86.0f);
        ICON_SIZE = (int) Utils.dip2px(context, 60.0f);
        MARGIN = (int) Utils.dip2px(context, 10.0f);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wmParams = new WindowManager.LayoutParams();
        // The window is not focusable, so key input stays with the window underneath, and it asks
        // to be told of touches outside it.
        wmParams.type = WindowManager.LayoutParams.LAST_SUB_WINDOW;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // The window is attached here with default params and no content; setListData later fills
        // it and resizes it.
        windowManager.addView(this, wmParams);
        isShowing = false;
    }

    private onSuspensionListViewClickListener listener;

    public void setOnSuspensionListViewClickListener(onSuspensionListViewClickListener listener) {
        this.listener = listener;
    }

    public void setListData(JSONArray array,String bgUrl) {
        int size = array.length();
        // Rounds the item count up to whole lines. For example, 7 items give 6 / 3 + 1 = 3 lines.
        // An empty array still gives one line, because -1 / 3 truncates to 0.
        int lineCount = (size - 1) / LINE_MAX_COUNT + 1;
        animLayout = new RelativeLayout(context);
        ImageView bg = new ImageView(context);
        RelativeLayout.LayoutParams bgLayoutParams = null;

        int distance = 0,alignRule = 0;
        Rect r = DeviceUtil.getScreenSize(context);
        if (ConfigurationTools.isPortrait(context)) {
            width = r.right - r.left;
            // Rows stack with MARGIN above, between and below them. For example, 2 lines give 2 *
            // ITEM_SIZE + 3 * MARGIN.
            height = ITEM_SIZE * lineCount + MARGIN * (lineCount + 1);
            left = r.left;
            right = r.right;
            top = r.bottom - height;
            bottom = r.bottom;
            alignRule = RelativeLayout.ALIGN_PARENT_BOTTOM;

            // Splits the spare width into four equal gaps around three items. For example, a 1080
            // px width with ITEM_SIZE at 258 px gives (1080 - 774) / 4 = 76 px.
            distance = (width - ITEM_SIZE * LINE_MAX_COUNT) / ( LINE_MAX_COUNT + 1);

            ImgDownloadManager.getInstance(context).download("suspension_plugin_list_bg", bgUrl,
                    new ImgDownloadManager.DownloadListener() {
                        @Override
                        public void onDownloadSuccess(Drawable obj) {
                            Message msg = new Message();
                            msg.what = MSG_WHAT_FLAG_IMG_BG_V;
                            msg.obj = obj;
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void onDownloadFailed(String url) {
                            Utils.getDrawableWithUrl(url, mHandler, MSG_WHAT_FLAG_IMG_BG_V);
                        }
                    });


        } else {
            // In landscape the line count sets the panel width instead, and the panel is pinned to
            // the right screen edge at full height.
            width = ITEM_SIZE * lineCount + MARGIN * (lineCount + 1);
            height = r.bottom - r.top;
            left = r.right - width;
            right = r.right;
            top = r.top;
            bottom = r.bottom;
            alignRule = RelativeLayout.ALIGN_PARENT_RIGHT;

            // Same four-gap split as portrait, applied along the height.
            distance = (height - ITEM_SIZE * LINE_MAX_COUNT) / ( LINE_MAX_COUNT + 1);

            ImgDownloadManager.getInstance(context).download("suspension_plugin_list_bg", bgUrl,
                    new ImgDownloadManager.DownloadListener() {
                        @Override
                        public void onDownloadSuccess(Drawable obj) {
                            Message msg = new Message();
                            msg.what = MSG_WHAT_FLAG_IMG_BG_H;
                            msg.obj = obj;
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void onDownloadFailed(String url) {
                            Utils.getDrawableWithUrl(url, mHandler, MSG_WHAT_FLAG_IMG_BG_H);
                        }
                    });
        }
        // The window covers the whole screen, so taps beyond the panel still reach onTouchEvent;
        // only animLayout is sized to width × height and aligned to the bottom or right.
        wmParams.width = LayoutParams.MATCH_PARENT;
        wmParams.height = LayoutParams.MATCH_PARENT;
        bg.setLayoutParams(new RelativeLayout.LayoutParams(width,
                height));
        bg.setScaleType(ImageView.ScaleType.FIT_XY);
        animLayout.addView(bg);
        bgLayoutParams = new RelativeLayout.LayoutParams(width, height);
        bgLayoutParams.addRule(alignRule);
        this.addView(animLayout, bgLayoutParams);

        for (int i = 0; i < size; i++) {
            RelativeLayout rl = new RelativeLayout(context);
            LayoutParams layoutParams = new LayoutParams(ITEM_SIZE, ITEM_SIZE);
            rl.setVisibility(View.GONE);
            try {
                JSONObject json = array.getJSONObject(i);
                // Stores the position in the JSON so the click listener can read it back from the
                // button's tag.
                json.put("index", i);
                Button btn = new Button(context);
                btn.setTag(json);
                final int index = i;
                // Each index has its own download key, so each icon is fetched separately.
                ImgDownloadManager.getInstance(context).download("suspension_plugin_icon" + i, json.getString("icon"),
                        new ImgDownloadManager.DownloadListener() {
                            @Override
                            public void onDownloadSuccess(Drawable obj) {
                                Message msg = new Message();
                                msg.arg1 = index;
                                msg.what = MSG_WHAT_FLAG_IMG_ICON;
                                msg.obj = obj;
                                mHandler.sendMessage(msg);
                            }

                            @Override
                            public void onDownloadFailed(String url) {
                                // 网络失败时执行回调
                                Utils.getDrawableWithUrl(url, mHandler, MSG_WHAT_FLAG_IMG_ICON, index);
                            }
                        });
                btn.setOnClickListener(mClick);
                TextView label = new TextView(context);
                label.setTextColor(Color.WHITE);
                label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                label.setText(json.optString("name"));
                label.setGravity(Gravity.CENTER);
                RelativeLayout.LayoutParams btnLayoutParams = new RelativeLayout.LayoutParams(ICON_SIZE, ICON_SIZE);
                RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                btnLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                labelLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // Places the label 4 dp below the icon inside the item container.
                labelLayoutParams.topMargin = ICON_SIZE + (int) Utils.dip2px(context, 4.0f);
                // h is the position within a line and v is the line number. For example, i = 4
                // gives h = 1 and v = 1, so in portrait leftMargin = ITEM_SIZE + 2 * distance and
                // topMargin = ITEM_SIZE + 2 * MARGIN; landscape swaps the two axes.
                int h = i % LINE_MAX_COUNT;
                int v = i / LINE_MAX_COUNT;

                if (ConfigurationTools.isPortrait(context)) {
                    layoutParams.leftMargin = ITEM_SIZE * h + (h + 1) * distance;
                    layoutParams.topMargin = ITEM_SIZE * v + (v + 1) * MARGIN;
                } else {
                    layoutParams.leftMargin = ITEM_SIZE * v + (v + 1) * MARGIN;
                    layoutParams.topMargin = ITEM_SIZE * h + (h + 1) * distance;
                }

                rl.addView(btn, btnLayoutParams);
                rl.addView(label, labelLayoutParams);
                animLayout.addView(rl, layoutParams);
            } catch (JSONException e) {
                // An entry that is not an object, or has no "icon" string, gets an empty container
                // that stays GONE, so later items keep their child i + 1.
                e.printStackTrace();
                animLayout.addView(rl, layoutParams);
            }
        }

        // Applies the MATCH_PARENT size set above to the already attached window.
        windowManager.updateViewLayout(this, wmParams);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            float ex = event.getX();
            float ey = event.getY();
            Rect r = new Rect();
            r.set(left, top, right, bottom);
            if (!r.contains((int) ex, (int) ey)) {
                if (listener != null && isShowing) {
                    listener.onSuspensionListViewOutSideClick(this);
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private OnClickListener mClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reports the click to the Tracker before the listener runs.
            Tracker.onClick(v);
            JSONObject json = (JSONObject) v.getTag();
            if (listener != null) {
                // optInt yields 0 when "index" is absent.
                int index = json.optInt("index");
                listener.onSuspensionListViewItemClick(SuspensionListView.this, json, index);
            }
        }
    };

    /**
     * Moves the window back to x = 0, in case pull parked it off screen, before starting the
     * slide-in.
     */
    public void push() {
        Utils.LogPoint(context, "show_list", null);
        wmParams.x = 0;
        windowManager.updateViewLayout(this, wmParams);
        isShowing = true;
        TranslateAnimation ta;
        if (ConfigurationTools.isPortrait(context)) {
            // Starts one full panel height below its resting place and ends at rest, taking 200
            // ms.
            ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        } else {
            // In landscape the slide starts one full panel width to the right.
            ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        }
        // Without fill-after, the panel rests at its layout position once the animation ends.
        ta.setFillAfter(false);
        ta.setDuration(200);
        animLayout.startAnimation(ta);
        this.setVisibility(View.VISIBLE);
        ta.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
    }

    /**
     * Slides the panel out the way push brought it in, then parks the window off screen when the
     * animation ends.
     */
    public void pull() {
        TranslateAnimation ta;
        if (ConfigurationTools.isPortrait(context)) {
            ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        } else {
            // In landscape the slide ends one panel width to the right.
            ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        }
        ta.setFillAfter(false);
        ta.setDuration(200);
        animLayout.startAnimation(ta);
        ta.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    if (SuspensionListView.this != null) {
                        // move the window off screen once hidden
                        wmParams.x = DeviceUtil.getScreenSize(context).right;
                        windowManager.updateViewLayout(SuspensionListView.this, wmParams);
                        setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }
            }
        });
        // isShowing turns false as soon as the slide-out starts, so outside taps during the 200 ms
        // animation are not reported.
        isShowing = false;
    }

    /**
     * Callbacks from item taps and from taps outside the panel; both pass this view so one
     * listener can serve several lists.
     */
    public interface onSuspensionListViewClickListener {
        public void onSuspensionListViewItemClick(SuspensionListView v, JSONObject json, int index);

        public void onSuspensionListViewOutSideClick(SuspensionListView v);
    }

    /**
     * Reapplies the current window params, for example after a configuration change.
     */
    public void updateUI() {
        windowManager.updateViewLayout(this, wmParams);
    }

    /**
     * Uses animLayout, so setListData must have run first.
     */
    public void destroy() {
        animLayout.clearAnimation();
        windowManager.removeView(this);
        windowManager.removeViewImmediate(this);
    }

    public boolean isShowing() {
        return isShowing;
    }
}
