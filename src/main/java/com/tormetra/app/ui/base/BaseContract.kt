/*
 * Declares the view and presenter contracts that BaseActivity implements and drives: views expose
 * loading, content, error and no-network states plus a lifecycle transformer, and a presenter is
 * attached once views are bound and detached on destroy.
 */
package com.tormetra.app.ui.base

import com.kennyc.view.MultiStateView
import com.trello.rxlifecycle2.LifecycleTransformer

interface BaseContract {
    interface BaseView {
        // 加载
        fun showLoading()
        // 数据请求成功
        fun showSuccess()
        // 数据请求失败
        fun showError()
        // 无网络
        fun showNoNet()
        // 点击重试操作
        fun onRetry()
        // View生命周期绑定
        fun <T> bindToLife(): LifecycleTransformer<T>

        /**
         * 返回状态视图布局
         */
        fun getSimpleMultiStateView(): MultiStateView?
    }

    interface BasePresenter {
        fun attachView(view: BaseView) //绑定view

        fun detachView() //解绑view

    }
}
