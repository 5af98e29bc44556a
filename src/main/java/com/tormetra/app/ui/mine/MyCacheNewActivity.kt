/*
 * Shows the cached records as a vertical list with a thumbnail, title and duration, or an empty
 * placeholder when there are none. initEventAndData fills the title bar, builds the empty view and
 * an adapter with no data, then asks MainRequest for every cache record. Its callback either
 * attaches the layout manager and the filled adapter to the RecyclerView, or hides the list and
 * gives the empty view to the adapter. The adapter's editable flag decides on every bind whether a
 * row shows its checkbox, and each checkbox writes its state into its CacheModel.
 */
package com.tormetra.app.ui.mine

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormetra.app.R
import com.tormetra.app.data.ErrorConsumer
import com.tormetra.app.data.MainRequest
import com.tormetra.app.greendao.CacheModel
import com.tormetra.app.ui.base.SimpleTitleActivity
import com.tormetra.app.ui.widget.EmptyView

import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_my_cache.*
import kotlinx.android.synthetic.main.item_cache_list_lay.view.*

class MyCacheNewActivity : SimpleTitleActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun getLayout(): Int {
        return R.layout.activity_my_cache
    }

    override fun setLayout(value: Int) {

    }

    var adapter: CacheAdapter? = null
    var emptyView: EmptyView? = null
    override fun initEventAndData() {
        mTvTitle?.text = getString(R.string.cache_title)
        findViewById<TextView>(R.id.tv_title_right).setOnClickListener(this)
        tv_title_right.text = "编辑"
        tv_title_right.visibility = View.VISIBLE
        //暂无数据
        emptyView = EmptyView(this).apply {
            // Tapping the placeholder starts the refresh layout's automatic refresh.
            this.setOnClickListener { my_cache_refresh.autoRefresh() }
        }
        // The adapter starts with null data and is attached to the RecyclerView once the
        // request returns.
        adapter = CacheAdapter(null)
        handleCacheData()
    }

    fun handleCacheData() {
        MainRequest.newInstance().getAllCacheRecord(Consumer {
            // A null result is skipped entirely, so neither the list nor the empty view changes.
            it?.let {
                if (it.isNotEmpty()) {
                    my_cache_recyclerview.visibility = View.VISIBLE
                    my_cache_recyclerview.layoutManager =
                        LinearLayoutManager(this@MyCacheNewActivity, LinearLayoutManager.VERTICAL, false)
                    // The records are put in before the adapter is attached, so the first layout
                    // pass already sees them.
                    adapter?.setNewData(it)
                    my_cache_recyclerview.adapter = adapter
                } else {
                    my_cache_recyclerview.visibility = View.VISIBLE
                    my_cache_recyclerview.layoutManager =
                        LinearLayoutManager(this@MyCacheNewActivity, LinearLayoutManager.VERTICAL, false)
                    adapter?.setEmptyView(emptyView)
                    my_cache_recyclerview.adapter = adapter
                }
            }
        },
            ErrorConsumer()
        )
    }

    override fun onClick(v: View?) {
    }

    class CacheAdapter(data: MutableList<CacheModel>?) :
        BaseQuickAdapter<CacheModel, BaseViewHolder>(R.layout.item_cache_list_lay, data) {
        /**
         * Read by convert on every bind; setEditAble calls notifyDataSetChanged so every visible
         * row shows or hides its checkbox at once.
         */
        var editable: Boolean = false

        fun setEditAble(editable: Boolean) {
            this.editable = editable
            notifyDataSetChanged()
        }

        override fun convert(helper: BaseViewHolder, item: CacheModel) {
            if (editable) helper.itemView.cache_item_list_checkbox.visibility = View.VISIBLE
            else helper.itemView.cache_item_list_checkbox.visibility = View.GONE
            // The options are built again on every bind, with an 8 px corner radius.
            val options = RequestOptions.bitmapTransform(RoundedCorners(8))
            options.centerCrop()
            Glide.with(helper.itemView.context)
                .load(item.path).apply(options)
                .into(helper.itemView.cache_item_list_img)
            helper.setText(R.id.cache_item_list_title, item.title)
            helper.setText(R.id.cache_item_list_num, "" + item.duration)
            // The selection lives in the CacheModel rather than in the recycled row view, because
            // each bind attaches a new listener that is tied to the current item.
            helper.itemView.cache_item_list_checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
                item.isChecked = (isChecked)
            }
        }

    }
}
