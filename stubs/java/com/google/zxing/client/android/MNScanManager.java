// Stand-in for MNScanner's com.google.zxing.client.android.MNScanManager (a camera scanner). Device stand-in:
// no camera runs here, so startScan decodes a QR code from an image FILE instead. The file is the path set
// with MNScanManager.setImagePath(path), or else the system property "mnscan.image". It is read with
// BitmapFactory and decoded with zxing core's QRCodeReader on a worker thread; the callback gets, on the main
// thread: 0 + extra INTENT_KEY_RESULT_SUCCESS (the text), 1 + extra INTENT_KEY_RESULT_ERROR (a message), or
// 2 (cancelled) when no image file is set.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.client.android.model.MNScanConfig;
import com.google.zxing.client.android.other.MNScanCallback;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;

public class MNScanManager {
    public static final String INTENT_KEY_RESULT_SUCCESS = "INTENT_KEY_RESULT_SUCCESS";
    public static final String INTENT_KEY_RESULT_ERROR = "INTENT_KEY_RESULT_ERROR";
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAIL = 1;
    public static final int RESULT_CANCEL = 2;

    private static volatile String imagePath;

    /** The QR image file that the next scans read (null: use the system property "mnscan.image"). */
    public static void setImagePath(String path) {
        imagePath = path;
    }

    public static void startScan(Activity activity, MNScanConfig config, MNScanCallback callback) {
        String path = imagePath != null ? imagePath : System.getProperty("mnscan.image");
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Intent data = new Intent();
            int code;
            if (path == null || path.isEmpty()) {
                code = RESULT_CANCEL;
            } else {
                try {
                    data.putExtra(INTENT_KEY_RESULT_SUCCESS, decode(path));
                    code = RESULT_SUCCESS;
                } catch (ReaderException e) {
                    data.putExtra(INTENT_KEY_RESULT_ERROR, "未识别到二维码");
                    code = RESULT_FAIL;
                } catch (RuntimeException e) {
                    data.putExtra(INTENT_KEY_RESULT_ERROR, e.getMessage());
                    code = RESULT_FAIL;
                }
            }
            int resultCode = code;
            main.post(() -> callback.onActivityResult(resultCode, data));
        }, "MNScan").start();
    }

    private static String decode(String path) throws ReaderException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) throw new IllegalArgumentException("cannot read image " + path);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        return new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
    }
}
