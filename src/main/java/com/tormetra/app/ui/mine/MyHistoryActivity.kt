/*
 * Lists play history records and lets the user delete some of them. initEventAndData builds the
 * empty view and an empty adapter, then handleHistoryData asks MainRequest for play records with
 * the fixed arguments 0 and 10 and fills the list, or shows the placeholder. The right-hand title
 * button works in two steps. The first tap switches its label and turns on the row checkboxes. The
 * next tap collects the checked records, asks MainRequest to delete them, and on a result of 1
 * removes them from the list, then restores the label and leaves edit mode.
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
import com.tormetra.app.greendao.RecoderModel
import com.tormetra.app.ui.base.SimpleTitleActivity
import com.tormetra.app.ui.widget.EmptyView

import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_my_history.*
import kotlinx.android.synthetic.main.item_local_list_lay.view.*

class MyHistoryActivity : SimpleTitleActivity(), View.OnClickListener {
    var isEditable = false
    var historyAdapter: HistoryAdapter? = null
    var emptyView: EmptyView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


    }

    override fun getLayout(): Int {
        return R.layout.activity_my_history
    }

    override fun setLayout(value: Int) {
    }

    override fun initEventAndData() {
        mTvTitle?.text = getString(R.string.history_title)
        findViewById<TextView>(R.id.tv_title_right).setOnClickListener(this)
        tv_title_right.text = "编辑"
        tv_title_right.visibility = View.VISIBLE
        //暂无数据
        emptyView = EmptyView(this).apply {
            // Tapping the placeholder starts the refresh layout's automatic refresh.
            this.setOnClickListener { my_history_refresh.autoRefresh() }
        }
        historyAdapter = HistoryAdapter(null)
        handleHistoryData()
    }

    override fun onClick(v: View?) {
        when (v) {
            findViewById<TextView>(R.id.tv_title_right) -> {//编辑或删除
                // The button's label is the only mode state here. The edit label means the list is
                // being browsed, and any other label means the checkboxes are showing and a tap
                // deletes.
                if (tv_title_right.text == "编辑") {
                    tv_title_right.text = "删除"
                    historyAdapter?.setEditAble(true)
                } else {//删除CheckBox
                    // The adapter's data is copied so the removal works on a separate list, which
                    // setNewData then installs. For rows A, B and C with B checked, deleteList is
                    // [B], and after success the list becomes [A, C].
                    val lists = historyAdapter?.data?.toMutableList()
                    val deleteList = lists?.filter {
                        it.isChecked
                    }

                    // An empty selection still goes to deleteListRecord; only the returned value
                    // decides what the screen does next.
                    if (null != deleteList) {
                        MainRequest.newInstance().deleteListRecord(deleteList, Consumer {
                            // Only 1L counts as success. Any other value leaves the rows, the
                            // label and the checkboxes as they are, so the screen stays in delete
                            // mode.
                            if (it == 1L) {
                                lists?.removeAll(deleteList)
                                historyAdapter?.setNewData(lists)
                                if (lists?.isEmpty() == true) historyAdapter?.setEmptyView(emptyView)
                                tv_title_right.text = "编辑"
                                historyAdapter?.setEditAble(false)
                            }
                        }, ErrorConsumer())
                    }
                }
            }
        }
    }

    private var mCurrentPage = 1
    private var mLoadMore: Boolean = false
    private val keySets = HashSet<RecoderModel>()

    fun handleHistoryData() {
        MainRequest.newInstance()
            .getPlayRecord(0, 10, Consumer {
                it?.let {
                    // A null result is skipped. An empty list shows the adapter's placeholder.
                    if (it.isNotEmpty()) {
                        my_history_recyclerview.visibility = View.VISIBLE
                        my_history_recyclerview.layoutManager =
                            LinearLayoutManager(this@MyHistoryActivity, LinearLayoutManager.VERTICAL, false)
                        historyAdapter?.setNewData(it)
                        my_history_recyclerview.adapter = historyAdapter
                    } else {
                        my_history_recyclerview.visibility = View.VISIBLE
                        my_history_recyclerview.layoutManager =
                            LinearLayoutManager(this@MyHistoryActivity, LinearLayoutManager.VERTICAL, false)
                        historyAdapter?.setEmptyView(emptyView)
                        my_history_recyclerview.adapter = historyAdapter
                    }
                }
            },
                ErrorConsumer()
            )
    }


    // The layout and the starting edit flag come from the constructor. convert binds nothing, so
    // rows show only what the layout inflates.
    class HistoryListAdapter(data: List<RecoderModel>, layoutId: Int, isEdit: Boolean) :
        BaseQuickAdapter<RecoderModel, BaseViewHolder>(layoutId, data) {
        var edit: Boolean = false

        init {
            edit = isEdit
        }

        override fun convert(helper: BaseViewHolder, item: RecoderModel) {

        }
    }

    class HistoryAdapter(data: MutableList<RecoderModel>?) :
        BaseQuickAdapter<RecoderModel, BaseViewHolder>(R.layout.item_local_list_lay, data) {
        var editable: Boolean = false

        /**
         * Every row is redrawn so that convert applies the new checkbox visibility to all visible
         * items.
         */
        fun setEditAble(editable: Boolean) {
            this.editable = editable
            notifyDataSetChanged()
        }

        override fun convert(helper: BaseViewHolder, item: RecoderModel) {
            if (editable) helper.itemView.local_item_list_checkbox.visibility = View.VISIBLE
            else helper.itemView.local_item_list_checkbox.visibility = View.GONE
            // The thumbnail options are built again on every bind, with an 8 px corner radius.
            val options = RequestOptions.bitmapTransform(RoundedCorners(8))
            options.centerCrop()
            Glide.with(helper.itemView.context)
                    .load(item.path).apply(options)
                    .into(helper.itemView.local_item_list_img)
            helper.setText(R.id.local_item_list_title, item.name)
            helper.setText(R.id.local_item_list_num, "" + item.duration)
            // The checkbox writes into the record's isChecked, which onClick filters to build the
            // deletion list; a recycled row shows its new record's state.
            helper.itemView.local_item_list_checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
                item.isChecked = (isChecked)
            }
            helper.itemView.local_item_list_checkbox.isChecked = item.isChecked
        }

    }
}
