// Stand-in for the Face++ demo's com.facepp.demo.util.OpenGLDrawRect: builds the head-pose rectangle that
// PointsMatrix draws.
package com.facepp.demo.util;

import android.opengl.Matrix;

import java.nio.FloatBuffer;

@SuppressWarnings("deprecation")
public class OpenGLDrawRect {
    /**
     * A square of half-size size centred at (x, y), turned by the head pose (pitch, yaw, roll in radians) and
     * by the image rotation in degrees; 4 corners, x,y,z each.
     */
    public static FloatBuffer drawBottomShowRect(float size, float x, float y, float pitch, float yaw, float roll,
                                                 int rotation) {
        float[] pose = new float[16];
        Matrix.setRotateEulerM(pose, 0, (float) Math.toDegrees(pitch), (float) Math.toDegrees(yaw),
                (float) Math.toDegrees(roll));
        float[] turn = new float[16];
        Matrix.setRotateM(turn, 0, -rotation, 0f, 0f, 1f);
        float[] m = new float[16];
        Matrix.multiplyMM(m, 0, turn, 0, pose, 0);
        float[] corners = {-size, -size, size, -size, size, size, -size, size};
        float[] out = new float[12];
        float[] in = new float[4];
        float[] res = new float[4];
        for (int i = 0; i < 4; i++) {
            in[0] = corners[2 * i];
            in[1] = corners[2 * i + 1];
            in[2] = 0f;
            in[3] = 1f;
            Matrix.multiplyMV(res, 0, m, 0, in, 0);
            out[3 * i] = res[0] + x;
            out[3 * i + 1] = res[1] + y;
            out[3 * i + 2] = res[2];
        }
        return OpenGLUtil.floatBuffer(out);
    }
}
