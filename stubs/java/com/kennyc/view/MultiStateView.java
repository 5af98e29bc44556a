// Stand-in for com.kennyc.view.MultiStateView: a FrameLayout showing either its XML child (content) or
// the loading / empty / error layout named by the msv_* attributes.
package com.kennyc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tormetra.app.R;

public class MultiStateView extends FrameLayout {
    // Same values as the msv_viewState enum in attrs.xml.
    public static final int VIEW_STATE_CONTENT = 0;
    public static final int VIEW_STATE_ERROR = 1;
    public static final int VIEW_STATE_EMPTY = 2;
    public static final int VIEW_STATE_LOADING = 3;

    public interface StateListener {
        void onStateChanged(int viewState);
    }

    private View mContentView;
    private final View mLoadingView;
    private final View mEmptyView;
    private final View mErrorView;
    private int mViewState;
    private StateListener mListener;

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiStateView);
        mLoadingView = inflateState(a.getResourceId(R.styleable.MultiStateView_msv_loadingView, 0));
        mEmptyView = inflateState(a.getResourceId(R.styleable.MultiStateView_msv_emptyView, 0));
        mErrorView = inflateState(a.getResourceId(R.styleable.MultiStateView_msv_errorView, 0));
        mViewState = a.getInt(R.styleable.MultiStateView_msv_viewState, VIEW_STATE_CONTENT);
        a.recycle();
        showState();
    }

    private View inflateState(int layoutId) {
        if (layoutId == 0) return null;
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        super.addView(view, -1, view.getLayoutParams());
        return view;
    }

    /** Every child added other than the state layouts (the one from XML) is the content view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        mContentView = child;
        showState();
    }

    public int getViewState() {
        return mViewState;
    }

    /** Shows the view for state; any value without a state layout (e.g. -1) shows the content. */
    public void setViewState(int state) {
        if (state == mViewState) return;
        mViewState = state;
        showState();
        if (mListener != null) mListener.onStateChanged(state);
    }

    /** The view shown for state, or null when there is none. */
    public View getView(int state) {
        switch (state) {
            case VIEW_STATE_CONTENT: return mContentView;
            case VIEW_STATE_LOADING: return mLoadingView;
            case VIEW_STATE_EMPTY: return mEmptyView;
            case VIEW_STATE_ERROR: return mErrorView;
            default: return null;
        }
    }

    public void setStateListener(StateListener listener) {
        mListener = listener;
    }

    private void showState() {
        View shown = getView(mViewState);
        if (shown == null) shown = mContentView;
        for (View v : new View[]{mContentView, mLoadingView, mEmptyView, mErrorView}) {
            if (v != null) v.setVisibility(v == shown ? View.VISIBLE : View.GONE);
        }
    }
}
