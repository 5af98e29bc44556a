/*
 * Screen size in pixels and dp-to-pixel conversion from the context's display metrics.
 */
package com.tormetra.app.utils

import android.content.Context

object ScreenUtils {

    fun getScreenW(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenH(context: Context): Int = context.resources.displayMetrics.heightPixels

    /** Unrounded pixels, e.g. 44 dp at density 3.0 gives 132.0. */
    fun dip2px(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density

    /** Pixels rounded to the nearest whole pixel. */
    @JvmStatic
    fun dp2px(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
