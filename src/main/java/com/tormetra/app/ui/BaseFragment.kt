/*
 * Base of the tab fragments. It inflates getLayoutResources() once, keeps it as the root view and
 * runs initView() when the view is created. Subclasses that inflate their own root
 * (MultiStateFragment) call initView() themselves, so it runs here only for a root made here.
 * The visible flag and isFirst() serve MultiStateFragment's lazy visibility callbacks.
 */
package com.tormetra.app.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import me.yokeyword.fragmentation.ISupportFragment

abstract class BaseFragment : Fragment(), ISupportFragment, View.OnClickListener {
    val TAG: String = javaClass.simpleName
    private var mRootView: View? = null
    private var mInitViewPending = false
    private var mIsFirst = true
    private var mIsFragmentVisible = false

    abstract fun getLayoutResources(): Int

    abstract fun initView()

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (mRootView == null) {
            mRootView = inflater?.inflate(getLayoutResources(), container, false)
            mInitViewPending = true
        }
        return mRootView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (mInitViewPending) {
            mInitViewPending = false
            initView()
        }
    }

    fun getRootView(): View? = mRootView

    fun setRootView(view: View?) {
        mRootView = view
    }

    /**
     * True until the fragment has first been reported visible.
     */
    fun isFirst(): Boolean = mIsFirst

    fun isFragmentVisible(): Boolean = mIsFragmentVisible

    fun setFragmentVisible(visible: Boolean) {
        mIsFragmentVisible = visible
    }

    protected open fun onFragmentVisibleChange(isVisible: Boolean) {
        if (isVisible) {
            mIsFirst = false
        }
    }
}
