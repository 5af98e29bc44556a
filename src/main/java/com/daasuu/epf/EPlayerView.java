/*
 * Plays video through an OpenGL ES 2.0 GLSurfaceView in two passes. The renderer creates an
 * external texture inside a SurfaceTexture and gives the render listener a Surface over it as the
 * frame source. On each draw it copies the newest frame into an offscreen framebuffer texture with
 * OesFilter, then draws that texture to the screen through the chosen GlFilter. setGlFilter and
 * the frame callback only record state in an atomic slot or a volatile flag and request a render,
 * so all GL work runs on the GL thread. The SurfaceTexture's transform matrix is one array: the
 * renderer refreshes it and OesFilter uploads it.
 */
package com.daasuu.epf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.Surface;

import com.daasuu.epf.filter.GlFilter;

import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL view for video: frames arrive in an external (OES) texture through the Surface handed to
 * the render listener, are copied into a framebuffer texture and drawn from there through the
 * current GlFilter. A frame is drawn whenever a new video frame arrives or the filter changes.
 */
public class EPlayerView extends GLSurfaceView {
    private final VideoRenderer mRenderer = new VideoRenderer();
    private volatile IRenderListener mRenderListener;

    public EPlayerView(Context context) {
        super(context);
        // GLSurfaceView needs the client version before setRenderer and the render mode only after
        // it, so these three calls must keep this order.
        setEGLContextClientVersion(2);
        setRenderer(mRenderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setRenderListener(IRenderListener listener) {
        // Volatile because the GL thread reads it; each callback copies it to a local once, so a
        // listener cleared meanwhile is not then called through a null reference.
        mRenderListener = listener;
    }

    /**
     * The filter is swapped in on the GL thread before the next frame; the old one is released.
     */
    public void setGlFilter(GlFilter filter) {
        // If two filters are set before the next draw, only the later one is used; the earlier one
        // is dropped without setup, so it never creates GL objects.
        mRenderer.mPendingFilter.set(filter);
        requestRender();
    }

    private class VideoRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
        /**
         * Hand-off slot between the caller's thread and the GL thread; onDrawFrame takes the value
         * and clears the slot in one atomic step.
         */
        private final AtomicReference<GlFilter> mPendingFilter = new AtomicReference<>();
        /**
         * Written by getTransformMatrix and read by OesFilter through the same reference, so it
         * must be updated in place and never replaced.
         */
        private final float[] mSTMatrix = new float[16];
        private GlFilter mFilter;
        private OesFilter mOesFilter;
        private SurfaceTexture mSurfaceTexture;
        private int mOesTexture;
        /**
         * Set on the thread that delivers frame callbacks and cleared on the GL thread.
         */
        private volatile boolean mFrameAvailable;
        /**
         * A value of 0 means no framebuffer object exists yet, which tells setupFramebuffer there
         * is nothing to delete.
         */
        private final int[] mFramebuffer = new int[1];
        private final int[] mFrameTexture = new int[1];
        private int mWidth;
        private int mHeight;

        VideoRenderer() {
            // Before the first frame, the identity matrix leaves texture coordinates unchanged;
            // for example, corner (1,1) samples texel (1,1).
            Matrix.setIdentityM(mSTMatrix, 0);
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            mOesTexture = textures[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mOesTexture);
            setTextureParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            mSurfaceTexture = new SurfaceTexture(mOesTexture);
            mSurfaceTexture.setOnFrameAvailableListener(this);

            mOesFilter = new OesFilter(mSTMatrix);
            mOesFilter.setup();
            // A new context: the current filter's GL objects are gone, so it is built again.
            if (mFilter != null) {
                mFilter.setup();
            }
            // Names from the lost context are not valid in the new one, and zeroing them keeps
            // setupFramebuffer from deleting them. onSurfaceChanged follows and builds new ones.
            mFramebuffer[0] = 0;
            mFrameTexture[0] = 0;

            IRenderListener listener = mRenderListener;
            if (listener != null) {
                // Each new context gives the listener a new Surface on a new SurfaceTexture, and
                // only frames sent through the latest one reach onDrawFrame.
                listener.onRenderSurfaceCreated(new Surface(mSurfaceTexture));
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            mWidth = width;
            mHeight = height;
            // The offscreen texture is sized to the view, so both passes in onDrawFrame use the
            // same viewport.
            setupFramebuffer();
            IRenderListener listener = mRenderListener;
            if (listener != null) {
                listener.onRenderSurfaceChanged(width, height);
            }
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Several frames that arrive between draws collapse into one update, because
            // updateTexImage latches the newest one.
            if (mFrameAvailable) {
                mFrameAvailable = false;
                mSurfaceTexture.updateTexImage();
                mSurfaceTexture.getTransformMatrix(mSTMatrix);
            }
            // The filter is swapped before drawing, so one set while idle is set up on the GL
            // thread and used in this same frame.
            GlFilter next = mPendingFilter.getAndSet(null);
            if (next != null) {
                if (mFilter != null) {
                    mFilter.release();
                }
                next.setup();
                mFilter = next;
            }

            // Video frame into the framebuffer texture.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffer[0]);
            GLES20.glViewport(0, 0, mWidth, mHeight);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            mOesFilter.draw(mOesTexture);

            // Then through the filter onto the screen.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, mWidth, mHeight);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // Until a filter has been set, this pass only clears the screen.
            if (mFilter != null) {
                mFilter.draw(mFrameTexture[0]);
            }

            IRenderListener listener = mRenderListener;
            if (listener != null) {
                listener.onRenderDrawFrame();
            }
        }

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            // Only marks the frame, because updateTexImage must run on the GL thread with the
            // context current.
            mFrameAvailable = true;
            requestRender();
        }

        private void setupFramebuffer() {
            // A resize deletes the old framebuffer and texture and creates new ones at the new
            // size.
            if (mFramebuffer[0] != 0) {
                GLES20.glDeleteFramebuffers(1, mFramebuffer, 0);
                GLES20.glDeleteTextures(1, mFrameTexture, 0);
            }
            GLES20.glGenTextures(1, mFrameTexture, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFrameTexture[0]);
            // The null data pointer allocates width-by-height RGBA storage without filling it;
            // pass one overwrites it on every draw.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mWidth, mHeight, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            setTextureParameters(GLES20.GL_TEXTURE_2D);
            GLES20.glGenFramebuffers(1, mFramebuffer, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffer[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, mFrameTexture[0], 0);
            // Unbinding leaves the default framebuffer bound for whatever draws next.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }

        private void setTextureParameters(int target) {
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // Clamping and non-mipmapped linear filtering are what ES 2.0 requires for external
            // and non-power-of-two textures to be complete.
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
    }

    /**
     * Draws the external video texture upright, applying the SurfaceTexture's transform.
     */
    private static class OesFilter extends GlFilter {
        /**
         * The vertex shader multiplies the texture coordinate by the SurfaceTexture transform
         * before it reaches the fragment stage.
         */
        private static final String VERTEX_SHADER = "" +
                "uniform mat4 uSTMatrix;\n" +
                "attribute vec4 aPosition;\n" +
                "attribute vec4 aTextureCoord;\n" +
                "varying highp vec2 vTextureCoord;\n" +
                "void main() {\n" +
                "gl_Position = aPosition;\n" +
                "vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
                "}\n";
        /**
         * The fragment shader enables the external-image extension, without which it cannot sample
         * an OES texture.
         */
        private static final String FRAGMENT_SHADER = "" +
                "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "varying highp vec2 vTextureCoord;\n" +
                "uniform samplerExternalOES sTexture;\n" +
                "void main() {\n" +
                "gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                "}\n";
        /**
         * Shares the renderer's mSTMatrix, so each draw uploads the transform from the latest
         * updateTexImage.
         */
        private final float[] mSTMatrix;

        OesFilter(float[] stMatrix) {
            super(VERTEX_SHADER, FRAGMENT_SHADER);
            mSTMatrix = stMatrix;
        }

        @Override
        protected void bindTexture(int texName) {
            // External textures bind to GL_TEXTURE_EXTERNAL_OES to match the samplerExternalOES in
            // the fragment shader.
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texName);
        }

        @Override
        public void onDraw() {
            GLES20.glUniformMatrix4fv(getHandle("uSTMatrix"), 1, false, mSTMatrix, 0);
        }
    }
}
