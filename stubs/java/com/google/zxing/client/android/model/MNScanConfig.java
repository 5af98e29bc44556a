// Stand-in for MNScanner's com.google.zxing.client.android.model.MNScanConfig: scan screen options. The
// device stand-in MNScanManager shows no scan screen, so the options are only kept.
package com.google.zxing.client.android.model;

/**
 * Builder fills one private MNScanConfig through chained setters, and builder() returns that same
 * instance, so setter calls made after builder() still change it; options never set keep Java
 * defaults (false, 0 or null).
 */
public class MNScanConfig {
    public enum ZoomControllerLocation {
        Bottom
    }

    boolean showVibrate;
    boolean showBeep;
    boolean showPhotoAlbum;
    int activityOpenAnime;
    int activityExitAnime;
    String scanHintText;
    String scanColor;
    boolean showZoomController;
    ZoomControllerLocation zoomControllerLocation;

    private MNScanConfig() {
    }

    public static class Builder {
        private final MNScanConfig config = new MNScanConfig();

        public Builder isShowVibrate(boolean show) {
            config.showVibrate = show;
            return this;
        }

        public Builder isShowBeep(boolean show) {
            config.showBeep = show;
            return this;
        }

        public Builder isShowPhotoAlbum(boolean show) {
            config.showPhotoAlbum = show;
            return this;
        }

        public Builder setActivityOpenAnime(int animRes) {
            config.activityOpenAnime = animRes;
            return this;
        }

        public Builder setActivityExitAnime(int animRes) {
            config.activityExitAnime = animRes;
            return this;
        }

        public Builder setScanHintText(String text) {
            config.scanHintText = text;
            return this;
        }

        public Builder setScanColor(String colorHex) {
            config.scanColor = colorHex;
            return this;
        }

        public Builder isShowZoomController(boolean show) {
            config.showZoomController = show;
            return this;
        }

        public Builder setZoomControllerLocation(ZoomControllerLocation location) {
            config.zoomControllerLocation = location;
            return this;
        }

        /** Builds the config. */
        public MNScanConfig builder() {
            return config;
        }
    }
}
