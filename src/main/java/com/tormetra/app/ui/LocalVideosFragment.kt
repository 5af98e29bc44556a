/*
 * Lists local videos in a RecyclerView, either as a vertical list or as a two-column grid, inside
 * a multi-state view and a pull-to-refresh layout. initView, changeStyle, onRetry, pull-to-refresh
 * and refreshData all lead into refreshAllData. That method reuses the cached videoList when it is
 * non-empty, and otherwise queries MainRequest asynchronously. The callback toggles the empty
 * page, caches the result and calls changeVideoByStyle, which builds a new layout manager and
 * adapter for currentType. refreshData clears the cache first, so it always forces a new query.
 * Tapping an item starts playback through PlayerUtil.
 */
package com.tormetra.app.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout

import app.dttv.dttvlib.utils.Log

import com.kennyc.view.MultiStateView
import com.tormetra.app.R
import com.tormetra.app.data.MainRequest
import com.tormetra.app.entity.VideoModel
import com.tormetra.app.ui.adapter.LocalGridAdapter
import com.tormetra.app.ui.adapter.LocalListAdapter
import com.tormetra.app.ui.base.ILocalBase
import com.tormetra.app.ui.widget.LeduRefreshLayout
import com.tormetra.app.ui.widget.MyGridLayoutManager
import com.tormetra.app.utils.PlayerUtil

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class LocalVideosFragment : MultiStateFragment(), ILocalBase, LocalListAdapter.OnNewItemClickListener, LocalGridAdapter.OnNewItemClickListener {
    override fun getSimpleMultiStateView(): MultiStateView? {
        // The lookup goes through the fragment's view, so this works only while that view exists.
        return view!!.findViewById<MultiStateView>(R.id.mSimpleMultiStateView)
    }

    override fun onRetry() {
        // Retrying from the error state clears the cache, so the query runs again.
        refreshData()
    }

    /**
     * Holds the in-flight local-video query. It stays null until the first query starts.
     */
    var mDisposable: Disposable? = null
    override fun getLayoutResources(): Int {
        return R.layout.fragment_local_videos_lay
    }

    companion object {
        fun newInstance(): LocalVideosFragment {
            val args = Bundle()
            val fragment = LocalVideosFragment()
            // The bundle is empty, and no code in this class reads the arguments.
            fragment.arguments = args
            return fragment
        }
    }

    override fun initView() {
        // The first load uses the cached list if one is present and queries otherwise.
        refreshAllData()

        // The pull gesture goes through refreshData, so it always queries instead of reusing the
        // cache.
        view!!.findViewById<LeduRefreshLayout>(R.id.mfile_refresh_layout).setOnRefreshListener { _ ->
            refreshData()
        }
    }

    /**
     * Hides the list behind the empty page when empty, and shows it again otherwise.
     */
    private fun EmptyShow(empty: Boolean) {
        if (empty) {
            view!!.findViewById<LeduRefreshLayout>(R.id.mfile_refresh_layout).visibility = View.GONE
            view!!.findViewById<RelativeLayout>(R.id.id_empty_page).visibility = View.VISIBLE
        } else {
            view!!.findViewById<LeduRefreshLayout>(R.id.mfile_refresh_layout).visibility = View.VISIBLE
            view!!.findViewById<RelativeLayout>(R.id.id_empty_page).visibility = View.GONE
        }
    }

    private fun refreshAllData() {
        // changeStyle and refreshData can be called by the container while this fragment is
        // detached. In that case nothing happens, which also keeps the activity!! call below from
        // running.
        if (isAdded) {
            // A cached non-empty list is only re-laid out; refreshData clears it first, so a
            // refresh queries again.
            if (null != videoList && videoList!!.size > 0) {
                changeVideoByStyle(videoList!!)
                // The cached path starts no request, so the refresh indicator is finished here
                // directly.
                view!!.findViewById<LeduRefreshLayout>(R.id.mfile_refresh_layout).finishRefresh(200)
                return
            }
            // A new request disposes the previous one before replacing it; the last is disposed in
            // onDestroy.
            mDisposable?.dispose()
            mDisposable = MainRequest.newInstance().getLocalVideos(activity!!, Consumer<List<VideoModel>> { medias ->
                if (null == medias || medias.isEmpty()) {
                    showError()
                    EmptyShow(true)
                } else {
                    showSuccess()
                    EmptyShow(false)
                    // The result is cached so that a later style change re-lays out the list
                    // without a new query.
                    videoList = medias
                    Log.i(TAG, "enter refresh datga")
                    changeVideoByStyle(videoList!!)
                }
                // This runs in both branches, so the refresh indicator stops whether or not videos
                // were found.
                view!!.findViewById<LeduRefreshLayout>(R.id.mfile_refresh_layout).finishRefresh(200)
            })
        }
    }

    /**
     * A null or empty list makes refreshAllData query. A non-empty list is reused as it is.
     */
    var videoList: List<VideoModel>? = null
    var currentType: ILocalBase.UISTYLE = ILocalBase.UISTYLE.LIST
    /**
     * Each call replaces both the layout manager and the adapter, so a style switch discards the
     * previous adapter object.
     */
    private fun changeVideoByStyle(videos: List<VideoModel>) {
        when (currentType) {
            ILocalBase.UISTYLE.LIST -> {
                view!!.findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(activity, OrientationHelper.VERTICAL, false)
                view!!.findViewById<RecyclerView>(R.id.mRecyclerView).adapter = LocalListAdapter(videos)
                (view!!.findViewById<RecyclerView>(R.id.mRecyclerView).adapter as LocalListAdapter).setNewItemClickListener(this)
            }
            ILocalBase.UISTYLE.GRID -> {
                // The grid uses two columns.
                view!!.findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = MyGridLayoutManager(activity, 2)
                view!!.findViewById<RecyclerView>(R.id.mRecyclerView).adapter = LocalGridAdapter(videos)
                (view!!.findViewById<RecyclerView>(R.id.mRecyclerView).adapter as LocalGridAdapter).setNewItemClickListener(this)
            }
        }
        // The cached path never passes through the query callback, so the success state is set
        // here as well.
        showSuccess()
    }

    override fun onClick(v: View?) {

    }

    override fun onItemClick(item: Any) {
        if (item is VideoModel) {
            // Items that are not a VideoModel are ignored. The path and title go straight to the
            // player call.
            PlayerUtil.getInstance().StartPlay(activity, item.path, item.title, 1)
        }
    }

    override fun changeStyle(style: ILocalBase.UISTYLE) {
        // The style is stored before refreshAllData runs so that changeVideoByStyle picks it up.
        // With a cached list, no new query is made.
        currentType = style
        //重新加载视频
        refreshAllData()
    }

    override fun refreshData() {
        // Clearing the cache is what makes refreshAllData skip the reuse branch.
        videoList = null
        refreshAllData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the last request is disposed here, because refreshAllData disposes each earlier one
        // before replacing it.
        if (null != mDisposable) {
            mDisposable!!.dispose()
        }
    }

}
