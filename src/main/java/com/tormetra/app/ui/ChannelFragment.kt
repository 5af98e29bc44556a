/*
 * Shows a grid of channels fetched from the server, together with a banner and pull-to-refresh,
 * and opens a detail screen for the channel that is tapped. initView sets up the refresh gesture
 * and loads once. Every load goes through refreshAllData, which reuses the list kept in videoList
 * when it has items and otherwise asks the server, holding the single subscription in mDisposable.
 * Results switch the multi-state view between success and error, and onRetry repeats the same
 * load. The subscription is disposed when the view is destroyed.
 */
package com.tormetra.app.ui

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View

import com.kennyc.view.MultiStateView
import com.tormetra.app.R
import com.tormetra.app.data.MainRequest
import com.tormetra.app.data.RetryWithDelay
import com.tormetra.app.entity.ChannelVideo
import com.tormetra.app.entity.HttpResult
import com.tormetra.app.ui.channel.ChannelAdapter
import com.tormetra.app.ui.channel.ChannelInfoActivity
import com.tormetra.app.ui.widget.MyGridLayoutManager

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.fragment_local_channel_lay.*

class ChannelFragment : MultiStateFragment(), ChannelAdapter.OnNewItemClickListener {
    // The current channel request; a new load or the view's teardown cancels it.
    var mDisposable: Disposable? = null

    // Result of the last successful load; once set, refreshes reuse it and do not call the server
    // again.
    var videoList: List<ChannelVideo>? = null

    companion object {
        fun newInstance() : ChannelFragment{
            val args = Bundle()
            val fragment = ChannelFragment()
            fragment.arguments = args
            return fragment
        }

    }

    override fun getLayoutResources(): Int {
        return R.layout.fragment_local_channel_lay

    }

    override fun initView() {
        channel_recycleview.isNestedScrollingEnabled = false
        mchannel_refresh_layout.setOnRefreshListener(object: SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                mchannel_refresh_layout.isRefreshing = true
                refreshAllData()
            }
        })
        refreshAllData()
    }

    private fun refreshAllData() {
        channel_banner.updateData()
        mchannel_refresh_layout.isRefreshing = true
        // Stops when the fragment is not attached, since the steps below change view state and
        // build a layout manager from activity.
        if (!isAdded) return
        if (null != videoList && videoList!!.isNotEmpty()) {
            showSuccess()
            mchannel_refresh_layout.isRefreshing = false
            refreshList(videoList!!)
            return
        }else {
            // An empty name is passed to fetch the channel list; failures are retried by
            // RetryWithDelay before the result reaches this consumer, and once the retries run out
            // the error consumer shows the error state.
            mDisposable?.dispose()
            mDisposable = MainRequest.newInstance().getChannelListByName("").retryWhen(RetryWithDelay()).subscribe(object : Consumer<HttpResult<List<ChannelVideo>>> {
                override fun accept(results: HttpResult<List<ChannelVideo>>) {
                    // A reply counts only when flagged as successful and carrying at least one
                    // channel; an empty list shows the error state.
                    if (results.success && !results.data.isEmpty()) {
                        showSuccess()
                        videoList = results.data
                        refreshList(videoList!!)
                    } else {
                        showError()
                    }
                    mchannel_refresh_layout?.isRefreshing = false
                }
            }, object : Consumer<Throwable> {
                override fun accept(throwable: Throwable) {
                    showError()
                    mchannel_refresh_layout?.isRefreshing = false
                }
            })
        }

    }

    private fun refreshList(list: List<ChannelVideo>) {
        // A new three-column layout manager and adapter are set on each call, so every refresh
        // rebuilds the grid from the given list.
        channel_recycleview.layoutManager = MyGridLayoutManager(activity,3)
        channel_recycleview.adapter = ChannelAdapter(list)
        (channel_recycleview.adapter as ChannelAdapter).setNewItemClickListener(this)
        showSuccess()
    }

    override fun onClick(v: View?) {

    }

    // Only ChannelVideo items open the detail screen, with title, poster, url and desc passed as
    // extras.
    override fun onItemClick(item: Any) {
        if (item is ChannelVideo) {
            val intent = Intent(activity, ChannelInfoActivity::class.java)
            val bundle = Bundle()
            bundle.putString("title", item.name)
            bundle.putString("poster", item.poster)
            bundle.putString("url", item.url)
            bundle.putString("desc", item.detail)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }

    // The request touches the views, so it ends with them; initView loads again when they return.
    override fun onDestroyView() {
        super.onDestroyView()
        mDisposable?.dispose()
    }

    // The error path leaves videoList unchanged, so when no list was cached this asks the server
    // again.
    override fun onRetry() {
        refreshAllData()
    }

    override fun getSimpleMultiStateView(): MultiStateView? {
        return mchannelSimpleMultiStateView
    }
}
