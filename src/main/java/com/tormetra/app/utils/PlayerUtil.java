package com.tormetra.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tormetra.app.SurfaceTextureActivity;

/**
 * Opens the player, SurfaceTextureActivity, on a local file or a URL.
 */
public class PlayerUtil {
    private static PlayerUtil sInstance;

    public static synchronized PlayerUtil getInstance() {
        if (sInstance == null) {
            sInstance = new PlayerUtil();
        }
        return sInstance;
    }

    /**
     * url is the file path or URL to play and title the name shown. type is the media kind; every
     * caller plays video (1), the only kind the player handles.
     */
    public void StartPlay(Context context, String url, String title, int type) {
        Intent intent = new Intent(context, SurfaceTextureActivity.class);
        intent.putExtra("ledu.media.url", url);
        intent.putExtra("ledu.media.name", title);
        // A non-Activity context (the Application, for a finished download) needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
