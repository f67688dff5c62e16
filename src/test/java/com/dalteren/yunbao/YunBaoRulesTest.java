/*
 * Checks the pieces the job tests lean on: Reward parsing and type mapping, the SuspensionListView
 * panel layout in both orientations, and SuspensionView's drag threshold and saved place. It also
 * checks HttpRequest's encoding, the thread success is delivered on, and its failure path. Each
 * test builds its own plain Activity or starts the server itself. The only shared state reset
 * afterwards is ConfigurationTools.isPortrait, which the layout test forces.
 */
package com.dalteren.yunbao;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dalteren.yunbao.http.HttpRequest;
import com.dalteren.yunbao.http.HttpRequestListener;
import com.dalteren.yunbao.plugin.Reward;
import com.dalteren.yunbao.plugin.SuspensionListView;
import com.dalteren.yunbao.plugin.SuspensionView;
import com.dalteren.yunbao.utils.ConfigurationTools;
import com.dalteren.yunbao.utils.DeviceUtil;
import com.dalteren.yunbao.utils.SharedUtil;
import com.dalteren.yunbao.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import stubs.StandInServer;
import testutil.Printed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules J25-J31 and J40 rest on. */
@RunWith(RobolectricTestRunner.class)
public class YunBaoRulesTest {
    @Rule
    public Printed printed = new Printed();

    @After
    public void reset() {
        // The layout test forces isPortrait to 1 and then 0. Resetting it stops later tests from
        // inheriting a fixed orientation.
        ConfigurationTools.isPortrait = -1;
    }

    @Test
    public void rewardTypesMapOneTwoThreeAndFallBackToLottery() {
        assertEquals(Reward.REWARD_TYPE.REWARD_TYPE_PRIZE, Reward.REWARD_TYPE.typeByInt(2));
        assertEquals(Reward.REWARD_TYPE.REWARD_TYPE_GAME_PROPS, Reward.REWARD_TYPE.typeByInt(3));
        assertEquals(3, Reward.REWARD_TYPE.intValue(Reward.REWARD_TYPE.REWARD_TYPE_GAME_PROPS));
        assertEquals(0, Reward.REWARD_TYPE.intValue(null));
        // A reward with no type is a lottery reward. Empty text gives no type at all, and text
        // that is not JSON leaves num at 0.
        assertEquals(Reward.REWARD_TYPE.REWARD_TYPE_LOTTERY, new Reward("{\"num\":5,\"adMutl\":2}").getType());
        assertNull(new Reward("").getType());
        assertEquals(0, new Reward("{not json").getNum());
    }

    @Test
    public void listPanelLaysOutLinesOfThreeAlongTheBottomOrTheRight() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        JSONArray items = new JSONArray();
        for (int i = 0; i < 4; i++) {
            items.put(new JSONObject().put("name", "p" + i).put("icon", ""));
        }
        Rect screen = DeviceUtil.getScreenSize(act);
        // 86 dp is one item's size and 10 dp one margin, converted with the device density.
        int item = (int) Utils.dip2px(act, 86), margin = (int) Utils.dip2px(act, 10);
        for (int portrait = 1; portrait >= 0; portrait--) {
            ConfigurationTools.isPortrait = portrait;
            SuspensionListView list = new SuspensionListView(act);
            list.setListData(items, "");
            ViewGroup panel = (ViewGroup) list.getChildAt(0);
            ViewGroup.MarginLayoutParams fourth = (ViewGroup.MarginLayoutParams) panel.getChildAt(4).getLayoutParams();
            int across = portrait == 1 ? screen.width() : screen.height();
            // Three items per line leave four equal gaps. For example, 1080 px across with 258 px
            // items gives (1080 - 774) / 4 = 76.
            int distance = (across - 3 * item) / 4;
            // Four items make two lines, so the panel is two items plus three margins deep.
            assertEquals(2 * item + 3 * margin, portrait == 1 ? panel.getLayoutParams().height : panel.getLayoutParams().width);
            // The fourth item starts the second line. In portrait it sits one gap in from the left
            // and one item plus two margins down; landscape swaps the axes.
            assertEquals(portrait == 1 ? distance : item + 2 * margin, fourth.leftMargin);
            assertEquals(portrait == 1 ? item + 2 * margin : distance, fourth.topMargin);
            list.destroy();
        }
        SuspensionListView list = new SuspensionListView(act);   // an entry that is no item keeps its place
        list.setListData(new JSONArray().put("no item").put(new JSONObject().put("name", "p").put("icon", "")), "");
        ViewGroup panel = (ViewGroup) list.getChildAt(0);
        // The JSON object at index 1 still becomes panel child 2 and turns visible.
        Yb.waitUntil(() -> panel.getChildAt(2).getVisibility() == android.view.View.VISIBLE);
        list.destroy();
    }

    @Test
    public void buttonDragsOnlyPastAThirdOfItsSizeAndKeepsItsPlace() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        SuspensionView button = new SuspensionView(act, new android.graphics.drawable.Drawable[0], SuspensionView.ANIM_TYPE.ANIM_TYPE_LIGHT_UNKNOWN, null);
        button.show(0, 100);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) button.getLayoutParams();
        int third = lp.width / 3;
        Yb.touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        // A move of exactly a third leaves x at 0. One pixel more starts the drag, and x then
        // takes the full offset, 1 + third.
        Yb.touch(button, MotionEvent.ACTION_MOVE, 10 + third, 10);
        assertEquals(0, lp.x);
        Yb.touch(button, MotionEvent.ACTION_MOVE, 11 + third, 10);
        assertEquals(1 + third, lp.x);
        Yb.touch(button, MotionEvent.ACTION_MOVE, 50, 150);
        // Released at x 50, near the left edge, the button snaps to 0. It saves x and y under
        // suspension_x and suspension_y, and the -1 default would show up if nothing was saved.
        Yb.touch(button, MotionEvent.ACTION_UP, 50, 150);
        assertEquals(0, lp.x);
        assertEquals(0, SharedUtil.get(act, "suspension_x", -1));
        assertEquals(lp.y, SharedUtil.get(act, "suspension_y", -1));
        button.destroy();
    }

    @Test
    public void j40_getSendsAQueryPostSendsTheJsonWithPlusKeptAndFailuresGoToOnException() throws Exception {
        String host = StandInServer.start();
        // Spaces encode as + and the pairs join with &. A null object gives "" from encodeUrl and
        // null from encodeUrlParams.
        assertEquals("a=x+y&b=1", HttpRequest.encodeUrl(new JSONObject("{\"a\":\"x y\",\"b\":1}")));
        assertEquals("", HttpRequest.encodeUrl(null));
        assertNull(HttpRequest.encodeUrlParams(null));
        final AtomicReference<Object> got = new AtomicReference<>();
        HttpRequest.get(host + "/plugin/logpoint", new JSONObject().put("q", "1+1 x"), listener(got));
        Yb.waitUntil(() -> got.get() != null);
        assertTrue(got.get() instanceof JSONObject);
        // A + in a value goes out as %2B, so the server does not read it as a space.
        assertTrue(printed.has("plugin server: GET /plugin/logpoint?q=1%2B1+x "));
        got.set(null);
        HttpRequest.post(host + "/plugin/logpoint", new JSONObject().put("t", "a+b"), listener(got));
        Yb.waitUntil(() -> got.get() != null);
        assertTrue(printed.has("plugin server: POST /plugin/logpoint {\"t\":\"a%2Bb\"}"));
        assertEquals(0, ((JSONObject) got.get()).getInt("error"));
        got.set(null);
        HttpRequest.post(host + "/plugin/nothing", new JSONObject(), listener(got));
        Yb.waitUntil(() -> got.get() != null);
        // An unknown path makes the request fail, and the failure reaches onException as an
        // IOException.
        assertTrue(got.get() instanceof java.io.IOException);
    }

    private static HttpRequestListener listener(final AtomicReference<Object> got) {
        return new HttpRequestListener() {
            public void onSuccess(JSONObject info) {
                // If onSuccess runs on the main thread, it stores a marker string instead of the
                // JSON. The instanceof check then fails, which makes the test require delivery off
                // the main looper.
                got.set(Looper.myLooper() == Looper.getMainLooper() ? "on the main thread" : info);
            }

            public void onException(Exception e) {
                got.set(e);
            }
        };
    }
}
