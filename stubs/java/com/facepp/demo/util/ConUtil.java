// Stand-in for the Face++ demo's com.facepp.demo.util.ConUtil: small helpers (raw resources, screen wake lock,
// dates, a device UUID kept in SharedPreferences "facepp_con", reading a licence key, hiding the keyboard).
package com.facepp.demo.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class ConUtil {
    private static PowerManager.WakeLock wakeLock;

    /** The bytes of a raw resource, or null if it cannot be read. */
    public static byte[] getFileContent(Context context, int rawResId) {
        try (InputStream in = context.getResources().openRawResource(rawResId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** Keeps the screen on until releaseWakeLock (needs the WAKE_LOCK permission). */
    @SuppressWarnings("deprecation")
    public static synchronized void acquireWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "facepp:camera");
            wakeLock.acquire();
        }
    }

    public static synchronized void releaseWakeLock() {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) wakeLock.release();
            wakeLock = null;
        }
    }

    public static String getFormatterDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    /** A random UUID made once and then kept. */
    public static String getUUIDString(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("facepp_con", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    /**
     * Reads API key and secret (first two lines) from the asset file "key" into Util; true if both were
     * found. No such file ships with the app.
     */
    public static boolean isReadKey(Context context) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("key"), "UTF-8"))) {
            String key = reader.readLine();
            String secret = reader.readLine();
            if (key == null || secret == null || key.trim().isEmpty() || secret.trim().isEmpty()) return false;
            Util.API_KEY = key.trim();
            Util.API_SECRET = secret.trim();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Hides the soft keyboard. */
    public static void isGoneKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
