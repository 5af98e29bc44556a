// Stand-in for the Megvii Face++ SDK's com.megvii.facepp.sdk.Facepp (face detection). The SDK and its licence
// are not rebuilt: every instance is unlicensed, so init reports NOT_AUTHORISED and detect finds no faces.
package com.megvii.facepp.sdk;

import android.content.Context;
import android.graphics.PointF;

public class Facepp {
    public static final int OK = 0;
    public static final int NOT_AUTHORISED = 1;
    /** getSDKAuthType: the licence must be taken from the network. */
    public static final int AUTH_TYPE_ONLINE = 1;

    private FaceppConfig config = new FaceppConfig();

    public static class FaceppConfig {
        public int interval;
        public int minFaceSize;
        public int roi_left;
        public int roi_top;
        public int roi_right;
        public int roi_bottom;
        public int one_face_tracking;
        public int detectionMode;
        public int rotation;
    }

    public static class Face {
        public PointF[] points;
        public float yaw;
    }

    /** Always NOT_AUTHORISED: no licence is ever granted. */
    public int init(Context context, byte[] model) {
        return NOT_AUTHORISED;
    }

    public FaceppConfig getFaceppConfig() {
        return config;
    }

    public void setFaceppConfig(FaceppConfig config) {
        this.config = config;
    }

    /** No faces (unlicensed). */
    public Face[] detect(byte[] image, int width, int height, int imageMode) {
        return new Face[0];
    }

    public int getLandmark(Face face, int pointCount) {
        return NOT_AUTHORISED;
    }

    public int get3DPose(Face face) {
        return NOT_AUTHORISED;
    }

    public void release() {
    }

    /** Licence expiry time; 0 as there is none. */
    public static long getApiExpirationMillis(Context context, byte[] model) {
        return 0;
    }

    public static int getSDKAuthType(byte[] model) {
        return AUTH_TYPE_ONLINE;
    }

    public static String getApiName() {
        return "facepp";
    }
}
