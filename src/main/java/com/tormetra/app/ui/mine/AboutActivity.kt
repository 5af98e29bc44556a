/*
 * Shows a static about screen from activity_about. Its only handled action is the exit button,
 * which onClick answers by finishing the activity.
 */
package com.tormetra.app.ui.mine

import android.os.Bundle
import android.view.View
import com.tormetra.app.R
import com.tormetra.app.ui.base.SimpleActivity
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : SimpleActivity() ,View.OnClickListener{
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initEventAndData() {
        // Without this registration, taps on the exit button never reach onClick.
        ib_exit.setOnClickListener(this)
    }

    override fun getLayout(): Int {
        return R.layout.activity_about
    }

    override fun setLayout(value: Int) {
    }

    override fun onClick(v: View?) {
        if (v==ib_exit){
            finish()
        }
    }
}
