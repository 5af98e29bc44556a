/*
 * Extends RecyclerView with a centring layout manager and a PagerSnapHelper. mCurrentItem tracks
 * the centred adapter position: setAdapter resets it, scrollToPosition sets it and then centres
 * the item, and each idle scroll state reads it from the snap view. Layout and scroll callbacks
 * pass centerOffset to the ScaleTransformer. notifyScroll uses the same offset to tell listeners
 * which neighbour the current item is moving toward.
 */
package com.tormetra.app.ui.widget.banner.discretescrollview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.tormetra.app.ui.widget.banner.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView carousel that moves one item at a time and settles with the current item centred.
 * Items are passed through the item transformer by their distance from the centre, and scroll
 * listeners hear how far the current item has moved toward its neighbour.
 */
public class DiscreteScrollView extends RecyclerView {
    private final LinearLayoutManager mLayoutManager;
    /**
     * Finds the child nearest the centre and the distance that centres it, both after flings and
     * in scrollToPosition.
     */
    private final PagerSnapHelper mSnapHelper = new PagerSnapHelper();
    private final List<ScrollListener> mScrollListeners = new ArrayList<>();
    private ScaleTransformer mItemTransformer;
    private int mCurrentItem;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscreteScrollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starts horizontal; setOrientation later changes this same manager.
        mLayoutManager = new CenterLayoutManager(context);
        setLayoutManager(mLayoutManager);
        mSnapHelper.attachToRecyclerView(this);
    }

    public void setOrientation(DSVOrientation orientation) {
        mLayoutManager.setOrientation(orientation.recyclerOrientation);
    }

    public void setItemTransformer(ScaleTransformer transformer) {
        mItemTransformer = transformer;
        // Applied at once so children already laid out are scaled without waiting for a scroll.
        applyItemTransformer();
    }

    public void addScrollListener(ScrollListener<?> listener) {
        mScrollListeners.add(listener);
    }

    /**
     * Adapter position of the centred item.
     */
    public int getCurrentItem() {
        return mCurrentItem;
    }

    @Nullable
    public ViewHolder getViewHolder(int position) {
        return findViewHolderForAdapterPosition(position);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // A new adapter starts at 0, since an older index might not exist in it.
        mCurrentItem = 0;
        super.setAdapter(adapter);
    }

    @Override
    public void scrollToPosition(int position) {
        mCurrentItem = position;
        super.scrollToPosition(position);
        // Once laid out, the item is moved to the centre.
        post(new Runnable() {
            @Override
            public void run() {
                // By the time this runs the layout pass has placed the item, so the snap view can
                // be measured and the scroll brings its centre to this view's centre.
                View snapView = mSnapHelper.findSnapView(mLayoutManager);
                if (snapView != null) {
                    int[] distance = mSnapHelper.calculateDistanceToFinalSnap(mLayoutManager, snapView);
                    scrollBy(distance[0], distance[1]);
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyItemTransformer();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        applyItemTransformer();
        notifyScroll();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // The current item changes only when scrolling stops, so during a drag listeners keep
        // hearing the position the scroll started from.
        if (state == SCROLL_STATE_IDLE) {
            View snapView = mSnapHelper.findSnapView(mLayoutManager);
            // A child without an adapter position, such as one being removed, leaves the old
            // value.
            if (snapView != null && getChildAdapterPosition(snapView) != NO_POSITION) {
                mCurrentItem = getChildAdapterPosition(snapView);
            }
        }
    }

    /**
     * Offset of the child's centre from this view's centre, in child widths.
     */
    private float centerOffset(View child) {
        // View width 1000 and a 600-wide child at 700..1300: (1000 - 500) / 600 = 0.83; anything a
        // full child width or more away is clamped to ±1.
        float offset = ((child.getLeft() + child.getRight()) / 2f - getWidth() / 2f) / child.getWidth();
        return Math.max(-1f, Math.min(1f, offset));
    }

    private void applyItemTransformer() {
        if (mItemTransformer == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An unmeasured child has width 0, which centerOffset would divide by.
            if (child.getWidth() > 0) {
                mItemTransformer.transformItem(child, centerOffset(child));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void notifyScroll() {
        ViewHolder currentHolder = findViewHolderForAdapterPosition(mCurrentItem);
        if (mScrollListeners.isEmpty() || currentHolder == null || currentHolder.itemView.getWidth() == 0) {
            return;
        }
        // Positive while the current item moves out to the left, i.e. toward the next item.
        float scrollPosition = -centerOffset(currentHolder.itemView);
        int newPosition = mCurrentItem;
        // Current 5 with its centre 0.3 widths left of centre gives scrollPosition 0.3 and
        // newPosition 6; at the last item the neighbour stays the current one.
        if (scrollPosition > 0 && mCurrentItem + 1 < getAdapter().getItemCount()) {
            newPosition = mCurrentItem + 1;
        } else if (scrollPosition < 0 && mCurrentItem > 0) {
            newPosition = mCurrentItem - 1;
        }
        ViewHolder newHolder = findViewHolderForAdapterPosition(newPosition);
        for (ScrollListener listener : mScrollListeners) {
            // newHolder is null when the neighbour is not laid out, and when no neighbour exists
            // both positions are equal.
            listener.onScroll(scrollPosition, mCurrentItem, newPosition, currentHolder, newHolder);
        }
    }

    public interface ScrollListener<T extends ViewHolder> {
        void onScroll(float scrollPosition, int currentPosition, int newPosition,
                      @Nullable T currentHolder, @Nullable T newCurrent);
    }

    /**
     * Smooth scrolls end with the target item centred.
     */
    private static class CenterLayoutManager extends LinearLayoutManager {
        CenterLayoutManager(Context context) {
            // Horizontal and not reversed, so adapter order runs left to right.
            super(context, HORIZONTAL, false);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
            LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                    // Returns the shift that puts the view's centre on the box centre: box 0..1000
                    // and view 100..300 give 500 - 200 = 300.
                    return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
                }
            };
            scroller.setTargetPosition(position);
            startSmoothScroll(scroller);
        }
    }
}
