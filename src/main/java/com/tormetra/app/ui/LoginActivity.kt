/*
 * Shows a login screen, checks that the account and password fields are filled in, and sends them
 * with device details through MainRequest.doLogin. On a successful result with a non-empty string
 * token, it stores the token in shared preferences and closes. initEventAndData sends every
 * clickable view to onClick, which closes the screen, opens registration or forgot-password,
 * toggles password visibility, or calls handleLogin. The subscription made in handleLogin is added
 * to mCompositeDisposable, and its callback is the only place the token is saved.
 */
package com.tormetra.app.ui

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.View
import com.tormetra.app.R
import com.tormetra.app.data.MainRequest
import com.tormetra.app.data.RetryWithDelay
import com.tormetra.app.ui.base.SimpleActivity
import com.tormetra.app.ui.mine.ForgetPWDActivity
import com.tormetra.app.utils.ActivityUtils
import com.tormetra.app.utils.ApplicationUtils
import com.tormetra.app.utils.SharePreferenceUtils
import com.tormetra.app.utils.filter
import com.tormetra.app.utils.showToToast
import kotlinx.android.synthetic.main.activity_mine_login.*

class LoginActivity : SimpleActivity(), View.OnClickListener {


    // Holds the savedInstanceState passed to onCreate, which is null on a fresh start.
    var instanceState:Bundle?=null
    var TAG = "LoginActivity"

    var regexName = "^^(?!_)(?!.*?_$)[a-zA-Z0-9_\\u4e00-\\u9fa5]{6,16}+\$"
    var regexPwd = "^^(?!_)(?!.*?_$)[a-zA-Z0-9_]{6,16}+\$"

    override fun getLayout() = R.layout.activity_mine_login
    override fun setLayout(layout: Int) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instanceState = savedInstanceState
    }

    override fun initEventAndData() {

        if (instanceState == null) {

        } else {

        }

        ib_exit.setOnClickListener(this)
        bt_register.setOnClickListener(this)
        bt_login.setOnClickListener(this)
        frag_login_img_visiable.setOnClickListener(this)
        mine_login_forgetpwd.setOnClickListener(this)

        //文本监听
        frag_common_login_phone.filter(frag_common_login_phone)

        // This only warns, and only when focus leaves the account field. A length under 6 or over
        // 16 shows the name-rule toast, so 5 characters warns, 6 does not, and an empty field
        // warns. handleLogin does not check the length again.
        frag_common_login_phone.setOnFocusChangeListener({ view, hasFocus ->
            if (!hasFocus) {
                //失去焦点
                val length = frag_common_login_phone.getEditableText().toString().length
                if (length < 6 || length > 16) {
                    showToToast(this,getString(R.string.login_name_rule));
                }
            }
        })
    }

    override fun onClick(v: View?) {
        if(v == ib_exit){
            finish()
        }else if(v == bt_register){
            //  跳转注册页面
            val intent = Intent()
            intent.setClass(mContext, RegActivity::class.java)
            // If RegActivity is already in this task, CLEAR_TOP clears the activities above it
            // instead of stacking another one on top.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }else if(v == bt_login){
            //登录
            handleLogin()
        }else if(v == frag_login_img_visiable){
            //密码显示
            val contentEt = frag_login_userpassword
            val type = contentEt.inputType
            // The whole inputType is compared with the visible text password, so the toggle
            // alternates between exactly the two values set below. Any other starting type counts
            // as hidden, so the first tap makes the text visible.
            if (type == InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                contentEt.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                frag_login_img_visiable.setImageResource(R.mipmap.mine_login_display)
            } else {
                contentEt.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                frag_login_img_visiable.setImageResource(R.mipmap.mine_login_hide_password)
            }
            // Changing inputType can move the cursor, so it is put back at the end of the text.
            contentEt.setSelection(contentEt.editableText.length)
        }else if(v == mine_login_forgetpwd){
            ActivityUtils.startIntent(this, ForgetPWDActivity::class.java)
        }
    }

    private fun handleLogin() {


        val account = frag_common_login_phone.text
        // An empty field stops here with a toast and no request is made. Only emptiness is
        // checked.
        if (account == null || account.length == 0){
            showToToast(this, "请输入账号");
            return
        }
        val accountStr = account.toString()

        val password = frag_login_userpassword.text
        if (password == null || password.length == 0){
            showToToast(this, "请输入密码");
            return
        }
        val passwordStr = password.toString()

        // Device type, manufacturer, model and IMEI are sent as string values alongside the
        // credentials.
        val deviceType = ApplicationUtils.getDeviceType(this)
        val deviceManufacturer = ApplicationUtils.getDeviceManufacturer()
        val deviceModel = ApplicationUtils.getDeviceModel()
        val deviceImei = ApplicationUtils.getIMEI(this)

        val paramsMap = HashMap<String, String>()
        paramsMap["account"] = accountStr
        paramsMap["password"] = passwordStr
        paramsMap["deviceType"] = deviceType
        paramsMap["deviceManufacturer"] = deviceManufacturer
        paramsMap["deviceModel"] = deviceModel
        paramsMap["deviceImei"] = deviceImei

        // retryWhen resubscribes to doLogin according to RetryWithDelay before any result reaches
        // the callback.
        val loginDisposable = MainRequest.newInstance().doLogin(paramsMap).retryWhen(RetryWithDelay())
                .subscribe({
                    results ->
                    if(results.success){
                        showToToast(this, "登录成功");
                        val token = results.data
                        Log.i(TAG,"data received")
                        //这里存在一个服务器推送过来的TOKEN为空
                        if(token is String && token.length != 0){
                            SharePreferenceUtils.putString(this, "token", token)
                            finish()
                        }
                    }else{
                        showToToast(this,results.message)
                    }
                }, { showToToast(this, getString(R.string.no_network)) })
        // Adding the disposable ties the request to the activity's other subscriptions. If
        // mCompositeDisposable is null, the request still runs but is not tracked.
        mCompositeDisposable?.add(loginDisposable)
    }

    override fun onBackPressedSupport() {
        finish()
    }
}
