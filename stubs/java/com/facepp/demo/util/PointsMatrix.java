// Stand-in for the Face++ demo's com.facepp.demo.util.PointsMatrix: draws face landmark points and the pose
// rectangle with a model-view-projection matrix (call draw on the GL thread; program built on first draw).
package com.facepp.demo.util;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class PointsMatrix {
    private static final String VERTEX = "uniform mat4 uMVPMatrix;\nattribute vec4 vPosition;\n"
            + "void main() {\n  gl_Position = uMVPMatrix * vPosition;\n  gl_PointSize = 8.0;\n}\n";
    private static final String FRAGMENT = "precision mediump float;\nuniform vec4 vColor;\n"
            + "void main() {\n  gl_FragColor = vColor;\n}\n";

    /** Pose rectangle (x,y,z per corner, see OpenGLDrawRect), drawn as a line loop; null for none. */
    public FloatBuffer bottomVertexBuffer;
    /** One list per face, each holding FloatBuffers of points (x,y,z per point). Lock on this when replacing. */
    public ArrayList<ArrayList> points = new ArrayList<>();

    private final boolean drawPoints;
    private int program;

    /** drawPoints: whether the landmark points are drawn (the pose rectangle always is). */
    public PointsMatrix(boolean drawPoints) {
        this.drawPoints = drawPoints;
    }

    public void draw(float[] mvpMatrix) {
        if (program == 0) program = OpenGLUtil.buildProgram(VERTEX, FRAGMENT);
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "vPosition");
        int color = GLES20.glGetUniformLocation(program, "vColor");
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvpMatrix, 0);
        GLES20.glEnableVertexAttribArray(position);
        if (drawPoints) {
            GLES20.glUniform4f(color, 0f, 1f, 0f, 1f);
            synchronized (this) {
                for (ArrayList face : points) {
                    for (Object point : face) {
                        FloatBuffer buffer = (FloatBuffer) point;
                        buffer.position(0);
                        GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 12, buffer);
                        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, buffer.capacity() / 3);
                    }
                }
            }
        }
        FloatBuffer rect = bottomVertexBuffer;
        if (rect != null) {
            GLES20.glUniform4f(color, 1f, 0f, 0f, 1f);
            rect.position(0);
            GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 12, rect);
            GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, rect.capacity() / 3);
        }
        GLES20.glDisableVertexAttribArray(position);
    }
}
