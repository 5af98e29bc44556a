/*
 * Draws a frame holding two images side by side as one interleaved image with a fixed slant and
 * period. These are built into the fragment shader, so the pattern does not move. onDraw sends
 * only the video size. The shader reads it as M and N and picks the left or right half of the
 * texture for each pixel.
 */
package com.daasuu.epf.filter;

import android.opengl.GLES20;

public class Gl3DFilter extends GlFilter{
    public static final String TAG = "Gl3DFilter";
    private static final String VERTEX_SHADER = "" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying highp vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "gl_Position = aPosition;\n" +
            "vTextureCoord = aTextureCoord.xy;\n" +
            "}\n";
    /**
     * The shader works out theta itself from P/Wp/4. Position runs from the texture corner with y
     * flipped, not from the centre, and has no shift. prism is taken modulo P, and pixels in the
     * upper half of each period sample at x/2+0.5 (right half) instead of x/2 (left half).
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float; " +
            "  varying highp vec2 vTextureCoord;\n" +
            "   uniform lowp sampler2D sTexture;\n" +
            "   uniform float video_width;\n" +
            "   uniform float video_height;\n" +
            "   void main() {\n" +
            "       float P=0.243555,Wp=0.0630;\n" +
            "       float M=1920.0,N=1080.0;\n" +
            "       M=video_width;N=video_height;\n" +
            "       float theta=acos(P/Wp/4.0);\n" +
            "       float prism=mod((M * vTextureCoord.x*Wp * cos(theta) + N * (1.0-vTextureCoord.y) *Wp* sin(theta)) , P);\n" +
            "       float temp=vTextureCoord.x*M/2.0;\n" +
            "       if(prism>=P/2.0){\n" +
            "           temp=temp+0.5*M;\n" +
            "       }\n" +
            "       lowp vec3 value= texture2D(sTexture, vec2(temp/M, vTextureCoord.y)).rgb;" +
            "       gl_FragColor = vec4(value, 1.0);\n" +
            "   }";

    private float mEyeLeftX = 130;
    private float mEyeLeftY = 150;
    private float mEyeLeftZ = 0;
    private float mEyeRightX = 195;
    private float mEyeRightY = 152;
    private float mEyeRightZ = 0;
    private float mVideoWidth = 1920;
    private float mVideoHeight = 1080;
    private int mPanelWidth = 0;
    private int mPanelHeight = 0;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private final static int LocationConstant = 1000000;

    public Gl3DFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);

    }

    /**
     * Float division keeps the fraction: 130500000 becomes 130.5.
     */
    public void setEyePosition(int eyeleftX,int eyeleftY,int eyeleftZ,int eyerightX,int eyerightY,int eyerightZ){
        mEyeLeftX = (float)eyeleftX/LocationConstant;
        mEyeLeftY = (float)eyeleftY/LocationConstant;
        mEyeLeftZ = (float)eyeleftZ/LocationConstant;
        mEyeRightX = (float)eyerightX/LocationConstant;
        mEyeRightY = (float)eyerightY/LocationConstant;
        mEyeRightZ = (float)eyerightZ/LocationConstant;
    }

    public void setPanelInfo(int width,int height){
        mPanelWidth = width;
        mPanelHeight = height;
    }
    public void setScreenInfo(int width,int height){
        mScreenWidth = width;
        mScreenHeight = height;
    }
    public void setVideoInfo(int width,int height){
        mVideoWidth = width;
        mVideoHeight = height;
    }

    @Override
    public void onDraw() {
        // These replace the 1920 by 1080 defaults written in the shader.
        GLES20.glUniform1f(getHandle("video_width"), mVideoWidth);
        GLES20.glUniform1f(getHandle("video_height"), mVideoHeight);
    }
}
