/*
 * Holds the attached view, cast unchecked to T, until detachView sets mView back to null.
 */
package com.tormetra.app.ui.base

abstract class BasePresenter<T> : BaseContract.BasePresenter {

    protected var mView: T? = null

    override fun attachView(view: BaseContract.BaseView) {
        mView = view as T
    }

    override fun detachView() {
        if (mView != null) {
            mView = null
        }
    }

}
