/*
 * Connects the host app's game to a plugin-hall SDK: it registers two listeners, forwards SDK
 * events to the script layer as `js_native_cb(...)` strings passed to `AppActivity.evalString`,
 * and reports analytics counts through `OpenInstallHelper`. `initYunBaoActive` installs the
 * listeners, and `setUserId` supplies the user identity that order checks later read back from the
 * SDK. Normal reward claims and ticket receipts go through `check`, which signs the order with MD5
 * and posts it to a server. Only a verified reward reaches the script, and only a verified ticket
 * reduces the local balance. The static `coin` and `ticket` fields are shared by the ticket
 * callbacks and `checkSuccess`, so a ticket's price must be recorded in `canAfford` before its
 * receipt is checked.
 */
package org.cocos2dx.javascript;

import android.util.Log;
import android.widget.Toast;

import com.qq.e.comm.util.Md5Util;
import com.dalteren.yunbao.YunBaoSdk;
import com.dalteren.yunbao.http.HttpRequest;
import com.dalteren.yunbao.http.HttpRequestListener;
import com.dalteren.yunbao.plugin.OnPluginListener;
import com.dalteren.yunbao.plugin.OnTicketCheckListener;
import com.dalteren.yunbao.plugin.Reward;

import io.openinstall.cocos2dx.OpenInstallHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;


public class YunBaoHelp {
    private static final String TAG = "YunBaoHelp";
    /**
     * Local copy of the user's balance, which `canAfford` compares prices against; it keeps this
     * starting value until `setUserCoin` replaces it.
     */
    private static int coin = 100000000;
    /**
     * Price of the most recent `canAfford` request; `checkSuccess` subtracts it from `coin` once a
     * ticket receipt is verified.
     */
    private static int ticket = 0;

    /**
     * Turns plugin-hall events into script callbacks and analytics reports; the callback name in
     * each string tells the script which event arrived.
     */
    private static OnPluginListener mPluginListener = new OnPluginListener() {

        /**
         * 获取奖励 APP自行给用户发放奖励
         */
        @Override
        public void onGetReward(Reward reward, int pluginId) {
            // 大厅传来的参数 pluginId
            // 领取的奖励，reward
            Log.v("YunBaoHelp", "onGetReward --- 插件Id : " + pluginId + ", 奖励名称 : " + reward.getName()
                    + ", 奖励Id : " + reward.getId() + ", 奖励类型 : " + reward.getType()
                    + ", 奖励数量 : " + reward.getNum());
            // Counts the un-multiplied reward amount under the shared `yb_all_reward` event.
            OpenInstallHelper.reportEffectHelp("yb_all_reward", reward.getNum());
            // The reward number is inserted with `%s`, so the script receives it as a quoted
            // string; only `pluginId` goes in as a bare integer.
            final String func = String.format("js_native_cb(\"yunBaoAddGold\",\"%s\", \"%s\", \"%s\", \"%s\", %d)", reward.getId(), reward.getType(), reward.getName(), reward.getNum(), pluginId);
            Log.d(TAG, "onGetReward: func" + func);

            //验证订单是否合法，验证通过后发放奖励
            check(pluginId,reward.getOrder(),Constant.yb_appId, YunBaoSdk.getInstance().getUserId(),Constant.yb_cpId,false,
                    new Runnable() {
                        @Override
                        public void run() {
                            AppActivity.evalString(func);
                        }
                    });
            // The toast shows immediately, before the asynchronous check has finished.
            Toast.makeText(AppActivity.activity, "领取奖励 " + reward.getId(), Toast.LENGTH_SHORT).show();
        }

        /**
         * 取消奖励 (无需处理)
         */
        @Override
        public void onCancelReward(Reward reward, int pluginId) {
            Log.v("YunBaoHelp", "onCancelReward");
        }

        /**
         * 看广告获得的奖励，
         * 若要得到翻倍后的奖励数量，配合{@link Reward#getAdMutl()} 使用
         */
        @Override
        public void onGetAdReward(Reward reward, int pluginId) {
            // Applies the ad multiplier; for example, a multiplier of 2 on a reward of 50 gives
            // 100, and that product is both reported and sent to the script.
            int num = reward.getAdMutl() * reward.getNum();
            OpenInstallHelper.reportEffectHelp("yb_all_reward", num);
            OpenInstallHelper.reportEffectHelp("yb_ad", 1);
            Log.v("YunBaoHelp", "onGetVideoReward -- 翻倍后数量 : " + num);
            OpenInstallHelper.reportEffectHelp("yb_play_" + pluginId, 1);
            final String func = String.format("js_native_cb(\"yunBaoAddGold\",\"%s\", \"%s\", \"%s\", \"%s\", %d)", reward.getId(), reward.getType(), reward.getName(), num, pluginId);
            Log.d(TAG, "onGetReward: func" + func);

            // Unlike `onGetReward`, this path calls the script directly without a server order
            // check.
            AppActivity.evalString(func);
            Toast.makeText(AppActivity.activity, "观看视频, 领取奖励 " + reward.getId(), Toast.LENGTH_SHORT).show();
        }

        /**
         * 玩家点击游戏大厅，进入游戏
         *
         * @param pluginId 游戏的插件ID
         */
        @Override
        public void onEnterGame(int pluginId) {
            Log.v("YunBaoHelp", "onEnterGame -- plugInId : " + pluginId);
            // Counts each game entry under an event name that includes the plugin id.
            OpenInstallHelper.reportEffectHelp("yb_game_" + pluginId, 1);
            final String func = String.format("js_native_cb(\"yunBaoEnterGame\",%d)", pluginId);
            Log.d(TAG, "onGetReward: func" + func);
            AppActivity.evalString(func);
        }

        /**
         * 玩家点击退出游戏
         *
         * @param pluginId 游戏的插件ID
         */
        @Override
        public void onExitGame(int pluginId) {
            Log.v("YunBaoHelp", "onExitGame -- plugInId : " + pluginId);
            final String func = String.format("js_native_cb(\"yunBaoExitGame\",%d)", pluginId);
            Log.d(TAG, "onGetReward: func" + func);
            AppActivity.evalString(func);
        }
    };

    /**
     * Answers the SDK's ticket purchase flow: `canAfford` is asked first, then `checkReceipt`
     * verifies the resulting order.
     */
    public static OnTicketCheckListener mTicketCheckListener = new OnTicketCheckListener() {

        /**
         * 1、宝币不足，返回-1。
         * 2、宝币足够，通知游戏扣除，并返回扣除后用户的剩余宝币数量。
         */
        @Override
        public int canAfford(String ticketId, int price) {
            Log.d(TAG, "canAfford: ticketId" + ticketId + "count" + price);

            // The price is stored even when the purchase is refused, so `ticket` always holds the
            // latest request.
            ticket = price;
            // Example: with `coin` 500 and price 600 this returns -1 and the script is not called.
            // With price 200 the script is told to deduct and 300 is returned, while `coin` itself
            // stays at 500 until the receipt is verified.
            if(coin < price){
                return -1;
            }
            final String func = String.format("js_native_cb(\"yunBaoReduceGold\", \"%s\", %d)", ticketId, price);
            Log.d(TAG, "canAfford: func" + func);
            AppActivity.evalString(func);
            return coin - price;
        }

        /**
         * 验证门票订单是否合法
         */
        @Override
        public void checkReceipt(int plugInId, String order, String ticketId, int price) {
            Log.d(TAG, "checkReceipt: ticketId" + ticketId + "count" + price);

            //验证订单是否合法
            check(plugInId,order,Constant.yb_appId, YunBaoSdk.getInstance().getUserId(),Constant.yb_cpId,true);
        }
    };


    //初始化宝sdk
    public static void initYunBaoActive(){
        YunBaoSdk.getInstance().initActivity(AppActivity.activity);

        // Both listeners are static singletons, so calling this more than once re-registers the
        // same objects.
        YunBaoSdk.getInstance().setOnPluginListener(mPluginListener);
        YunBaoSdk.getInstance().setOnTicketCheckListener(mTicketCheckListener);
    }

    public static void setUserId(final String userId){

        // The id set here is what `YunBaoSdk.getInstance().getUserId()` later supplies to order
        // checks.
        YunBaoSdk.getInstance().initSetting(AppActivity.activity, userId);

    }

    public static void init(){

    }

    public static void setUserCoin(int gold){
        Log.d(TAG, "setUserCoin: gold" + gold);
        // Replaces the balance that `canAfford` uses; the script is expected to call this after
        // its own balance changes.
        coin = gold;
    }
    //显示悬浮按钮
    public static void showSuspendBtn(final int x, final int y){

        // The SDK call is handed to `MyApplication`'s `post` instead of running on the caller's
        // thread; the coordinates are captured as final values for the `Runnable`.
        MyApplication.getApplication().post(new Runnable() {
            @Override
            public void run() {
                YunBaoSdk.getInstance().showSuspendButton(AppActivity.activity,x,y);
            }
        });
    }
    //隐藏悬浮按钮
    public static void hideSuspendBtn(){

        MyApplication.getApplication().post(new Runnable() {
            @Override
            public void run() {
                YunBaoSdk.getInstance().dismissSuspendButton();
            }
        });
    }
    /**
     * 展示插件
     * @param pluginId 插件ID
     */
    public static void showPlugin(final int pluginId){

        MyApplication.getApplication().post(new Runnable() {
            @Override
            public void run() {
                YunBaoSdk.getInstance().showPlugin(AppActivity.activity,pluginId);
            }
        });
    }



    //验证url接口
    //@param pluginId:游戏ID
    //@param order:订单号
    //@param appId:appId
    //@param userId:userId
    //@param key:签名用的key
    private static void check(int pluginId,String order,String appId,String userId,String key,
                              final boolean isTicket){
        // Variant for callers that need no action after successful verification.
        check(pluginId, order, appId, userId, key, isTicket, null);
    }

    private static void check(int pluginId,String order,String appId,String userId,String key,
                              final boolean isTicket, final Runnable onVerified){
        Log.d(TAG, "check: pluginId======" + pluginId);
        // The host can be overridden with the `yunbao.host` system property; the plugin id travels
        // as the `h5Type` query parameter.
        String url = System.getProperty("yunbao.host", "http://yunbao.hoogame.cn") + "/plugin/check?h5Type="+pluginId;

        JSONObject obj = new JSONObject();

        // A failed `put` is only logged, so the request can still go out with fields missing.
        try {
            obj.put("appId", appId);
            obj.put("order", order);
            obj.put("ts", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Builds the string to sign from the fields added so far, as URL-encoded `name=value`
        // pairs joined by `&` in `obj.keys()` order, for example `appId=A&order=O&ts=123`.
        Iterator<String> names = obj.keys();
        boolean first = true;
        StringBuilder stringBuilder = new StringBuilder();
        while (names.hasNext()){
            String name = names.next();
            Object value = obj.opt(name);
            if(first){
                first = false;
            }else {
                stringBuilder.append("&");
            }
            try {
                stringBuilder.append(URLEncoder.encode(name, "utf-8")+"=" + URLEncoder.encode(value.toString(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // The key is appended unencoded after the pairs. `sign` and `userId` are added to `obj`
        // afterwards, so neither is part of the signed string.
        stringBuilder.append("&key=" + key);
        try {
            obj.put("sign",MD5(stringBuilder.toString()));
            obj.put("userId",userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

       // Outcome handling: `error` 0 with `data.verify` true leads to `checkSuccess` and then
       // `onVerified`; `error` 0 without a true `verify` calls neither handler; any other `error`
       // value, or a transport exception, calls `checkFailed`.
       HttpRequest.post(url, obj, new HttpRequestListener () {
            @Override
            public void onSuccess(JSONObject response) {
                if (response.optInt("error") == 0) {
                    JSONObject data = null;
                    try {
                        data = response.getJSONObject("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (data != null && data.optBoolean("verify")) {
                        Log.v("YunBaoHelp", "验证成功 " + data.optJSONObject("reward").toString());
                        checkSuccess(isTicket,data.optJSONObject("reward").optString("id"));
                        if (onVerified != null) {
                            onVerified.run();
                        }
                    }
                }else{
                    Log.v("YunBaoHelp", "验证失败 " + response.optString("errmsg"));
                    checkFailed(isTicket);
                }
            }

            @Override
            public void onException(Exception e) {
                Log.v("YunBaoHelp", "验证失败 " + e.toString());
                checkFailed(isTicket);
            }
        });


    }

   private static void checkSuccess(boolean isTicket,String rewardId){
        if(isTicket){
            // Charges the most recently requested ticket price to the local balance.
            coin -= ticket;
        }else {
            Log.v("YunBaoHelp", "checkSuccess, rewardId : " + rewardId);
        }
   }

    private static void checkFailed(boolean isTicket) {
        if (isTicket) {
            Log.v("YunBaoHelp", "checkFailed, 门票验证失败");

        } else {
            Log.v("YunBaoHelp", "checkFailed, 非法订单");
        }
    }

    /**
     * Returns the uppercase hex MD5 of the string's default-charset bytes, or null when `source`
     * is null.
     */
    private static String MD5(String source)
    {
        String ret=null;
        if(source!=null) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                byte[] tempBytes = messageDigest.digest(source.getBytes());
                ret = Md5Util.byteArrayToHexString(tempBytes);
                ret = ret.toUpperCase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }



}
