/*
 * Plays the media URL passed in the intent through a MediaPlayer that draws into an EPlayerView GL
 * surface, with a switchable GL filter and gesture control of brightness, volume and position. For
 * the two 3D filter types, front-camera face tracking feeds eye coordinates into the filter.
 * onCreate prepares the face module, loads the trim values, builds views and listeners, and
 * measures the panel. When EPlayerView reports its render surface, playback starts on the UI
 * thread and OnPrepareListener sizes the view and starts it; a 300 ms Timer then drives progress
 * updates and the tracking timeout through mHandle. The face GL view starts the camera from its
 * renderer, and each preview frame is detected on the "facepp" HandlerThread, which writes the eye
 * fields and pushes them into the filter under the activity's lock.
 */
package com.tormetra.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.dttv.dttvlib.MediaPlayer;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.daasuu.epf.EPlayerView;
import com.daasuu.epf.IRenderListener;
import com.daasuu.epf.filter.Gl3DFaceFilter;
import com.daasuu.epf.filter.Gl3DFilter;
import com.daasuu.epf.filter.GlFilter;
import com.facepp.demo.util.CameraMatrix;
import com.facepp.demo.util.ConUtil;
import com.facepp.demo.util.ICamera;
import com.facepp.demo.util.MediaRecorderUtil;
import com.facepp.demo.util.OpenGLDrawRect;
import com.facepp.demo.util.OpenGLUtil;
import com.facepp.demo.util.PointsMatrix;
import com.facepp.demo.util.SensorEventUtil;
import com.facepp.demo.util.SharedUtil;
import com.tormetra.app.data.ErrorConsumer;
import com.tormetra.app.data.MainRequest;
import com.tormetra.app.epf.FilterType;
import com.tormetra.app.epf.MovieWrapperView;
import com.tormetra.app.greendao.RecoderModel;
import com.tormetra.app.ui.widget.OnPlayTouchMoveListener;
import com.tormetra.app.utils.Constant;
import com.tormetra.app.utils.ControlLightness;
import com.tormetra.app.utils.ScreenUtils;
import com.tormetra.app.utils.SettingUtil;
import com.tormetra.app.utils.TimesUtil;
import com.tormetra.app.utils.VolumeUtil;
import com.megvii.facepp.sdk.Facepp;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The activity is its own click, touch, camera-preview, frame-available and render listener;
 * setupListener, setupView and setupCamera register it with the matching sources.
 */
public class SurfaceTextureActivity extends Activity implements View.OnClickListener, View.OnTouchListener, Camera.PreviewCallback, SurfaceTexture.OnFrameAvailableListener, IRenderListener {

    /**
     * Player state codes; in this class only startMediaPlayer writes mState (PLAYER_PREPARING),
     * while playback is actually steered by the int flags mStopped, mPaused and mSeeking.
     */
    private static final int PLAYER_EXIT = 0x101;
    private static final int PLAYER_STOP = 0x100;
    private static final int PLAYER_IDLE = 0x0;
    private static final int PLAYER_INIT_START = 0x1;
    private static final int PLAYER_INITED = 0x2;
    private static final int PLAYER_PREPARING = 0x3;
    private static final int PLAYER_PREPARED = 0x4;
    private static final int PLAYER_RUNNING = 0x5;
    private static final int PLAYER_PAUSED = 0x06;
    private static final int PLAYER_BUFFERING_START = 0x7;
    private static final int PLAYER_BUFFERING_END = 0x8;
    private static final int PLAYER_SEEKING = 0x8;
    /**
     * Message code handled by mHandle; the TimerTask from startTimer sends it every 300 ms.
     */
    private static final int UPDATE_TEXTVIEW = 0;

    /**
     * Modes read by handleVideoSize: ORIGINAL keeps the video's pixel size, FULLSCREEN scales it
     * to fit the screen while keeping its aspect ratio.
     */
    private static final int VIDEOPLAYER_DISPLAY_ORIGINAL = 0;
    private static final int VIDEOPLAYER_DISPLAY_FULLSCREEN = 1;

    /**
     * Scales the float face coordinates and yaw into ints before they reach the filter, e.g. a
     * point x of 0.5 becomes 500000.
     */
    private static final int LocationConstant = 1000000;
    private String TAG = SurfaceTextureActivity.class.getSimpleName();

    private String SAMPLE;
    private String TITLE;

    private Context mContext = null;
    private MediaPlayer mMediaPlayer = null;
    private Surface mVideoSurface = null;
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;

    private RelativeLayout mCtlPanel;
    private RelativeLayout mCtlBar;
    private ImageButton mPauseButton;
    private ImageButton mNextButton;
    private ImageButton mCoPauseButton;
    private ImageButton mFilterButton;
    private ImageButton mInfoButton;
    private ImageButton mRatioButton;
    private ImageButton mBackButton;
    private ImageButton mBtn3DSetting;
    private ImageButton mImageButtonTrackingStatus;
    private ImageButton mImageButtonFF;

    private TextView mTextViewName;

    private SeekBar mSeekBarProgress;
    private TextView mTextViewCurTime;
    private TextView mTextViewDuration;
    private ProgressBar mSeekBarBright;
    private ProgressBar mSeekBarVolume;
    private RelativeLayout mRLBright;
    private RelativeLayout mRLVolume;
    private RelativeLayout mRLFF;

    private TextView mTextViewFF;

    private boolean mCtlBarShown = false;
    private boolean isTouchMoving = false;
    /**
     * These flags are ints used as booleans (0 or 1); mStopped starts at 1 so the first
     * startMediaPlayer call loads the data source.
     */
    private int mHWCodecEnable = 1;
    private int mPaused = 0;
    private int mStopped = 1;
    private int mSeeking = 0;
    /**
     * -1 means no seek is running; mSeekCurPosition holds the newest target asked for while
     * mSeekPosition is the one in flight.
     */
    private int mSeekPosition = -1;
    private int mSeekCurPosition = -1;
    /**
     * Position saved by stopMediaPlayer and applied by onPrepared only when greater than 0, then
     * reset to -1.
     */
    private int mResumePosition = -1;
    /**
     * Stays -1 until the player reports a duration; the UPDATE_TEXTVIEW branch reads it lazily
     * while it is -1.
     */
    private int mTotalDuration = -1;
    private int mCurrentPosition = -1;
    private int mDisplayMode = VIDEOPLAYER_DISPLAY_ORIGINAL;
    private int mFilterPosition = 0;
    /**
     * Eye coordinates written on the face thread in onPreviewFrame and read by
     * updateFilterParameter; the Z values are never changed from 0 in this class.
     */
    private int mEyeLeftX = 0;
    private int mEyeLeftY = 0;
    private int mEyeLeftZ = 0;
    private int mEyeRightX = 0;
    private int mEyeRightY = 0;
    private int mEyeRightZ = 0;
    /**
     * Panel size in millionths of an inch (pixels * 1e6 / dpi), filled by setupPanelInfo; width
     * comes from the display's y axis and height from its x axis, and the screen pixel fields
     * follow the same swap.
     */
    private int mPanelWidth = 0;
    private int mPanelHeight = 0;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    /**
     * Static, so the trim values persist across instances of this activity; they are loaded from
     * the "mThetaMove" and "mXMove" preferences and passed to Gl3DFaceFilter as T1 and T2.
     */
    private static int mT1 = 0;
    private static int mT2 = 0;

    private SettingUtil mSettingUtil;
    private VolumeUtil mVolumeUtil;
    private int mCurrentLightness;
    /**
     * Set from isEnableFace: true only when the "isFaceOpen_ld" preference and
     * Constant.isAuthFaceSuccess are both true.
     */
    private boolean mEnableFaceModule = true;
    private boolean mFaceModInited = false;
    /**
     * Created with the activity but started only in setupFace when face tracking is enabled;
     * onDestroy quits it.
     */
    private HandlerThread mFaceHandlerThread = new HandlerThread("facepp");
    private SurfaceTexture mSurface;
    private int mTextureID = -1;
    private boolean mSwitch3D = false;
    private int mCurrentGlFilter = 1;
    private int mFilterLeftX = 0;
    private int mFilterLeftY = 0;
    private int mFilterLeftZ = 0;
    private int mFilterRightX = 0;
    private int mFilterRightY = 0;
    private int mFilterRightZ = 0;
    private int mFilterWidth = 0;
    private int mFilterDirection = 0;
    private int mFilterShift = 0;
    private int mFilterDepth = 0;
    /**
     * Defaults replaced by openCamera with the real preview size once a camera opens.
     */
    private int mCameraWidth = 640;
    private int mCameraHeight = 480;
    private int mYawAngleFace = 0;
    private SharedUtil mSharedUtil;
    private int mState = PLAYER_IDLE;
    /**
     * mInTracking drives the eye-status icon; the UI timer clears it when mLastDetectTime is more
     * than 100 ms old.
     */
    private boolean mInTracking = false;
    private long mLastDetectTime = 0;

    /**
     * Current filter object; replaced by setFilter and cast to a 3D type in updateFilterParameter,
     * so both are guarded by the activity lock.
     */
    GlFilter mFilter;
    List<FilterType> mFilterTypes;
    private EPlayerView ePlayerView;
    private Unbinder mUnBinder;
    private MovieWrapperView movieWrapperView;

    /**
     * Call order matters: setContentView before setupFace and setupView, which look up views;
     * setupView before setupListener, which attaches listeners to those views; and the MediaPlayer
     * must exist before setupListener registers its callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_surface_texture);
        mUnBinder = ButterKnife.bind(this);
        Intent intent = this.getIntent();
        // Both extras may be absent; SAMPLE then goes to setDataSource as null and TITLE is shown
        // as the name.
        SAMPLE = intent.getStringExtra("ledu.media.url");
        TITLE = intent.getStringExtra("ledu.media.name");
        mSettingUtil = new SettingUtil(this);
        mHWCodecEnable = mSettingUtil.isHWCodecEnable();
        mMediaPlayer = new MediaPlayer(this, true);
        mSharedUtil = SharedUtil.getInstance(mContext);
        mEnableFaceModule = isEnableFace();
        Log.i(TAG, "Auth:" + Constant.isAuthFaceSuccess);
        setupFace();
        // Nothing saved ("mTrimSaved" unset and the absent -1 read): mT1 and mT2 keep their
        // previous static values. A saved -1 is a real trim.
        if (mSharedUtil.getBooleanValueByKey("mTrimSaved") || mSharedUtil.getIntValueByKey("mThetaMove") != -1) {
            mT1 = mSharedUtil.getIntValueByKey("mThetaMove");
            mT2 = mSharedUtil.getIntValueByKey("mXMove");
        }
        setupView();
        setupListener();
        setupPanelInfo();
    }

    /**
     * Face tracking needs both the user preference and a successful face authorisation; setupFace
     * calls this again instead of using mEnableFaceModule.
     */
    private boolean isEnableFace() {
        boolean isFaceOpen = mSharedUtil.getBooleanValueByKey("isFaceOpen_ld");
        return isFaceOpen && Constant.isAuthFaceSuccess;
    }

    /**
     * Pauses and stores a history record whose duration field holds the current playback position,
     * so the item can be resumed later.
     */
    @Override
    public void onPause() {
        mMediaPlayer.pause();
        RecoderModel model = new RecoderModel();
        model.setPath(SAMPLE);
        model.setName(TITLE);
        model.setDuration(mMediaPlayer.getCurrentPosition());
        model.setChecked(false);
        MainRequest.Companion.newInstance().doInsertRecord(model, new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                // The insert result is a Long; any non-zero value is logged as success, and
                // failures go to ErrorConsumer.
                if (aLong != 0) {
                    Log.d(TAG, "insert data success");
                }
            }
        }, new ErrorConsumer());
        super.onPause();
    }

    /**
     * Reloads the trim values with the same rule as onCreate, so values saved while this activity
     * was hidden reach the filter on the next updateFilterParameter call.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mSharedUtil.getBooleanValueByKey("mTrimSaved") || mSharedUtil.getIntValueByKey("mThetaMove") != -1) {
            mT1 = mSharedUtil.getIntValueByKey("mThetaMove");
            mT2 = mSharedUtil.getIntValueByKey("mXMove");
        }
    }

    /**
     * Stopping saves the resume position; playback restarts only when EPlayerView reports its
     * surface again and onRenderSurfaceChanged calls startMediaPlayer.
     */
    @Override
    protected void onStop() {
        stopMediaPlayer();
        super.onStop();
    }

    /**
     * The player reference is nulled after release, so any later callback that uses mMediaPlayer
     * would fail; the face thread is asked to finish its queued work before quitting.
     */
    @Override
    protected void onDestroy() {
        mMediaPlayer.release();
        mMediaPlayer = null;
        mFaceHandlerThread.quitSafely();
        super.onDestroy();
        mUnBinder.unbind();
    }

    /**
     * Derives the physical panel size from the real pixel size and DPI and logs it in centimetres
     * and inches; the results feed the 3D filters through updateFilterParameter.
     */
    private void setupPanelInfo() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Point point = new Point();
        WindowManager mWindowManager = getWindowManager();
        mWindowManager.getDefaultDisplay().getRealSize(point);
        double x = Math.pow(point.x / dm.xdpi, 2);
        double y = Math.pow(point.y / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);// 屏幕尺寸
        // Example: point 1080 x 2400 with xdpi = ydpi = 400 gives mPanelWidth 2400 * 1e6 / 400 =
        // 6,000,000 and mPanelHeight 2,700,000, and screenInches sqrt(2.7² + 6²) ≈ 6.58.
        mPanelWidth = (int) ((point.y * 1000000.0) / dm.ydpi);
        mPanelHeight = (int) ((point.x * 1000000.0) / dm.xdpi);
        mWindowManager.getDefaultDisplay().getRealSize(point);
        mScreenWidth = point.y;
        mScreenHeight = point.x;

        Log.i(TAG, "PanelInfo: ========================");
        Log.i(TAG, "- mPanelWidth - cm " + ((double) point.y / dm.ydpi * 2.54));
        Log.i(TAG, "- mPanelHeight - cm " + ((double) point.x / dm.xdpi * 2.54));
        Log.i(TAG, "- mPanelWidth - inch " + ((double) point.y / dm.ydpi));
        Log.i(TAG, "- mPanelHeight - inch " + ((double) point.x / dm.xdpi));
        Log.i(TAG, "- mScreenWidth " + mScreenWidth);
        Log.i(TAG, "- mScreenHeight " + mScreenHeight);
        Log.i(TAG, "- screenInches " + screenInches);

    }

    /**
     * Binds the control views, sets the volume and brightness bars to their ranges, and adds a
     * full-size EPlayerView to movieWrapperView to carry the video.
     */
    private void setupView() {

        mCtlPanel = (RelativeLayout) findViewById(R.id.id_ctl_panel_top);
        mCtlPanel.setVisibility(View.VISIBLE);
        mCtlBar = (RelativeLayout) findViewById(R.id.id_ctl_panel_bottom);
        mCtlBar.setVisibility(View.VISIBLE);
        mPauseButton = (ImageButton) findViewById(R.id.id_ib_pause);
        mCoPauseButton = (ImageButton) findViewById(R.id.id_ib_copause);
        mNextButton = (ImageButton) findViewById(R.id.id_ib_next);
        mInfoButton = (ImageButton) findViewById(R.id.id_ib_mediainfo);
        mRatioButton = (ImageButton) findViewById(R.id.id_ib_ratio);
        mFilterButton = (ImageButton) findViewById(R.id.id_ib_3d);
        mBackButton = (ImageButton) findViewById(R.id.id_ib_return);
        mTextViewName = (TextView) findViewById(R.id.id_tv_url);
        mTextViewName.setText(TITLE);
        mBtn3DSetting = (ImageButton) findViewById(R.id.id_ib_3d_setting);
        mSeekBarProgress = (SeekBar) findViewById(R.id.id_sb_time);
        mTextViewCurTime = (TextView) findViewById(R.id.id_tv_cur);
        mTextViewDuration = (TextView) findViewById(R.id.id_tv_duration);
        mImageButtonTrackingStatus = (ImageButton) findViewById(R.id.id_ib_eye_status);
        mSeekBarBright = (SeekBar) findViewById(R.id.id_sb_bright);
        mSeekBarVolume = (SeekBar) findViewById(R.id.id_sb_volume);
        movieWrapperView = (MovieWrapperView) findViewById(R.id.id_mw_video);
        mRLBright = (RelativeLayout) findViewById(R.id.id_rl_bright);
        mRLVolume = (RelativeLayout) findViewById(R.id.id_rl_volume);
        mImageButtonFF = (ImageButton) findViewById(R.id.id_ib_ff);
        mRLFF = (RelativeLayout) findViewById(R.id.id_rl_ff);
        mVolumeUtil = new VolumeUtil(this);
        // The volume bar uses the stream's range from VolumeUtil; the brightness bar uses 0..255
        // from getMaxLight.
        mSeekBarVolume.setMax(getMaxVolume());
        mSeekBarVolume.setProgress(getCurrentVolume());
        mSeekBarBright.setMax(getMaxLight());
        mSeekBarBright.setProgress(getCurrentLight());
        mTextViewFF = (TextView) findViewById(R.id.id_tv_ff);
        ePlayerView = new EPlayerView(this);
        ViewGroup.LayoutParams epLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ePlayerView.setLayoutParams(epLayoutParams);
        movieWrapperView.addView(ePlayerView);

        // The render listener must be set here so onRenderSurfaceCreated and
        // onRenderSurfaceChanged reach this activity, which is what starts playback.
        ePlayerView.onResume();
        ePlayerView.setRenderListener(this);
        ePlayerView.getHolder().addCallback(VideoSurfaceHolderCallBack);
        // mFilterTypes must be filled before setFilter, which indexes it by mFilterPosition.
        mFilterTypes = FilterType.createFilterList();
        setFilter(mFilterPosition);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Player callbacks drive seek chaining, auto-start and stop; movieWrapperView receives both
     * the plain touch listener (tap to toggle bars) and the move listener (gestures).
     */
    private void setupListener() {

        mMediaPlayer.setOnPreparedListener(new OnPrepareListener());
        mMediaPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener());
        mMediaPlayer.setOnCompletionListener(new OnCompleteListener());
        mPauseButton.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        mCoPauseButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        mInfoButton.setOnClickListener(this);
        mRatioButton.setOnClickListener(this);
        mFilterButton.setOnClickListener(this);
        mBtn3DSetting.setOnClickListener(this);
        mSeekBarProgress.setOnSeekBarChangeListener(seekListener);
        movieWrapperView.setOnTouchListener(this);
        movieWrapperView.setOnMoveTouchListener(new GLMoveTouchListener());

    }

    /**
     * Acts only when the user releases the thumb, so dragging never issues intermediate seeks.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int position = seekBar.getProgress();
            // While a seek is running only the newest target is remembered; OnSeekCompleteListener
            // issues it when the current seek completes.
            if (mSeeking == 1) {
                mSeekCurPosition = position;
            } else {
                mSeeking = 1;
                // Both fields get the same value, so onSeekComplete sees no pending target unless
                // another release arrives first.
                mSeekCurPosition = mSeekPosition = position;
                mMediaPlayer.seekTo(mSeekPosition);
                Log.i(TAG, "Seekto " + mSeekPosition);
            }

        }
    };

    /**
     * Builds a fresh GlFilter for the type at pos (which must be inside mFilterTypes) and installs
     * it in EPlayerView; the 3D button shows "on" only for a Gl3DFaceFilter.
     */
    public void setFilter(int pos) {
        mFilter = FilterType.createGlFilter(mFilterTypes.get(pos), this.getApplicationContext());
        ePlayerView.setGlFilter(mFilter);
        if (mFilter instanceof Gl3DFaceFilter) {
            mFilterButton.setBackgroundResource(R.mipmap.videoplayer_3d_on);
        } else {
            mFilterButton.setBackgroundResource(R.mipmap.videoplayer_3d_off);
        }

    }

    // Runs on the face thread and, after a filter switch, on the UI thread; both hold this lock so
    // the position and the filter object change together.
    public synchronized void updateFilterParameter() {
        // Update eye position
        if (mFilterTypes.get(mFilterPosition) == FilterType.MIX_3D) {
            Gl3DFilter filt = (Gl3DFilter) mFilter;
            filt.setEyePosition(mEyeLeftX, mEyeLeftY, mEyeLeftZ, mEyeRightX, mEyeRightY, mEyeRightZ);
            filt.setPanelInfo(mPanelWidth, mPanelHeight);
            filt.setScreenInfo(mScreenWidth, mScreenHeight);
            filt.setVideoInfo(mVideoWidth, mVideoHeight);
        }
        if (mFilterTypes.get(mFilterPosition) == FilterType.MIX_3D_FACE) {
            Gl3DFaceFilter filt = (Gl3DFaceFilter) mFilter;
            filt.setEyePosition(mEyeLeftX, mEyeLeftY, mEyeLeftZ, mEyeRightX, mEyeRightY, mEyeRightZ);
            filt.setPanelInfo(mPanelWidth, mPanelHeight);
            filt.setScreenInfo(mScreenWidth, mScreenHeight);
            filt.setVideoInfo(mVideoWidth, mVideoHeight);
            filt.setYawAngleFace(mYawAngleFace);
            filt.setT1(mT1);
            filt.setT2(mT2);
        }

    }

    /**
     * Dispatches the control buttons; the copause and pause buttons share one branch so their
     * icons stay in step.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.id_ib_return:
                this.finish();
                break;
            case R.id.id_ib_copause:
            case R.id.id_ib_pause:
                // The same pause() call is made for both directions, so mPaused only decides which
                // icons to show next.
                mMediaPlayer.pause();
                if (mPaused == 0) {
                    mPauseButton.setBackgroundResource(R.mipmap.videoplayer_play);
                    mCoPauseButton.setBackgroundResource(R.mipmap.videoplayer_coplay);
                    mPaused = 1;
                } else {
                    mPauseButton.setBackgroundResource(R.mipmap.videoplayer_pause);
                    mCoPauseButton.setBackgroundResource(R.mipmap.videoplayer_copause);
                    mPaused = 0;
                }
                break;
            case R.id.id_ib_ratio:
                if (mDisplayMode == VIDEOPLAYER_DISPLAY_FULLSCREEN) {
                    mDisplayMode = VIDEOPLAYER_DISPLAY_ORIGINAL;
                    mRatioButton.setBackgroundResource(R.mipmap.videoplayer_ratio_full);
                } else {
                    mDisplayMode = VIDEOPLAYER_DISPLAY_FULLSCREEN;
                    mRatioButton.setBackgroundResource(R.mipmap.videoplayer_ratio_orig);
                }
                handleVideoSize(mDisplayMode);
                break;
            case R.id.id_ib_3d:
                synchronized (this) {
                    // Cycles through the filter list, e.g. with 4 types at position 3 the next is
                    // (3 + 1) % 4 = 0; the lock keeps the face thread from casting the old filter
                    // against the new position.
                    mFilterPosition = (mFilterPosition + 1) % mFilterTypes.size();
                    setFilter(mFilterPosition);
                    updateFilterParameter();
                }
                Log.i(TAG, "switch filter: " + mFilterPosition);
                break;
            case R.id.id_ib_3d_setting:
                // NEW_TASK is set on the intent even though it starts from an activity context.
                Intent intent = new Intent(mContext, EyeSettings.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.id_mw_video:
                Log.i(TAG, "onClick layout_movie_wrapper");
                handlePlayingControl();
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the two control bars; showing them also (re)arms a single auto-hide 5000 ms later,
     * since any pending hide is removed first.
     */
    private void handlePlayingControl() {
        if (mCtlBarShown) {
            showToolsBar(false);
            mHandle.removeMessages(HIDE_OPERATE_BAR_MSG);
        } else {
            showToolsBar(true);
            mHandle.removeMessages(HIDE_OPERATE_BAR_MSG);
            mHandle.sendEmptyMessageDelayed(HIDE_OPERATE_BAR_MSG, 5 * 1000);
        }
    }

    /**
     * Sets both bars' visibility together and records it in mCtlBarShown, which
     * handlePlayingControl reads to toggle.
     */
    private void showToolsBar(boolean isNeed) {
        mCtlPanel.setVisibility(isNeed ? View.VISIBLE : View.GONE);
        mCtlBar.setVisibility(isNeed ? View.VISIBLE : View.GONE);
        mCtlBarShown = isNeed;
    }

    /**
     * Hides the brightness, volume and seek overlays; run by HIDE_PROGRESS_BAR_MSG two seconds
     * after a gesture change.
     */
    private void hideProgressBar() {
        mRLBright.setVisibility(View.GONE);
        mRLVolume.setVisibility(View.GONE);
        mRLFF.setVisibility(View.GONE);
    }

    /**
     * Makes all three gesture overlays visible at once.
     */
    private void showProgressBar(boolean isShow) {
        mRLBright.setVisibility(View.VISIBLE);
        mRLVolume.setVisibility(View.VISIBLE);
        mRLFF.setVisibility(View.VISIBLE);
    }

    /**
     * A tap (ACTION_UP outside a move gesture) toggles the control bars; returning false leaves
     * the event unconsumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.i(TAG, "enter onTouch");
        if (!isTouchMoving) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    Log.i(TAG, "enter onTouch  ACTION_UP");
                    handlePlayingControl();
                    break;
            }
        }
        return false;
    }

    /**
     * Chains seeks so only the newest target is issued after each completion; example: a seek to
     * 10000 runs, releases at 30000 then 50000 set mSeekCurPosition to 50000, completion seeks to
     * 50000, and the next completion clears the state and restarts the timer, skipping 30000.
     */
    class OnSeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {

        @Override
        public void onSeekComplete(MediaPlayer mp) {

            if (mSeekCurPosition != mSeekPosition) {
                mSeekPosition = mSeekCurPosition;
                mMediaPlayer.seekTo(mSeekPosition);
                Log.i(TAG, "cache seekto " + mSeekPosition);
            } else {
                mSeeking = 0;
                mSeekCurPosition = mSeekPosition = -1;
                // startTimer does nothing if the timer is already running, so restarting it here
                // is harmless.
                startTimer();
                Log.i(TAG, "seek complete.");
            }

        }
    }

    /**
     * Message codes for mHandle; the two hide messages are posted with delays by the bar and
     * gesture code.
     */
    private final int HIDE_OPERATE_BAR_MSG = 0x1002;
    private final int HIDE_PROGRESS_BAR_MSG = 0x1003;
    private final int HANDLE_UP = 0x110;
    private final int HANDLE_DOWN = 0x111;
    /**
     * Size applied to EPlayerView by handleVideoSize; these defaults are replaced as soon as the
     * video size is known.
     */
    private int finalVideoWidth = 320;
    private int finalVideoHeight = 240;

    /**
     * Created during activity construction on the main thread, so its messages run on the UI
     * thread and may touch views; the Timer thread reaches it through sendMessage.
     */
    Handler mHandle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDE_OPERATE_BAR_MSG:
                    Log.i(TAG, "enter HIDE_OPERATE_BAR_MSG");
                    showToolsBar(false);
                    break;
                case HIDE_PROGRESS_BAR_MSG:
                    hideProgressBar();
                    break;
                case UPDATE_TEXTVIEW:
                    // Progress is not refreshed while a seek is in flight, so the seek bar does
                    // not jump back to the old position.
                    if (mSeeking == 0) {
                        if (mTotalDuration == -1) {
                            mTotalDuration = mMediaPlayer.getDuration();
                            mTextViewDuration.setText(TimesUtil.getTime(mTotalDuration));
                        }
                        mCurrentPosition = mMediaPlayer.getCurrentPosition();
                        // Positions below 0 or past the duration are skipped for display but still
                        // logged.
                        if (mCurrentPosition >= 0 && mCurrentPosition <= mTotalDuration) {
                            mTextViewCurTime.setText(TimesUtil.getTime(mCurrentPosition) + "/" + TimesUtil.getTime(mTotalDuration));
                            mSeekBarProgress.setProgress(mCurrentPosition);
                        }
                        Log.i(TAG, "Update current time. mCurrentPosition:" + mCurrentPosition + " mTotalDuration:" + mTotalDuration);
                    }

                    // drop the tracking state when no face was detected for a while
                    if (mEnableFaceModule) {
                        // Checked at the timer's 300 ms pace: a last detection at t = 1000 and a
                        // tick at t = 1200 give 200 > 100, so tracking is switched off.
                        long now = System.currentTimeMillis();
                        if (now - mLastDetectTime > 100 && mInTracking) {
                            updateFaceStatus(false);
                        }
                    }

                    Log.i(TAG, "mSeeking:" + mSeeking + " mMediaPlayer.getCurrentPosition():" + mMediaPlayer.getCurrentPosition());
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Left-pads str with zeros until it reaches strLength, e.g. ("7", 2) gives "07"; strings
     * already that long come back unchanged, and a null str fails on length().
     */
    public static String addZeroForNum(String str, int strLength) {
        int strLen = str.length();
        StringBuffer sb = null;
        while (strLen < strLength) {
            sb = new StringBuffer();
            sb.append("0").append(str);// 左補0
            str = sb.toString();
            strLen = str.length();
        }
        return str;
    }

    /**
     * Runs once the source is prepared: records video size and duration, syncs the ratio icon with
     * mDisplayMode, sizes the view, starts playback, and then resumes from a saved position.
     */
    class OnPrepareListener implements MediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.i(TAG, "prepared");
            mVideoWidth = mMediaPlayer.getVideoWidth();
            mVideoHeight = mMediaPlayer.getVideoHeight();
            mTotalDuration = mMediaPlayer.getDuration();
            if (mDisplayMode == VIDEOPLAYER_DISPLAY_FULLSCREEN) {
                mRatioButton.setBackgroundResource(R.mipmap.videoplayer_ratio_orig);
            } else {
                mRatioButton.setBackgroundResource(R.mipmap.videoplayer_ratio_full);
            }

            handleVideoSize(mDisplayMode);
            mMediaPlayer.start();
            // A saved position of 0 needs no seek; resetting to -1 keeps a later prepare from
            // seeking back to it.
            if (mResumePosition > 0) {
                mMediaPlayer.seekTo(mResumePosition);
                mResumePosition = -1;
            }
        }
    }

    /**
     * End of media goes through stopMediaPlayer, which saves the final position as the resume
     * point and sets mStopped so the next start reloads the source.
     */
    class OnCompleteListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            stopMediaPlayer();
        }
    }

    /**
     * Starts a 300 ms repeating task after a 300 ms delay; the null checks make repeated calls
     * (from startMediaPlayer and onSeekComplete) leave a single timer running.
     */
    private void startTimer() {
        if (mTimer == null && mTimerTask == null) {
            mTimer = new Timer();
            mTimerTask = new TimerTask() {
                @Override
                public void run() {

                    // The TimerTask runs on the Timer's own thread, so it only posts a message and
                    // leaves all view work to mHandle.
                    sendMessage(UPDATE_TEXTVIEW);
                }
            };
            mTimer.schedule(mTimerTask, 300, 300);
        }
    }

    private void stopTimer() {
        if (mTimer != null || mTimerTask != null) {
            mTimer.cancel();
            mTimerTask.cancel();
            // Clears every pending mHandle message, including queued auto-hide messages for the
            // bars and overlays.
            mHandle.removeCallbacksAndMessages(null);
            mTimer = null;
            mTimerTask = null;
        }
    }

    /**
     * Takes a pooled Message targeted at mHandle instead of allocating one.
     */
    private void sendMessage(int id) {
        Message message = Message.obtain(mHandle, id);
        mHandle.sendMessage(message);
    }

    /**
     * When stopped, loads SAMPLE, attaches mVideoSurface (set earlier by onRenderSurfaceCreated)
     * and prepares; then starts progress updates and sets the duration label and seek-bar range.
     */
    private void startMediaPlayer() {
        try {
            if (mMediaPlayer != null) {
                if (mStopped != 0) {
                    Log.i(TAG, "startMediaPlayer from:" + mResumePosition);
                    mMediaPlayer.setDataSource(SAMPLE);
                    mMediaPlayer.setSurface(mVideoSurface);
                    mState = PLAYER_PREPARING;
                    mMediaPlayer.prepare();
                }
                startTimer();
                mTextViewDuration.setText(TimesUtil.getTime(mMediaPlayer.getDuration()));
                mSeekBarProgress.setMax(mMediaPlayer.getDuration());
                // Reached only when nothing above threw; if prepare fails mStopped stays 1 and the
                // next call tries the source again.
                mStopped = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Idempotent through mStopped, since onStop, completion and surface destruction can all call
     * it; the position is read before stop() so it can be restored after the next prepare.
     */
    private void stopMediaPlayer() {
        if (mStopped != 1) {
            mResumePosition = mMediaPlayer.getCurrentPosition();
            stopTimer();
            mMediaPlayer.stop();
            mStopped = 1;
            Log.i(TAG, "stopMediaPlayer from:" + mResumePosition);
        }
    }

    /**
     * Sets EPlayerView's layout size; nothing changes until the player reports a non-zero video
     * size, and orientation is only logged.
     */
    private void handleVideoSize(int mode) {
        int resultConfig = getResources().getConfiguration().orientation;
        int videoWidth = (mMediaPlayer == null) ? 0 : mMediaPlayer.getVideoWidth();
        int videoHeight = (mMediaPlayer == null) ? 0 : mMediaPlayer.getVideoHeight();
        if (videoWidth != 0 && videoHeight != 0) {
            if (resultConfig == Configuration.ORIENTATION_LANDSCAPE) {
                //landscape
                Log.i(TAG, "---->横屏-------->");
            } else {
                //portrait
                Log.i(TAG, "---->竖屏-------->");
            }
            int screenWidth = ScreenUtils.INSTANCE.getScreenW(this);
            int screenHeight = ScreenUtils.INSTANCE.getScreenH(this);

            // Fits inside the screen with the aspect ratio kept: screen 1920 x 1080 with video 640
            // x 480 gives 3.0 > 2.25, so 1440 x 1080; a 1280 x 720 video gives 1.5 vs 1.5, so the
            // else branch yields 1920 x 1080.
            if (mode == VIDEOPLAYER_DISPLAY_FULLSCREEN) {
                if (((float) screenWidth / videoWidth) > ((float) screenHeight / videoHeight)) {
                    finalVideoWidth = videoWidth * screenHeight / videoHeight;
                    finalVideoHeight = screenHeight;
                } else {
                    finalVideoWidth = screenWidth;
                    finalVideoHeight = videoHeight * screenWidth / videoWidth;
                }
            } else {
                //原始比例
                finalVideoHeight = videoHeight;
                finalVideoWidth = videoWidth;
            }
            Log.i(TAG, "final finalVideoWidth is:" + finalVideoWidth + "--finalVideoHeight is:" + finalVideoHeight);
            if (ePlayerView != null) {
                ViewGroup.LayoutParams layoutParams = ePlayerView.getLayoutParams();
                layoutParams.width = finalVideoWidth;
                layoutParams.height = finalVideoHeight;
                ePlayerView.setLayoutParams(layoutParams);
            }
        }
    }

    //SurfaceHolder Callback for Video Play
    private SurfaceHolder.Callback VideoSurfaceHolderCallBack = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG, "Video SurfaceHolder create");
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i(TAG, "Video SurfaceHolder changed. w:" + width + " h:" + height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(TAG, "Video SurfaceHolder destroy");
            stopMediaPlayer();
        }
    };

    /**
     * Face-module options, all given fixed values in setupFace before the camera is opened.
     */
    private boolean is3DPose;  //是否检测3D姿态
    private boolean isStartRecorder;  //是否开启视频录制
    private boolean isBackCamera;  //默认开启前置摄像头
    private boolean is106Points;  //默认检测81个特征点
    private boolean isROIDetect;  //默认检测整个图像
    private ICamera mICamera;
    private Camera mCamera;
    private int Angle;
    private boolean isDebug;
    private GLSurfaceView mFaceView;
    private Facepp mFacePP;
    boolean isSuccess = false;
    float pitch;  //抬头
    float yaw;  //左右旋转
    float roll;  //眼睛平行线偏移
    float confidence;  //面部概率
    long time_AgeGender_end = 0;
    String AttriButeStr = "";
    /**
     * Starts from Angle's value at construction time, which is 0; onPreviewFrame sets it per frame
     * from the sensor orientation.
     */
    int rotation = Angle;
    private SensorEventUtil sensorUtil;
    private int min_face_size = 200;  //检测的最小人脸尺寸
    private int detection_interval = 25;  //人脸检测间隔
    private float roi_ratio = 0.8f;  //检测人脸的ROI比例
    private boolean isFaceProperty;
    private boolean isOneFaceTracking;
    private String trackModel;
    long startTime;

    /**
     * Destroying the face view closes the camera and releases Facepp; since mFaceModInited becomes
     * false, the next onSurfaceChanged of FaceRender starts tracking again.
     */
    private SurfaceHolder.Callback FaceSurfaceHolderCallBack = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG, "Face SurfaceHolder create");
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i(TAG, "Face SurfaceHolder changed. w:" + width + " h:" + height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(TAG, "Face SurfaceHolder destroy");
            if (mEnableFaceModule) {
                stopTrace();
            }
        }
    };

    /**
     * Maps swipes to controls: vertical on the left changes brightness, vertical on the right
     * changes volume, horizontal previews a seek that onTouchEnd commits. Limits are captured
     * lazily on the first touch, when the screen size is known.
     */
    class GLMoveTouchListener implements OnPlayTouchMoveListener {
        private int minH = 0;
        private int maxH = 0;
        private int minW = 0;
        private int maxW = 0;
        private int minV = 0;
        private int maxV = 0;
        private int minL = 0;
        private int maxL = 0;
        private int minT = 0;
        private int maxT = 0;
        private int mCurV = 0;
        private int mCurL = 0;
        private float mPosX = 0;
        private float mPosY = 0;
        private int distance = 0;
        private int target = 0;
        private float ratioV = 0;
        private float ratioL = 0;
        private float ratioT = 0;
        private int mCurP = 0;

        @Override
        public void onTouchBegin(MotionEvent event, float x, float y) {
            mPosX = x;
            mPosY = y;

            // Starting values are captured once per touch, so each move computes an absolute
            // target from the start instead of accumulating steps.
            mCurL = getCurrentLight();
            mCurV = getCurrentVolume();
            mCurP = mCurrentPosition;
            if (maxH == 0) {
                maxH = mScreenHeight;
                maxW = mScreenWidth;
                maxV = getMaxVolume();
                maxL = getMaxLight();
                // A swipe over a third of the screen height covers the full range: maxL 255 with
                // mScreenHeight 1080 gives ratioL ≈ 0.708, so 200 px up adds about 141.
                ratioV = (maxV * 3f) / maxH;
                ratioL = (maxL * 3f) / maxH;
            }

            // Retried on every touch until the duration is known; while mTotalDuration is -1 maxT
            // stays non-positive and horizontal seeking stays off. ratioT is milliseconds per
            // pixel, e.g. 600 / 2400 = 0.25, so a full-width swipe moves 600 ms.
            if (maxT <= 0 && maxH > 0) {
                maxT = mTotalDuration;
                ratioT = 600f / maxW;
            }
            Log.i(TAG, "maxT:" + maxT + " ratioT:" + ratioT);
        }

        @Override
        public void onTouchMoveVertical(TYPE type, float posY) {
            isTouchMoving = true;
            if (maxH != 0) {
                switch (type) {
                    case LEFT:
                        Log.i(TAG, "左侧 " + (posY > 0 ? "上" : "下") + " START:" + mPosY + " End:" + posY);
                        // Screen y grows downward, so the sign flip makes an upward swipe
                        // positive.
                        distance = ((int) (posY - mPosY)) * -1;
                        target = mCurL + (int) (distance * ratioL);
                        if (target > maxL) {
                            target = maxL;
                        }
                        if (target < minL) {
                            target = minL;
                        }
                        Log.i(TAG, "move-move set Light to:" + target + " min:" + minL + " max:" + maxL);
                        setCurrentLight(target);
                        break;
                    case RIGHT:
                        Log.i(TAG, "右侧 " + (posY > 0 ? "上" : "下") + " START:" + mPosY + " End:" + posY);
                        distance = ((int) (posY - mPosY)) * -1;
                        target = mCurV + (int) (distance * ratioV);

                        if (target > maxV) {
                            target = maxV;
                        }
                        if (target < minV) {
                            target = minV;
                        }
                        Log.i(TAG, "move-move set volume to:" + target + " min:" + minV + " max:" + maxV);
                        setCurrentVolume(target);
                        break;
                }
            }
        }

        @Override
        public void onTouchMoveHorizontal(float posX) {
            // Only previews the target in the seek overlay; the player is not moved until
            // onTouchEnd.
            if (maxT > 0) {
                distance = (int) (posX - mPosX);
                if (distance > 0) {
                    mImageButtonFF.setBackgroundResource(R.mipmap.videoplayer_fastforward);
                } else {
                    mImageButtonFF.setBackgroundResource(R.mipmap.videoplayer_fastforward);
                }
                target = mCurP + (int) (distance * ratioT);
                if (target < 0) {
                    target = 0;
                }
                if (target > maxT) {
                    target = maxT;
                }
                mRLBright.setVisibility(View.GONE);
                mRLVolume.setVisibility(View.GONE);
                mRLFF.setVisibility(View.VISIBLE);
                mTextViewFF.setText(TimesUtil.getTime(target) + "/" + TimesUtil.getTime(mTotalDuration));
                Log.i(TAG, "move-move set current position to:" + target + " min:" + minT + " max:" + maxT + "distance:" + distance);
            }
        }

        /**
         * Ends the move state so taps toggle the bars again; when direct is 0 the horizontal
         * target is recomputed from the release x, clamped to 0..maxT, and sought directly without
         * the mSeeking chain, then the overlay hides after 2 s.
         */
        @Override
        public void onTouchEnd(int direct, MotionEvent event) {
            isTouchMoving = false;
            if (direct == 0 && maxT > 0) {
                float posX = event.getX();
                distance = ((int) (posX - mPosX));
                target = mCurP + (int) (distance * ratioT);
                if (target < 0) {
                    target = 0;
                }
                if (target > maxT) {
                    target = maxT;
                }
                mSeekBarProgress.setProgress(target);
                mMediaPlayer.seekTo(target);
                mHandle.sendEmptyMessageDelayed(HIDE_PROGRESS_BAR_MSG, 2 * 1000);
            }
        }

        @Override
        public int getMinStep() {
            return 10;
        }
    }

    /**
     * Renderer of the face GL view; its surface-size callback is where face tracking is started,
     * on the GL thread.
     */
    class FaceRender implements GLSurfaceView.Renderer {
        private final float[] mMVPMatrix = new float[16];
        private final float[] mProjMatrix = new float[16];
        private final float[] mVMatrix = new float[16];
        private final float[] mRotationMatrix = new float[16];

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // 设置背景的颜色
            if (mEnableFaceModule) {
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                Log.e(TAG, "onSurfaceCreated");
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            if (mEnableFaceModule) {
                // Starting here gives setupCamera a current GL context for creating the camera
                // texture.
                if (!mFaceModInited) {
                    startTrace();
                }
                GLES20.glViewport(0, 0, width, height);
                // square frustum, independent of the surface aspect ratio
                float ratio = 1.0f;
                // Near plane 3 and far plane 7 around the view's z range, with a fixed 1:1
                // horizontal ratio.
                Matrix.frustumM(mProjMatrix, 0, -ratio, ratio, -1, 1, 3, 7);
                Log.e(TAG, "onSurfaceChanged");
            }
        }

        @Override
        public void onDrawFrame(GL10 gl) {

            boolean mDraw=false;
            if (mDraw) {
                final long actionTime = System.currentTimeMillis();
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                float[] mtx = new float[16];
                mSurface.getTransformMatrix(mtx);
                mCameraMatrix.draw(mtx);

                Matrix.setLookAtM(mVMatrix, 0, 0, 0, -3, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
                Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mVMatrix, 0);

                mPointsMatrix.draw(mMVPMatrix);

                if (isDebug) {
                    SurfaceTextureActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            long frameTime = System.currentTimeMillis() - actionTime;
                        }
                    });
                }

                mSurface.updateTexImage();
            }
        }
    }

    /**
     * Looper of the "facepp" thread; onPreviewFrame posts detection work to it, so detection never
     * runs on the camera callback's thread.
     */
    private Handler mFaceHandler;
    private boolean isTiming = true;  //定时刷新人脸视图
    /**
     * Created on the main thread; message 0 requests a render and reposts itself every printTime
     * ms until stopTrace removes it, and message 1 requests one render after a detection.
     */
    Handler timeHandle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mFaceView.requestRender();
                    sendEmptyMessageDelayed(0, printTime);
                    break;
                case 1:
                    mFaceView.requestRender();
                    break;
            }
        }
    };
    /**
     * Render loop interval in milliseconds: 31 by default, about 32 frames per second, and 50 on
     * one device model set in setupFace.
     */
    private int printTime = 31;
    private HashMap<String, Integer> resolutionMap;
    private MediaRecorderUtil mediaRecorderUtil;


    private void autoFocus() {
        if (mCamera != null) {
        }
    }

    /**
     * Called from the face thread and from mHandle; the icon change is posted to the UI thread,
     * but mInTracking changes at once on the calling thread so callers that check it do not repeat
     * the update.
     */
    private void updateFaceStatus(final boolean tracking) {
        Log.e(TAG, "updateFaceStatus=" + tracking);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!tracking) {
                    mImageButtonTrackingStatus.setBackgroundResource(R.mipmap.videoplayer_eye_off);
                } else {
                    mImageButtonTrackingStatus.setBackgroundResource(R.mipmap.videoplayer_eye_on);
                }
            }
        });
        mInTracking = tracking;
    }

    /**
     * Eye data reaches the filter only while the video is playing; while paused the fields still
     * change but the filter keeps its last values.
     */
    private void updateFaceAxis() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            updateFilterParameter();
        }
    }
    /**
     * Runs on the GL thread from startTrace: replaces any previous SurfaceTexture with one on a
     * new texture, starts the camera preview into it, hands this activity (a
     * Camera.PreviewCallback) to actionDetect, and starts the render loop.
     */
    public void setupCamera() {
        // 将camera纹理id绑定到SurfaceTexture
        mTextureID = OpenGLUtil.createTextureID();
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = new SurfaceTexture(mTextureID);
        mSurface.setOnFrameAvailableListener(this);
        mCameraMatrix = new CameraMatrix(mTextureID);
        mPointsMatrix = new PointsMatrix(true);
        mICamera.startPreview(mSurface);
        mICamera.actionDetect(this);
        if (isTiming) {
            timeHandle.sendEmptyMessageDelayed(0, printTime);
        }

    }

    /**
     * 开启camera
     */
    private void openCamera() {
        ConUtil.acquireWakeLock(this);
        startTime = System.currentTimeMillis();
        mCamera = mICamera.openCamera(isBackCamera, this, resolutionMap);
        if (mCamera != null) {
            // Front camera angle is mirrored, e.g. a reported 270 becomes 90; the back camera
            // keeps the reported value.
            Angle = 360 - mICamera.Angle;
            if (isBackCamera) {
                Angle = mICamera.Angle;
            }
            int width = mICamera.cameraWidth;
            int height = mICamera.cameraHeight;
            int left = 0;
            int top = 0;
            int right = width;
            int bottom = height;
            // Centred square ROI with side height * roi_ratio: 640 x 480 at 0.8 gives a side of
            // 384, left 128, top 48, right 512, bottom 432.
            if (isROIDetect) {     //默认整个图像检测
                float line = height * roi_ratio;
                left = (int) ((width - line) / 2.0f);
                top = (int) ((height - line) / 2.0f);
                right = width - left;
                bottom = height - top;
            }
            // Facepp must be initialised with the model before its configuration is read and
            // modified below.
            mFacePP.init(this, ConUtil.getFileContent(this, R.raw.megviifacepp_0_5_2_model));

            Facepp.FaceppConfig faceppConfig = mFacePP.getFaceppConfig();
            faceppConfig.interval = detection_interval;
            faceppConfig.minFaceSize = min_face_size;
            faceppConfig.roi_left = left;
            faceppConfig.roi_top = top;
            faceppConfig.roi_right = right;
            faceppConfig.roi_bottom = bottom;
            if (isOneFaceTracking) {
                faceppConfig.one_face_tracking = 1;
            } else {
                faceppConfig.one_face_tracking = 0;
            }

            // trackModel is matched against the first three entries of the tracking-mode array; if
            // none match, detectionMode keeps the value read from the config.
            String[] array = getResources().getStringArray(R.array.trackig_mode_array);

            if (trackModel.equals(array[0])) {
                faceppConfig.detectionMode = 1;
            } else if (trackModel.equals(array[1])) {
                faceppConfig.detectionMode = 4;
            } else if (trackModel.equals(array[2])) {
                faceppConfig.detectionMode = 3;
            }

            mFacePP.setFaceppConfig(faceppConfig);
            mCameraWidth = width;
            mCameraHeight = height;
            Log.e(TAG, "Camera open ok");
        }
    }

    /**
     * Returns true only when this call opened the camera and set up capture; repeated calls while
     * running return false and do nothing.
     */
    private boolean startTrace() {
        boolean started = false;
        if (mEnableFaceModule && !mFaceModInited) {
            openCamera();
            if (mCamera == null) {
                Log.e(TAG, "Face++ Mod init failed. Camera open failed!");
                mFaceModInited = false;
            } else {
                setupCamera();
                mFaceModInited = true;
                Log.e(TAG, "Face++ Mod init ok");
                started = true;
            }
        }

        return started;
    }

    /**
     * Reverse of startTrace: releases the wake lock, closes the camera, ends the render loop and
     * releases Facepp; returns false when tracking was not running.
     */
    private boolean stopTrace() {
        boolean stopped = false;
        if (mEnableFaceModule && mFaceModInited) {
            ConUtil.releaseWakeLock();
            mICamera.closeCamera();
            mCamera = null;
            timeHandle.removeMessages(0);
            mFacePP.release();
            mFaceModInited = false;
            Log.e(TAG, "Face++ Mod stop ok");
            stopped = true;
        }
        return stopped;
    }

    private PointsMatrix mPointsMatrix;
    private CameraMatrix mCameraMatrix;


    /**
     * Fixes the face options and, only when face tracking is enabled, creates Facepp, the sensor
     * helper and the face thread; the GL view is set up in all cases but shown only when enabled.
     */
    private void setupFace() {
        // One device model gets a slower 50 ms render interval.
        if (android.os.Build.MODEL.equals("PLK-AL10")) {
            printTime = 50;
        }

        isStartRecorder = false;
        is3DPose = false;
        isDebug = false;
        isROIDetect = false;
        is106Points = false;
        isBackCamera = false;
        isFaceProperty = false;
        isOneFaceTracking = false;
        trackModel =  "Fast";
        if (isEnableFace()) {
            mFacePP = new Facepp();
            sensorUtil = new SensorEventUtil(this);
            mFaceHandlerThread.start();
            mFaceHandler = new Handler(mFaceHandlerThread.getLooper());
        }
        mFaceView = (GLSurfaceView) findViewById(R.id.face_glview);
        mFaceView.setRenderer(new FaceRender());
        mFaceView.getHolder().addCallback(FaceSurfaceHolderCallBack);
        // With WHEN_DIRTY the view draws only on requestRender from timeHandle; z-order on top
        // places it above the video surface.
        mFaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mFaceView.setZOrderOnTop(true);
        mImageButtonTrackingStatus = (ImageButton) findViewById(R.id.id_ib_eye_status);
        mFaceView.setVisibility(mEnableFaceModule ? View.VISIBLE : View.GONE);

        if (isEnableFace()) {
            mFaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    autoFocus();
                }
            });
            mICamera = new ICamera();

        }

        Log.e(TAG, "initFaceView ok");
    }

    /**
     * isSuccess keeps only one detection in flight: frames arriving while the face thread is busy
     * are dropped, e.g. with a frame every 33 ms and 50 ms detections roughly every other frame is
     * processed.
     */
    @Override
    public void onPreviewFrame(final byte[] imgData, final Camera camera) {

        if (!isSuccess) {
            isSuccess = true;
            mFaceHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (!mEnableFaceModule) {
                        return;
                    }

                    int width = mICamera.cameraWidth;
                    int height = mICamera.cameraHeight;

                    long faceDetectTime_action = System.currentTimeMillis();
                    //相机角度
                    int orientation = sensorUtil.orientation;
                    // Picks the detection rotation from the sensor orientation 0..3: the camera
                    // angle, 0, 180 or the mirrored angle.
                    if (orientation == 0) {
                        rotation = Angle;
                    } else if (orientation == 1) {
                        rotation = 0;
                    } else if (orientation == 2) {
                        rotation = 180;
                    } else if (orientation == 3) {
                        rotation = 360 - Angle;
                    }
                    setConfig(rotation);
                    Facepp.Face[] faces = mFacePP.detect(imgData, width, height, 2);
                    long detectTime = System.currentTimeMillis() - faceDetectTime_action;

                    if (faces != null) {

                        long checkAction = System.currentTimeMillis();
                        ArrayList<ArrayList> pointsOpengl = new ArrayList<>();
                        confidence = 0.0f;
                        if (faces.length >= 0) {
                            // only the first detected face is tracked
                            if (faces.length > 0) {
                                Facepp.Face fx = faces[0];
                                if (is106Points) {
                                    mFacePP.getLandmark(fx, 106);
                                } else {
                                    mFacePP.getLandmark(fx, 81);
                                }
                                if (is3DPose) {
                                    mFacePP.get3DPose(fx);
                                }

                                // Points 0 and 9 of the first face are used as the left and right
                                // eye positions, scaled by LocationConstant together with the yaw.
                                Log.e(TAG, "Left: [" + fx.points[0].x + ":" + fx.points[0].y + "] " + "right[" + fx.points[9].x + ":" + fx.points[9].y + "]");
                                mEyeLeftX = (int) (fx.points[0].x * LocationConstant);
                                mEyeLeftY = (int) (fx.points[0].y * LocationConstant);
                                mEyeRightX = (int) (fx.points[9].x * LocationConstant);
                                mEyeRightY = (int) (fx.points[9].y * LocationConstant);
                                mLastDetectTime = System.currentTimeMillis();
                                mYawAngleFace = (int) (fx.yaw * LocationConstant);
                                if (!mInTracking) {
                                    updateFaceStatus(true);
                                }
                                // Pushes the new coordinates into the 3D filter, under the
                                // activity lock, only while the video plays.
                                updateFaceAxis();
                            }
                        } else {
                            pitch = 0;
                            yaw = 0;
                            roll = 0;
                        }
                        if (faces.length > 0 && is3DPose) {
                            mPointsMatrix.bottomVertexBuffer = OpenGLDrawRect.drawBottomShowRect(
                                    0.15f, 0.0f, -0.7f, pitch, -yaw, roll, rotation);
                        } else {
                            mPointsMatrix.bottomVertexBuffer = null;
                        }
                        // Locked on mPointsMatrix so the points list is swapped as one step
                        // against any drawing that holds the same lock.
                        synchronized (mPointsMatrix) {
                            mPointsMatrix.points = pointsOpengl;
                        }

                    }
                    // Reset at the end of the task, including when detect returns null, so the
                    // next preview frame is accepted.
                    isSuccess = false;

                    if (!isTiming) {
                        timeHandle.sendEmptyMessage(1);
                    }
                }
            });
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    }

    /**
     * Writes the rotation back to Facepp only when it changed, so most frames skip
     * setFaceppConfig.
     */
    private void setConfig(int rotation) {
        Facepp.FaceppConfig faceppConfig = mFacePP.getFaceppConfig();
        if (faceppConfig.rotation != rotation) {
            faceppConfig.rotation = rotation;
            mFacePP.setFaceppConfig(faceppConfig);
        }
    }

    /**
     * Stores the render surface that startMediaPlayer attaches to the player; it must arrive
     * before onRenderSurfaceChanged starts playback.
     */
    @Override
    public void onRenderSurfaceCreated(Surface surface) {
        mVideoSurface = surface;
    }

    /**
     * Start is posted to the UI thread because startMediaPlayer updates views; on later size
     * changes mStopped is 0, so it only restarts the timer and refreshes the labels.
     */
    @Override
    public void onRenderSurfaceChanged(int width, int height) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startMediaPlayer();
            }
        });

        Log.i(TAG, "onRender  SurfaceChanged");
    }

    @Override
    public void onRenderDrawFrame() {

    }

    private int getMaxVolume() {
        return mVolumeUtil.getMaxVolume();
    }

    private int getCurrentVolume() {
        return mVolumeUtil.getCurrentVolume();
    }

    /**
     * Shows only the volume overlay, updates the bar and stream volume, and queues a hide message
     * 2 s later for each call.
     */
    private void setCurrentVolume(int value) {
        mRLBright.setVisibility(View.GONE);
        mRLFF.setVisibility(View.GONE);
        mRLVolume.setVisibility(View.VISIBLE);
        mSeekBarVolume.setProgress(value);
        mVolumeUtil.setCurrentVolume(value);
        mHandle.sendEmptyMessageDelayed(HIDE_PROGRESS_BAR_MSG, 2 * 1000);
    }

    private int getCurrentLight() {
        return ControlLightness.getInstance().getLightness(this);
    }

    /**
     * Brightness gestures and the brightness bar both work in the 0..255 range.
     */
    private int getMaxLight() {
        return 255;
    }

    /**
     * Shows only the brightness overlay, updates the bar and applies the value through
     * ControlLightness, then queues a hide 2 s later.
     */
    private void setCurrentLight(int value) {
        mRLFF.setVisibility(View.GONE);
        mRLVolume.setVisibility(View.GONE);
        mRLBright.setVisibility(View.VISIBLE);
        mSeekBarBright.setProgress(value);
        ControlLightness.getInstance().setBrightness(this, value);
        mHandle.sendEmptyMessageDelayed(HIDE_PROGRESS_BAR_MSG, 2 * 1000);
    }

    /**
     * Clamps mFilterDepth to 0..100, e.g. 130 becomes 100 and -5 becomes 0.
     */
    private void handleFaceDirect() {
        if (mFilterDepth > 100) {
            mFilterDepth = 100;
        }
        if (mFilterDepth < 0) {
            mFilterDepth = 0;
        }

    }

}
