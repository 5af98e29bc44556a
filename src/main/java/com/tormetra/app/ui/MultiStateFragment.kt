/*
 * Base fragment that switches one MultiStateView between loading, content, error and one further
 * state, and turns a retry tap on the error view into a delayed reload. onViewCreated fetches the
 * state view from the subclass first, then runs initView, then attaches the listener and the retry
 * handler. The subclass's state view must therefore be available when onViewCreated runs. The show
 * methods implement FragBaseView by setting the view state.
 */
package com.tormetra.app.ui

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.kennyc.view.MultiStateView
import com.tormetra.app.R
import com.tormetra.app.ui.base.FragBaseView

abstract class MultiStateFragment:BaseFragment() ,FragBaseView ,View.OnClickListener,MultiStateView.StateListener{
    internal var mSimpleMultiStateView: MultiStateView? = null
    protected var mHandler: Handler = Handler()

    /**
     * The root view is inflated once and cached. Later calls return the same view, so state kept
     * in it survives onCreateView being called again.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (getRootView() == null) {
            val view = inflater?.inflate(getLayoutResources(), container, false)
            setRootView(view)
        }
        return getRootView()
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mSimpleMultiStateView = getSimpleMultiStateView()
        initView()
        initStateView()
    }

    /**
     * A visible hint sets the visible flag. Once a root view exists, becoming visible runs
     * onFragmentVisibleChange(true) and the flag stays set. Otherwise a set flag leads to
     * onFragmentVisibleChange(false) and is then cleared. Before a root view exists, only the
     * flag changes.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            setFragmentVisible(true)
        }
        if (getRootView() != null) {
            if (isVisibleToUser) {
                onFragmentVisibleChange(true)
                return
            }
            if (isFragmentVisible()) {
                onFragmentVisibleChange(false)
                setFragmentVisible(false)
            }
        }
    }

    override fun onStateChanged(viewState: Int) {

    }

    private fun initStateView() {
        if (mSimpleMultiStateView != null) {
            mSimpleMultiStateView?.setStateListener(this)
        }
        val errorView = mSimpleMultiStateView?.getView(MultiStateView.VIEW_STATE_ERROR)
        if (errorView != null) {
            val retryBt = errorView.findViewById<View>(R.id.retry_bt)
            if (retryBt != null) {
                retryBt.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The error view is replaced by loading at once. 3000 ms later the content
                        // state is shown and onRetry() lets the subclass reload. Each further tap
                        // within that time posts another delayed reload; onDestroy drops them.
                        mSimpleMultiStateView?.setViewState(MultiStateView.VIEW_STATE_LOADING)
                        // 延迟3秒
                         mHandler.postDelayed(object:Runnable{
                            override fun run() {
                                mSimpleMultiStateView?.setViewState(MultiStateView.VIEW_STATE_CONTENT)
                                //upate data
                                onRetry()
                            }
                        },3000)
                    }

                })
            }
        }
    }


    override fun showLoading() {
        mSimpleMultiStateView?.setViewState(MultiStateView.VIEW_STATE_LOADING)
    }

    override fun showSuccess() {
        mSimpleMultiStateView?.setViewState(MultiStateView.VIEW_STATE_CONTENT)
    }

    override fun showError() {
        mSimpleMultiStateView?.setViewState(MultiStateView.VIEW_STATE_ERROR)
    }

    override fun showNoNet() {
        mSimpleMultiStateView?.setViewState(MultiStateView.VIEW_STATE_EMPTY)
    }

    override fun onDestroy() {
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
