/*
 * Lists the servers stored by ServerDao by name; a tap hands the server to the listener.
 */
package com.tormetra.app.ui.neighbor

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import ga.iloveyaya.easysmblib.dao.ServerDao
import ga.iloveyaya.easysmblib.dao.model.Server

class ServerListFragment : Fragment() {
    interface Listener {
        fun onServerClick(server: Server)
    }

    private var mListener: Listener? = null
    private val mServers = ArrayList<Server>()
    private var mAdapter: ArrayAdapter<String>? = null

    fun setListener(listener: Listener) {
        mListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val listView = ListView(activity)
        mAdapter = ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, ArrayList<String>())
        listView.adapter = mAdapter
        listView.setOnItemClickListener { _, _, position, _ ->
            mListener?.onServerClick(mServers[position])
        }
        reloadServers()
        return listView
    }

    /**
     * Reads the stored servers again; the list shows them once the view exists.
     */
    fun reloadServers() {
        mServers.clear()
        ServerDao.getServers()?.let { mServers.addAll(it) }
        mAdapter?.run {
            clear()
            addAll(mServers.map { it.name })
        }
    }
}
