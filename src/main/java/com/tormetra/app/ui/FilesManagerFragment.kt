/*
 * Shows the contents of the external storage root as a pull-to-refresh list or two-column grid,
 * and opens a folder screen when a directory entry is tapped. Every load goes through refreshData,
 * which asks MainRequest for the file list and, in the callback, rebuilds both the layout manager
 * and the adapter from currentType, so a style change only takes effect through a fresh load.
 * mDisposable is the state that links refreshData and onDetach. A null or empty result switches to
 * the error state and shows the empty page instead of the list.
 */
package com.tormetra.app.ui

import android.os.Bundle
import android.os.Environment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import app.dttv.dttvlib.utils.Log

import com.kennyc.view.MultiStateView
import com.tormetra.app.FolderActivity
import com.tormetra.app.R
import com.tormetra.app.data.MainRequest
import com.tormetra.app.entity.FileItem
import com.tormetra.app.ui.adapter.LocalGridAdapter
import com.tormetra.app.ui.adapter.LocalListAdapter
import com.tormetra.app.ui.base.ILocalBase
import com.tormetra.app.ui.base.ILocalBase.UISTYLE
import com.tormetra.app.ui.widget.MyGridLayoutManager
import com.tormetra.app.utils.ActivityUtils

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.fragment_local_files_lay.*

import java.io.File

class FilesManagerFragment : MultiStateFragment(), ILocalBase, LocalGridAdapter.OnNewItemClickListener,
    LocalListAdapter.OnNewItemClickListener {

    /**
     * Subscription of the latest file-list request; it stays null until the first refreshData
     * call.
     */
    var mDisposable: Disposable? = null
    companion object {
        fun newInstance():FilesManagerFragment{
            val args = Bundle()
            val fragment = FilesManagerFragment()
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * Read only inside the load callback to pick the list or grid adapter; it starts as LIST.
     */
    var currentType = UISTYLE.LIST

    /**
     * The external storage path with a trailing slash appended, computed once when the fragment
     * object is constructed.
     */
    val rootPath: String = Environment.getExternalStorageDirectory().path + "/"

    override fun getLayoutResources(): Int {
        return R.layout.fragment_local_files_lay
    }

    override fun initView() {

        Log.i(TAG, "rootPath is:$rootPath")
        // The first load happens here; later loads come from the swipe gesture, changeStyle or
        // onRetry.
        refreshData()

        mfile_refresh_layout.setOnRefreshListener {
            refreshData()
        }

    }

    override fun onClick(v: View?) {

    }

    override fun changeStyle(style: UISTYLE) {
        // The current adapter is not swapped; the screen is rebuilt by fetching the list again
        // with the new style.
        this.currentType = style
        refreshData()
    }

    private fun EmptyShow(empty: Boolean) {

        // Passing false shows the refresh layout again and hides the empty page.
        if (empty) {
            mfile_refresh_layout.visibility = View.GONE
            id_empty_page.visibility = View.VISIBLE
        } else {
            mfile_refresh_layout.visibility = View.VISIBLE
            id_empty_page.visibility = View.GONE
        }
    }

    override fun refreshData() {
        // The spinner is cleared at the end of the callback in both the filled and the empty
        // branch.
        mfile_refresh_layout.isRefreshing = true
        // The previous request is disposed before it is replaced, and the latest is disposed in
        // onDetach.
        mDisposable?.dispose()
        mDisposable = MainRequest.newInstance().getFileList(activity, rootPath, Consumer {

            if (it != null && it.isNotEmpty()) {
                showSuccess()
                EmptyShow(false)


                when (currentType) {
                    UISTYLE.GRID -> {
                        // Both the layout manager and the adapter are replaced on every load, so
                        // switching between LIST and GRID never reuses the previous adapter.
                        mRecyclerView.layoutManager = MyGridLayoutManager(activity, 2)
                        mRecyclerView.adapter = LocalGridAdapter(it)
                        (mRecyclerView.adapter as LocalGridAdapter).setNewItemClickListener(this@FilesManagerFragment)
                    }
                    UISTYLE.LIST -> {
                        mRecyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
                        mRecyclerView.adapter = LocalListAdapter(it)
                        (mRecyclerView.adapter as LocalListAdapter).setNewItemClickListener(this@FilesManagerFragment)
                    }
                }
            } else {

                showError()
                EmptyShow(true)
            }

            mfile_refresh_layout.isRefreshing = false

        })
    }

    override fun onItemClick(item: Any) {
        if (item is FileItem) {
            android.util.Log.i(TAG, "enter onItemClick")
            val file = File(item.filePath)
            // Only directories open a new screen, and taps on plain files do nothing;
            // FolderActivity gets the path under key_to_current_path.
            if (file.isDirectory) {
                val bundle = Bundle()

                bundle.putString("key_to_current_path", item.filePath)

                ActivityUtils.startIntent(context,
                    bundle,
                    FolderActivity::class.java, false)
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        mDisposable?.dispose()
    }


    override fun onRetry() {
        refreshData()
    }


    override fun getSimpleMultiStateView(): MultiStateView? {
        // Returns null while the fragment has no view.
        return view?.findViewById(R.id.mSimpleMultiStateView)
    }

}
