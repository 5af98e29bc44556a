/*
 * Runs a two-step calibration screen that draws a bitmap through a GLSL fragment shader. For each
 * pixel, the shader takes its colour from either the left or the right half of the bitmap,
 * according to a slanted periodic phase. The user trims that pattern with a seek bar and
 * plus/minus buttons: the first step scales the slant angle theta by mT1 and draws two red guide
 * lines, and the second shifts the pattern sideways by mT2. The Next button toggles between the
 * steps by swapping the bitmap and the shader. When face tracking is enabled, Facepp runs on
 * camera preview frames on a HandlerThread and the eye landmarks are averaged into the mEye*M
 * fields; each frame, updateFaceParameter on the GL thread turns them into the image_move offsets.
 * The GL thread starts tracking from onSurfaceChanged, onPause tears the camera and detector down,
 * and onResume builds a new detector so that the next surface change can start tracking again.
 */
package com.tormetra.app;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facepp.demo.util.ConUtil;
import com.facepp.demo.util.ICamera;
import com.facepp.demo.util.OpenGLUtil;
import com.facepp.demo.util.SensorEventUtil;
import com.facepp.demo.util.SharedUtil;
import com.tormetra.app.utils.Constant;
import com.megvii.facepp.sdk.Facepp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class EyeSettings extends AppCompatActivity implements Camera.PreviewCallback, SurfaceTexture.OnFrameAvailableListener, View.OnClickListener{

    private static final String TAG = "EyeSettings";

    /**
     * Step titles and instructions for the two modes; the instruction strings carry HTML font
     * tags, so they are shown through Html.fromHtml.
     */
    private static final String mStrThetaHowTo = "调节滚动条和加减按钮，<font color='#ff0000'>确认平行</font>后进入下一步。提示： 推荐<font color='#ff0000'>单眼调节</font>。";
    private static final String mStrThetaCorrect = "人眼校正-第一步";
    private static final String mStrXmoveHowTo = "调节滚动条和加减微调按钮，\"调节到\"闭上右眼只看到<font color='#ff0000'>左,</font>闭上左眼只看到<font color='#ff0000'>右</font>。";
    private static final String mStrXmoveCorrect = "人眼校正-第二步";

    /**
     * Scale used to carry float landmark coordinates as ints: onPreviewFrame multiplies by it and
     * setEyePosition divides by it with integer division, so only whole pixels survive; a
     * coordinate above about 21474 would overflow the int.
     */
    private static final int LocationConstant = 100000;
    /**
     * Busy flag for face detection: set when a preview frame is handed to the handler thread and
     * cleared when that job ends, so frames arriving meanwhile are dropped instead of queued.
     */
    boolean isSuccess = false;

    private Handler mHandler;

    private boolean mEnableFaceModule = false;
    private boolean mInTracking = false;
    /**
     * Time of the last frame in which a face was found; onDrawFrame marks tracking lost once it is
     * more than 100 ms old.
     */
    private long mLastDetectTime = 0;

    /**
     * Serial worker thread for Facepp detection and for the detector release posted by onPause, so
     * a release runs after any detection already queued.
     */
    private HandlerThread mHandlerThread = new HandlerThread("facepp");
    /**
     * Set in openCamera to 360 minus the camera's reported angle and used as the Facepp rotation
     * for sensor orientations 0 and 3.
     */
    private int Angle;
    private ICamera mICamera;
    private Camera mCamera;
    private Facepp facepp;

    private int mFilterLeftX = 0;
    private int mFilterLeftY = 0;
    private int mFilterRightX = 0;
    private int mFilterRightY = 0;

    private ImageButton mBtnPlus;
    private ImageButton mBtnMinus;
    private Button mBtnNext;
    private Button mBtnExit;
    private TextView mTvCurValue;
    private TextView mTextViewStep;
    private TextView mTextViewDesc;
    private ImageButton mIBEyeStatus;
    private ImageButton mIBRef;

    private SharedUtil mSharedUtil;
    SeekBar mSeekBar;

    /**
     * The two calibration steps; mCurCorrectMode picks which trim the seek bar edits and which
     * fragment shader is built.
     */
    private int CORRECT_MODE_THETA = 0;
    private int CORRECT_MODE_XIMAGEMOVE = 1;
    private int mCurCorrectMode = CORRECT_MODE_THETA;
    /**
     * Non-zero asks the GL thread to rebuild texture and program on its next frame; set by onClick
     * and onSurfaceChanged, cleared in setupOpenGlContext.
     */
    private int mCorrectModeChange = 0;

    private static final String VERTEX_SHADER = "" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying highp vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "gl_Position = aPosition;\n" +
            "vTextureCoord = aTextureCoord.xy;\n" +
            "}\n";
    /**
     * Per pixel, the phase is the pixel's offset from the texture centre, scaled by Wp, shifted by
     * image_move_x/y, projected on direction theta and taken modulo COEP1*P. GLSL mod returns 0 up
     * to a positive divisor, so pixels in the upper half of each period sample the bitmap's right
     * half (u/2 + 0.5) and the rest the left half (u/2); the centre pixel with no move has phase 0
     * and samples u = 0.25. Two red lines about 10 texture pixels wide start at columns 5M/8 and
     * M/2 on the top row and lean left by y*tan(theta).
     */
    private static final String FRAGMENT_SHADER_THETA = "" +
            "" +
            "precision mediump float; " +
            "  varying highp vec2 vTextureCoord;\n" +
            "   uniform lowp sampler2D sTexture;\n" +
            "   uniform float M;\n" +
            "   uniform float N;\n" +
            "   uniform float theta;\n" +
            "   uniform float image_move_x;\n" +
            "   uniform float image_move_y;\n" +
            "   uniform float P;\n" +
            "   uniform float Wp;\n" +
            "   uniform float COEP1;" +
            "   void main() {\n" +
            "       float x = M*vTextureCoord.x;\n" +
            "       float y = N*vTextureCoord.y;\n" +
            "       float x1 = x*Wp;\n" +
            "       float y1 = y*Wp;\n" +
            "       float x2 = x1+image_move_x;\n" +
            "       float y2 = y1+image_move_y;\n" +
            "       float prism=mod(((M * (vTextureCoord.x-0.5)*Wp-image_move_x) * cos(theta) + (N * (vTextureCoord.y-0.5) * Wp+image_move_y) * sin(theta)) , COEP1*P);\n" +
            "       float temp=vTextureCoord.x*M/2.0;\n" +
            "       if(abs(prism)>=COEP1*P/2.0){\n" +
            "           temp=temp+0.5*M;\n" +
            "       }\n" +
            "       lowp vec3 value= texture2D(sTexture, vec2(temp/M, vTextureCoord.y)).rgb;" +
            "       float left = (M*5.0/8.0)-vTextureCoord.y*N*tan(theta);" +
            "       if(int(left) >= int(x-5.0) && int(left) <= int(x+5.0))" +
            "           value= vec3(1.0, 0.0, 0.0);" +
            "       left = (M*4.0/8.0)-vTextureCoord.y*N*tan(theta);" +
            "       if(int(left) >= int(x-5.0) && int(left) <= int(x+5.0))" +
            "           value= vec3(1.0, 0.0, 0.0);" +
            "       gl_FragColor = vec4(value, 1.0);\n" +
            "   }";
    /**
     * Same left/right choice as the theta shader, but the phase is normalised to 0 up to K by
     * mod(..., P)/P times K, so the right half is sampled from K/2 on, the upper half of each
     * period P; no guide lines are drawn. With K = 4, a projected offset of 0.15 against P =
     * 0.2438 gives 4 × 0.15 / 0.2438 ≈ 2.46, above 2, so the right half is used.
     */
    private static final String FRAGMENT_SHADER_XMOVE = "" +
            "" +
            "precision mediump float; " +
            "  varying highp vec2 vTextureCoord;\n" +
            "   uniform lowp sampler2D sTexture;\n" +
            "   uniform float M;\n" +
            "   uniform float N;\n" +
            "   uniform float theta;\n" +
            "   uniform float image_move_x;\n" +
            "   uniform float image_move_y;\n" +
            "   uniform float P;\n" +
            "   uniform float Wp;\n" +
            "   uniform float K;" +
            "   void main() {\n" +
            "       float x = M*vTextureCoord.x;\n" +
            "       float y = N*vTextureCoord.y;\n" +
            "       float x1 = x*Wp;\n" +
            "       float y1 = y*Wp;\n" +
            "       float x2 = x1+image_move_x;\n" +
            "       float y2 = y1+image_move_y;\n" +
            "       float prism=K*mod(((M * (vTextureCoord.x-0.5)*Wp-image_move_x) * cos(theta) + (N * (vTextureCoord.y-0.5) * Wp+image_move_y) * sin(theta)) , P)/P;\n" +
            "       float temp=vTextureCoord.x*M/2.0;\n" +
            "       if(abs(prism)>=K/2.0){\n" +
            "           temp=temp+0.5*M;\n" +
            "       }\n" +
            "       lowp vec3 value= texture2D(sTexture, vec2(temp/M, vTextureCoord.y)).rgb;" +
            "       gl_FragColor = vec4(value, 1.0);\n" +
            "   }";
    /**
     * Texture coordinates for the vertices below: t is 1 at the bottom and 0 at the top, matching
     * GLUtils.texImage2D, which puts the bitmap's first row at t = 0, so the picture is drawn
     * upright.
     */
    private static final float[] UV_TEX_VERTEX = { // fragment
            // shader
            // use
            0f, 1f,
            1f, 1f,
            0f, 0f,
            1f, 0f,};
    /**
     * Full-screen quad in clip space, ordered for GL_TRIANGLE_STRIP, which makes the triangles
     * (0,1,2) and (1,2,3).
     */
    private static final float[] VERTEX = { // in counterclockwise order:
            -1f, -1f, 0, // bottom left
            1f, -1f, 0, // bottom right
            -1f, 1f, 0, // top left
            1f, 1f, 0, // top right
    };
    FloatBuffer mUvTexVertexBuffer;
    /**
     * Direct buffer in native byte order, as GLES20.glVertexAttribPointer needs for client-side
     * data; put leaves the position at the end, so onCreate rewinds it.
     */
    private final FloatBuffer mVertexBuffer = ByteBuffer
            .allocateDirect(VERTEX.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(VERTEX);
    private int mProgram;
    private int mPositionHandle;
    private int mTexCoorHandle;
    private int mTexSamplerHandle;

    private GLSurfaceView mGLSurfaceView;

    /**
     * Bitmap size in pixels, passed to the shaders as M and N; these defaults stay only if
     * decoding returns null.
     */
    private int mWidth = 1920;
    private int mHeight = 1080;
    /**
     * theta, moveX and moveY are recomputed every frame by updateFaceParameter; p, wp, k and
     * coe_p1 are fixed shader inputs. acos(p/wp/k) needs p <= wp*k or theta becomes NaN; with
     * these values the ratio is ≈ 0.9675 and theta ≈ 0.2558 rad.
     */
    private float theta = 0;
    private float moveX = 0;
    private float moveY = 0;
    private float p = 0.2438f;
    private float wp = 0.0630f;
    private float k = 4.00f;
    private float coe_p1 = 1.0150f;
    /**
     * Trims for the two steps, -100 to +100, each being the seek bar's progress minus 100.
     */
    private int mT1 = 0;
    private int mT2 = 0;
    /**
     * Power-law coefficients turning the pixel eye spacing into mDistance, which starts at 400
     * until eyes are seen.
     */
    private float mDistancek1 = 39339.336f;
    private float mDistancek2 = -1.03766f;
    private float mDistance = 400f;
    private float mCentViewLeftEyeX = 0, mCentViewLeftEyeY = 0;
    /**
     * Scale used to convert pixel offsets in updateFaceParameter; the mEye*M fields hold eye
     * positions averaged over the last two detections.
     */
    private float mPdReal = 65;
    private float xReal = 0, yReal = 0;
    private float mYawAngleFace = 0;
    private float mEyeLeftXM = 0f, mEyeLeftYM = 0f;
    private float mEyeRightXM = 0f, mEyeRightYM = 0f;

    private int mScreenWidth = 0;
    private int mScreenHeight = 0;

    private boolean mFaceModInited = false;

    private SensorEventUtil sensorUtil;

    private Bitmap bitmap;

    /**
     * Initialised while Angle is still 0; the detection job recomputes it when the sensor
     * orientation is 0 to 3 and otherwise keeps the last value.
     */
    int rotation = Angle;

    private MyRender render;
    private SurfaceTexture mSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_eye_settings);
        // Kept so the decoded bitmap's outWidth/outHeight can replace the default mWidth and
        // mHeight below.
        BitmapFactory.Options options = new BitmapFactory.Options();
        bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.eye_correction_theta, options);
        // Rewind after put, or glVertexAttribPointer would start reading past the last vertex.
        mVertexBuffer.position(0);
        mUvTexVertexBuffer = ByteBuffer.allocateDirect(UV_TEX_VERTEX.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer().put(UV_TEX_VERTEX);
        mUvTexVertexBuffer.position(0);
        mSharedUtil = SharedUtil.getInstance(this);
        // Both trims are saved together with "mTrimSaved", which tells a saved -1 from a key never
        // saved (both read -1); a theta trim saved without the flag still counts. With nothing
        // saved both trims stay 0.
        if (mSharedUtil.getBooleanValueByKey("mTrimSaved") || mSharedUtil.getIntValueByKey("mThetaMove") != -1) {
            mT1 = mSharedUtil.getIntValueByKey("mThetaMove");
            mT2 = mSharedUtil.getIntValueByKey("mXMove");
        }

        sensorUtil = new SensorEventUtil(this);
        // Must start before getLooper, which returns null for a thread not yet running.
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        if (bitmap != null) {
            mHeight = options.outHeight;
            mWidth = options.outWidth;
        }
        theta = (float) Math.acos(p/wp/k);
        WindowManager wm = getWindowManager();
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        mScreenWidth = point.y;
        mScreenHeight = point.x;

        render = new MyRender();
        mGLSurfaceView = (GLSurfaceView) findViewById(R.id.id_sv_main);
        mGLSurfaceView.setEGLContextClientVersion(2);
        mGLSurfaceView.setRenderer(render);
        // Continuous rendering keeps onDrawFrame running, which is where new eye positions and
        // trims reach the shader.
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        mIBRef = (ImageButton)findViewById(R.id.id_ib_eye_ref);
        mBtnNext = (Button)findViewById(R.id.id_bt_next);
        mBtnNext.setOnClickListener(this);
        mBtnExit = (Button)findViewById(R.id.id_bt_save);
        mBtnExit.setOnClickListener(this);
        mIBEyeStatus = (ImageButton)findViewById(R.id.id_ib_eye_status);
        mBtnPlus = (ImageButton)findViewById(R.id.id_ib_plus);
        mBtnPlus.setOnClickListener(this);
        mBtnMinus = (ImageButton)findViewById(R.id.id_ib_minus);
        mBtnMinus.setOnClickListener(this);
        mTvCurValue = (TextView)findViewById(R.id.id_tv_current);
        mTvCurValue.setText(String.valueOf(mT1 + 100));
        mTextViewStep = (TextView)findViewById(R.id.id_tv_step);
        mTextViewStep.setText(mStrThetaCorrect);
        mTextViewDesc = (TextView)findViewById(R.id.id_tv_description);
        mTextViewDesc.setText(Html.fromHtml(mStrThetaHowTo));
        mSeekBar = (SeekBar)findViewById(R.id.id_sb_set);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mCurCorrectMode == CORRECT_MODE_THETA) {
                    // The seek bar is offset by 100, so a progress of 0 to 200 maps to a trim of
                    // -100 to +100. The value is saved on every change and applies to the current
                    // mode only; the other mode's trim is saved with it, so both keys exist.
                    mT1 = progress - 100;
                    mSharedUtil.saveIntValue("mThetaMove", mT1);
                    mSharedUtil.saveIntValue("mXMove", mT2);
                }
                else if(mCurCorrectMode == CORRECT_MODE_XIMAGEMOVE) {
                    mT2 = progress - 100;
                    mSharedUtil.saveIntValue("mXMove", mT2);
                    mSharedUtil.saveIntValue("mThetaMove", mT1);
                }
                mSharedUtil.saveBooleanValue("mTrimSaved", true);
                mTvCurValue.setText(String.valueOf(progress - 100));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // setProgress fires onProgressChanged only when the value differs, and that call writes
        // the trims back and shows mT1 in mTvCurValue.
        mSeekBar.setProgress(mT1 + 100);

        // Tracking objects exist only when isEnableFace holds; the rest of the class checks
        // mEnableFaceModule or null before using them.
        mEnableFaceModule = isEnableFace();
        if (mEnableFaceModule){
            Log.i(TAG, "Face++ is Enabled.");
            facepp = new Facepp();
            mICamera = new ICamera();
            Log.i(TAG, "create face & camera ok");
        }else {
            facepp = null;
            mICamera = null;
        }
    }

    /**
     * Tracking needs both the saved user switch and the authorization flag in Constant.
     */
    private boolean isEnableFace() {
        return mSharedUtil.getBooleanValueByKey("isFaceOpen_ld") && Constant.isAuthFaceSuccess;
    }

    /**
     * Opens the camera and starts preview once per init cycle; if the camera can't be opened
     * mFaceModInited stays false, so the next onSurfaceChanged tries again. Returns true only when
     * it started tracking.
     */
    private boolean startTrace() {
        boolean ret = false;
        if (mEnableFaceModule && mFaceModInited == false) {
            openCamera();
            if (mCamera == null) {
                mFaceModInited = false;
                Log.e(TAG, "Face++ Mod init failed. Camera open failed!");
            }
            else {
                setupCamera();
                mFaceModInited = true;
                ret = true;
                Log.e(TAG, "Face++ Mod init ok");
            }
        }
        return ret;
    }

    /**
     * Undoes startTrace: releases the wake lock, closes the camera, releases the detector and
     * clears mFaceModInited so startTrace may run again; returns false when tracking wasn't
     * running.
     */
    private boolean stopTrace() {
        boolean ret = false;
        if (mEnableFaceModule && mFaceModInited) {
            ConUtil.releaseWakeLock();
            mICamera.closeCamera();
            mCamera = null;
            facepp.release();
            mFaceModInited = false;
            Log.e(TAG, "Face++ Mod stop ok");
            ret = true;
        }
        return ret;
    }

    /**
     * Runs on the GL thread each frame, turning the trims and the averaged eye positions written
     * by the detection thread into the theta, moveX and moveY uniforms.
     */
    public void updateFaceParameter() {
        theta = (float) Math.acos(p / wp / k);
        // mT1 scales theta by up to ±10%: mT1 = 50 gives 1.05 × 0.2558 ≈ 0.2686 rad.
        theta = (float)(theta + (float)mT1/1000.0*theta);
        float dis_x = mEyeLeftXM - mEyeRightXM;
        float dis_y = mEyeLeftYM - mEyeRightYM;
        // Pixel distance between the two averaged eyes.
        float PD_tst = (float) Math.sqrt(Math.pow(dis_x, 2) + Math.pow(dis_y, 2));
        float k_PD = 1.0f;
        float CentViewLeftEyeX_k1 = -0.00026f,CentViewLeftEyeX_k2 = 0.47231f,CentViewLeftEyeX_k3 = 23.11085f;
        // This is a power-law fit from the pixel eye spacing to mDistance. For example, PD_tst =
        // 100 gives 39339.336 × 100^-1.03766 ≈ 331. With no eyes yet (PD_tst 0) mDistance keeps
        // its last value and the eyes add no shift below.
        if (PD_tst > 0)
            mDistance = mDistancek1*(float)Math.pow(PD_tst,mDistancek2);
        // Quadratic fit from mDistance to a reference eye column; the initial 400 gives -41.6 +
        // 188.92 + 23.11 ≈ 170.
        mCentViewLeftEyeX = Math.round(CentViewLeftEyeX_k1*(float)Math.pow(mDistance,2)+CentViewLeftEyeX_k2*mDistance+CentViewLeftEyeX_k3);
        mCentViewLeftEyeY = 205;
        // k_PD converts pixels to the mPdReal scale: with yaw 0 and PD_tst 100 it is 65/100 =
        // 0.65. With no eyes it is 0, so both offsets vanish; a yaw rounding to ±90 skips the
        // division and leaves 1.
        if (PD_tst == 0)
            k_PD = 0;
        else if(Math.abs(Math.round(mYawAngleFace)) != 90)
            k_PD=(float) (mPdReal/(PD_tst/Math.cos(mYawAngleFace)));
        xReal = (mEyeLeftXM - mCentViewLeftEyeX)*k_PD;
        yReal = (mEyeLeftYM - mCentViewLeftEyeY)*k_PD;
        // Example: eye column 251, reference 151 and distance ≈ 331 give 100 × 0.65 / 331 ≈ 0.196;
        // mT2 adds mT2/100 × 2 × wp, so its full range moves the pattern by ±0.126.
        moveX = (float) ((xReal/mDistance) + ((float)mT2/100.0)*2*wp);
        moveY = yReal/mDistance;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_bt_next:
                // GLSurfaceView.onPause waits for the GL thread to pause, so no frame is drawn
                // while the bitmap and mode change; onResume below restarts it.
                mGLSurfaceView.onPause();
                BitmapFactory.Options options = new BitmapFactory.Options();
                if (mCurCorrectMode == CORRECT_MODE_THETA) {
                    mIBRef.setBackgroundResource(R.mipmap.eye_correction_ref_xmove);
                    bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.eye_correction_xmove, options);
                    mCurCorrectMode = CORRECT_MODE_XIMAGEMOVE;
                    // Asks setupOpenGlContext to upload the new bitmap and build the matching
                    // shader on the next frame.
                    mCorrectModeChange = 1;
                    mBtnNext.setText("上一步");
                    mTextViewStep.setText(Html.fromHtml(mStrXmoveCorrect));
                    mTextViewDesc.setText(Html.fromHtml(mStrXmoveHowTo));
                    mBtnExit.setVisibility(View.VISIBLE);
                }
                else {
                    mIBRef.setBackgroundResource(R.mipmap.eye_correction_ref_theta);
                    bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.eye_correction_theta, options);
                    mCurCorrectMode = CORRECT_MODE_THETA;
                    mCorrectModeChange = 1;
                    mBtnNext.setText("下一步");
                    mTextViewStep.setText(Html.fromHtml(mStrThetaCorrect));
                    mTextViewDesc.setText(Html.fromHtml(mStrThetaHowTo));
                    mBtnExit.setVisibility(View.VISIBLE);
                }
                if (bitmap != null) {
                    mHeight = options.outHeight;
                    mWidth = options.outWidth;
                }
                mSeekBar.setProgress(mCurCorrectMode == CORRECT_MODE_THETA ? mT1+100 : mT2+100); //刷新seekbar数值，同时更新mT2或者mT1的值
                mGLSurfaceView.onResume();
                mGLSurfaceView.requestRender();
                break;
            case R.id.id_bt_save:
                finish();
                break;
            case R.id.id_ib_plus:
                // The text updates at once; setProgress below goes through the listener, which
                // stores the new progress minus 100 as the current trim.
                mTvCurValue.setText(String.valueOf(mCurCorrectMode == CORRECT_MODE_THETA ? mT1 + 1 : mT2 + 1));
                mSeekBar.setProgress(mCurCorrectMode == CORRECT_MODE_THETA ? mT1+101 : mT2+101); //刷新seekbar数值，同时更新mT2或者mT1的值
                break;
            case R.id.id_ib_minus:
                mTvCurValue.setText(String.valueOf(mCurCorrectMode == CORRECT_MODE_THETA ? mT1 - 1 : mT2 - 1));
                mSeekBar.setProgress(mCurCorrectMode == CORRECT_MODE_THETA ? mT1+99 : mT2+99); //刷新seekbar数值，同时更新mT2或者mT1的值
                break;
        }
    }

    @Override
    protected void onDestroy() {

        // After onPause, facepp is either null or the fresh detector made in onResume, so the one
        // posted to the handler thread isn't released twice.
        if (mICamera != null) {
            mICamera.closeCamera();
            mCamera = null;
        }
        if (facepp != null) {
            facepp.release();
        }
        // quitSafely lets queued jobs, such as a release posted by onPause, finish before the
        // thread ends.
        mHandlerThread.quitSafely();
        super.onDestroy();
    }
    /**
     * Called from startTrace on the GL thread; takes a wake lock first and initialises the
     * detector with the bundled model only when both camera and detector exist, with the detection
     * region set to the whole camera frame.
     */
    private void openCamera() {
        ConUtil.acquireWakeLock(this);

        Log.i(TAG, "myself: 1 openCamera");
        if(mICamera != null) {
            mCamera = mICamera.openCamera(false, this, null);
        }
        else
            mCamera = null;
        Log.i(TAG, "myself: 2 openCamera " + mCamera);
        if (mCamera != null && facepp != null) {
            /** Facepp必须先Init */
            Angle = 360 - mICamera.Angle;
            int cameraWidth = mICamera.cameraWidth;
            int cameraHeight = mICamera.cameraHeight;
            int left = 0;
            int right = cameraWidth;
            int bottom = cameraHeight;
            int top = 0;
            facepp.init(this, ConUtil.getFileContent(this, R.raw.megviifacepp_0_5_2_model));
            Facepp.FaceppConfig faceppConfig = facepp.getFaceppConfig();
            faceppConfig.interval = 25;
            faceppConfig.minFaceSize = 200;
            faceppConfig.roi_left = left;
            faceppConfig.roi_top = top;
            faceppConfig.roi_right = right;
            faceppConfig.roi_bottom = bottom;
            faceppConfig.one_face_tracking = 0;
            faceppConfig.detectionMode = 3;
            facepp.setFaceppConfig(faceppConfig);
            Log.e(TAG, "Camera open ok");
        }else {
            Log.e(TAG, "Camera open failed");
        }
    }


    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {

    }

    // 设置预览，不需要调用系统的surfaceview
    public void setupCamera() {
        // Preview goes into a SurfaceTexture on a fresh texture name rather than a visible view;
        // onFrameAvailable is empty, so nothing here reads that texture.
        int textureID = OpenGLUtil.createTextureID();
        mSurface = new SurfaceTexture(textureID);
        mSurface.setOnFrameAvailableListener(this);
        if (mICamera != null) {
            mICamera.startPreview(mSurface); // SurefaceTexture接收相机的预览数据
            mICamera.actionDetect(this);
        }

    }

    /**
     * set rotation if needed
     *
     * @param rotation
     */
    private void setConfig(int rotation) {
        Facepp facepp = this.facepp; // read once, as onPause may set the field to null
        if (facepp != null) {
            Facepp.FaceppConfig faceppConfig = facepp.getFaceppConfig();
            // Pushes a config only when the rotation changed, so most detections skip
            // setFaceppConfig.
            if (faceppConfig.rotation != rotation) {
                faceppConfig.rotation = rotation;
                facepp.setFaceppConfig(faceppConfig);
            }
        }
    }

    /**
     * 处理跟踪状态信息，切换眼睛检测状态图标
     * @param status
     */
    private void updateFaceStatus(final boolean status){
        // The icon change is posted to the UI thread because this runs on the detection or GL
        // thread; mInTracking is set at once so the same transition isn't reported twice.
        Log.e(TAG, "updateFaceStatus=" + status);
        runOnUiThread(new Runnable(){
            @Override
            public void run(){
                if(!status)
                    mIBEyeStatus.setBackgroundResource(R.mipmap.eye_correction_off);
                else
                    mIBEyeStatus.setBackgroundResource(R.mipmap.eye_correction_on);

            }
        });
        mInTracking = status;
    }

    /**
     * Smooths each coordinate by averaging it with the previous call's: 12345600 / 100000 is
     * integer division giving 123, and with a previous 120 the result is round(243)/2 = 121.5. On
     * the first call the previous values are 0, so the result is half the position.
     */
    public void setEyePosition(int left_x , int left_y, int right_x, int right_y) {
        float mEyeLeftX = left_x/LocationConstant;
        float mEyeLeftY = left_y/LocationConstant;
        float mEyeRightX = right_x/LocationConstant;
        float mEyeRightY = right_y/LocationConstant;

        mEyeLeftXM = (Math.round(mEyeLastLeftX + mEyeLeftX))/2.0f;
        mEyeLeftYM = (Math.round(mEyeLastLeftY + mEyeLeftY))/2.0f;
        mEyeRightXM = (Math.round(mEyeLastRightX + mEyeRightX))/2.0f;
        mEyeRightYM = (Math.round(mEyeLastRightY + mEyeRightY))/2.0f;


        // This call's whole-pixel values become the previous ones for the next average.
        mEyeLastLeftX = Math.round(left_x/LocationConstant);
        mEyeLastLeftY = Math.round(left_y/LocationConstant);
        mEyeLastRightX = Math.round(right_x/LocationConstant);
        mEyeLastRightY = Math.round(right_y/LocationConstant);
    }

    private float mEyeLastLeftX = 0f;
    private float mEyeLastLeftY = 0f;
    private float mEyeLastRightX = 0f;
    private float mEyeLastRightY = 0f;

    /**
     * Queues at most one detection at a time through isSuccess; the frame data is read later on
     * the handler thread.
     */
    @Override
    public void onPreviewFrame(final byte[] imgData, Camera camera) {
        if (!isSuccess) {
            isSuccess = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    int width = 0;
                    int height = 0;
                    if (mICamera != null) {
                        width = mICamera.cameraWidth;
                        height = mICamera.cameraHeight;
                    }
                    int mOrientation = sensorUtil.orientation;
                    // Sensor orientation 0 gives Angle, 1 gives 0, 2 gives 180, 3 gives 360 -
                    // Angle; other values keep the last rotation.
                    if (mOrientation == 0) {
                        rotation = Angle;
                    } else if (mOrientation == 1) {
                        rotation = 0;
                    } else if (mOrientation == 2) {
                        rotation = 180;
                    } else if (mOrientation == 3) {
                        rotation = 360-Angle;
                    }
                    // Read once: onPause may set the field to null while this runs.
                    final Facepp facepp = EyeSettings.this.facepp;
                    setConfig(rotation);

                    Facepp.Face[] faces = null;
                    if (facepp != null) {
                        faces = facepp.detect(imgData, width, height, 2);
                    }

                    if (facepp != null && faces != null && faces.length >= 0) {
                        // Each face overwrites the eye values, so with several faces the last one
                        // in the array is used.
                        for (int idx = 0; idx < faces.length; idx++) {
                            facepp.getLandmark(faces[idx], 81);
                            Facepp.Face face = faces[idx];

                            Log.e("EyeParameterSettings", "Left.x:=" + face.points[0].x + " Left.y=" + face.points[0].y);
                            Log.e("EyeParameterSettings", "Right.x:=" + face.points[9].x + " Right.y="+face.points[9].y);

                            // Landmarks 0 and 9 of the 81-point set feed the left and right eye;
                            // setEyePosition undoes the int scaling.
                            mFilterLeftX = (int) (face.points[0].x * LocationConstant);
                            mFilterLeftY = (int) (face.points[0].y * LocationConstant);
                            mFilterRightX = (int) (face.points[9].x * LocationConstant);
                            mFilterRightY = (int) (face.points[9].y * LocationConstant);

                            // A fresh time keeps onDrawFrame from declaring tracking lost; the
                            // status icon only changes on a transition.
                            mLastDetectTime = System.currentTimeMillis();
                            if (!mInTracking)
                                updateFaceStatus(true);

                            setEyePosition(mFilterLeftX, mFilterLeftY, mFilterRightX, mFilterRightY);

                            if (mOrientation == 1 || mOrientation == 2) {
                                if (mICamera != null) {
                                    int tmp = mICamera.cameraHeight;
                                    int tmpWidth = mICamera.cameraWidth;

                                }
                            }
                        }
                    }

                    // Cleared last so the next preview frame can queue a detection once this one
                    // is done.
                    isSuccess = false;
                }
            });
        }
    }

    // STEP 1:将shader code 装载到shader里
    static int loadShader(int type, String shaderCode) {
        // Needs the GL thread with a current context, as in setupOpenGlContext.
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops drawing before the camera and detector go away.
        mGLSurfaceView.onPause();
        if (mICamera != null) {
            mICamera.closeCamera();
        }
        // facepp is released on the face thread, after a detection it may be running, and set
        // to null here; onResume builds a new one and the next surface change starts tracking again.
        if (facepp != null) {
            final Facepp released = facepp;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    released.release();
                }
            });
        }
        mCamera = null;
        facepp = null;
        // Cleared so the next onSurfaceChanged runs startTrace again.
        if (mEnableFaceModule) {
            ConUtil.releaseWakeLock();
            mFaceModInited = false;
        }
    }

    @Override
    protected void onResume() {

        // Landscape is forced before the GL view resumes.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
        // A new, uninitialised detector; openCamera initialises it when startTrace runs from the
        // next onSurfaceChanged.
        if (mEnableFaceModule && facepp == null) {
            facepp = new Facepp();
        }
        mGLSurfaceView.onResume();
    }

    /**
     * Renderer on the GL thread: onSurfaceChanged starts tracking and requests a rebuild, and
     * onDrawFrame rebuilds texture and program when asked, then draws the quad with the current
     * uniforms.
     */
    class MyRender implements GLSurfaceView.Renderer {

        @Override
        public void onSurfaceCreated(GL10 unused, EGLConfig config) {
            GLES20.glClearColor(0.5f, 0.5f, 0.5f, 1.0f);
        }

        /**
         * Looks a name up as an attribute, then as a uniform, and throws when neither exists in
         * the linked program.
         */
        protected final int getHandle(String name) {
            int handle = GLES20.glGetAttribLocation(mProgram, name);
            if (handle == -1) {
                handle = GLES20.glGetUniformLocation(mProgram, name);
            }
            if (handle == -1) {
                throw new IllegalStateException("Could not get attrib or uniform location for " + name);
            }
            return handle;
        }

        public void setupOpenGlContext() {
            // Texture and program are rebuilt only when flagged, which happens on a new surface
            // and on each step change.
            if (mCorrectModeChange != 0) {
                mCorrectModeChange = 0;
                int[] textureID = new int[1];
                GLES20.glGenTextures(1, textureID, 0);
                //绑定纹理
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID[0]);
                //激活纹理单元
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                //设置缩小过滤为使用纹理中坐标最接近的若干个颜色，通过加权平均算法得到需要绘制的像素颜色
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
                //设置放大过滤为使用纹理中坐标最接近的若干个颜色，通过加权平均算法得到需要绘制的像素颜色
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
                //设置环绕方向S为重复
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
                //设置环绕方向T为重复
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
                //根据以上指定的参数，生成一个2D纹理
                // A new surface after the first upload finds the bitmap recycled, so the current
                // mode's picture is decoded again.
                if (bitmap.isRecycled())
                    bitmap = BitmapFactory.decodeResource(getResources(), mCurCorrectMode == CORRECT_MODE_THETA ? R.mipmap.eye_correction_theta : R.mipmap.eye_correction_xmove);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                // The pixels now live in the GL texture, so the bitmap is freed; onClick decodes
                // the next step's bitmap.
                bitmap.recycle();

                //创建一个空的OpenGLES程序
                mProgram = GLES20.glCreateProgram();
                //将顶点着色器加入到程序
                int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
                //将片元着色器加入到程序中
                int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, mCurCorrectMode == CORRECT_MODE_THETA ? FRAGMENT_SHADER_THETA : FRAGMENT_SHADER_XMOVE);

                GLES20.glAttachShader(mProgram, vertexShader);
                GLES20.glAttachShader(mProgram, fragmentShader);
                //链接到着色器程序
                GLES20.glLinkProgram(mProgram);

                // These handles belong to this program and are fetched again on each rebuild.
                mPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
                mTexCoorHandle = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
                mTexSamplerHandle = GLES20.glGetUniformLocation(mProgram, "sTexture");
            }
        }

        @Override
        public void onSurfaceChanged(GL10 unused, int width, int height) {
            // Tracking starts here, on the GL thread, the first time a surface appears and again
            // after onPause cleared mFaceModInited.
            if (mEnableFaceModule && mFaceModInited == true) {
                ;
            }
            else {
                startTrace();
            }
            // A new surface may come with a new GL context without the old texture and program, so
            // both are rebuilt on the next frame.
            mCorrectModeChange = 1;
        }

        @Override
        public void onDrawFrame(GL10 unused) {
            if (mEnableFaceModule) {
                long updateTime = System.currentTimeMillis();
                // More than 100 ms since the last face turns the icon off; a later detection turns
                // it back on.
                if (updateTime - mLastDetectTime > 100 && mInTracking)
                    updateFaceStatus(false);	//update tracking status
            }

            // setupOpenGlContext must create mProgram before it is used, and updateFaceParameter
            // must run before the uniforms are set.
            setupOpenGlContext();
            updateFaceParameter();
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            //启动对应的着色器程序
            GLES20.glUseProgram(mProgram);
            GLES20.glEnableVertexAttribArray(mPositionHandle);
            GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false,
                    3 * 4, mVertexBuffer);

            GLES20.glEnableVertexAttribArray(mTexCoorHandle);
            GLES20.glVertexAttribPointer(mTexCoorHandle, 2, GLES20.GL_FLOAT,
                    false, 0, mUvTexVertexBuffer);
            GLES20.glUniform1i(mTexSamplerHandle, 0);

            // M and N are the bitmap size, so the shader's x and y are texture pixel positions.
            GLES20.glUniform1f(getHandle("M"), mWidth);
            GLES20.glUniform1f(getHandle("N"), mHeight);
            GLES20.glUniform1f(getHandle("theta"), theta);
            Log.i(TAG, "PARAMETER: M:" + mWidth + " N:" +  mHeight + " Theta:" + theta);
            GLES20.glUniform1f(getHandle("image_move_x"), moveX);
            GLES20.glUniform1f(getHandle("image_move_y"), moveY);
            GLES20.glUniform1f(getHandle("P"), p);
            GLES20.glUniform1f(getHandle("Wp"), wp);
            // K exists only in the x-move shader and COEP1 only in the theta shader; asking
            // getHandle for the other one would throw.
            if(mCurCorrectMode == CORRECT_MODE_XIMAGEMOVE)
                GLES20.glUniform1f(getHandle("K"), k);
            if(mCurCorrectMode == CORRECT_MODE_THETA)
                GLES20.glUniform1f(getHandle("COEP1"), coe_p1);
            // Draw the quad as a triangle strip
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            //禁止顶点序列的句柄
            GLES20.glDisableVertexAttribArray(mPositionHandle);
            GLES20.glDisableVertexAttribArray(mTexCoorHandle);

            int[] location = new int[2];
            mGLSurfaceView.getLocationOnScreen(location);
            Log.e("LOCATION",location[0]+" "+location[1]);
        }
    }
}
