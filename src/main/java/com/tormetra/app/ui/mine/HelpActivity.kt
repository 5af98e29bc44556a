/*
 * Shows a help page of six question rows, each of which shows or hides its own answer text through
 * showHide when tapped; the exit button closes the screen. onClick maps each row to its answer
 * view, so a new question needs both a listener here and a branch there.
 */
package com.tormetra.app.ui.mine

import android.os.Bundle
import android.view.View
import com.tormetra.app.R
import com.tormetra.app.ui.base.SimpleActivity
import kotlinx.android.synthetic.main.activity_help.*

class HelpActivity : SimpleActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getLayout(): Int {
        return R.layout.activity_help
    }

    override fun setLayout(value: Int) {
    }

    // Each row must be registered here, or its taps never reach onClick.
    override fun initEventAndData() {
        ib_exit.setOnClickListener(this)
        help_account_lay.setOnClickListener(this)
        help_account_exists_lay.setOnClickListener(this)
        help_network_lay.setOnClickListener(this)
        help_account_forbid_lay.setOnClickListener(this)
        help_system_lay.setOnClickListener(this)
        help_server_lay.setOnClickListener(this)
    }

    // Toggles between VISIBLE and INVISIBLE, so a hidden answer still takes its space in the
    // layout. A view that starts as GONE also becomes VISIBLE on the first tap.
    fun showHide(view: View) {
        if (view.visibility == View.VISIBLE) {
            view.visibility = View.INVISIBLE
        } else {
            view.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
        if (v == ib_exit) {
            finish()
        } else if (v == help_account_lay) {
            showHide(help_account_text)
        } else if (v == help_account_exists_lay) {
            showHide(help_account_exists_text)
        } else if (v == help_network_lay) {
            showHide(help_network_text)
        } else if (v == help_account_forbid_lay) {
            showHide(help_account_forbid_text)
        } else if (v == help_system_lay) {
            showHide(help_system_text)
        } else if (v == help_server_lay) {
            showHide(help_server_text)
        }
    }


}
