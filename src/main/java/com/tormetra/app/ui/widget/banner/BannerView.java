/*
 * A horizontal DiscreteScrollView that can loop endlessly and advance itself on a timer.
 * setAdapter wraps the given adapter in InfiniteScrollAdapter only when looping is asked for and
 * there are more than two items, and it starts auto scroll only for such a wrapped adapter.
 * ScrollHandler then moves one item forward every 3000 ms and re-queues itself. Touch gestures
 * pause this through touchStopLooper, and lifting a finger resumes it through touchStartLooper,
 * with isTouchLooper keeping the two from acting twice. The handler is dropped on detach and
 * rebuilt on attach, so a looping banner starts scrolling again when it is reattached.
 */
package com.tormetra.app.ui.widget.banner;

import android.content.Context;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.tormetra.app.ui.base.AbsBaseActivityHandler;
import com.tormetra.app.ui.widget.banner.discretescrollview.DSVOrientation;
import com.tormetra.app.ui.widget.banner.discretescrollview.DiscreteScrollView;
import com.tormetra.app.ui.widget.banner.discretescrollview.InfiniteScrollAdapter;
import com.tormetra.app.ui.widget.banner.discretescrollview.transform.ScaleTransformer;

/*
 * 快速自定义无限轮播的实现方法
 */

public class BannerView extends DiscreteScrollView {

    private static final int MESSAGE_AUTO_SCROLL = 0;
    private static final int DELAY_SCROLL = 3000;
    protected Context mContext;
    private ScrollHandler mHandler;
    private GestureDetector mGestureDetector;
    /**
     * True while auto scroll is meant to be running, so a delayed scroll is queued.
     * touchStartLooper posts only when it is false, and touchStopLooper cancels only when it is
     * true.
     */
    private boolean isTouchLooper = false;//是否是手动滑动轮播

    /**
     * Public so that LeduBannerLayout can tell whether adapter positions are wrapped and must be
     * mapped back through mLooperHandler.
     */
    public boolean isLooperHandler = false;
    public InfiniteScrollAdapter mLooperHandler;

    public BannerView(@NonNull Context context) {
        this(context, null);
    }

    public BannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called from the constructor, so an override of updateData runs before the subclass
     * constructor body.
     */
    void init(Context context) {
        mContext = context;
        setOrientation(DSVOrientation.HORIZONTAL);
        OnGestureListener onGestureListener = new OnGestureListener();
        mGestureDetector = new GestureDetector(mContext, onGestureListener);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    touchStartLooper();
                }
                // Returning false leaves the event to the list's own scrolling. The gesture
                // detector only watches the touches to pause and resume auto scroll.
                return false;
            }
        });
        updateData();
    }

    public void updateData() {

    }

    public void setAdapter(RecyclerView.Adapter adapter, boolean isLoop, boolean isAutoScroll) {
        setAdapter(adapter, 1f, isLoop, isAutoScroll);
    }


    /**
     * minScale is the scale given to items away from the center, and 1f leaves them unscaled. For
     * example, 3 items with isLoop are wrapped and can auto scroll. With 2 items the adapter is
     * used as is, and auto scroll is cancelled even if it was requested. A null adapter changes
     * nothing.
     */
    public void setAdapter(RecyclerView.Adapter adapter, float minScale, boolean isLoop, boolean isAutoScroll) {
        if (adapter != null) {
            ScaleTransformer transformer = new ScaleTransformer.Builder().setMinScale(minScale).build();
            setItemTransformer(transformer);
            boolean isMoreTwoData = adapter.getItemCount() > 2;
            if (isLoop && isMoreTwoData) {
                isLooperHandler = true;
                mLooperHandler = InfiniteScrollAdapter.wrap(adapter);
                setAdapter(mLooperHandler);
            } else {
                isLooperHandler = false;
                setAdapter(adapter);
            }
            if (isAutoScroll && isLooperHandler) {
                if (mHandler == null) {
                    mHandler = new ScrollHandler(this);
                }
                // The flag is set before the first post, so the next touch gesture can cancel the
                // queued scroll.
                isTouchLooper = true;
                sendMessage();
            } else {
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                }
            }
        }
    }

    /**
     * Clearing the queue first keeps at most one delayed scroll pending, however often this is
     * called.
     */
    private void sendMessage() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessageDelayed(MESSAGE_AUTO_SCROLL, DELAY_SCROLL);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops queued scrolls and the handler on detach; after this touch callbacks see a null
        // handler and do nothing until the view is attached again.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A looping banner that was detached resumes auto scroll.
        if (mHandler == null && isLooperHandler) {
            mHandler = new ScrollHandler(this);
            isTouchLooper = true;
            sendMessage();
        }
    }

    /**
     * Scroll, long press and show press pause auto scroll. A single tap restarts it.
     */
    class OnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            touchStopLooper();
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            touchStopLooper();
            super.onLongPress(e);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            touchStopLooper();
            super.onShowPress(e);
        }

        //单击
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Clicks the item view at the current position, if it has a holder, so the item's own
            // click listener still fires.
            touchStartLooper();
            //获取点击到的 View
            RecyclerView.ViewHolder viewHolder = getViewHolder(getCurrentItem());
            if (viewHolder != null) {
                viewHolder.itemView.performClick();
            }
            return super.onSingleTapUp(e);
        }
    }

    private void touchStartLooper() {
        if (mHandler != null && !isTouchLooper) {
            isTouchLooper = true;
            sendMessage();
        }

    }

    private void touchStopLooper() {
        if (mHandler != null && isTouchLooper) {
            isTouchLooper = false;
            mHandler.removeCallbacksAndMessages(null);
        }
    }


    static class ScrollHandler extends AbsBaseActivityHandler<BannerView> {


        ScrollHandler(BannerView target) {
            super(target);
        }

        @Override
        protected void onMessageExecute(BannerView target, Message msg) {
            // Ignores the tick unless the adapter is still wrapped. InfiniteScrollAdapter turns
            // the current real index into the closest wrapped position, and the view scrolls one
            // step past it. It then queues the next tick, which gives the 3000 ms cycle.
            if (msg.what == MESSAGE_AUTO_SCROLL && target.isLooperHandler && target.mLooperHandler != null) {
                int currentPosition = target.mLooperHandler.getRealCurrentPosition();
                int position = target.mLooperHandler.getClosestPosition(currentPosition);
                target.smoothScrollToPosition(position + 1);
                target.sendMessage();
            }
        }
    }
}
