/*
 * Shows three child fragments for videos, audio and files in a ViewPager tied to a sliding tab
 * strip, and passes two header buttons through to all of them. initView creates the children and
 * wires the tabs. onClick either flips the shared list/grid style, swapping the button icon and
 * pushing the new style to each child, or asks every child to refresh. The child fields are
 * lateinit and are set only in initView, so onClick depends on initView having run first.
 */
package com.tormetra.app.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView

import com.tormetra.app.R
import com.tormetra.app.ui.base.ILocalBase
import com.tormetra.app.ui.tablayout.SlidingTabLayout

class LocalContainerFragment : BaseFragment() {
    private lateinit var mLocalAudiosFragment: LocalAudioFragment
    private lateinit var mFilesManagerFragment: FilesManagerFragment
    private lateinit var mLocalVideosFragment: LocalVideosFragment

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    companion object {
        fun newInstance(): LocalContainerFragment {
            return LocalContainerFragment()
        }
    }

    override fun getLayoutResources(): Int {
        return R.layout.local_container_fragment
    }

    override fun initView() {
        view!!.findViewById<ImageView>(R.id.local_child_refresh_img).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.local_child_show_img).setOnClickListener(this)
        // The tab titles are paired by index with the fragment list built below, so both arrays
        // must keep the same order.
        val items = arrayOf("视频", "音乐", "文件")
        mLocalAudiosFragment = LocalAudioFragment.newInstance()
        mFilesManagerFragment = FilesManagerFragment.newInstance()
        mLocalVideosFragment = LocalVideosFragment.newInstance()
        var mFragments = arrayListOf<Fragment>(mLocalVideosFragment, mLocalAudiosFragment, mFilesManagerFragment)
        view!!.findViewById<SlidingTabLayout>(R.id.container_TabLayout).setViewPager(view!!.findViewById<ViewPager>(R.id.container_ViewPager), items, activity, mFragments)
    }

    /**
     * Starts as LIST, and each press of the show button flips it, so all three children receive
     * the same value.
     */
    private var currentType: ILocalBase.UISTYLE = ILocalBase.UISTYLE.LIST

    override fun onClick(v: View?) {
        // Clicks are matched by comparing the clicked view with a fresh lookup of each button.
        if (v == view!!.findViewById<ImageView>(R.id.local_child_show_img)) {
            if (currentType == ILocalBase.UISTYLE.LIST) {
                currentType = ILocalBase.UISTYLE.GRID
                // The icon shows the style that the next press would switch to. After moving to
                // GRID it shows the list icon, and after moving to LIST it shows the grid icon.
                view!!.findViewById<ImageView>(R.id.local_child_show_img).setBackgroundResource(R.mipmap.local_style_list_normal)
            } else {
                currentType = ILocalBase.UISTYLE.LIST
                view!!.findViewById<ImageView>(R.id.local_child_show_img).setBackgroundResource(R.mipmap.local_style_grid_normal)
            }
            // Every child gets the same style so that the tabs stay in step.
            mLocalAudiosFragment.changeStyle(currentType)
            mLocalVideosFragment.changeStyle(currentType)
            mFilesManagerFragment.changeStyle(currentType)
        } else if (v == view!!.findViewById<ImageView>(R.id.local_child_refresh_img)) {
            mLocalAudiosFragment.refreshData()
            mLocalVideosFragment.refreshData()
            mFilesManagerFragment.refreshData()
        }
    }
}
