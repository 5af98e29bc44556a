/*
 * Views implementing this switch a MultiStateView between error, loading, no-network and success
 * states.
 */
package com.tormetra.app.ui.base

import com.kennyc.view.MultiStateView

interface FragBaseView {
    fun getSimpleMultiStateView(): MultiStateView?

    fun showError()
    fun showLoading()
    fun showNoNet()
    fun showSuccess()
    fun onRetry()
}
