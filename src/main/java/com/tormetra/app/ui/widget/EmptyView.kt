/*
 * A placeholder view that inflates view_empty into itself when constructed, then fills its image
 * and description on demand. show sets the image first and then the text. A non-empty desc is
 * shown as given, while an empty one falls back to descRes, or to a fixed text without it.
 * showEmpty and showNoNet choose preset images and pass their own descRes.
 */
package com.tormetra.app.ui.widget

import android.content.Context
import android.support.annotation.DrawableRes
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.tormetra.app.R

class EmptyView @JvmOverloads constructor(context: Context,
                                          attrs: AttributeSet? = null,
                                          defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    init {
        init()
    }

    fun init() {
        // Inflating with this as the root attaches the layout's children to this FrameLayout, so
        // the findViewById calls in show can find them. Because the init block runs this, the
        // children already exist before any show call.
        View.inflate(context, R.layout.view_empty, this)
    }

    fun show(@DrawableRes imageRes: Int, desc: String = "", descRes: Int = 0) {
        findViewById<ImageView>(R.id.empty_view_default_img).setImageResource(imageRes)
        if (!TextUtils.isEmpty(desc)) {
            findViewById<TextView>(R.id.empty_view_desc_txt).text = desc
        } else
            findViewById<TextView>(R.id.empty_view_desc_txt).text = if (descRes != 0) context.getString(descRes) else "无相关数据"
    }

    fun showEmpty() {
        show(R.mipmap.defaultpage_nothing, descRes = R.string.no_data)
    }

    fun showNoNet() {
        show(R.mipmap.defaultpage_nonetwork, descRes = R.string.no_network)
    }

}
