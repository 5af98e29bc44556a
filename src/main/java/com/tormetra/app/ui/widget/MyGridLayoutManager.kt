package com.tormetra.app.ui.widget

import android.content.Context
import android.support.v7.widget.GridLayoutManager

/**
 * Vertical grid with the given number of columns.
 */
class MyGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount)
