// Stand-in for the Face++ demo's com.facepp.demo.util.Util: licence settings. No keys are shipped (empty);
// ConUtil.isReadKey can fill API_KEY/API_SECRET from a user-supplied asset. The URL is a localhost placeholder.
package com.facepp.demo.util;

public class Util {
    public static String API_KEY = "";
    public static String API_SECRET = "";
    public static String CN_LICENSE_URL = "http://127.0.0.1/sdk/v3/auth";
}
