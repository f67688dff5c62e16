// The start: runs the app under Robolectric (the device stand-in) with the stand-in server, then reads
// lines from standard input (see README) and prints what the game receives and what the device shows.
package stubs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int toasts;
    private final java.util.Map<WebView, String> pages = new java.util.WeakHashMap<>();
    /** What the console hands a library's caller for a ViewGroup or WebView parameter (see convert). */
    private FrameLayout container;
    private WebView web;

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.out.println("stand-in server: " + StandInServer.start());
        org.junit.runner.Result result = JUnitCore.runClasses(Start.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        boolean ok = result.wasSuccessful();
        System.exit(ok ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowChoreographer.setPaused(true);
        WeChatApp.install(RuntimeEnvironment.getApplication());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        stack.add(Robolectric.buildActivity(AppActivity.class, launch).setup());
        settle();
        System.out.println("ready");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                handle(line);
                settle();
            } catch (Throwable t) {
                System.out.println("error: " + (t.getCause() != null ? t.getCause() : t));
            }
        }
        System.out.println("end of input");
    }

    private void handle(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
            case "back":
                top().onBackPressed();
                return;
            case "wait":
                long ms = Long.parseLong(w[1]);
                for (long t = 0; t < ms; t += 16) {
                    Thread.sleep(16);
                    frame();
                    launchStarted();
                }
                return;
            case "shot":
                shot(w[1]);
                return;
            case "grant":
            case "deny":
                answerPermission(w[0].equals("grant"));
                return;
            case "link":
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(w[1]));
                controllerOf(AppActivity.class).newIntent(intent);
                return;
            case "wechat":
                wechat(w[1], w.length > 2 ? w[2] : "");
                return;
            case "tap":
            case "drag":
                touch(line.split("\\s+"));
                return;
            default:
                if (w[0].startsWith("AndroidBridge.")) {
                    bridge(w[0].substring("AndroidBridge.".length()), line.substring(w[0].length()).trim());
                } else {
                    String target = w[0].replace('/', '.');
                    Object on = null;
                    if (target.endsWith(".getInstance")) {
                        target = target.substring(0, target.length() - ".getInstance".length());
                        on = Class.forName(target).getMethod("getInstance").invoke(null);
                    }
                    call(Class.forName(target), on, w[1], new JSONArray(w.length > 2 ? w[2] : "[]"));
                }
        }
    }

    /**
     * A call of the game script (a public static method) or, with "getInstance", of a library's caller on
     * that instance: arguments converted to the parameter types of the first overload that takes them.
     */
    private void call(Class<?> type, Object on, String name, JSONArray args) throws Exception {
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length()) {
                Class<?>[] types = m.getParameterTypes();
                Object[] values = new Object[types.length];
                try {
                    for (int i = 0; i < types.length; i++) {
                        values[i] = convert(args.get(i), types[i]);
                    }
                } catch (UnsupportedOperationException cannotFill) {
                    continue;
                }
                Object result = m.invoke(on, values);
                if (m.getReturnType() != void.class) {
                    System.out.println("returned: " + result);
                }
                return;
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name + " with " + args.length() + " arguments");
    }

    /**
     * A JSON value as that parameter type. What JSON can't give is filled here: the app, the activity shown,
     * one container laid over it (and a WebView in it), a listener printing each call, a JSONObject or String[].
     */
    private Object convert(Object v, Class<?> type) throws Exception {
        String s = String.valueOf(v);
        if (type == int.class || type == Integer.class) return (int) Double.parseDouble(s);
        if (type == long.class || type == Long.class) return (long) Double.parseDouble(s);
        if (type == float.class || type == Float.class) return Float.parseFloat(s);
        if (type == double.class || type == Double.class) return Double.parseDouble(s);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(s);
        if (type == Application.class) return RuntimeEnvironment.getApplication();
        if (type == Context.class || type == Activity.class) return top();
        if (type == ViewGroup.class || type == WebView.class) {
            if (container == null) {
                container = new FrameLayout(top());
                top().addContentView(container, new ViewGroup.LayoutParams(-1, -1));
            }
            if (type == WebView.class && web == null) {
                container.addView(web = new WebView(top()));
            }
            return type == WebView.class ? web : container;
        }
        if (type.isInterface()) {
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, a) -> {
                if (m.getDeclaringClass() == Object.class) {
                    return m.getName().equals("equals") ? proxy == a[0] : m.getName().equals("hashCode") ? System.identityHashCode(proxy) : "listener";
                }
                StringBuilder b = new StringBuilder();
                for (int i = 0; a != null && i < a.length; i++) {
                    b.append(i > 0 ? ", " : "").append(a[i]);
                }
                System.out.println("callback: " + m.getName() + "(" + b + ")");
                return null;
            });
        }
        if (type == JSONObject.class) return v == JSONObject.NULL ? null : new JSONObject(s);
        if (type == String[].class) {
            JSONArray array = v == JSONObject.NULL ? null : new JSONArray(s);
            String[] strings = array == null ? null : new String[array.length()];
            for (int i = 0; strings != null && i < strings.length; i++) {
                strings[i] = array.getString(i);
            }
            return strings;
        }
        if (!type.isAssignableFrom(String.class)) {
            throw new UnsupportedOperationException("the console can't fill " + type.getName());
        }
        return v == JSONObject.NULL ? null : s;
    }

    /** An H5 plug-in page calling AndroidBridge.<method>(param), on a thread of its own as a WebView's bridge does. */
    private void bridge(String method, String param) throws Exception {
        Object bridge = null;
        for (View root : roots()) {
            WebView web = find(root, WebView.class, 0);
            for (int i = 1; web != null && bridge == null; web = find(root, WebView.class, i++)) {
                bridge = web.isShown() ? shadowOf(web).getJavascriptInterface("AndroidBridge") : null;
            }
        }
        if (bridge == null) {
            System.out.println("no plug-in page is shown");
            return;
        }
        Method m = bridge.getClass().getMethod(method, String.class);
        Object target = bridge;
        Thread t = new Thread(() -> {
            try {
                m.invoke(target, param.isEmpty() ? null : param);
            } catch (Exception e) {
                System.out.println("error: " + e.getCause());
            }
        });
        t.start();
        t.join();
    }

    /** WeChat answering WXEntryActivity (see WeChatApp). */
    private void wechat(String kind, String value) {
        BaseResp resp;
        if (kind.equals("auth")) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = value;
            auth.errCode = value.isEmpty() ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK;
            resp = auth;
        } else {
            resp = new SendMessageToWX.Resp();
            resp.errCode = Integer.parseInt(value);
        }
        Application app = RuntimeEnvironment.getApplication();
        app.startActivity(WeChatApp.answer(app, org.cocos2dx.javascript.Constant.wx_Appid, resp).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void answerPermission(boolean grant) {
        Activity activity = top();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            System.out.println("no permission was asked");
            return;
        }
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            if (grant) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions[i]);
            }
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** tap button | tap item N | tap outside | drag button X Y (screen pixels). */
    private void touch(String[] w) {
        View view = null;
        for (View root : roots()) {
            String name = root.getClass().getSimpleName();
            if (w[1].equals("button") ? name.equals("SuspensionView") : name.equals("SuspensionListView")) {
                view = root;
            }
        }
        if (view == null) {
            System.out.println("nothing to touch: no " + (w[1].equals("button") ? "floating button" : "list") + " is shown");
            return;
        }
        if (w[1].equals("item")) {
            View item = find(view, View.class, Integer.parseInt(w[2]), true);
            if (item == null) {
                System.out.println("no list item " + w[2]);
            } else {
                item.performClick();
            }
            return;
        }
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
        float x0 = lp.x + view.getWidth() / 2f, y0 = lp.y + view.getHeight() / 2f;
        if (w[1].equals("outside")) {
            x0 = lp.x - 10;
            y0 = lp.y - 10;
        }
        long down = SystemClock.uptimeMillis();
        send(view, down, MotionEvent.ACTION_DOWN, x0, y0);
        if (w[0].equals("drag")) {
            float x1 = Float.parseFloat(w[2]), y1 = Float.parseFloat(w[3]);
            for (int i = 1; i <= 10; i++) {
                send(view, down, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
                frame();
            }
            x0 = x1;
            y0 = y1;
        }
        send(view, down, MotionEvent.ACTION_UP, x0, y0);
    }

    private static void send(View view, long down, int action, float rawX, float rawY) {
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, rawX, rawY, 0);
        e.offsetLocation(-lp.x, -lp.y);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A picture of the current screen: the top activity and the floating windows over it, at their places. */
    private void shot(String file) throws Exception {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (View root : roots()) {
            if (root.getLayoutParams() instanceof WindowManager.LayoutParams && root != decor && !isActivityWindow(root)) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
                canvas.save();
                canvas.translate(lp.x, lp.y);
                root.draw(canvas);
                canvas.restore();
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    private boolean isActivityWindow(View root) {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().getWindow().peekDecorView() == root) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the app is idle, starting each activity the app asked for and closing finished ones. */
    private void settle() {
        boolean changed = true;
        for (int frames = 0; changed || frames < 3 || (due() && frames < 20); frames++) {
            frame();
            changed = launchStarted();
            for (int i = stack.size() - 1; i > 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing()) {
                    System.out.println("activity closed: " + c.get().getClass().getName());
                    c.pause().stop().destroy();
                    stack.remove(i);
                    if (i == stack.size()) {
                        stack.get(i - 1).resume();
                    }
                    changed = true;
                }
            }
            if (stack.get(0).get().isFinishing() && stack.size() == 1 && !stack.get(0).get().isDestroyed()) {
                System.out.println("activity closed: " + stack.get(0).get().getClass().getName());
                stack.get(0).pause().stop().destroy();
                changed = true;
            }
        }
        for (View root : roots()) {
            WebView web = find(root, WebView.class, 0);
            for (int i = 1; web != null; web = find(root, WebView.class, i++)) {
                String url = shadowOf(web).getLastLoadedUrl();
                if (url != null && !url.equals(pages.put(web, url))) {
                    System.out.println("page: " + url);
                }
            }
        }
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** One display frame of the device: 16 ms of the clock, with the work and the drawing that fall in it. */
    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
    }

    /** Work on the main looper that is due within the next frame. */
    private static boolean due() {
        Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
        return next.toMillis() != 0 && next.toMillis() <= SystemClock.uptimeMillis() + 16;
    }

    private boolean launchStarted() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            return false;
        }
        String[] asked = next.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        if (asked != null) {
            System.out.println("permission asked: " + java.util.Arrays.toString(asked));
            return true;
        }
        System.out.println("activity started: " + next.getComponent() + " " + describe(next.getExtras()) + (next.getData() != null ? " " + next.getData() : ""));
        String own = app.getPackageName();
        if (next.getComponent() == null || !own.equals(next.getComponent().getPackageName())) {
            return true;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            ActivityController<? extends Activity> existing = controllerOf(type);
            if (existing != null && !existing.get().isFinishing()) {
                existing.newIntent(next);
            } else {
                if (!top().isDestroyed()) {
                    stack.get(stack.size() - 1).pause();
                }
                stack.add(Robolectric.buildActivity(type, next).setup());
            }
        } catch (ClassNotFoundException e) {
            System.out.println("error: " + e);
        }
        return true;
    }

    private static String describe(Bundle extras) {
        if (extras == null) {
            return "{}";
        }
        StringBuilder b = new StringBuilder("{");
        for (String key : extras.keySet()) {
            b.append(b.length() > 1 ? ", " : "").append(key).append('=').append(extras.get(key));
        }
        return b.append('}').toString();
    }

    private ActivityController<? extends Activity> controllerOf(Class<? extends Activity> type) {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().getClass() == type && !c.get().isDestroyed()) {
                return c;
            }
        }
        return null;
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** The root views of every window: activities' decor views and the floating windows. */
    @SuppressWarnings("unchecked")
    private static List<View> roots() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(instance));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T extends View> T find(View root, Class<T> type, int index) {
        return find(root, type, index, false);
    }

    /** The index-th view of that type (or, with clickable, the index-th clickable view) in the tree, depth first. */
    private static <T extends View> T find(View root, Class<T> type, int index, boolean clickable) {
        List<View> queue = new ArrayList<>();
        queue.add(root);
        int seen = 0;
        while (!queue.isEmpty()) {
            View v = queue.remove(0);
            if (type.isInstance(v) && (!clickable || v.hasOnClickListeners()) && seen++ == index) {
                return type.cast(v);
            }
            if (v instanceof ViewGroup) {
                for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                    queue.add(0, ((ViewGroup) v).getChildAt(i));
                }
            }
        }
        return null;
    }
}
