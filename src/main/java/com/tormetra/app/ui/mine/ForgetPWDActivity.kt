/*
 * Lets a user reset a forgotten password in two steps. First, handleCountDown asks the server for
 * a verification code for the phone number. Then resetPsw sends the phone, the typed code and the
 * new password to modifyPassword. The flag isGetCode is set only after a code request succeeds,
 * and resetPsw sends nothing until it is set, so the code must be requested first. A successful
 * request also starts countDownTime, which locks the code button for 60 seconds. Both network
 * calls go through MainRequest with RetryWithDelay and show the no-network toast on error.
 */
package com.tormetra.app.ui.mine

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import com.kennyc.view.MultiStateView
import com.tormetra.app.R
import com.tormetra.app.data.MainRequest
import com.tormetra.app.data.RetryWithDelay
import com.tormetra.app.entity.HttpResult
import com.tormetra.app.ui.base.BaseActivity
import com.tormetra.app.ui.base.BaseContract
import com.tormetra.app.utils.showToToast
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_forget_pwd.*

class ForgetPWDActivity : BaseActivity<BaseContract.BasePresenter>(),View.OnClickListener {
    // Once a code request succeeds, this stays true for the rest of the activity's life, so later
    // resets on this screen need no new request.
    private var isGetCode: Boolean = false
    // Holds the response data only when the server returns it as a String, and stays empty
    // otherwise.
    private var mVerifyCode: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getSimpleMultiStateView(): MultiStateView? {
        return null
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_forget_pwd
    }

    // Both buttons share this activity as listener, and onClick tells them apart by reference.
    override fun bindView(view: View, savedInstanceState: Bundle?) {
        btn_register_code.setOnClickListener(this)
        bt_verify_passwor.setOnClickListener(this)
    }

    override fun initData() {

    }

    override fun onClick(v: View?) {
        if (v == btn_register_code) {
            // 获取验证码
            handleCountDown()
        } else if (v == bt_verify_passwor) {
            //重置密码
            resetPsw()
        }
    }

    /**
     * 获取验证码：60秒倒计时
     */
    @SuppressLint("CheckResult")
    private fun handleCountDown() {
        // The phone rule is only a prefix and length check: "12345678901" passes, while a
        // 10-character entry or one starting with another digit gets the wrong-number toast.
        val phoneEdit = forget_phone_edit.text
        if (phoneEdit.isEmpty()) {
            showToToast(this, "请输入手机号")
        } else if (phoneEdit.startsWith("1") && phoneEdit.length == 11) {
            val phone = phoneEdit.toString()
            MainRequest
                    .newInstance()
                    .getForgetVerifyCode(phone)//获取验证码
                    .retryWhen(RetryWithDelay())
                    .subscribe(Consumer<HttpResult<Any>> {results->
                        if (results.success) {
                            // data is typed Any, so the cast is guarded, and a non-String payload
                            // leaves mVerifyCode as it was.
                            if (results.data is String) {
                                mVerifyCode = results.data as String
                            }
                            // Set before the countdown starts, so resetPsw accepts a reset while
                            // the button is still locked.
                            isGetCode = true
                            countDownTime()
                        } else {
                            showToToast(this@ForgetPWDActivity, "操作失败请稍后重试")
                        }
                    }, { showToToast(this, getString(R.string.no_network)) })
        } else {
            showToToast(this, "请输入正确的手机号")
        }
    }

    /**
     * 60秒倒计时
     */
    @SuppressLint("CheckResult")
    private fun countDownTime() {
        // Disabling the button means a new code can't be requested until the timer ends.
        // intervalRange(0, 60, 0, 1, SECONDS) emits 0 at once, then 1 to 59 one second apart, so
        // the label counts 重新获取(60) down to 重新获取(1), and completion right after 59 re-enables the
        // button. The values arrive on RxJava's computation scheduler, hence observeOn main thread
        // before touching the view; bindUntilEvent(DESTROY) stops the timer when the screen is
        // destroyed.
        btn_register_code.isEnabled = false
        //按钮不可点击：倒计时结束后可点击
        Flowable.intervalRange(0, 60, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .doOnNext { time -> btn_register_code.text ="重新获取(" + (60 - time)+")"}
                .doOnComplete { btn_register_code.isEnabled = true
                    btn_register_code.text="获取验证码"
                }
                .subscribe()
    }

    @SuppressLint("SetTextI18n", "CheckResult")
    private fun resetPsw() {
        val phoneEdit = forget_phone_edit.text
        if (phoneEdit.isEmpty()) {
            showToToast(this, "请输入手机号")
        } else if (phoneEdit.startsWith("1") && phoneEdit.length == 11) {

            // Checks run in the order phone, password, code, and the first failing one shows its
            // toast with nothing sent.
            val passWord = register_verify_password.text
            if (passWord == null || passWord.isEmpty()) {
                showToToast(this, "请输入密码")
            } else if (passWord.length in 6..16) {
                // Reached only for password lengths 6 to 16 inclusive; 5 or 17 characters fall
                // through to the 6-16 message.
                val phone = phoneEdit.toString()
                // The code is the one the user typed from the text message.
                val verifyCode = register_verify_code.text.toString()
                val finalPwd = passWord.toString()
                // Needs both a successful code request on this screen and a non-empty typed code.
                // The typed code is passed to modifyPassword as entered, without comparing it to
                // mVerifyCode.
                if (!isGetCode || verifyCode.isEmpty()) {
                    showToToast(this, "请输入验证码")
                    return
                }
                MainRequest
                        .newInstance()
                        .modifyPassword(phone, verifyCode, finalPwd)//修改密码
                        .retryWhen(RetryWithDelay())
                        .subscribe(Consumer<HttpResult<Any>> { results ->
                            if (results.success) {
                                showToToast(this@ForgetPWDActivity, "修改成功，请重新登录")
                                // Closing only on success keeps the entered values, so the user
                                // can retry after a failure toast.
                                finish()
                            } else {
                                showToToast(this@ForgetPWDActivity, "操作失败请稍后重试")
                            }
                        }, { showToToast(this, getString(R.string.no_network)) })
            } else {
                showToToast(this, "密码应为6-16位数字和字母组合")
            }
        } else
            showToToast(this, "请输入正确的手机号")
    }

}
