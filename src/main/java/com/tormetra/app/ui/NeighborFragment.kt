/*
 * Lists saved SMB servers in a single-page ViewPager and lets the user add, clear or open them.
 * initView builds a ServerListFragment and registers this fragment as its listener, so a server
 * tap comes back to onServerClick, which opens FileListActivity with that server. onClick switches
 * between the list and an input panel through switchOps. Confirming reads the panel into a Server,
 * stores it with ServerDao and reloads the list. Every view lookup uses view!!, so these methods
 * must run only while the fragment's view exists.
 */
package com.tormetra.app.ui

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import app.dttv.dttvlib.utils.Log
import com.tormetra.app.R
import com.tormetra.app.ui.neighbor.FileListActivity
import com.tormetra.app.ui.neighbor.NeighborAdapter
import com.tormetra.app.ui.neighbor.ServerListFragment
import ga.iloveyaya.easysmblib.dao.ServerDao
import ga.iloveyaya.easysmblib.dao.model.PasswordCredential
import ga.iloveyaya.easysmblib.dao.model.Server

class NeighborFragment(): BaseFragment(), ServerListFragment.Listener,View.OnClickListener{

    companion object {

        fun newInstance(): NeighborFragment {

            val args = Bundle()

            val fragment = NeighborFragment()
            fragment.setArguments(args)
            return fragment
        }
    }



    /**
     * Both fields are assigned in initView and must not be read before it runs.
     */
    private lateinit var mAdapter: NeighborAdapter
    private lateinit var mSmbServerFragment: ServerListFragment

    override fun getLayoutResources(): Int {
        return R.layout.fragment_neighbor
    }

    override fun initView() {
        view!!.findViewById<ImageView>(R.id.ib_ret).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.ib_add).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.bt_clean).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.bt_scan).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.frg_neighbor_cancel_btn).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.frg_neighbor_confirm_btn).setOnClickListener(this)
        val mViewPager = view!!.findViewById<ViewPager>(R.id.vp_content)
        mViewPager.setVisibility(View.VISIBLE)
        mSmbServerFragment = ServerListFragment()
        mSmbServerFragment.setListener(this)
        // The adapter uses the activity's fragment manager rather than a child manager, and it
        // holds one page, the server list.
        mAdapter = NeighborAdapter(activity.getSupportFragmentManager())
        mAdapter.addFragment(mSmbServerFragment)
        mViewPager.setAdapter(mAdapter)
    }

    override fun onServerClick(server: Server) {
        Log.i(TAG, "Opening:" + server.getName())
        val intent = Intent(getActivity(), FileListActivity::class.java)
        intent.putExtra("server", server)
        startActivity(intent)
    }

    /**
     * true shows the input panel and hides the list and the scan and clean buttons. false restores
     * the list and buttons. Each branch sets all four views, so repeated calls give the same
     * state.
     */
    private fun switchOps(isAddServer: Boolean) {
        if (isAddServer) {
            val mInputServer = view!!.findViewById<LinearLayout>(R.id.frg_neighbor_input_lay)
            mInputServer.setVisibility(View.VISIBLE)
            val mViewPager = view!!.findViewById<ViewPager>(R.id.vp_content)
            mViewPager.setVisibility(View.GONE)
            view!!.findViewById<Button>(R.id.bt_scan).setVisibility(View.GONE)
            view!!.findViewById<Button>(R.id.bt_clean).setVisibility(View.GONE)
        } else {
            val mInputServer = view!!.findViewById<LinearLayout>(R.id.frg_neighbor_input_lay)
            mInputServer.setVisibility(View.GONE)
            val mViewPager = view!!.findViewById<ViewPager>(R.id.vp_content)
            mViewPager.setVisibility(View.VISIBLE)
            view!!.findViewById<Button>(R.id.bt_scan).setVisibility(View.VISIBLE)
            view!!.findViewById<Button>(R.id.bt_clean).setVisibility(View.VISIBLE)
        }
    }

    private fun addServer() {

        //server
        val ipServerEt = view!!.findViewById<EditText>(R.id.frg_neighbor_input_server_edit)
        val ipServerStr = ipServerEt.getText().toString()
        //user
        val ipUserEt = view!!.findViewById<EditText>(R.id.frg_neighbor_input_user_edit)
        val ipUserStr = ipUserEt.getText().toString()
        //password
        val ipPwdEt = view!!.findViewById<EditText>(R.id.frg_neighbor_input_psw_edit)
        val ipPwdStr = ipPwdEt.getText().toString()

        // Every added server uses the root share "/" and takes its entered address as its name, so
        // an entered host X is saved with name X and share /.
        val share = "/"
        val name = ipServerStr

        // toString never returns null, so only an empty address keeps the Server from being
        // stored; empty user and password fields still produce one.
        if (ipServerStr.isNotEmpty() && ipUserStr != null && ipPwdStr != null) {
            val credential = PasswordCredential(ipUserStr, ipPwdStr)
            val server = Server(ipServerStr, share, name, credential)
            ServerDao.putServer(server)
            // The list fragment is asked to reload after the store so it reflects the new server.
            mSmbServerFragment.reloadServers()
        }
        switchOps(false)
    }

    override fun onClick(v: View?) {
        // Views are looked up again on each click and matched by identity. ib_ret has no action,
        // and bt_scan only returns to the list.
        if (v === view!!.findViewById<ImageView>(R.id.ib_ret)) {

        } else if (v === view!!.findViewById<ImageView>(R.id.ib_add)) {
            switchOps(true)
        } else if (v === view!!.findViewById<Button>(R.id.bt_clean)) {
            // Clears servers through ServerDao, then reloads the list so it matches the store.
            ServerDao.cleanServer()
            mSmbServerFragment.reloadServers()
        } else if (v === view!!.findViewById<Button>(R.id.bt_scan)) {
            switchOps(false)
        } else if (v === view!!.findViewById<Button>(R.id.frg_neighbor_cancel_btn)) {
            switchOps(false)
        } else if (v === view!!.findViewById<Button>(R.id.frg_neighbor_confirm_btn)) {
            // The panel is hidden before addServer reads its fields. Hiding does not clear the
            // EditText contents, and addServer hides the panel again.
            switchOps(false)
            addServer()
        }
    }
}
