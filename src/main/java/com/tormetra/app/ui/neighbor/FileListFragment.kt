/*
 * Lists one folder of a server's SMB share through jcifs. The server comes from the "server"
 * argument; the listing starts at its share, a tapped folder is opened, and onBackPressed goes up
 * one folder until the share itself is shown. Listing runs on the io thread.
 */
package com.tormetra.app.ui.neighbor

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import com.tormetra.app.data.RxTransformer
import ga.iloveyaya.easysmblib.dao.model.Server
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import jcifs.smb.NtlmPasswordAuthentication
import jcifs.smb.SmbFile

class FileListFragment : Fragment() {
    /**
     * Only the name, URL and folder flag are kept from each SmbFile, so the main thread never
     * calls into jcifs.
     */
    private class Entry(val name: String, val url: String, val isDirectory: Boolean)

    private lateinit var mAuth: NtlmPasswordAuthentication
    /** Folder URLs from the share down to the one shown. */
    private val mPathStack = ArrayList<String>()
    /**
     * Filled in the same order as the adapter, so a row position indexes this list directly.
     */
    private val mEntries = ArrayList<Entry>()
    private var mAdapter: ArrayAdapter<String>? = null
    private var mStatusView: TextView? = null
    private var mDisposable: Disposable? = null

    companion object {
        fun newInstance(args: Bundle?): FileListFragment {
            val fragment = FileListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both non-null assertions throw if the fragment is created without a "server" argument.
        val server = arguments!!.getParcelable<Server>("server")!!
        val credential = server.credential
        mAuth = NtlmPasswordAuthentication(null, credential.user, credential.password)
        val share = server.share.trim('/')
        mPathStack.add(if (share.isEmpty()) "smb://${server.host}/" else "smb://${server.host}/$share/")
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = activity
        val root = FrameLayout(context)
        val listView = ListView(context)
        val statusView = TextView(context)
        statusView.gravity = Gravity.CENTER
        root.addView(listView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        root.addView(statusView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        // Because the status view is the empty view, the loading, empty and error texts show only
        // while the list has no rows.
        listView.emptyView = statusView
        val adapter = ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, ArrayList<String>())
        listView.adapter = adapter
        listView.setOnItemClickListener { _, _, position, _ ->
            val entry = mEntries[position]
            if (entry.isDirectory) {
                mPathStack.add(entry.url)
                startListTask()
            }
        }
        mAdapter = adapter
        mStatusView = statusView
        return root
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startListTask()
    }

    /**
     * Lists the current folder again; folders come first, then files, each by name.
     */
    fun startListTask() {
        // Disposing the previous listing keeps a slow result for another folder from being added
        // to this one.
        mDisposable?.dispose()
        val url = mPathStack.last()
        mEntries.clear()
        mAdapter?.clear()
        mStatusView?.text = "加载中..."
        mDisposable = Observable.fromCallable {
            // The listing throws on an unreachable server or wrong credentials, and that error
            // goes to the handler below. The sort key !isDirectory is false for folders, and false
            // sorts before true, so folders come first.
            SmbFile(url, mAuth).listFiles()
                    .filter { !it.isHidden }
                    .map { Entry(it.name, it.path, it.isDirectory) }
                    .sortedWith(compareBy<Entry>({ !it.isDirectory }, { it.name.toLowerCase() }))
        }.compose(RxTransformer.observable2Main()).subscribe({ entries ->
            mEntries.addAll(entries)
            mAdapter?.addAll(entries.map { it.name })
            // Set after every success, but shown only when the listing came back empty.
            mStatusView?.text = "无相关数据"
        }, { error ->
            mStatusView?.text = error.message ?: error.toString()
        })
    }

    /**
     * Goes up one folder; false once the share itself is shown.
     */
    fun onBackPressed(): Boolean {
        // One entry left means the share itself is shown, so the caller handles back instead.
        if (mPathStack.size <= 1) {
            return false
        }
        mPathStack.removeAt(mPathStack.size - 1)
        startListTask()
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops a running listing so its result no longer arrives once the view is gone.
        mDisposable?.dispose()
    }
}
