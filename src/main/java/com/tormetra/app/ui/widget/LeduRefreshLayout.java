/*
 * Stores the refresh listener as well as handing it to SwipeRefreshLayout, so autoRefresh can run
 * it by hand. The one-argument listener is adapted into the standard one and receives this layout.
 */
package com.tormetra.app.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh layout with a one-argument refresh listener, a delayed finishRefresh and an
 * autoRefresh that shows the spinner and runs the listener.
 */
public class LeduRefreshLayout extends SwipeRefreshLayout {
    /**
     * Needed because setRefreshing(true) shows the spinner without calling the listener.
     */
    private SwipeRefreshLayout.OnRefreshListener mRefreshListener;

    public LeduRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnLeduRefreshListener {
        void onRefresh(LeduRefreshLayout layout);
    }

    @Override
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        // Stored before the superclass gets it, so autoRefresh runs the same listener as a swipe.
        mRefreshListener = listener;
        super.setOnRefreshListener(listener);
    }

    public void setOnRefreshListener(final OnLeduRefreshListener listener) {
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh(LeduRefreshLayout.this);
            }
        });
    }

    /**
     * Hides the spinner after delayed ms.
     */
    public void finishRefresh(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delay counts from the finishRefresh call, and a delay of 0 still waits for
                // the next pass of the message queue.
                setRefreshing(false);
            }
        }, delayed);
    }

    public void autoRefresh() {
        setRefreshing(true);
        // With no listener set, autoRefresh only shows the spinner.
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
    }
}
