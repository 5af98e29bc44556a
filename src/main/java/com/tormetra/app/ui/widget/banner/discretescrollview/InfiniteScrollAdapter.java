package com.tormetra.app.ui.widget.banner.discretescrollview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Wraps an adapter into a looping one: a very large item count, each adapter position showing
 * the wrapped item at position mod its count. Attached to a DiscreteScrollView it starts in the
 * middle, so the view can scroll either way.
 */
public class InfiniteScrollAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final RecyclerView.Adapter mWrapped;
    private DiscreteScrollView mScrollView;

    private InfiniteScrollAdapter(RecyclerView.Adapter wrapped) {
        mWrapped = wrapped;
    }

    public static InfiniteScrollAdapter wrap(RecyclerView.Adapter adapter) {
        return new InfiniteScrollAdapter(adapter);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView instanceof DiscreteScrollView) {
            mScrollView = (DiscreteScrollView) recyclerView;
            int count = mWrapped.getItemCount();
            if (count > 0) {
                int middle = Integer.MAX_VALUE / 2;
                mScrollView.scrollToPosition(middle - middle % count);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return mWrapped.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        mWrapped.onBindViewHolder(holder, getRealPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        return mWrapped.getItemViewType(getRealPosition(position));
    }

    @Override
    public int getItemCount() {
        return mWrapped.getItemCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    public int getRealPosition(int adapterPosition) {
        return adapterPosition % mWrapped.getItemCount();
    }

    public int getRealCurrentPosition() {
        return getRealPosition(mScrollView.getCurrentItem());
    }

    /**
     * The adapter position nearest the current item that shows the given real position.
     */
    public int getClosestPosition(int realPosition) {
        int current = mScrollView.getCurrentItem();
        int count = mWrapped.getItemCount();
        int diff = realPosition - getRealPosition(current);
        if (diff > count / 2) {
            diff -= count;
        } else if (diff < -count / 2) {
            diff += count;
        }
        return current + diff;
    }
}
