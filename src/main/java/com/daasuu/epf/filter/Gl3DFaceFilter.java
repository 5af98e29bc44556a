/*
 * Draws a frame holding two images side by side as one interleaved image whose stripe pattern
 * moves with the eye positions passed in. Eye coordinates, yaw and two manual adjustments arrive
 * through setters. Each onDraw first runs updateFaceParameter, which turns the stored values into
 * a slant angle and a horizontal and vertical shift. It then uploads these, with the video size
 * and the fixed mP and mWp, as shader uniforms. The fragment shader uses them to pick, for each
 * pixel, whether to sample the left or the right half of the texture.
 */
package com.daasuu.epf.filter;

import android.opengl.GLES20;
import android.util.Log;

public class Gl3DFaceFilter extends GlFilter {
    public static final String TAG = "Gl3DFaceFilter";
    private static final String VERTEX_SHADER = "" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying highp vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "gl_Position = aPosition;\n" +
            "vTextureCoord = aTextureCoord.xy;\n" +
            "}\n";
    /**
     * The fragment position is measured from the centre, with y flipped. It is scaled by size and
     * Wp, offset by the shifts, projected onto the direction theta and reduced modulo P. GLSL mod
     * gives a result in [0, P) for positive P, so the test selects the upper half of each period.
     * temp/M is x/2, so texture x 0.4 samples 0.2 from the left half, or 0.7 from the right half
     * when the test holds.
     */
    private static final String FRAGMENT_SHADER = "" +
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
            "   void main() {\n" +
            "       float x = M*vTextureCoord.x;\n" +
            "       float y = N*vTextureCoord.y;\n" +
            "       float x1 = x*Wp;\n" +
            "       float y1 = y*Wp;\n" +
            "       float x2 = x1+image_move_x;\n" +
            "       float y2 = y1+image_move_y;\n" +
            "       float prism=mod(((M * (vTextureCoord.x-0.5)*Wp-image_move_x) * cos(theta) + (N * (1.0-vTextureCoord.y-0.5) * Wp+image_move_y) * sin(theta)) , P);\n" +
            "       float temp=vTextureCoord.x*M/2.0;\n" +
            "       if(abs(prism)>=P/2.0){\n" +
            "           temp=temp+0.5*M;\n" +
            "       }\n" +
            "       lowp vec3 value= texture2D(sTexture, vec2(temp/M, vTextureCoord.y)).rgb;" +
            "       gl_FragColor = vec4(value, 1.0);\n" +
            "   }";

    /**
     * Latest eye coordinates in whole units, as setEyePosition reduces them.
     */
    private float mEyeLeftX = 0;
    private float mEyeLeftY = 0;
    private float mEyeLeftZ = 0;
    private float mEyeRightX = 0;
    private float mEyeRightY = 0;
    private float mEyeRightZ = 0;
    /**
     * Readings from the previous setEyePosition call, averaged with the current ones.
     */
    private float mEyeLastLeftX = 0;
    private float mEyeLastLeftY = 0;
    private float mEyeLastLeftZ = 0;
    private float mEyeLastRightX = 0;
    private float mEyeLastRightY = 0;
    private float mEyeLastRightZ = 0;

    private float mCentViewLeftEyeX = 0;
    private float mCentViewLeftEyeY = 0;
    private float mEyeMoveDelta_X = 0;
    private float mEyeMoveDelta_Y = 0;
    private float mVideoWidth = 1920;
    private float mVideoHeight = 1080;
    private int mPanelWidth = 0;
    private int mPanelHeight = 0;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private float mMoveX = 0;
    private float mMoveY = 0;
    private float mTheta = 0;
    private float mMoveXByHand = 0;
    private float mThetaMoveByHand = 0;
    private float mT1 = 0;
    private float mT2 = 0;
    private float mPdReal = 65;
    private float xReal = 0;
    private float yReal = 0;
    private float mYawAngleFace=0;
    /**
     * Constants that set the base slant through acos(mP/mWp/mK); mP and mWp are also sent to the
     * shader as P and Wp.
     */
    private float mP=0.2438f;
    private float mWp=0.063f;
    private float mK=4.0f;
    /**
     * Smoothed eye coordinates that updateFaceParameter reads.
     */
    private float mEyeLeftXM=0;
    private float mEyeLeftYM=0;
    private float mEyeLeftZM=0;
    private float mEyeRightXM=0;
    private float mEyeRightYM=0;
    private float mEyeRightZM=0;
    /**
     * Power-law coefficients that map the smoothed eye spacing to mDistance, which stays at 400
     * until a non-zero spacing is seen.
     */
    private float mDistancek1 = 39339.336f;
    private float mDistancek2 = -1.03766f;
    private float mDistance = 400f;
    private final static int LocationConstant = 1000000;


    public Gl3DFaceFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    // Positions arrive scaled by LocationConstant; the integer division keeps whole units only.
    public void setEyePosition(int eyeleftX,int eyeleftY,int eyeleftZ,int eyerightX,int eyerightY,int eyerightZ){
        mEyeLeftX = eyeleftX/LocationConstant;
        mEyeLeftY = eyeleftY/LocationConstant;
        mEyeLeftZ = eyeleftZ/LocationConstant;
        mEyeRightX = eyerightX/LocationConstant;
        mEyeRightY = eyerightY/LocationConstant;
        mEyeRightZ = eyerightZ/LocationConstant;
        // Rounding applies to the sum before halving, so current 130 and last 131 give 130.5. On
        // the first call the last values are 0, so a reading of 130 smooths to 65.
        mEyeLeftXM = Math.round(mEyeLeftX+mEyeLastLeftX)/2.0f;
        mEyeLeftYM = Math.round(mEyeLeftY+mEyeLastLeftY)/2.0f;
        mEyeLeftZM = Math.round(mEyeLeftZ+mEyeLastLeftZ)/2.0f;
        mEyeRightXM = Math.round(mEyeRightX+mEyeLastRightX)/2.0f;
        mEyeRightYM = Math.round(mEyeRightY+mEyeLastRightY)/2.0f;
        mEyeRightZM = Math.round(mEyeRightZ+mEyeLastRightZ)/2.0f;
        // Stored as whole units for averaging on the next call.
        mEyeLastLeftX = Math.round(eyeleftX/LocationConstant);
        mEyeLastLeftY = Math.round(eyeleftY/LocationConstant);
        mEyeLastLeftZ = Math.round(eyeleftZ/LocationConstant);
        mEyeLastRightX = Math.round(eyerightX/LocationConstant);
        mEyeLastRightY = Math.round(eyerightY/LocationConstant);
        mEyeLastRightZ = Math.round(eyerightZ/LocationConstant);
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
    public void setYawAngleFace(int yawangle){
        // Yaw arrives scaled by LocationConstant, in radians as Math.cos takes it.
        mYawAngleFace = (float)yawangle/LocationConstant;
        Log.i(TAG, "Face-parameter" + " setYawAngleFace:" + mYawAngleFace);
    }
    public void setT1(int t1){
        // t1 is in thousandths: 50 gives 0.05, which makes theta 5% larger in updateFaceParameter.
        mT1 = (float)t1/1000;
        Log.i(TAG, "Face-parameter" + " setT1:" + mT1);
    }
    public void setT2(int t2){
        // t2 is in hundredths: 25 gives 0.25, which becomes a manual shift of 0.25*2*mWp = 0.0315
        // added to mMoveX.
        mT2 = (float)t2/100;
        Log.i(TAG, "Face-parameter" + " setT2:" + mT2);
    }
    public void updateFaceParameter(){
        // With the defaults, 0.2438/0.063/4.0 is about 0.9675, so the base theta is about 0.256
        // rad before mT1 scales it by (1 + mT1).
        mTheta = (float) Math.acos(mP/mWp/mK);
        mThetaMoveByHand = mT1*mTheta;
        mTheta += mThetaMoveByHand;
        mMoveXByHand = mT2*2*mWp;
        float dis_x = mEyeLeftXM-mEyeRightXM;
        float dis_y = mEyeLeftYM-mEyeRightYM;
        // Pixel distance between the smoothed eyes; zero before any eye data, when the distance
        // keeps its last value and the eyes add no shift.
        float PD_tst = (float)Math.sqrt(Math.pow(dis_x ,2)+Math.pow(dis_y ,2));
        float k_PD = 1.0f;
        float CentViewLeftEyeX_k1 = -0.00026f;
        float CentViewLeftEyeX_k2 = 0.47231f;
        float CentViewLeftEyeX_k3 = 23.11085f;
        if(PD_tst > 0)
            mDistance = mDistancek1*(float)Math.pow(PD_tst,mDistancek2);
        // For mDistance 517 this gives round(-69.5 + 244.2 + 23.1) = 198.
        mCentViewLeftEyeX	=   Math.round(CentViewLeftEyeX_k1*(float)Math.pow(mDistance,2) + CentViewLeftEyeX_k2*mDistance + CentViewLeftEyeX_k3);
        mCentViewLeftEyeY	=   205;
        if(PD_tst == 0){
            k_PD  = 0;
        }else if(Math.abs(Math.round(Math.toDegrees(mYawAngleFace)))==90){
            k_PD  = 1.0f;
        }else{
            // The measured spacing is divided by cos(yaw) to undo turning. With yaw 0 and spacing
            // 65, k_PD is 65/65 = 1.
            k_PD =   (float)(mPdReal/(PD_tst/Math.cos(mYawAngleFace)));
        }
        xReal = k_PD * (mEyeLeftXM - mCentViewLeftEyeX);
        yReal = k_PD * (mEyeLeftYM - mCentViewLeftEyeY);
        // The offset from the view centre, divided by the distance, becomes the shader shift; the
        // manual mMoveXByHand is added on X only.
        mMoveX = xReal/mDistance+mMoveXByHand;
        mMoveY = yReal/mDistance;

    }
    @Override
    public void onDraw() {

        // Runs before the uploads so that the uniforms use the values from setters called since
        // the last frame.
        updateFaceParameter();
        GLES20.glUniform1f(getHandle("M"), mVideoWidth);
        GLES20.glUniform1f(getHandle("N"), mVideoHeight);
        GLES20.glUniform1f(getHandle("theta"), mTheta);
        GLES20.glUniform1f(getHandle("image_move_x"), mMoveX);
        GLES20.glUniform1f(getHandle("image_move_y"), mMoveY);
        GLES20.glUniform1f(getHandle("P"), mP);
        GLES20.glUniform1f(getHandle("Wp"), mWp);
        Log.i(TAG, "Eyecent Info:" + "PDreal:"+mPdReal+"Xreal:"+xReal+"Yreal:"+yReal);
        Log.i(TAG, "Eyecent Info:" + "X:"+mCentViewLeftEyeX+"/Y:"+mCentViewLeftEyeY);
        Log.i(TAG, "theta Info:" + "theta:"+mTheta+"/thetamovebyhand:"+mThetaMoveByHand+"/T1:"+mT1);
        Log.i(TAG, "LeftEye Info:"+"X:"+mEyeLeftX+mEyeLeftXM+"/Y:"+mEyeLeftY+mEyeLeftYM
                +" image_move_x:"+mMoveX+" /image_move_y:"+mMoveY);
    }
}
