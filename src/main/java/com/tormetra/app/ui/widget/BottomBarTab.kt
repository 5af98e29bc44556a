/*
 * One bottom bar tab: icon above title. The selected state reaches the icon (a state-list
 * drawable) and colours the title.
 */
package com.tormetra.app.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.support.annotation.DrawableRes
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class BottomBarTab(context: Context, @DrawableRes icon: Int, title: String) : LinearLayout(context) {
    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // 24 dp in pixels, used for both width and height so the icon is square.
        val iconSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, resources.displayMetrics).toInt()
        val image = ImageView(context)
        image.setImageResource(icon)
        addView(image, LayoutParams(iconSize, iconSize))
        val text = TextView(context)
        text.text = title
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
        // The first matching state set wins: state_selected gets the highlight colour and the
        // empty set matches everything else, so it must stay last.
        text.setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
                intArrayOf(0xFF3BB7FE.toInt(), 0xFF666666.toInt())))
        addView(text, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }
}
