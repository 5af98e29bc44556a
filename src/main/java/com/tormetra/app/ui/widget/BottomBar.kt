/*
 * Bottom tab bar: tabs share the width in the order they are added, the first starts selected,
 * and a tap selects its tab and reports it (with the previous one) to the listener.
 */
package com.tormetra.app.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class BottomBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val mTabs = ArrayList<BottomBarTab>()
    private var mCurrentPosition = 0
    private var mListener: OnTabSelectedListener? = null

    init {
        orientation = HORIZONTAL
    }

    fun addItem(tab: BottomBarTab): BottomBar {
        val position = mTabs.size
        tab.setOnClickListener { selectTab(position) }
        tab.isSelected = position == mCurrentPosition
        mTabs.add(tab)
        addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        return this
    }

    fun setOnTabSelectedListener(listener: OnTabSelectedListener) {
        mListener = listener
    }

    private fun selectTab(position: Int) {
        if (position == mCurrentPosition) {
            mListener?.onTabReselected(position)
            return
        }
        val prePosition = mCurrentPosition
        mTabs[prePosition].isSelected = false
        mTabs[position].isSelected = true
        mCurrentPosition = position
        mListener?.onTabSelected(position, prePosition)
        mListener?.onTabUnselected(prePosition)
    }

    interface OnTabSelectedListener {
        fun onTabSelected(position: Int, prePosition: Int)

        fun onTabUnselected(position: Int)

        fun onTabReselected(position: Int)
    }
}
