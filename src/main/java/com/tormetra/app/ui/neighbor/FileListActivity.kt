/*
 * Hosts a FileListFragment built from the launching intent's extras and shows the "server"
 * Parcelable's name in the header. The header's back and refresh buttons are routed to that
 * fragment. A back press is offered to the fragment first, and only a false answer finishes the
 * activity. initEventAndData needs the intent to carry extras holding a "server" entry, because
 * the !! calls throw otherwise.
 */
package com.tormetra.app.ui.neighbor

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.tormetra.app.R
import com.tormetra.app.ui.base.SimpleActivity
import ga.iloveyaya.easysmblib.dao.model.Server

class FileListActivity : SimpleActivity() {
    private var layout = R.layout.activity_neighbor_filelist
    var mFragment: FileListFragment? = null
    var instanceState: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instanceState = savedInstanceState
    }

    override fun getLayout(): Int {
        return layout
    }

    override fun setLayout(layout: Int) {
        this.layout = layout
    }

    override fun initEventAndData() {
        // The fragment is built from the whole extras bundle, the same one that supplies the
        // server shown below.
        mFragment = FileListFragment.newInstance(intent.extras)
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, mFragment!!)
                .commit()
        val server = intent.extras!!.getParcelable<Server>("server")
        val tv_servername = findViewById<TextView>(R.id.tv_servername)
        tv_servername.text = server!!.name
        findViewById<ImageView>(R.id.ib_ret).setOnClickListener {
            onBackPressedSupport()
        }
        findViewById<ImageView>(R.id.ib_refresh).setOnClickListener {
            // mFragment is assigned at the top of initEventAndData before this listener exists, so
            // a click always finds a fragment to rerun its list task.
            mFragment!!.startListTask()
        }
    }

    override fun onBackPressedSupport() {
        // A true result means the fragment consumed the back press and the activity stays open.
        if (!mFragment!!.onBackPressed()) {
            finish()
        }
    }
}
