/*
 * A player container that forces its height to 16:9 of its measured width and turns touches into
 * OnPlayTouchMoveListener callbacks. A press stores the start point and clears the gesture type.
 * The first move past the listener's minimum step locks the gesture as horizontal (0) or vertical
 * (1). Vertical moves are reported as LEFT or RIGHT by the half of the screen where the press
 * began. Release hands the locked type to the listener. With no listener set, touches are still
 * consumed, but nothing is tracked or reported.
 */
package com.tormetra.app.epf;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.tormetra.app.ui.widget.OnPlayTouchMoveListener;
import com.tormetra.app.utils.ScreenUtils;

/**
 * PlayerWrapper
 */
public class MovieWrapperView extends LinearLayout {
    private static final String TAG = "MovieWrapperView";



    private OnPlayTouchMoveListener moveListener;

    public MovieWrapperView(@NonNull Context context) {
        super(context);
    }

    public MovieWrapperView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mScreenWidth = ScreenUtils.INSTANCE.getScreenW(context);
        mScreenHeight = ScreenUtils.INSTANCE.getScreenH(context);
    }

    public MovieWrapperView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScreenWidth = ScreenUtils.INSTANCE.getScreenW(context);
        mScreenHeight = ScreenUtils.INSTANCE.getScreenH(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Integer division runs first, so a width of 1080 gives 1080/16 = 67, then 67*9 = 603
        // rather than 607.
        int height = width / 16 * 9;
        setMeasuredDimension(width, height);
    }


    /**
     * 滑动数据
     */
    private float mPosX;//mPosX 滑动起点位置
    private float mPosY;
    private int mScreenWidth; //屏幕宽度
    private int mScreenHeight; //屏幕高度
    private int moveType;

    public void setOnMoveTouchListener(OnPlayTouchMoveListener listener) {
        this.moveListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://按下
                if (moveListener != null) {
                    // -1 means no direction is chosen yet. The move branch decides the direction
                    // once per gesture.
                    moveType = -1;
                    mPosX = event.getX();
                    mPosY = event.getY();
                    moveListener.onTouchBegin(event, mPosX, mPosY);
                }
                break;
            case MotionEvent.ACTION_MOVE://滑动
                if (moveListener != null) {
                    float x = event.getX();
                    float y = event.getY();
                    float distanceX = x - mPosX;
                    // The sign is flipped so that an upward finger movement gives a positive
                    // vertical distance. Only the absolute values decide the direction below.
                    float distanceY = (y - mPosY) * -1;
                    float absDistanceX = distanceX > 0 ? distanceX : -1 * distanceX;
                    float absDistanceY = distanceY > 0 ? distanceY : -1 * distanceY;
                    Log.i(TAG, "debug-touch Event." +
                            "mPosX:" + mPosX + " endX" + x + " mPosY" + mPosY + "endY" + y + "absDistanceX" +
                            absDistanceX + "absDistanceY" + absDistanceY);
                    if (moveType == -1) {
                        // Moves stay ignored until either axis reaches the listener's minimum
                        // step. With a step of 20, dx 25 and dy 10 locks type 0. dx 10 and dy 10
                        // breaks out and waits. A tie at or above the step becomes vertical,
                        // because the comparison is strict.
                        if (absDistanceX >= moveListener.getMinStep() || absDistanceY >= moveListener.getMinStep()) {
                            moveType = absDistanceX > absDistanceY ? 0 : 1;
                        } else {
                            break;
                        }
                    }
                    if (moveType == 0) {
                        // This passes the current absolute x, not the distance from the start
                        // point given in onTouchBegin.
                        moveListener.onTouchMoveHorizontal(x);
                        Log.i(TAG, "Touch Event. X-Distance:" + distanceX);
                    } else {
                        Log.i(TAG, "Touch Event:" + distanceY);
                        // The start x is used, so a vertical swipe keeps its side even if the
                        // finger crosses the middle of the screen.
                        if (mPosX < mScreenWidth / 2) {
                            //左边亮度
                            moveListener.onTouchMoveVertical(OnPlayTouchMoveListener.TYPE.LEFT, y);
                        } else {
                            //右边音量
                            moveListener.onTouchMoveVertical(OnPlayTouchMoveListener.TYPE.RIGHT, y);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP://松开
                if (moveListener != null) {
                    // moveType is still -1 here if the finger never passed the minimum step, so
                    // the listener gets -1 for a plain tap.
                    moveListener.onTouchEnd(moveType, event);
                }
                break;
        }
        return true;//这里必须是true否则收不到事件ACTION_MOVE ACTION_UP事件
    }
}
