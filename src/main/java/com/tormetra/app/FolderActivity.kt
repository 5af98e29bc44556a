/*
 * Browses directories on external storage: it lists the entries of currentPath, opens a sub-folder
 * when one is tapped and hands any other file to PlayerUtil for playback. The start path comes
 * from the intent extra, or the storage root if the extra is missing. Every move sets currentPath
 * first and then calls refreshDataByPath, which shows the path, starts the refresh spinner and
 * requests the listing. Back walks up one parent at a time until the path is "/", then finishes.
 */
package com.tormetra.app

import android.os.Bundle
import android.os.Environment
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.kennyc.view.MultiStateView
import com.tormetra.app.data.MainRequest
import com.tormetra.app.entity.FileItem
import com.tormetra.app.ui.adapter.LocalListAdapter
import com.tormetra.app.ui.base.BaseActivity
import com.tormetra.app.ui.base.BaseContract
import com.tormetra.app.utils.PlayerUtil

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.io.File

import kotlinx.android.synthetic.main.activity_folder_layout.*

class FolderActivity : BaseActivity<BaseContract.BasePresenter>(),
        LocalListAdapter.OnNewItemClickListener {

    // Ends with a slash, e.g. "/storage/emulated/0/", so it is the starting path as it stands.
    var rootPath: String = "${Environment.getExternalStorageDirectory().path}/"
    var currentPath: String? = null
    var listAdapter: LocalListAdapter? = null
    var mDisposable: Disposable? = null

    override fun getContentLayout(): Int {
        return R.layout.activity_folder_layout
    }

    override fun getSimpleMultiStateView(): MultiStateView? {
        return null
    }

    override fun bindView(view: View, savedInstanceState: Bundle?) {
        mTvTitle?.run {
            text = "文件目录"
        }
    }

    override fun initData() {
        currentPath = intent.getStringExtra("key_to_current_path")
        // isNullOrEmpty covers both an absent extra and an empty string.
        if (currentPath.isNullOrEmpty()) {
            currentPath = rootPath
        }
        refreshDataByPath()
    }

    private fun refreshDataByPath() {
        folder_index_show.text = currentPath
        mfolder_refresh_layout.isRefreshing = true
        // Each call replaces mDisposable, so only the latest request is kept for disposal in
        // onDestroy.
        mDisposable = MainRequest.newInstance().getFileList(this, currentPath!!, Consumer {

            if (it != null && it.isNotEmpty()) {
                showSuccess()
                // The adapter and layout manager are built from the first non-empty listing only;
                // later listings reuse them through clearAndAddDatas.
                if (listAdapter == null) {
                    mRecyclerView?.run {
                        this.layoutManager = LinearLayoutManager(this@FolderActivity)
                    }
                    listAdapter = LocalListAdapter(it)
                    listAdapter?.run {
                        this.setNewItemClickListener(this@FolderActivity)
                    }
                } else {
                    listAdapter?.clearAndAddDatas(it)
                }
                mRecyclerView?.run {
                    this.adapter = listAdapter
                }
            } else {
                // A null or empty listing switches to the error state; the spinner is cleared in
                // both branches.
                showError()
            }
            mfolder_refresh_layout.isRefreshing = false
        })
    }

    override fun onItemClick(item: Any) {
        if (item is FileItem) {
            val file = File(item.filePath)
            if (file.isDirectory) {
                currentPath = item.filePath
                refreshDataByPath()
            } else {
                PlayerUtil.getInstance().StartPlay(this@FolderActivity, item.filePath, item.fileName, 1)
            }
        }
    }

    override fun onBackPressedSupport() {
        // This compares with "/" literally. Starting from "/storage/emulated/0/", back goes to
        // "/storage/emulated", then "/storage", then "/", and the next back finishes.
        if (currentPath == "/") {
            finish()
        } else {
            val file = File(currentPath)
            currentPath = file.parent
            refreshDataByPath()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mDisposable?.dispose()
    }
}
