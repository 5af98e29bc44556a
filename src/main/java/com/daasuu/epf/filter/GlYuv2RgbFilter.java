/*
 * Converts a picture held as three single-channel textures, one for each of Y, U and V, into RGB
 * for each fragment. Each plane is read from its red channel, and U and V are centred by
 * subtracting 0.5.
 */
package com.daasuu.epf.filter;

public class GlYuv2RgbFilter extends GlFilter{
    public static final String TAG = "GlYuv2RgbFilter";
    private static final String VERTEX_SHADER = "" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying highp vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "gl_Position = aPosition;\n" +
            "vTextureCoord = aTextureCoord.xy;\n" +
            "}\n";
    /**
     * With chroma at 0.5, u and v are zero, so r, g and b all equal y: grey stays grey.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float; " +
            "  varying highp vec2 vTextureCoord;\n" +
            "   uniform sampler2D texture_y;;\n" +
            "   uniform sampler2D texture_u;\n" +
            "   uniform sampler2D texture_v;\n" +
            "   void main() {\n" +
            "       highp float y = texture2D(texture_y, vTextureCoord).r;\n" +
            "       highp float u = texture2D(texture_u, vTextureCoord).r - 0.5;\n" +
            "       highp float v = texture2D(texture_v, vTextureCoord).r - 0.5;\n" +
            "       highp float r = y + 1.402 * v;\n" +
            "       highp float g = y - 0.344 * u - 0.714 * v;\n" +
            "       highp float b = y + 1.772 * u;\n" +
            "       gl_FragColor = vec4(r,g,b,1.0);\n" +
            "   }";

    public GlYuv2RgbFilter() {
        super(VERTEX_SHADER,FRAGMENT_SHADER);

    }

    /**
     * Uploads nothing for each frame; the shader has no uniforms besides its three samplers.
     */
    @Override
    public void onDraw() {

    }
}
