// Stand-in for the Megvii licence manager com.megvii.licensemanager.sdk.LicenseManager. There is no licence
// server: takeLicenseFromNetwork ALWAYS refuses, calling onFailed on the main looper (no request is made).
package com.megvii.licensemanager.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;

public class LicenseManager {
    public static final int REFUSED = 403;

    private long authTimeBufferMillis; // kept; no licence is ever held

    public interface TakeLicenseCallback {
        void onSuccess();

        void onFailed(int responseCode, byte[] errorMsg);
    }

    public LicenseManager(Context context) {
    }

    public void setAuthTimeBufferMillis(long millis) {
        authTimeBufferMillis = millis;
    }

    public void takeLicenseFromNetwork(String url, String uuid, String apiKey, String apiSecret, String apiName,
                                       String duration, TakeLicenseCallback callback) {
        byte[] message = "licence refused: no licence server".getBytes(StandardCharsets.UTF_8);
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(REFUSED, message));
    }
}
