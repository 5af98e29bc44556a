package com.tormetra.app.utils;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Brightness of an activity's window on a 0..255 scale. Only the window changes; the system
 * setting is read as the starting value while the window has none of its own.
 */
public class ControlLightness {
    private static ControlLightness sInstance;

    public static synchronized ControlLightness getInstance() {
        if (sInstance == null) {
            sInstance = new ControlLightness();
        }
        return sInstance;
    }

    public int getLightness(Activity activity) {
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        if (brightness >= 0) {
            return Math.round(brightness * 255);
        }
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    public void setBrightness(Activity activity, int value) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = value / 255f;
        activity.getWindow().setAttributes(lp);
    }
}
