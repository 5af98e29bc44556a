// Stand-in for the Face++ demo's com.facepp.demo.util.MediaRecorderUtil: only named as a type by the app.
package com.facepp.demo.util;

public class MediaRecorderUtil {
}
