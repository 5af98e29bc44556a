/*
 * Main screen that hosts four tab fragments under a bottom bar. On a fresh start it creates the
 * fragments and loads all of them as roots, showing the first one. After recreation it looks up
 * the existing instances by class instead. Selecting a tab shows its fragment, hides the previous
 * one and swaps their userVisibleHint. The back key needs a second press within two seconds to
 * finish.
 */
package com.tormetra.app

import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent

import com.tormetra.app.ui.BaseFragment
import com.tormetra.app.ui.ChannelFragment
import com.tormetra.app.ui.LocalContainerFragment
import com.tormetra.app.ui.MineFragment
import com.tormetra.app.ui.NeighborFragment
import com.tormetra.app.ui.base.SimpleActivity
import com.tormetra.app.ui.widget.BottomBar
import com.tormetra.app.ui.widget.BottomBarTab
import com.tormetra.app.utils.showToToast

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_ledu.*

import me.yokeyword.fragmentation.ISupportFragment

class LeduActivity : SimpleActivity() {
    var TAG:String = "LeduActivity"
    private var handler: Handler? = null
    var instanceState:Bundle? = null

    /**
     * The indices must match the order of the tabs added to mBootomBar, because onTabSelected uses
     * the tab position as the array index.
     */
    private val mFragments = arrayOfNulls<BaseFragment>(4)
    private var layout:Int = R.layout.activity_ledu
    var mIsFirstBack = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // initEventAndData reads this to choose between creating the fragments and finding them
        // again.
        instanceState = savedInstanceState
    }

    override fun getLayout(): Int {
        return layout
    }

    override fun setLayout(pageLayout: Int) {
        layout = pageLayout
    }

    override fun initEventAndData() {

        if (instanceState == null) {
            mFragments[0] = LocalContainerFragment.newInstance()
            mFragments[1] = ChannelFragment.newInstance()
            mFragments[2] = NeighborFragment.newInstance()
            mFragments[3] = MineFragment.newInstance()
            // The 0 selects mFragments[0], the LocalContainerFragment, as the fragment shown
            // first.
            supportDelegate.loadMultipleRootFragment(R.id.contentContainer
                    , 0, mFragments[0], mFragments[1], mFragments[2], mFragments[3])
        } else {
            // After recreation the fragments already exist in the fragment manager, so they are
            // fetched by class rather than built again.
            mFragments[0] = findFragment(LocalContainerFragment::class.java)
            mFragments[1] = findFragment(ChannelFragment::class.java)
            mFragments[2] = findFragment(NeighborFragment::class.java)
            mFragments[3] = findFragment(MineFragment::class.java)
        }

        mBootomBar.addItem(BottomBarTab(this,R.drawable.bottom_bar_local_selector,"本地"))
                .addItem(BottomBarTab(this,R.drawable.bottom_bar_channel_selector,"频道"))
                .addItem(BottomBarTab(this,R.drawable.bottom_bar_internet_selector,"网络邻居"))
                .addItem(BottomBarTab(this,R.drawable.bottom_bar_me_selector,"我的"))

        mBootomBar.setOnTabSelectedListener(object:BottomBar.OnTabSelectedListener {
            override fun onTabSelected(position: Int, prePosition: Int) {
                // position and prePosition both index mFragments directly, e.g. moving from tab 0
                // to tab 2 shows NeighborFragment and hides LocalContainerFragment.
                supportDelegate.showHideFragment(mFragments[position],mFragments[prePosition])
                mFragments[position]?.userVisibleHint = true
                mFragments[prePosition]?.userVisibleHint = false
            }

            override fun onTabUnselected(position: Int) {
            }

            override fun onTabReselected(position: Int) {
            }
        })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?):Boolean {
        var flag:Boolean = false

            // 返回键
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Returning true consumes every back press here; keys other than back fall through
                // to super.onKeyDown.
                exitByDoubleClick()
                flag = true
            }
        if (!flag) {
            flag = super.onKeyDown(keyCode, event)
        }

        return flag
    }

    private fun exitByDoubleClick() {
        //双击事件
        if (mIsFirstBack) {
            // The first press clears the flag, shows the toast and starts a 2000 ms timer that
            // sets the flag again on the Timer's thread and then ends it. A press at 1.5 s
            // therefore finishes the activity, while a press at 2.5 s shows the toast again.
            mIsFirstBack = false
            val str:String = getString(R.string.exit_again_str)
            showToToast(this, str)
            val timerExit = Timer()
            timerExit.schedule(object : TimerTask() {
                override fun run() {
                    mIsFirstBack = true
                    timerExit.cancel()
                }
            }, 2000)
        } else {
            finish()
        }
    }

}
