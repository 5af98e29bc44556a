/*
 * Status bar colouring (API 21+): the colour is darkened by statusBarAlpha (0 keeps it, 255 makes
 * it black) and drawn behind the status bar.
 */
package com.tormetra.app.utils

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.support.annotation.ColorInt
import android.view.WindowManager

object StatusBarUtil {
    const val DEFAULT_STATUS_BAR_ALPHA = 112

    /**
     * Swipe-back screens keep their window layout, so only the bar colour is set.
     */
    fun setColorForSwipeBack(activity: Activity, @ColorInt color: Int, statusBarAlpha: Int) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = darken(color, statusBarAlpha)
    }

    private fun darken(@ColorInt color: Int, alpha: Int): Int {
        val keep = 1 - alpha / 255f
        return Color.argb(255, (Color.red(color) * keep + 0.5f).toInt(),
                (Color.green(color) * keep + 0.5f).toInt(), (Color.blue(color) * keep + 0.5f).toInt())
    }
}
