/*
 * Reads and writes the SDK's values in one private preferences file. The type of the default or
 * the value picks the call: an Integer goes to getInt or putInt, and anything else is cast to
 * String, so another type throws ClassCastException.
 */
package com.dalteren.yunbao.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's values in the app's SharedPreferences, typed by the value given (int or String). */
public class SharedUtil {
    private static final String FILE = "yunbao";

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        }
        return sp.getString(key, (String) defaultValue);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, (String) value);
        }
        // apply returns at once and writes to disk in the background.
        editor.apply();
    }
}
