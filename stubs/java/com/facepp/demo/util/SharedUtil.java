// Stand-in for the Face++ demo's com.facepp.demo.util.SharedUtil: int/boolean settings in SharedPreferences
// "facepp_shared" (an absent int reads -1, an absent boolean false).
package com.facepp.demo.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedUtil {
    private final SharedPreferences prefs;

    private SharedUtil(Context context) {
        prefs = context.getSharedPreferences("facepp_shared", Context.MODE_PRIVATE);
    }

    public static SharedUtil getInstance(Context context) {
        return new SharedUtil(context);
    }

    public int getIntValueByKey(String key) {
        return prefs.getInt(key, -1);
    }

    public void saveIntValue(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public boolean getBooleanValueByKey(String key) {
        return prefs.getBoolean(key, false);
    }

    public void saveBooleanValue(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
