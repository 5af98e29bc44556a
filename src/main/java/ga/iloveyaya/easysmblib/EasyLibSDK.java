/*
 * Initializes the library from an Android Context in a fixed order: logging with a log path and
 * the app cache directory, then preferences, then SMB utilities. It always returns true.
 */
package ga.iloveyaya.easysmblib;

import android.content.Context;

import ga.iloveyaya.easysmblib.helper.PreferenceHelper;
import ga.iloveyaya.easysmblib.util.LogUtil;
import ga.iloveyaya.easysmblib.util.SmbUtils;
import ga.iloveyaya.easysmblib.util.Util;

public class EasyLibSDK {

    public static boolean initSDK(Context ctx) {
        LogUtil.init(Util.streamer_log_path, ctx.getCacheDir().getAbsolutePath());
        initPrefs(ctx);
        initSmb();
        return true;
    }

    private static void initPrefs(Context ctx) {
        PreferenceHelper.getInstance().init(ctx);
    }

    private static void initSmb() {
        SmbUtils.init();
    }
}
