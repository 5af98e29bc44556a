/*
 * Callbacks for a render surface being created, resized to a width and height, and a frame being
 * drawn.
 */
package com.daasuu.epf;

import android.view.Surface;

public interface IRenderListener {
    void onRenderSurfaceCreated(Surface surface);

    void onRenderSurfaceChanged(int width, int height);

    void onRenderDrawFrame();
}
