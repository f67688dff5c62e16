/*
 * Shows a square floating window, 80dp a side, that is attached to the WindowManager as soon as it
 * is built. The user can drag it; it snaps to the nearer left or right edge and, after a delay,
 * slides mostly past that edge until it is tapped again. The content depends on ANIM_TYPE: a
 * rotating layer over a still image, a frame loop that can pause between cycles, or a frame
 * sequence played forward then backward with bursts of falling images. Two Handlers drive the
 * timing: handler runs the auto-hide runnable, and mHandler runs message loops that add, remove,
 * pause and resume animations. setVisibleAndAnim and destroy cancel those loops, and the last
 * dragged position is saved through SharedUtil.
 */
package com.dalteren.yunbao.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalteren.yunbao.utils.SharedUtil;
import com.dalteren.yunbao.utils.Utils;

import org.json.JSONObject;

public class SuspensionView extends RelativeLayout {
    private static final String TAG = "YunBao--" + SuspensionView.class.getSimpleName();
    /**
     * Fraction of TOUCH_SIZE that the runnable pushes past the screen edge.
     */
    private static final float COEFFICIENT = 0.7f;

    // 触点到Window边缘的距离
    private float mTouchStartX;
    private float mTouchStartY;
    // Window宽高
    private int screenWidth;
    private int screenHeight;
    // 飘窗大小
    private int TOUCH_SIZE;
    // 是否可以拖动
    private boolean isScroll;
    // 触点位置
    private float x;
    private float y;
    // 是否自动隐藏
    private boolean isHide;
    // 自动隐藏时间
    private int iAutoHideMillis;
    /**
     * Edge last chosen by updateViewPosition(int). The runnable and resetImg read it to decide
     * which side to hide to or restore from; autoView only ever sets LEFT or RIGHT.
     */
    private int iDirection;
    // 是否可点击
    private boolean canClick;
    // 基本
    private Context activity;
    // 窗体管理器
    private WindowManager wm;
    private WindowManager.LayoutParams wmParams;
    // 自动隐藏时间间隔
    private Handler handler = new Handler();
    /**
     * Runs once after the auto-hide delay: it shifts the window so 70% of it is past its edge, e.g.
     * TOUCH_SIZE 100 gives x = -70 on the left. isHide and canClick become false, so
     * the next tap brings the view back instead of clicking.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            isHide = true;
            canClick = false;
            switch (iDirection) {

                case LEFT:
                    wmParams.x = -(int) (TOUCH_SIZE * COEFFICIENT);
                    wm.updateViewLayout(SuspensionView.this, wmParams);
                    break;

                case RIGHT:
                    // Example: screenWidth 1080 and TOUCH_SIZE 100 give 1080 - 100 + 70 = 1050, so
                    // 30px stay on screen.
                    wmParams.x = screenWidth - TOUCH_SIZE + (int) (TOUCH_SIZE * COEFFICIENT);
                    wm.updateViewLayout(SuspensionView.this, wmParams);
                    break;

                // autoView never picks TOP or BOTTOM, so these cases leave the window where it is.
                case TOP:
                    break;

                case BOTTOM:
                    break;

                default:
                    break;
            }
        }

    };


    // 掉落动画
    private Drawable[] drawable;
    private ANIM_TYPE anim_type;
    private int interval;
    private int frameTime;
    /**
     * The five message codes are what mHandler dispatches on; destroy and setVisibleAndAnim cancel
     * four of them by code.
     */
    private static final int MSG_WHAT_DROP_IMG = 1000;
    private static final int MSG_WHAT_REMOVE_IMG = 1001;
    private static final int MSG_WHAT_INTERVAL_DROP_ANIM = 1002;
    private static final int MSG_WHAT_PAUSE_FRAME_ANIM = 1003;
    private static final int MSG_WHAT_RESUME_FRAME_ANIM = 1004;
    private AnimationDrawable animationDrawable;
    /**
     * Length of one full frame cycle in ms (frame count × frameTime), used as the delay before the
     * loop pauses.
     */
    private int frameInterval;


    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_WHAT_DROP_IMG) {
                // Each drop message adds two falling images with the same drawable, so one
                // dropAnim burst of 20 messages produces 40 images.
                createDropImg((Drawable) msg.obj);
                createDropImg((Drawable) msg.obj);
            } else if (msg.what == MSG_WHAT_REMOVE_IMG) {
                removeView((ImageView)msg.obj);
            } else if(msg.what == MSG_WHAT_INTERVAL_DROP_ANIM) {
                // Re-posting itself makes a drop burst recur every interval ms until
                // removeMessages cancels it.
                dropAnim();
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_INTERVAL_DROP_ANIM, interval);
            } else if (msg.what == MSG_WHAT_PAUSE_FRAME_ANIM) {
                // Pause and resume each schedule the other, which forms the play/stop cycle used
                // when interval > 0.
                pauseFrameAnim((AnimationDrawable) msg.obj);
            } else if (msg.what == MSG_WHAT_RESUME_FRAME_ANIM) {

                resumeFrameAnim((AnimationDrawable) msg.obj);
            }
        };
    };

    public void setOnSuspensionViewClickListener(onSuspensionViewClickListener listener) {
        this.listener = listener;
    }

    public enum ANIM_TYPE
    {
        ANIM_TYPE_LIGHT_UNKNOWN("未知", -1),
        ANIM_TYPE_LIGHT_ANIM("旋转光效", 0),
        ANIM_TYPE_FRAME_ANIM("帧动画", 1),
        ANIM_TYPE_PACKAGE_ANIM("福袋动画", 2);


        /**
         * The label and code are discarded; valueOf(int) maps codes with its own switch instead.
         */
        ANIM_TYPE(String label, int code) {
        }

        /**
         * Overloads the generated valueOf(String). An unmapped code such as 5 gives
         * ANIM_TYPE_LIGHT_UNKNOWN, and the constructor then adds no content.
         */
        public static ANIM_TYPE valueOf(int code) {
            ANIM_TYPE animType;
            switch (code) {
                case 0:
                    animType = ANIM_TYPE_LIGHT_ANIM;
                    break;
                case 1:
                    animType = ANIM_TYPE_FRAME_ANIM;
                    break;
                case 2:
                    animType = ANIM_TYPE_PACKAGE_ANIM;
                    break;
                default:
                    animType = ANIM_TYPE_LIGHT_UNKNOWN;
                    break;

            }

            return animType;

        }
    }

    /**
     * The drawables are laid out per type: light uses [0] as the base and [1] as the rotating
     * layer; frame uses all of them; package uses [0] and [1] as drop images and the rest as
     * frames. Missing JSON keys give 0 through optInt, and a null object leaves interval and
     * frameTime at 0.
     */
    public SuspensionView(Context context, Drawable[] drawables, ANIM_TYPE type, JSONObject object) {
        super(context);
        activity = context;
        anim_type = type;
        drawable = drawables;
        if (object != null) {
            interval = object.optInt("interval");
            frameTime = object.optInt("frameTime");
        }

        TOUCH_SIZE = (int) Utils.dip2px(activity, 80);

        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // The screen size is read once here and every later edge calculation uses these values.
        screenWidth = wm.getDefaultDisplay()
                .getWidth();
        screenHeight = wm.getDefaultDisplay()
                .getHeight();

        wmParams = new WindowManager.LayoutParams();
        // FLAG_NOT_FOCUSABLE keeps key input with the window underneath. FLAG_LAYOUT_NO_LIMITS
        // lets x go negative or past the screen width, which the hide position needs.
        wmParams.type = WindowManager.LayoutParams.LAST_SUB_WINDOW;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        wmParams.width = TOUCH_SIZE;
        wmParams.height = TOUCH_SIZE;

        isHide = false;
        canClick = true;
        iAutoHideMillis = 2000;
        try {

            // Exceptions from addView are swallowed, so construction continues and the animation
            // below is still set up.
            wm.addView(this, wmParams);
        } catch (Exception e) {
        }


        // The content starts animating before show positions the window.
        if (type == ANIM_TYPE.ANIM_TYPE_LIGHT_ANIM) {
            lightAnim(drawables);
        } else if ( type == ANIM_TYPE.ANIM_TYPE_FRAME_ANIM) {
            frameAnim(drawables);
        } else if (type == ANIM_TYPE.ANIM_TYPE_PACKAGE_ANIM) {
            packageAnim(drawables);
        }


    }

    /**
     * Each frame lasts frameTime ms. With interval > 0, the loop plays one cycle, stops for
     * interval ms and repeats. Example: 10 frames at 100ms give frameInterval 1000, so 1s of play
     * and then interval ms of stillness; with interval 0 the drawable just loops.
     */
    private void frameAnim(Drawable[] drawables) {
        ImageView imageView = new ImageView(activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(TOUCH_SIZE,TOUCH_SIZE);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        int num = drawables.length;
        int time = frameTime;
        animationDrawable = new AnimationDrawable();
        for (int i = 0; i < num; i++) {

            animationDrawable.addFrame(drawables[i], time);
        }
        imageView.setBackground(animationDrawable);
        addView(imageView);

        frameInterval = num * time;

        if (interval > 0) {
            resumeFrameAnim(animationDrawable);
        } else {
            animationDrawable.start();
        }



    }

    /**
     * Stops the drawable and schedules resumeFrameAnim after interval ms.
     */
    private void pauseFrameAnim(AnimationDrawable animationDrawable) {
        animationDrawable.stop();
        Message message = new Message();
        message.what = MSG_WHAT_RESUME_FRAME_ANIM;
        message.obj = animationDrawable;
        mHandler.sendMessageDelayed(message, interval);
    }

    /**
     * Starts the drawable and schedules the pause after exactly one cycle, frameInterval ms.
     */
    private void resumeFrameAnim(AnimationDrawable animationDrawable) {
        animationDrawable.start();
        Message message = new Message();
        message.what = MSG_WHAT_PAUSE_FRAME_ANIM;
        message.obj = animationDrawable;

        mHandler.sendMessageDelayed(message, frameInterval);
    }


    private void packageAnim(Drawable[] drawables) {
        ImageView image = new ImageView(activity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(TOUCH_SIZE,TOUCH_SIZE);
        image.setLayoutParams(lp);

        image.setScaleType(ImageView.ScaleType.FIT_XY);
        int time = frameTime;

        // 前两张为掉落图片，其余为帧动画（正序后倒序播放）
        int num = drawables.length - 2;
        AnimationDrawable animationDrawable = new AnimationDrawable();
        for (int i = 0; i < num; i++) {
            animationDrawable.addFrame(drawables[i+2], time);
        }
        for (int i = num+1; i > 1; i--) {
            animationDrawable.addFrame(drawables[i], time);
        }
        image.setBackground(animationDrawable);
        addView(image);

        startIntervalDropAnim();
        animationDrawable.start();
    }

    /**
     * With interval > 0, one burst starts now and mHandler repeats it every interval ms; otherwise
     * only a single burst runs.
     */
    private void startIntervalDropAnim() {
        if (interval > 0) {
            dropAnim();
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_INTERVAL_DROP_ANIM, interval);
        } else {
            dropAnim();
        }
    }

    /**
     * Posts 20 messages 200ms apart, so a burst spans 3.8s. Each message picks drawable[0] or
     * drawable[1] with equal chance, so this needs at least two drawables in the field.
     */
    private void dropAnim() {
        int num = 20;
        for (int i = 0; i < num; i++) {
            Message message = new Message();
            message.what = MSG_WHAT_DROP_IMG;
            if (Math.random() < 0.5) {
                message.obj = drawable[0];
            } else {
                message.obj = drawable[1];
            }

            mHandler.sendMessageDelayed(message, i * 200);
        }
    }

    /**
     * The rotating image drawables[1] is added first and drawables[0] is added last. In a
     * RelativeLayout the later child draws on top, so drawables[0] is drawn above the rotating
     * layer.
     */
    private void lightAnim(Drawable[] drawables) {
        // 定义动画效果
        ImageView bottomImage = new ImageView(activity);
        bottomImage.setBackground(drawables[0]);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(TOUCH_SIZE,TOUCH_SIZE);
        bottomImage.setLayoutParams(lp);
        bottomImage.setScaleType(ImageView.ScaleType.FIT_XY);

        ImageView topImage = new ImageView(activity);
        topImage.setBackground(drawables[1]);
        RelativeLayout.LayoutParams lpLight = new RelativeLayout.LayoutParams(TOUCH_SIZE,TOUCH_SIZE);
        topImage.setLayoutParams(lpLight);
        topImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // The pivot is given in absolute pixels at the square's centre, and the image makes one
        // linear turn every 6s, repeating without end.
        RotateAnimation rotateAnimation = new RotateAnimation(0f,359f,TOUCH_SIZE/2,TOUCH_SIZE/2);
        rotateAnimation.setDuration(6000);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        rotateAnimation.setRepeatMode(RotateAnimation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        topImage.startAnimation(rotateAnimation);
        addView(topImage);

        addView(bottomImage);
    }

    /**
     * Sets an absolute position, then autoView keeps y, moves x to the nearer edge and restarts
     * the hide delay.
     */
    public void show(int x, int y) {
        wmParams.x = x;
        wmParams.y = y;
        wm.updateViewLayout(this, wmParams);

        autoView();
    }

    /**
     * Values of zero or less are ignored. A valid value also re-snaps the window and restarts the
     * timer with the new delay.
     */
    public void setAutoHideMillis(int iAutoHideMillis){
        if (iAutoHideMillis > 0) {
            this.iAutoHideMillis = iAutoHideMillis;
            autoView();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 获取相对屏幕的坐标，即以屏幕左上角为原点
        x = event.getRawX();
        y = event.getRawY();

        switch (event.getAction()) {
            // The runnable sets canClick to false when it hides the view, and DOWN does not reset
            // it. So on the first gesture after hiding, MOVE is ignored and UP takes the hide()
            // branch; that tap only restores the view, and the next tap clicks.
            case MotionEvent.ACTION_DOWN:
                // 获取相对View的坐标，即以此View左上角为原点
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();

                // A touch on a hidden view first brings it back at its edge. The pending hide is then
                // cancelled below.
                if (isHide) {
                    resetImg();
                    isHide = false;
                }

                // 停止runnable
                handler.removeCallbacks(runnable);
                break;
            case MotionEvent.ACTION_MOVE:
                if(!canClick){
                    break;
                }
                // 必须超过边缘或滑动范围
                if(isScroll){
                    // 有滑动，优先更新View位置
                    updateViewPosition();
                }else{
                    // Dragging starts only once the finger moves more than a third of the window
                    // size inside the view. Example: TOUCH_SIZE 240px gives an 80px threshold;
                    // after that isScroll stays true until UP.
                    if (Math.abs(mTouchStartX - event.getX()) > (TOUCH_SIZE/3) || Math.abs(mTouchStartY - event.getY()) > (TOUCH_SIZE/3)) {

                        updateViewPosition();
                    }else{
                        break;
                    }
                }

                // 有滑动
                isScroll = true;
                break;
            case MotionEvent.ACTION_UP:
                if (isScroll) {

                    // The snap runs before saving, so the stored x is the edge position, not where
                    // the finger let go.
                    autoView();
                    // 存储位置
                    SharedUtil.put(activity, "suspension_x", wmParams.x);
                    SharedUtil.put(activity, "suspension_y", wmParams.y);
                } else {

                    if (canClick) {
                        // 执行单击事件
                        if (listener != null) {
                            listener.onSuspensionViewClick(SuspensionView.this);
                        }
                    } else {
                        // Reached on a tap on a view that was hidden; this only restarts the hide
                        // delay.
                        hide();
                    }
                    if (!isHide) {
                        canClick = true;
                    }
                }

                // 滑动标记
                isScroll = false;
                mTouchStartX = mTouchStartY = 0;
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * 重置图片
     */
    private void resetImg() {

        // RIGHT restores to screenWidth - TOUCH_SIZE; any other direction restores to x = 0.
        wmParams.x = iDirection == RIGHT ? screenWidth - TOUCH_SIZE : 0;

        wm.updateViewLayout(this, wmParams);
    }

    private void autoView() {
        // Compares the window centre with the screen centre. Example: screenWidth 1080, TOUCH_SIZE
        // 240 and x 300 give 300 + 120 = 420 < 540, so LEFT.
        updateViewPosition(wmParams.x + TOUCH_SIZE / 2 < screenWidth / 2 ? LEFT : RIGHT);
    }

    /**
     * Removing the pending runnable first means only one hide is ever queued, and each call
     * restarts the full delay.
     */
    public void hide() {
        // 自动隐藏至一半
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, iAutoHideMillis);
    }

    /**
     * Like setVisibleAndAnim(VISIBLE), but it also snaps to an edge and restarts the hide timer.
     */
    public void visible() {
        setVisibility(VISIBLE);
        autoView();

        if (anim_type == ANIM_TYPE.ANIM_TYPE_PACKAGE_ANIM) {
            startIntervalDropAnim();
        } else if (anim_type == ANIM_TYPE.ANIM_TYPE_FRAME_ANIM) {
            resumeFrameAnim(animationDrawable);
        }
    }

    private static final int LEFT = 0;
    private static final int RIGHT = 1;
    private static final int TOP = 3;
    private static final int BOTTOM = 4;

    /**
     * Moves only x or only y, then applies it and schedules the auto-hide.
     */
    private void updateViewPosition(int iDirection) {
        // 更新浮动窗口位置参数
        this.iDirection = iDirection;
        switch (iDirection) {

            case LEFT:

                wmParams.x = 0;
                break;

            case RIGHT:
                wmParams.x = screenWidth - TOUCH_SIZE;
                break;

            case TOP:
                wmParams.y = 0;
                break;

            case BOTTOM:
                wmParams.y = screenHeight - TOUCH_SIZE;
                break;

            default:
                break;
        }
        wm.updateViewLayout(this, wmParams); // 刷新显示

        // 自动隐藏
        hide();
    }

    /**
     * Raw touch position minus the touch offset inside the view gives the window's top-left
     * corner. y is moved up by a further screenHeight/25, e.g. 80px on a 2000px-high screen.
     */
    public void updateViewPosition() {
        // 更新浮动窗口位置参数
        wmParams.x = (int) (x - mTouchStartX);
        wmParams.y = (int) (y - mTouchStartY - screenHeight/25);
        wm.updateViewLayout(this, wmParams); // 刷新显示
    }

    /**
     * Adds an image 15% of TOUCH_SIZE wide at a 20dp/10dp offset. It moves left by 1–2 of its own
     * widths and down by 3.5–5.5 of its own heights while fading from 1 to 0.2.
     */
    private void createDropImg(Drawable drawable){
        ImageView imageView = new ImageView(activity);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (TOUCH_SIZE * 0.15f),(int) (TOUCH_SIZE * 0.15f));
        layoutParams.leftMargin = (int) Utils.dip2px(activity, 20);
        layoutParams.topMargin = (int) Utils.dip2px(activity, 10);

        imageView.setLayoutParams(layoutParams);
        imageView.setBackground(drawable);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView);

        AnimationSet animationSet = new AnimationSet(true);
        //alpha
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.2f);
        //translate
        float xPercent = (float) (Math.random() * 1 + 1);
        float toX = -1.f * xPercent;
        float toY = (float) (Math.random() * 2 + 3.5);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, toY);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        //加速插值器
        animationSet.setInterpolator(new AccelerateInterpolator(1));
        // The duration ranges from 600 to 799ms. The removal message uses the same delay, so each
        // image is removed when its animation ends.
        long delayTime = 600 + (int)(Math.random() * 200);
        animationSet.setDuration(delayTime);


        Message message = new Message();
        message.what = MSG_WHAT_REMOVE_IMG;
        message.obj = imageView;
        mHandler.sendMessageDelayed(message, delayTime);

        imageView.startAnimation(animationSet);
    }

    /**
     * Hiding cancels future drop and pause/resume messages. Removal messages already queued still
     * run, so images that are falling get cleaned up.
     */
    public void setVisibleAndAnim(int visible) {
        setVisibility(visible);
        if (visible == VISIBLE) {
            if (anim_type == ANIM_TYPE.ANIM_TYPE_PACKAGE_ANIM) {

                startIntervalDropAnim();
            } else if (anim_type == ANIM_TYPE.ANIM_TYPE_FRAME_ANIM) {
                resumeFrameAnim(animationDrawable);
            }
        } else {
            if (anim_type == ANIM_TYPE.ANIM_TYPE_PACKAGE_ANIM) {

                mHandler.removeMessages(MSG_WHAT_DROP_IMG);
                mHandler.removeMessages(MSG_WHAT_INTERVAL_DROP_ANIM);
            } else if (anim_type == ANIM_TYPE.ANIM_TYPE_FRAME_ANIM) {
                mHandler.removeMessages(MSG_WHAT_PAUSE_FRAME_ANIM);
                mHandler.removeMessages(MSG_WHAT_RESUME_FRAME_ANIM);
            }

        }
    }

    /**
     * Stops any AnimationDrawable background and any view animation on the children; failures are
     * only logged.
     */
    private void clearAnim() {
        try {
            int childCount = getChildCount();
            if (childCount > 0) {
                for (int i = 0; i < childCount; i++) {
                    View child = getChildAt(i);
                    if (child != null) {
                        Drawable drawable = child.getBackground();
                        if (drawable != null && drawable instanceof AnimationDrawable)
                            ((AnimationDrawable) drawable).stop();
                        child.clearAnimation();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "clearAnim error");
        }
    }

    /**
     * Clears the children, detaches the window, and cancels the hide runnable and the drop and
     * frame-loop messages so that no scheduled callback restarts an animation on the removed view.
     */
    public void destroy() {
        clearAnim();
        clearAnimation();
        removeAllViews();
        wm.removeView(this);
        wm.removeViewImmediate(this);
        handler.removeCallbacks(runnable);
        mHandler.removeMessages(MSG_WHAT_DROP_IMG);
        mHandler.removeMessages(MSG_WHAT_INTERVAL_DROP_ANIM);
        mHandler.removeMessages(MSG_WHAT_PAUSE_FRAME_ANIM);
        mHandler.removeMessages(MSG_WHAT_RESUME_FRAME_ANIM);
    }

    /**
     * When no listener is set, a tap on a visible view does nothing.
     */
    private onSuspensionViewClickListener listener;

    public interface onSuspensionViewClickListener {
        void onSuspensionViewClick(SuspensionView suspensionView);
    }


}
