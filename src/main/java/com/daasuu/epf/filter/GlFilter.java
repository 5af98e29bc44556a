package com.daasuu.epf.filter;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;

/**
 * A shader pass drawing a texture over the whole viewport. Shaders take the attributes
 * aPosition and aTextureCoord and sample sTexture; subclasses set their own uniforms in onDraw,
 * which runs with the program in use, just before drawing. setup, draw and release run on the GL
 * thread.
 */
public class GlFilter {
    public static final String DEFAULT_VERTEX_SHADER = "" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying highp vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "gl_Position = aPosition;\n" +
            "vTextureCoord = aTextureCoord.xy;\n" +
            "}\n";
    public static final String DEFAULT_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying highp vec2 vTextureCoord;\n" +
            "uniform lowp sampler2D sTexture;\n" +
            "void main() {\n" +
            "gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    /** x, y, z, s, t for the four corners of a triangle strip over the viewport. */
    private static final float[] VERTICES = {
            -1f, -1f, 0f, 0f, 0f,
            1f, -1f, 0f, 1f, 0f,
            -1f, 1f, 0f, 0f, 1f,
            1f, 1f, 0f, 1f, 1f,
    };
    private static final int FLOAT_SIZE = 4;
    private static final int STRIDE = 5 * FLOAT_SIZE;

    private final String mVertexShaderSource;
    private final String mFragmentShaderSource;
    private final HashMap<String, Integer> mHandleMap = new HashMap<>();
    private int mProgram;
    private int mVertexShader;
    private int mFragmentShader;
    private int mVertexBuffer;

    public GlFilter(String vertexShader, String fragmentShader) {
        mVertexShaderSource = vertexShader;
        mFragmentShaderSource = fragmentShader;
    }

    /**
     * Compiles and links the shaders and loads the vertices, in the current GL context.
     */
    public void setup() {
        mVertexShader = loadShader(GLES20.GL_VERTEX_SHADER, mVertexShaderSource);
        mFragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, mFragmentShaderSource);
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, mVertexShader);
        GLES20.glAttachShader(mProgram, mFragmentShader);
        GLES20.glLinkProgram(mProgram);
        int[] status = new int[1];
        GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            throw new RuntimeException("Could not link program: " + GLES20.glGetProgramInfoLog(mProgram));
        }
        mHandleMap.clear();

        FloatBuffer buffer = ByteBuffer.allocateDirect(VERTICES.length * FLOAT_SIZE)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(VERTICES).position(0);
        int[] names = new int[1];
        GLES20.glGenBuffers(1, names, 0);
        mVertexBuffer = names[0];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVertexBuffer);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, VERTICES.length * FLOAT_SIZE, buffer, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /**
     * Draws texName through this filter into the bound framebuffer.
     */
    public void draw(int texName) {
        GLES20.glUseProgram(mProgram);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVertexBuffer);
        int position = getHandle("aPosition");
        int textureCoord = getHandle("aTextureCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, STRIDE, 0);
        GLES20.glEnableVertexAttribArray(textureCoord);
        GLES20.glVertexAttribPointer(textureCoord, 2, GLES20.GL_FLOAT, false, STRIDE, 3 * FLOAT_SIZE);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        bindTexture(texName);
        // A filter without sTexture gets -1 here, which GL ignores.
        GLES20.glUniform1i(getHandle("sTexture"), 0);

        onDraw();

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(textureCoord);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    protected void bindTexture(int texName) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texName);
    }

    public void onDraw() {
    }

    public void release() {
        GLES20.glDeleteProgram(mProgram);
        GLES20.glDeleteShader(mVertexShader);
        GLES20.glDeleteShader(mFragmentShader);
        GLES20.glDeleteBuffers(1, new int[]{mVertexBuffer}, 0);
        mProgram = 0;
        mVertexShader = 0;
        mFragmentShader = 0;
        mVertexBuffer = 0;
        mHandleMap.clear();
    }

    /**
     * Location of an attribute or uniform of the linked program; -1 when it has none by that
     * name.
     */
    protected final int getHandle(String name) {
        Integer cached = mHandleMap.get(name);
        if (cached != null) {
            return cached;
        }
        int location = GLES20.glGetAttribLocation(mProgram, name);
        if (location == -1) {
            location = GLES20.glGetUniformLocation(mProgram, name);
        }
        mHandleMap.put(name, location);
        return location;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Could not compile shader: " + log);
        }
        return shader;
    }
}
