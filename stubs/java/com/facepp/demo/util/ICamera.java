// Stand-in for the Face++ demo's com.facepp.demo.util.ICamera: opens an android.hardware.Camera for face
// tracking and feeds its preview frames to a callback. resolutionMap may ask for a preview size with the keys
// "width" and "height" (default 640x480; the closest supported size is used).
package com.facepp.demo.util;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;

import java.io.IOException;
import java.util.HashMap;

/**
 * openCamera picks the first camera whose facing matches the request, sets the supported preview
 * size closest to the requested one (smallest summed width and height difference), then records
 * the size the camera actually reports and the display angle; startPreview, actionDetect and
 * closeCamera work on that same camera and do nothing while it is null, and a RuntimeException
 * during opening closes it and yields null.
 */
@SuppressWarnings("deprecation")
public class ICamera {
    private Camera camera;
    public int cameraWidth;
    public int cameraHeight;
    /** Display orientation of the preview in degrees (as for Camera.setDisplayOrientation). */
    public int Angle;

    /** Opens the back or front camera; null if there is none or it cannot be opened. */
    public Camera openCamera(boolean isBackCamera, Activity activity, HashMap<String, Integer> resolutionMap) {
        int facing = isBackCamera ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
                Camera.getCameraInfo(id, info);
                if (info.facing == facing) {
                    camera = Camera.open(id);
                    break;
                }
            }
            if (camera == null) return null;
            int width = 640;
            int height = 480;
            if (resolutionMap != null && resolutionMap.containsKey("width") && resolutionMap.containsKey("height")) {
                width = resolutionMap.get("width");
                height = resolutionMap.get("height");
            }
            Camera.Parameters params = camera.getParameters();
            Camera.Size best = null;
            for (Camera.Size size : params.getSupportedPreviewSizes()) {
                if (best == null || Math.abs(size.width - width) + Math.abs(size.height - height)
                        < Math.abs(best.width - width) + Math.abs(best.height - height)) best = size;
            }
            if (best != null) {
                params.setPreviewSize(best.width, best.height);
                camera.setParameters(params);
            }
            Camera.Size size = camera.getParameters().getPreviewSize();
            cameraWidth = size.width;
            cameraHeight = size.height;
            Angle = displayAngle(activity, info);
            return camera;
        } catch (RuntimeException e) {
            closeCamera();
            return null;
        }
    }

    private static int displayAngle(Activity activity, Camera.CameraInfo info) {
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    public void startPreview(SurfaceTexture surfaceTexture) {
        if (camera == null) return;
        try {
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            android.util.Log.e("ICamera", "startPreview failed", e);
        }
    }

    public void actionDetect(Camera.PreviewCallback callback) {
        if (camera != null) camera.setPreviewCallback(callback);
    }

    public void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
