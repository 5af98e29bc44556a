/*
 * Lists the device's music as a pull-to-refresh list or two-column grid, and starts playback of a
 * tapped track through PlayerUtil. Every load ends up in refreshAllData. While the fragment is
 * added, it disposes the previous request, asks MainRequest for local music, and in the callback
 * rebuilds the layout manager and adapter from currentType. mDisposable keeps the request so that
 * onDetach can cancel it. A null or empty result, or a load while the fragment is not added, shows
 * the error state.
 */
package com.tormetra.app.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import app.dttv.dttvlib.utils.Log

import com.kennyc.view.MultiStateView
import com.tormetra.app.R
import com.tormetra.app.data.MainRequest
import com.tormetra.app.entity.Music
import com.tormetra.app.ui.adapter.LocalGridAdapter
import com.tormetra.app.ui.adapter.LocalListAdapter
import com.tormetra.app.ui.base.ILocalBase
import com.tormetra.app.ui.base.ILocalBase.UISTYLE
import com.tormetra.app.ui.widget.MyGridLayoutManager
import com.tormetra.app.utils.PlayerUtil

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.fragment_local_audio_lay.*

class LocalAudioFragment : MultiStateFragment(), ILocalBase, LocalGridAdapter.OnNewItemClickListener,
    LocalListAdapter.OnNewItemClickListener {

    // Subscription of the latest music request; it stays null until the first load.
    var mDisposable: Disposable? = null

    var currentType = UISTYLE.LIST

    companion object {
        fun newInstance():LocalAudioFragment{
            val args = Bundle()
            val fragment = LocalAudioFragment()
            fragment.arguments = args
            return fragment
        }
    }
    override fun getLayoutResources(): Int {
        return R.layout.fragment_local_audio_lay
    }

    override fun initView() {
        refreshData()
        maudio_refresh_layout.setOnRefreshListener {
            refreshData()
        }

    }

    override fun onClick(v: View?) {
    }

    private fun EmptyShow(empty: Boolean) {
        if (empty) {
            maudio_refresh_layout.visibility = View.GONE
            id_empty_page.visibility = View.VISIBLE
        } else {
            maudio_refresh_layout.visibility = View.VISIBLE
            id_empty_page.visibility = View.GONE
        }
    }

    private fun refreshAllData() {
        // The template interpolates only isAdded, so the log prints the boolean followed by a
        // literal pair of parentheses.
        Log.i(TAG, "isAdded() is:$isAdded()")
        // Loads only while the fragment is attached, because the request needs the hosting
        // activity, and the activity reference is null otherwise.
        if (isAdded) {

            maudio_refresh_layout.isRefreshing = true

            mDisposable?.dispose()
            mDisposable = MainRequest.newInstance().getLocalMusic(activity, Consumer {

                if (it != null && it.isNotEmpty()) {
                    Log.i(TAG, "list.size is:${it.size}")

                    when (currentType) {
                        UISTYLE.GRID -> {
                            Log.d(TAG, "grid currentType is:$currentType")
                            // The adapter is rebuilt from the fetched list every time, so a style
                            // change discards the previous adapter.
                            local_audio_recycleview.layoutManager = MyGridLayoutManager(activity, 2)
                            local_audio_recycleview.adapter = LocalGridAdapter(it)
                            (local_audio_recycleview.adapter as LocalGridAdapter).setNewItemClickListener(this@LocalAudioFragment)
                        }
                        UISTYLE.LIST -> {
                            Log.d(TAG, "list currentType is:$currentType")
                            local_audio_recycleview.layoutManager =
                                LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
                            local_audio_recycleview.adapter = LocalListAdapter(it)
                            (local_audio_recycleview.adapter as LocalListAdapter).setNewItemClickListener(this@LocalAudioFragment)
                        }
                    }
                    showSuccess()
                    EmptyShow(false)
                } else {

                    showError()
                    EmptyShow(true)
                }

                // The spinner is cleared after either branch has updated the views.
                maudio_refresh_layout.isRefreshing = false
            })
        } else {
            showError()
            // Safe call, because the refresh layout may not exist when the fragment is not added.
            maudio_refresh_layout?.isRefreshing = false
        }
    }

    override fun onItemClick(item: Any) {
        if (item is Music) {

            // Non-Music items are ignored; the track path is passed as both of the first two path
            // arguments.
            PlayerUtil.getInstance().StartPlay(activity, item.path, item.path, 1)
        }
    }

    override fun changeStyle(style: UISTYLE) {
        this.currentType = style
        // As with the first load, the new style appears only after the music list is fetched
        // again.
        refreshData()
    }

    override fun refreshData() {
        // Single entry point shared by initView, the swipe listener and changeStyle; onRetry calls
        // refreshAllData directly to the same effect.
        refreshAllData()
    }

    override fun onDetach() {
        super.onDetach()
        // Disposing the pending music request stops its callback from being delivered once the
        // fragment leaves the activity.
        mDisposable?.dispose()
    }

    override fun onRetry() {
        refreshAllData()
    }

    override fun getSimpleMultiStateView(): MultiStateView? {
        return mAudioSimpleMultiStateView
    }



}
