/*
 * Runs the account page inside the main screen's tabs. It shows either a login entry or the user's
 * name and level, a horizontal strip of recent play history, and rows that open other screens or
 * confirm log-out and unbind. Log-out, unbind, user info and device activation all send the same
 * signature string, built from the stored token and the current time. Activation follows a chain:
 * a logged-in check, the camera permission, a scan, then a request carrying the scanned text.
 * onResume redraws the login state and the history. It is also called again after a successful
 * log-out or unbind, once the stored token has been cleared.
 */
package com.tormetra.app.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View

import com.google.zxing.client.android.MNScanManager
import com.google.zxing.client.android.model.MNScanConfig
import com.google.zxing.client.android.other.MNScanCallback
import com.kennyc.view.MultiStateView
import com.tormetra.app.EyeSettings
import com.tormetra.app.R
import com.tormetra.app.data.ErrorConsumer
import com.tormetra.app.data.MainRequest
import com.tormetra.app.data.RetryWithDelay
import com.tormetra.app.entity.UserInfo
import com.tormetra.app.greendao.RecoderModel
import com.tormetra.app.ui.adapter.HistoryAdapter
import com.tormetra.app.ui.base.IBase
import com.tormetra.app.ui.dialog.ReminderDialog
import com.tormetra.app.ui.mine.AboutActivity
import com.tormetra.app.ui.mine.HelpActivity
import com.tormetra.app.ui.mine.MyCacheActivity
import com.tormetra.app.ui.mine.MyHistoryActivity
import com.tormetra.app.utils.ActivityUtils
import com.tormetra.app.utils.ApplicationUtils
import com.tormetra.app.utils.showToToast
import com.tormetra.app.utils.SharePreferenceUtils

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.fragment_mine_lay.*

import org.xutils.common.util.MD5

class MineFragment : BaseFragment(), IBase, HistoryAdapter.HOnItemClickListener {
    /**
     * Holds the subscription for whichever of the unbind, activation or log-out requests was
     * started last, since all three assign here. onDestroy disposes that one.
     */
    private var loginOutDisposable: Disposable? = null
    /**
     * Subscription for the user-info request made on every onResume; onDestroy disposes it.
     */
    private var userInfoDisposable: Disposable? = null
    /**
     * Confirmation dialog for unbinding. It is created on first use and then reused.
     */
    private var reminderDialog: ReminderDialog? = null
    /**
     * Confirmation dialog for logging out. It is created on first use and then reused.
     */
    private var loginOutDialog: ReminderDialog? = null

    /**
     * Registers this fragment as the single click handler for every row and button, so onClick
     * must tell them apart. It also sets up the title bar and loads history once. onResume loads
     * history again.
     */
    override fun initView() {
        mine_login_img.setOnClickListener(this)
        mine_login_lay.setOnClickListener(this)
        mine_history_lay.setOnClickListener(this)
        mine_cache_lay.setOnClickListener(this)
        mine_setting_lay.setOnClickListener(this)
        mine_mall_lay.setOnClickListener(this)
        bt_login_out.setOnClickListener(this)
        mine_active_lay.setOnClickListener(this)
        mine_unbind_phone_lay.setOnClickListener(this)
        mine_about_me_lay.setOnClickListener(this)
        mine_help_lay.setOnClickListener(this)
        img_btn_title_back.visibility = View.INVISIBLE
        tv_title_bar.text = resources.getString(R.string.bottom_mine_str)
        tv_title_bar.setTypeface(Typeface.DEFAULT_BOLD)
        // History is loaded here and in every onResume, so the strip may be fetched twice when the
        // page first appears.
        handleHistoryData()

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * Asks for play records with the arguments 0 and 10 and updates the strip from the callback.
     */
    fun handleHistoryData() {
        MainRequest.newInstance().getPlayRecord(0, 10, Consumer {
            // A null result leaves the strip as it was. An empty list hides it. A non-empty list
            // gets a new layout manager and adapter on each call.
            if (it != null) {
                if (it.isNotEmpty()) {
                    history_recyclerview.visibility = View.VISIBLE
                    history_recyclerview.layoutManager =
                            LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                    history_recyclerview.adapter = HistoryAdapter(it)
                    (history_recyclerview.adapter as HistoryAdapter).setHOnItemClickListener(this)
                } else {
                    history_recyclerview.visibility = View.GONE
                }
            }
        }, ErrorConsumer())

    }

    /**
     * Both login views open the same login screen. The log-out button opens the log-out dialog and
     * the unbind row opens the unbind dialog.
     */
    override fun onClick(v: View?) {
        // Matches the clicked view by equality against the synthetic view properties, so a view
        // with no case here does nothing.
        when (v) {
            mine_login_img -> {
                val intent = Intent()
                intent.setClass(activity, LoginActivity::class.java)
                // With CLEAR_TOP, if the login screen is already in the task, the activities above
                // it are finished and that instance is reused instead of stacking a second one.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            }
            mine_login_lay -> {
                val intent = Intent()
                intent.setClass(activity, LoginActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            }
            mine_setting_lay -> {
                val intent = Intent()
                intent.setClass(activity, EyeSettings::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            }
            bt_login_out -> {
                popLoginOutDialog()
            }
            mine_active_lay -> {
                // Activation needs a stored token; a null or empty token only shows a toast and
                // never reaches the permission or scanner step.
                val token = SharePreferenceUtils.getString(context, "token")
                if (token == null || token.isEmpty()) {
                    activity.showToToast("请先登录")
                } else {
                    requestCameraPerm()
                }
            }
            mine_history_lay -> {
                ActivityUtils.startIntent(context,MyHistoryActivity :: class.java)
            }
            mine_help_lay->{
                val intent = Intent()
                intent.setClass(activity, HelpActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            }
            mine_about_me_lay->{
                val intent = Intent()
                intent.setClass(activity, AboutActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            }
            mine_unbind_phone_lay->{
                    popUnbindDialog()
            }
            mine_cache_lay->{
                ActivityUtils.startIntent(activity, MyCacheActivity::class.java)
            }
        }
    }

    private fun popLoginOutDialog() {
        if (loginOutDialog == null) {
            loginOutDialog = ReminderDialog(context)
            // The positive button starts the log-out request first and then dismisses; the unbind
            // dialog below does these two steps in the opposite order.
            loginOutDialog!!.setPositiveButton(getString(R.string.str_ok), View.OnClickListener {
                doLoginOut()
                loginOutDialog!!.dismiss()
            }).setNegativeButton(getString(R.string.str_cancel), View.OnClickListener {
                loginOutDialog!!.dismiss()
            }).setMessage(getString(R.string.str_loginout)).create()
        }
        loginOutDialog!!.show()
    }

    private fun popUnbindDialog() {
        if (reminderDialog == null) {
            reminderDialog = ReminderDialog(context)
            reminderDialog!!.setPositiveButton(getString(R.string.str_ok), View.OnClickListener {
                reminderDialog!!.dismiss()
                doUnbindDevice()
            }).setNegativeButton(getString(R.string.str_cancel), View.OnClickListener {
                reminderDialog!!.dismiss()
            }).setMessage(getString(R.string.str_unbind)).create()
        }
        reminderDialog!!.show()
    }

    /**
     * The camera check runs only on API 23 and above, where runtime permissions exist; below it the
     * scanner starts at once. The request code 10010 must match the case in
     * onRequestPermissionsResult.
     */
    fun requestCameraPerm() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Checked against the host activity, while the request below goes through the fragment
            // so that the answer reaches this fragment's handler.
            val hasCameraPermission: Int = activity.checkSelfPermission(Manifest.permission.CAMERA)
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), 10010)
            } else {
                startScanner()
            }
        } else {
            startScanner()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Log.i(TAG, "after onRequestPermissionsResult ")
        when (requestCode) {
            10010 -> {
                // Only the first entry with a granted or denied result is acted on, and then the
                // loop breaks. A denial asks again only while Android would still show the dialog,
                // so "don't ask again" ends it.
                for (i in permissions.indices) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {//选择了"允许"
                        println("Permissions --> " + "Permission Granted: " + permissions[i])
                        startScanner()
                        break
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {//选择了"禁止"
                        println("Permissions --> " + "Permission Denied: " + permissions[i])
                        if (shouldShowRequestPermissionRationale(permissions[i])) requestCameraPerm()
                        break
                    }
                }
            }
            else -> {
                // Any other request code is left to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    private fun startScanner() {
        // Every option is set on one builder chain, so changes to scanner behaviour belong here.
        val builder =
                MNScanConfig.Builder()
                        .isShowVibrate(false)// 是否震动
                        .isShowBeep(true)// 是否开启声音
                        .isShowPhotoAlbum(true)// 是否从相册选择二维码图片识别
                        .setActivityOpenAnime(R.anim.fade_in)// 设置扫码页面打开动画
                        .setActivityExitAnime(R.anim.fade_out)// 设置扫码页面退出动画
                        .setScanHintText("请将二维码放入框中...")// 设置识别界面提示语
                        .setScanColor("#3BB7FE")// 设置扫码框及四角颜色
                        .isShowZoomController(true)// 是否出现缩放控件
                        .setZoomControllerLocation(MNScanConfig.ZoomControllerLocation.Bottom)// 缩放控件出现位置
        // Produces the immutable config that is passed to the scan manager.
        val mnScanConfig = builder.builder()
        // The scan result comes back through this callback, not through the fragment's own
        // activity-result method.
        MNScanManager.startScan(activity, mnScanConfig, object : MNScanCallback {
            override fun onActivityResult(resultCode: Int, data: Intent?) {
                handleScanResult(resultCode, data)
            }
        })
    }


    /**
     * When data is null, nothing happens for any result code, cancel included. Codes other than 0,
     * 1 and 2 are also ignored. Code 0 reads the success extra, code 1 reads the error extra, and
     * code 2 shows a fixed cancel toast.
     */
    private fun handleScanResult(resultCode: Int, data: Intent?) {
        if (data != null) {
            when (resultCode) {
                0 -> {
                    val result = data.getStringExtra("INTENT_KEY_RESULT_SUCCESS")
                    activity.showToToast(result)
                    // Activation is sent only after a successful scan, with the scanned text as the
                    // device code.
                    doActiveDevice(result);

                }

                1 -> {
                    val result =
                            data.getStringExtra("INTENT_KEY_RESULT_ERROR")
                    activity.showToToast(result)
                }

                2 -> {
                    activity.showToToast("取消扫码")
                }
            }
        }
    }

    /**
     * Builds the signature as token, time and an MD5 digest joined by "@". For a token "abc" at
     * time 1000, the string is "abc@1000@" followed by the MD5 of the fixed prefix plus "abc1000".
     * The device IMEI is sent along with it.
     */
    private fun doUnbindDevice() {
        val token = SharePreferenceUtils.getString(context, "token")
        var time = System.currentTimeMillis()
        val signStr = MD5.md5("SIGN_SALT_PLACEHOLDER" + token + time)
        val reqSignStr = token + "@" + time + "@" + signStr
        val imei = ApplicationUtils.getIMEI(context)
        // The signature is computed before this check but used only in the else branch. With no
        // token, nothing is sent and no message is shown.
        if (token == null || token.isEmpty()) {

        } else {
            val userReq = MainRequest.newInstance()
            // RetryWithDelay resubscribes on error; a last failure is shown as a toast.
            loginOutDisposable = userReq.doUnBind(reqSignStr, imei).retryWhen(RetryWithDelay())
                    .subscribe({
                        // On success the token is cleared first, so that the onResume call after
                        // it sees no token and switches the page to its logged-out layout.
                        if (it.success) {
                            SharePreferenceUtils.putString(context, "token", "")
                            onResume()
                            activity.showToToast("设备解绑成功")
                        } else {
                            activity.showToToast("设备解绑失败")
                        }

                    }, { activity.showToToast(getString(R.string.no_network)) })
        }
    }

    /**
     * Uses the same token and time signature as unbind and sends the scanned text unchanged as the
     * device code.
     */
    private fun doActiveDevice(devCode: String) {
        val token = SharePreferenceUtils.getString(context, "token")
        var time = System.currentTimeMillis()
        val signStr = MD5.md5("SIGN_SALT_PLACEHOLDER" + token + time)
        val reqSignStr = token + "@" + time + "@" + signStr
        if (token == null || token.isEmpty()) {

        } else {
            val userReq = MainRequest.newInstance()
            // Retries through RetryWithDelay like the other requests. A failure reported by the
            // server and a network error lead to different toasts.
            loginOutDisposable = userReq.doActiveDevice(reqSignStr, devCode).retryWhen(RetryWithDelay())
                    .subscribe({
                        if (it.success) {
                            activity.showToToast("设备激活成功")
                        } else {
                            activity.showToToast("设备激活失败")
                        }

                    }, { activity.showToToast(getString(R.string.no_network)) })
        }
    }

    /**
     * With no token, nothing is sent. On success the stored token is replaced with an empty
     * string, which every token check in this fragment treats as logged out.
     */
    private fun doLoginOut() {
        val token = SharePreferenceUtils.getString(context, "token")
        var time = System.currentTimeMillis()
        val signStr = MD5.md5("SIGN_SALT_PLACEHOLDER" + token + time)
        val reqSignStr = token + "@" + time + "@" + signStr
        if (token == null || token.isEmpty()) {

        } else {
            val userReq = MainRequest.newInstance()
            loginOutDisposable = userReq.doLoginOut(reqSignStr).retryWhen(RetryWithDelay())
                    .subscribe({
                        if (it.success) {
                            SharePreferenceUtils.putString(context, "token", "")
                            // Redraws the page right away so the login entry comes back without
                            // leaving the screen.
                            onResume()
                        } else {
                            activity.showToToast("操作失败请稍后重试")
                        }

                    }, { activity.showToToast(getString(R.string.no_network)) })
        }
    }

    /**
     * Every visit builds a fresh signature, because the time is part of it.
     */
    override fun onResume() {
        super.onResume()
        val token = SharePreferenceUtils.getString(context, "token")
        var time = System.currentTimeMillis()
        val signStr = MD5.md5("SIGN_SALT_PLACEHOLDER" + token + time)
        val reqSignStr = token + "@" + time + "@" + signStr
        // With no token the logged-out layout is shown straight away and no request is made.
        if (token == null || token.isEmpty()) {
            mine_login_lay.visibility = View.VISIBLE
            mine_logined_lay.visibility = View.GONE
            bt_login_out.visibility = View.GONE
        } else {
            // The logged-in layout is shown before the response arrives. The log-out button stays
            // as it was until the data confirms a user.
            mine_login_lay.visibility = View.GONE
            mine_logined_lay.visibility = View.VISIBLE
            val userReq = MainRequest.newInstance()
            userInfoDisposable = userReq.getUserInfo(reqSignStr).retryWhen(RetryWithDelay())
                    .subscribe({
                        if (it.success) {
                            Log.i(TAG, "data is:" + it.data)
                            // Only a UserInfo payload fills the name and level. A level of 3, for
                            // example, shows as "LV.3". Any other payload falls back to the
                            // logged-out layout, although the stored token stays as it is.
                            if (it.data is UserInfo) {
                                mine_login_lay.visibility = View.GONE
                                mine_logined_lay.visibility = View.VISIBLE
                                bt_login_out.visibility = View.VISIBLE
                                mine_logined_name.text = it.data.name
                                mine_logined_level.text = "LV." + it.data.level

                            } else {
                                mine_login_lay.visibility = View.VISIBLE
                                mine_logined_lay.visibility = View.GONE
                                bt_login_out.visibility = View.GONE
                            }

                        } else {
                            // A response that is not successful shows the server's message;
                            // transport errors go to ErrorConsumer instead.
                            activity.showToToast(it.message)
                        }

                    }, ErrorConsumer())
        }
        // Runs whether or not the user is logged in, so the history strip is refreshed on every
        // resume.
        handleHistoryData()
    }

    override fun onDestroy() {
        // The user-info subscription is disposed and cleared. Only the last request stored in the
        // shared field is disposed after it.
        if (userInfoDisposable != null) {
            userInfoDisposable!!.dispose()
            userInfoDisposable = null
        }
        loginOutDisposable?.dispose()
        super.onDestroy()
    }

    override fun getContentLayout(): Int {
        TODO("not implemented")
    }

    override fun getSimpleMultiStateView(): MultiStateView? {
        TODO("not implemented")
    }

    /**
     * Names the layout that all the synthetic view references in this fragment come from.
     */
    override fun getLayoutResources(): Int = R.layout.fragment_mine_lay

    override fun bindView(view: View, savedInstanceState: Bundle?) {
        TODO("not implemented")
    }

    override fun initData() {
        TODO("not implemented")
    }

    companion object {
        /**
         * Builds the fragment with an empty arguments bundle; no values are read from it here.
         */
        fun newInstance(): MineFragment {
            val args = Bundle()
            val fragment =
                    MineFragment()
            fragment.setArguments(args)
            return fragment
        }
    }

    /**
     * Receives taps from the history strip's adapter, which was registered with this fragment in
     * handleHistoryData.
     */
    override fun onItemClick(item: Any) {
        when (item) {
            is RecoderModel -> {

            }
        }
    }
}
