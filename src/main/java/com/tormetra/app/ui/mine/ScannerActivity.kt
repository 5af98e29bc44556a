/*
 * A title-bar screen that inflates power_layout and sets up no data or events of its own.
 */
package com.tormetra.app.ui.mine

import com.tormetra.app.R
import com.tormetra.app.ui.base.SimpleTitleActivity

//扫一扫
class ScannerActivity : SimpleTitleActivity() {
    override fun getLayout(): Int {
        return R.layout.power_layout
    }

    override fun setLayout(value: Int) {
    }
    override fun initEventAndData() {
    }
}
