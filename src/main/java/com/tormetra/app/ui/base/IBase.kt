/*
 * Contract for a screen that gives its content layout id, binds a view with its saved state, and
 * loads its data.
 */
package com.tormetra.app.ui.base

import android.os.Bundle
import android.support.annotation.LayoutRes
import android.view.View

import com.kennyc.view.MultiStateView

interface IBase {

    fun getSimpleMultiStateView(): MultiStateView?
    fun bindView(view: View, savedInstanceState: Bundle?)
    fun initData()

    @LayoutRes
    fun getContentLayout(): Int


}
