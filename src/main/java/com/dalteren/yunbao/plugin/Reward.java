/*
 * Holds one reward record read from a JSON string. The string constructor fills every field
 * through parseJson, turning the numeric "type" code into a REWARD_TYPE constant with typeByInt.
 * After that the object is only read through its getters.
 */
package com.dalteren.yunbao.plugin;

import com.dalteren.yunbao.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Reward {

    private String id;
    private REWARD_TYPE type;
    private String name;
    private String icon;
    private String url;
    private int num;
    private int adType;
    private int adMutl;

    private String order;

    public enum REWARD_TYPE{
        REWARD_TYPE_LOTTERY("奖券",1),// 奖券
        REWARD_TYPE_PRIZE("实物礼品",2),// 实物礼品
        REWARD_TYPE_GAME_PROPS("游戏内奖励",3);

        /**
         * The display name and number passed to each constant are not stored, so the mapping
         * between constants and codes exists only in intValue and typeByInt.
         */
        REWARD_TYPE(String name, int value) {
        }

        /**
         * Gives 1, 2 or 3 for the three constants and 0 for anything else, which can only be null.
         */
        public static int intValue(REWARD_TYPE type) {
            if(type==REWARD_TYPE_LOTTERY)
                return 1;
            else if(type==REWARD_TYPE_PRIZE)
                return 2;
            else if(type==REWARD_TYPE_GAME_PROPS)
                return 3;
            else
                return 0;
        }

        /**
         * Any code outside 1 to 3 falls back to REWARD_TYPE_LOTTERY, so a missing "type" key
         * (optInt gives 0) or typeByInt(intValue(null)) both give LOTTERY rather than null.
         */
        public static REWARD_TYPE typeByInt(int value) {
            if(value == 1)
                return REWARD_TYPE_LOTTERY;
            else if(value == 2)
                return REWARD_TYPE_PRIZE;
            else if(value == 3)
                return REWARD_TYPE_GAME_PROPS;
            else
                return REWARD_TYPE_LOTTERY;
        }
    }

    public Reward(){
        super();
    }

    /**
     * When Utils.isEmpty reports the string empty, parsing is skipped and every field keeps its
     * default: null strings, a null type and zero ints.
     */
    public Reward(String s){
        if(!Utils.isEmpty(s))
            parseJson(s);
    }

    /**
     * The opt getters fill in "" or 0 for missing keys, so only malformed JSON throws. The
     * JSONObject constructor throws before any assignment, so the fields stay at their defaults
     * and the stack trace is printed.
     */
    private void parseJson(String s) {
        try {
            JSONObject json = new JSONObject(s);
            id = json.optString("id");
            type = REWARD_TYPE.typeByInt(json.optInt("type"));
            name = json.optString("name");
            icon = json.optString("icon");
            url = json.optString("url");
            num = json.optInt("num");
            adType = json.optInt("adType");
            adMutl = json.optInt("adMutl");
            order = json.optString("order");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getId() {
        return id;
    }

    public REWARD_TYPE getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public int getNum() {
        return num;
    }

    public int getAdType() {
        return adType;
    }

    public int getAdMutl() {
        return adMutl;
    }

    public String getOrder() {
        return order;
    }
}
