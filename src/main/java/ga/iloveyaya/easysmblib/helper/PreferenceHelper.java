/*
 * Gives the whole library one shared SharedPreferences for its own file. init must run once before
 * getPreferences is used, because the field starts out null.
 */
package ga.iloveyaya.easysmblib.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's own preference file (the stored servers). Usable once init has run.
 */
public class PreferenceHelper {
    private static final String PREFS_NAME = "easysmblib";
    private static final PreferenceHelper sInstance = new PreferenceHelper();
    /**
     * Static and null until init runs. A second init replaces it with the same file.
     */
    private static SharedPreferences sPreferences;

    public static PreferenceHelper getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        // The application context keeps the static reference from pinning an activity.
        sPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences() {
        return sPreferences;
    }
}
