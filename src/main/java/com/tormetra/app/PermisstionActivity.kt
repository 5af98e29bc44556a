/*
 * Gates app start on runtime permissions and, when face authorization is enabled, on licensing the
 * face SDK before opening LeduActivity. initEventAndData binds the status views and turns the
 * stored isFaceOpen_ld flag on. Each onResume then checks the system write-settings permission and
 * asks PermissionUtils for the must-have permissions; once they are granted it either runs
 * network() or goes home. network() either accepts the bundled model's auth type directly or
 * fetches a license. Both outcomes end in authState, which records the result in
 * Constant.isAuthFaceSuccess, opens home and finishes.
 */
package com.tormetra.app

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.facepp.demo.util.ConUtil
import com.facepp.demo.util.SharedUtil
import com.facepp.demo.util.Util
import com.tormetra.app.ui.base.SimpleActivity
import com.tormetra.app.utils.Constant
import com.tormetra.app.utils.PermissionUtils
import com.megvii.facepp.sdk.Facepp
import com.megvii.licensemanager.sdk.LicenseManager

class PermisstionActivity : SimpleActivity() {
    var TAG = PermisstionActivity::class.java.getSimpleName()

    /**
     * Passed with mustRequestCode to PermissionUtils in onResume; onRequestPermissionsResult hands
     * the answers back to that same helper.
     */
    internal var mustPermissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE)
    internal var mustRequestCode = 0x1000

    private var WarrantyBar: ProgressBar? = null
    private var WarrantyText: TextView? = null
    private var againWarrantyBtn: Button? = null

    private var mSharedUtil: SharedUtil? = null
    /**
     * Nullable, so a null preference read stays null; null matches neither the == false nor the ==
     * true check, and a grant then goes straight to toHomeUI.
     */
    private var isFaceOpen: Boolean? = false

    override fun getLayout() = R.layout.activity_permisstion_lay
    override fun setLayout(layout: Int) {}

    override fun initEventAndData() {

        mSharedUtil = SharedUtil.getInstance(mContext)

        //鉴权
        WarrantyText = findViewById<TextView>(R.id.loading_layout_WarrantyText)
        WarrantyBar = findViewById<ProgressBar>(R.id.loading_layout_WarrantyBar)
        againWarrantyBtn = findViewById<Button>(R.id.loading_layout_againWarrantyBtn)

        val expireDate = Facepp.getApiExpirationMillis(this, ConUtil.getFileContent(this, R.raw.megviifacepp_0_5_2_model))
        val MMdd = ConUtil.getFormatterDate(expireDate)
        isFaceOpen = mSharedUtil?.getBooleanValueByKey("isFaceOpen_ld")

        // A stored false is flipped to true and saved, so face authorization runs on this and
        // every later grant unless the read yields null.
        if(isFaceOpen == false){
            mSharedUtil?.saveBooleanValue("isFaceOpen_ld", true)
            isFaceOpen = true
        }
    }

    override fun onResume() {
        super.onResume()
        //获取android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS权限
        checkSystemWritePermission(mContext)

        Log.i(TAG,"enter onResume is:")
        // Runs on every resume, including the return from the write-settings screen or the
        // permission dialog, so the whole flow restarts each time the activity comes to the front.
        PermissionUtils.requestPermissionsResult(this, mustRequestCode, mustPermissions, object : PermissionUtils.OnPermissionListener {

            override fun onPermissionGranted() {
                Log.i(TAG,"before check permission")
                initData()
                onClickListener()

                if(isFaceOpen == true){
                    // 人脸识别授权
                    network()
                }else{
                    toHomeUI()
                }
            }

            override fun onPermissionDenied() {
                // On denial a long toast is shown and the activity finishes without opening home.
                Toast.makeText(mContext, "需要允许相关权限", Toast.LENGTH_LONG).show()
                finish()
            }
        })
    }

    private fun initData() {
        WarrantyText?.setText(resources.getString(R.string.auth_progress))
        againWarrantyBtn?.setText(resources.getString(R.string.auth_again))
    }

    //在鉴权的时候可以先获取状态
    private fun network() {
        // The auth type is read from the bundled model file; type 2 reports success at once and
        // skips the license request.
        val type = Facepp.getSDKAuthType(ConUtil.getFileContent(this, R.raw.megviifacepp_0_5_2_model))
        if (type == 2) {
            //不需要联网授权
            authState(true, 0, "");
        } else {
            // Resets the status area before the request: hides retry, shows the in-progress text
            // and the progress bar.
            againWarrantyBtn!!.visibility = View.GONE
            WarrantyText!!.text = resources.getString(R.string.auth_progress)
            WarrantyBar!!.visibility = View.VISIBLE

            val manager = LicenseManager(this)

            val uuid = ConUtil.getUUIDString(mContext)
            val sdk_name = Facepp.getApiName()
            manager.setAuthTimeBufferMillis(0)
            // Both callbacks end in authState, which leaves this screen either way.
            manager.takeLicenseFromNetwork(Util.CN_LICENSE_URL, uuid, Util.API_KEY, Util.API_SECRET, sdk_name, "1", object : LicenseManager.TakeLicenseCallback {
                override fun onSuccess() {
                    authState(true, 0, "");
                }

                override fun onFailed(responseCode: Int, errorMsg: ByteArray?) {
                    // An empty key or secret is reported as code 1001 whatever isReadKey returns;
                    // otherwise the server's code and body text are passed on.
                    if (TextUtils.isEmpty(Util.API_KEY) || TextUtils.isEmpty(Util.API_SECRET)) {
                        if (!ConUtil.isReadKey(mContext)) {
                            authState(false, 1001, "");
                        } else {
                            authState(false, 1001, "");
                        }
                    } else {
                        var msg = ""
                        // The error bytes are decoded as UTF-8; null or empty input leaves msg as
                        // an empty string.
                        if (errorMsg != null && errorMsg!!.size > 0) {
                            msg = String(errorMsg!!)
                        }
                        authState(false, responseCode, msg)
                    }
                }
            })
        }
    }

    private fun authState(authAuccess: Boolean, code: Int, msg: String?) {
        // The result is stored globally before leaving, so screens opened afterwards can read
        // whether face authorization succeeded.
        Constant.isAuthFaceSuccess = authAuccess
        if (authAuccess) {
            toHomeUI()
            finish()
        } else {
            // On failure the error text, retry button and help link are set, then home opens and
            // the activity finishes as on success; e.g. code 500 with message x shows
            // code=500，msg=x.
            WarrantyBar!!.visibility = View.GONE
            againWarrantyBtn!!.visibility = View.VISIBLE
            if (code == 1001) {
                WarrantyText!!.text = "<u>" + resources.getString(R.string.key_secret) + "</u>"
                WarrantyText!!.setOnClickListener(onlineClick)
            } else {
                WarrantyText!!.text = "<u>code=$code，msg=$msg</u>"
                WarrantyText!!.setOnClickListener(onlineClick)
            }
            Toast.makeText(mContext, "人脸授权失败", Toast.LENGTH_SHORT).show()

            toHomeUI()
            finish()
        }
    }

    private fun toHomeUI() {
        val intent = Intent()
        intent.setClass(this, LeduActivity::class.java)
        // CLEAR_TOP removes activities above an existing LeduActivity in the task instead of
        // stacking another copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    private fun onClickListener() {
        // Retry reruns the whole network check, and tapping the root layout hides the keyboard;
        // both listeners are set again on each grant.
        againWarrantyBtn!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                network()
            }
        })

        val permission_layout_rootRel = findViewById<ConstraintLayout>(R.id.permission_layout_rootRel)
        permission_layout_rootRel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ConUtil.isGoneKeyBoard(mContext)
            }
        })

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Hands the answers to PermissionUtils, the same helper that took the listener in
        // onResume.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    //判断和请求相应权限
    private fun checkSystemWritePermission(context:Context):Boolean {
        // Returns true only on API 23+ when write-settings is already allowed; below 23 it returns
        // false without asking, and when not allowed it opens the system settings page.
        var retVal:Boolean = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (Settings.System.canWrite(context))
            {
                retVal = true
            }
            else
            {
                openAndroidPermissionsMenu(context)
            }
        }

        return retVal
    }

    //跳转至权限界面的方法
    private fun openAndroidPermissionsMenu(context:Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
            // The package: URI points the settings screen at this app's own entry.
            intent.setData(Uri.parse("package:" + context.getPackageName()))
            context.startActivity(intent)
        }
    }

    /**
     * Opens the help page in an external viewer; it is attached to the error text only on the
     * failure path.
     */
    private val onlineClick = View.OnClickListener {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        val content_url = Uri.parse("https://console.faceplusplus.com.cn/documents/8458445")
        intent.data = content_url
        startActivity(intent)
    }

}
