/*
 * Activity base built on SupportActivity. onCreate sets the layout from getLayout, registers the
 * activity with LDApplication, then calls initEventAndData. onDestroy clears Rx subscriptions,
 * unbinds and unregisters. Subclasses rely on both super calls for this sequence to run.
 */
package com.tormetra.app.ui.base

import android.app.Activity
import android.os.Bundle
import android.support.annotation.ColorInt
import android.support.annotation.IntRange
import android.support.annotation.LayoutRes

import butterknife.ButterKnife
import butterknife.Unbinder

import com.tormetra.app.LDApplication
import com.tormetra.app.utils.StatusBarUtil
import com.trello.rxlifecycle2.LifecycleTransformer

import io.reactivex.disposables.CompositeDisposable

/**
 * activity 基类
 */
abstract class SimpleActivity : SupportActivity() {

    protected abstract fun setLayout(@LayoutRes layout: Int)
    protected abstract fun getLayout(): Int

    // 用于处理和管理使用Rx操作符产生的订阅对象
    protected var mCompositeDisposable: CompositeDisposable? = CompositeDisposable()

    lateinit var mContext: Activity
    private var unbinder: Unbinder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mContext = this
        setContentView(getLayout())
        unbinder = ButterKnife.bind(this)
        LDApplication.instance.addActivity(this)

        // Runs last, so subclasses find the content view set and mContext assigned.
        initEventAndData()


    }

    override fun onDestroy() {
        // Cleared and then set to null, so any use after destruction sees null instead of a live
        // container.
        if (mCompositeDisposable != null) {
            mCompositeDisposable!!.clear()
            mCompositeDisposable = null
        }
        super.onDestroy()
        // Relies on onCreate having set unbinder; otherwise !! throws.
        unbinder!!.unbind()
        LDApplication.instance.removeActivity(this)
    }

    protected abstract fun initEventAndData()

    protected fun setStatusBarColor(@ColorInt color: Int) {
        setStatusBarColor(color, StatusBarUtil.DEFAULT_STATUS_BAR_ALPHA)
    }

    fun setStatusBarColor(@ColorInt color: Int, @IntRange(from = 0, to = 255) statusBarAlpha: Int) {
        StatusBarUtil.setColorForSwipeBack(this, color, statusBarAlpha)
    }

    /**
     * Wraps RxLifecycle's bindToLifecycle so a stream ends at the matching lifecycle event of this
     * activity.
     */
    fun <T> bindToLife(): LifecycleTransformer<T> {
        return this.bindToLifecycle()
    }
}
