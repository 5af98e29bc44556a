package com.tormetra.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Player settings, kept in the app's preference file. Hardware decoding (1) is on unless the
 * stored setting says 0.
 */
public class SettingUtil {
    private static final String KEY_HW_CODEC = "hw_codec_enable";
    private final SharedPreferences mPreferences;

    public SettingUtil(Context context) {
        mPreferences = context.getSharedPreferences(SharePreferenceUtils.FILE_NAME, Context.MODE_PRIVATE);
    }

    public int isHWCodecEnable() {
        return mPreferences.getInt(KEY_HW_CODEC, 1);
    }
}
