/*
 * Runs a registration screen that collects username, password, phone, gender, birthday and an SMS
 * verification code, then submits them in one request. Leaving the username or phone field
 * triggers a server existence check, and the code button checks the phone first and only then asks
 * for a code and starts a 60-second countdown. The gender and birthday pickers are built once in
 * initEventAndData and reused by onClick. The gender index is tracked apart from the displayed
 * text and sent as its own argument. Every Rx subscription is added to mCompositeDisposable from
 * the base class.
 */
package com.tormetra.app.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.view.View

import app.dttv.dttvlib.utils.Log

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.tormetra.app.R
import com.tormetra.app.WebActivity
import com.tormetra.app.data.MainRequest
import com.tormetra.app.data.RetryWithDelay
import com.tormetra.app.entity.HttpResult
import com.tormetra.app.entity.NameExitBean
import com.tormetra.app.entity.PhoneExitBean
import com.tormetra.app.ui.base.SimpleActivity
import com.tormetra.app.utils.ActivityUtils
import com.tormetra.app.utils.ApplicationUtils
import com.tormetra.app.utils.TimesUtil
import com.tormetra.app.utils.match
import com.tormetra.app.utils.showToToast

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_mine_reg.*

class RegActivity : SimpleActivity(), View.OnClickListener {

    // Assigned in onCreate right after super.onCreate returns; initEventAndData reads it.
    var instanceState: Bundle? = null
    var TAG = "RegActivity"
    private var isReadyRegister = false;

    // Set once a username check has been sent, which blocks more checks until onResume clears it.
    private var isReminded = false

    // Records whether the username field had focus at the previous focus change, so a check runs
    // only on a real loss of focus.
    private var hasFocused = false
    // Same role as hasFocused, for the phone field.
    private var phoneFocused = false

    //性别选项
    private val options1Items = ArrayList<String>()

    // Built once in initEventAndData; onClick dereferences it with !!, so the birthday click
    // relies on that build having run.
    var pvTime: TimePickerView? = null
    private var pvOptions: OptionsPickerView<String>? = null

    // Index of the gender wheel, updated while the wheel scrolls; stays 0, the first item, if the
    // wheel is never moved.
    private var selectedSex = 0
    // Holds the code string from a successful getVerifyCode response when its data is a String.
    private var mVerifyCode = ""

    // Returned by getLayout and replaceable through setLayout.
    private var layout = R.layout.activity_mine_reg

    override fun getLayout(): Int {
        return layout
    }

    override fun setLayout(layout: Int) {
        this.layout = layout
    }

    override fun initEventAndData() {
        // The order matters because selectedSex stores a position in this list, so index 0 is the
        // first entry added here.
        options1Items.add("男")
        options1Items.add("女")

        if (instanceState == null) {

        }
        // Every listed view routes to onClick, which tells them apart by identity.
        ib_exit.setOnClickListener(this)
        bt_login.setOnClickListener(this)
        register_eye_img.setOnClickListener(this)
        register_gender.setOnClickListener(this)
        register_birthday.setOnClickListener(this)
        bt_reg.setOnClickListener(this)
        btn_register_code.setOnClickListener(this)

        frag_tv_btn_argment.setOnClickListener(this)

        //按焦点进行判断
        common_register_username.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus && hasFocused && !isReminded) {
                // Reached only when focus leaves the field after it was focused and no check is
                // pending. For example, 5 characters show a toast and send nothing, while 6
                // characters send checkUserName and set isReminded.
                val it = common_register_username.text
                Log.i(TAG, "it is:$it")
                if (!it.isNullOrEmpty() && it.length >= 6) {
                    checkUserName(common_register_username.text.toString())
                    isReminded = true
                } else {
                    showToToast("请输入正确的用户名")
                }
                hasFocused = false
            }
            hasFocused = hasFocus;
        }
        register_phone.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus && phoneFocused) {

                val it = register_phone.text
                // An empty phone field is skipped silently; a wrongly shaped number is toasted
                // inside checkPhoneNumber.
                if (!it.isNullOrEmpty()) {
                    checkPhoneNumber(register_phone.text.toString(), false)
                }
            }
            phoneFocused = hasFocus
        }

        // The null guard keeps one picker instance across repeated calls.
        if (pvTime == null) {
            //时间选择器
            pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
                register_birthday.setText(TimesUtil.getTime(date))
            }).build()
        }

        // 条件选择器初始化
        initOptionPicker()

    }

    // 性别选择器
    fun initOptionPicker() {
        // Builds the picker only once, and onClick depends on this having happened.
        if (pvOptions == null) {
            //条件选择器
            pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, options2, options3, v ->
                //返回的分别是三个级别的选中位置
                val tx = options1Items[options1]
                // Writes only the visible text; the index that gets submitted comes from the
                // change listener.
                register_gender.setText(tx)
            })
                    .setTitleText("性别选择")//标题文字
                    .setContentTextSize(20)//设置滚轮文字大小
                    .setDividerColor(Color.LTGRAY)//设置分割线的颜色
                    .setSelectOptions(0)//第一次显示的默认item
                    .isRestoreItem(true)//切换时是否还原，设置默认选中第一项。
                    .isCenterLabel(true)
                    .setBackgroundId(Color.TRANSPARENT) //设置外部遮罩颜色
                    .setOptionsSelectChangeListener(OnOptionsSelectChangeListener { options1, option2, options3 ->
                        selectedSex = options1;
                    })
                    .build()
            // Supplies a single level of options, so options2 and options3 are unused.
            pvOptions!!.setPicker(options1Items)
        }
    }

    override fun onClick(v: View?) {

        if (v == ib_exit) {
            finish()
        } else if (v == bt_login) {
            val intent = Intent()
            intent.setClass(mContext, LoginActivity::class.java)
            // If LoginActivity is already in the task, CLEAR_TOP closes the activities above it
            // instead of stacking a new copy.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        } else if (v == register_eye_img) {
            // Only this exact flag pair counts as visible. Any other inputType, including the one
            // from the layout, takes the else branch and becomes visible.
            if (register_password.inputType == InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                register_password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                register_eye_img.setImageResource(R.mipmap.mine_login_display)
            } else {
                register_password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                register_eye_img.setImageResource(R.mipmap.mine_login_hide_password)
            }
            // Puts the cursor back at the end of the text after the inputType change.
            register_password.setSelection(register_password.editableText.length)
        } else if (v == register_birthday) {
            pvTime!!.show(register_birthday)
        } else if (v == register_gender) {
            //条件选择器
            pvOptions!!.show(register_gender)
        } else if (v == bt_reg) {
            checkAllWords()
        } else if (v == btn_register_code) {
            // Passing true makes a successful phone check go on to request a code.
            checkPhoneNumber(register_phone.text.toString(), true)
        } else if (v == frag_tv_btn_argment) {
            val bundle = Bundle()
            bundle.putString("title", "Space3D用户协议")
            // Loads a bundled asset page rather than a remote one.
            bundle.putString("url", "file:///android_asset/agreement.html")
            ActivityUtils.startIntent(this, bundle, WebActivity::class.java, false)
        }


    }

    // 验证码倒计时60s
    private fun countDownTime() {

        // Stays disabled until the countdown completes, which blocks repeated code requests.
        btn_register_code.isEnabled = false

        // intervalRange emits 0 through 59, the first at once and then one per second. The label
        // therefore shows 60 down to 1, and completion restores the button.
        val disposable = Flowable
                .intervalRange(0, 60, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { i -> btn_register_code.text = "重新获取(${60 - i})" }
                .doOnComplete {
                    btn_register_code.isEnabled = true
                    btn_register_code.text = "获取验证码"
                }
                .subscribe()

        mCompositeDisposable!!.add(disposable)
    }


    // Checks the fields in a fixed order, and the first failure shows its toast and stops. The
    // phone number gets no local check here.
    private fun checkAllWords() {

        val it = common_register_username.text
        if (it.isEmpty()) {
            showToToast("请输入用户名")
        } else if (it.length < 6) {
            showToToast("请输入6-16位有效字符")
        }else if(!it.match(it.toString().trim())){
            showToToast("应为6-16位数字和字母组合")
        } else {
            val password = register_password.text
            if (password.isNullOrEmpty()) {
                showToToast("请输入密码")
            } else if (password.length < 6 || password.length > 16) {
                showToToast("密码应为6-16位数字和字母组合")
            } else {
                val gender = register_gender.text
                if (gender.isNullOrEmpty()) {
                    showToToast("请选择性别")
                } else {
                    val birthday = register_birthday.text
                    if (birthday.isNullOrEmpty()) {
                        showToToast("请选择年龄")
                    } else {
                        val ver_code = register_verify_code.text
                        if (ver_code.isNullOrEmpty()) {
                            showToToast("请输入验证码")
                        } else {

                            if (!frag_checkbox_register.isChecked) {
                                showToToast(resources.getString(R.string.login_check_protocol_desc))
                            } else {
                                //开始注册

                                val paramsMap = HashMap<String, String>()
                                val name = common_register_username.text.toString()
                                val password = register_password.text.toString()
                                val phone = register_phone.text.toString()
                                // The submitted gender is the wheel index from selectedSex, not
                                // the displayed text, and it is passed to doRegister apart from
                                // the map.
                                val gender = selectedSex
                                val birthday = register_birthday.text.toString()

                                val verifyCode = register_verify_code.text.toString()

                                val deviceType = ApplicationUtils.getDeviceType(this)
                                val deviceManufacturer = ApplicationUtils.getDeviceManufacturer()
                                val deviceModel = ApplicationUtils.getDeviceModel()
                                // The device fields below come from ApplicationUtils and go into
                                // the same map.
                                val deviceImei = ApplicationUtils.getIMEI(this)

                                paramsMap.put("name", name)
                                paramsMap.put("password", password)
                                paramsMap.put("mobile", phone)
                                paramsMap.put("birthday", birthday)
                                paramsMap.put("verifyCode", verifyCode)
                                paramsMap.put("deviceType", deviceType)
                                paramsMap.put("deviceManufacturer", deviceManufacturer)
                                paramsMap.put("deviceModel", deviceModel)
                                paramsMap.put("deviceImei", deviceImei)

                                // RetryWithDelay decides on resubscription before an error reaches
                                // the error handler.
                                val disposable = MainRequest
                                        .newInstance()
                                        .doRegister(paramsMap, gender)
                                        .retryWhen(RetryWithDelay())
                                        .subscribe({ t: HttpResult<Any>? ->

                                            if (t!!.success) {
                                                showToToast("注册成功可以去登录")
                                                // A successful registration closes this screen and
                                                // leaves logging in to the user.
                                                finish()
                                                Log.i(TAG, "data is:" + t.data)

                                            } else {
                                                // A failed result shows the server message.
                                                showToToast(t.message)
                                            }

                                        }, { showToToast(getString(R.string.no_network)) })
                                mCompositeDisposable?.add(disposable)

                            }
                        }
                    }
                }

            }
        }
    }

    private fun checkUserName(name: String) {
        val disposable = MainRequest
                .newInstance()
                .checkUserNameExist(this, name)
                .retryWhen(RetryWithDelay())
                .subscribe({ t: HttpResult<NameExitBean>? ->
                    if (t!!.success) {
                        // Both branches toast nameExistText, and an unsuccessful result shows
                        // nothing at all.
                        val data = t.data
                        if (data!!.nameExist) {

                            showToToast(data.nameExistText)
                        } else {


                            showToToast(data.nameExistText)
                        }
                    }

                }, { showToToast(getString(R.string.no_network)) })
        mCompositeDisposable?.add(disposable)
    }

    private fun checkPhoneNumber(number: String, fetchCode: Boolean) {
        // The local rule is a leading "1" and exactly 11 characters. Anything else shows a toast
        // and sends no request.
        if (number.startsWith("1") && number.length == 11) {
            val disposable = MainRequest
                    .newInstance()
                    .checkPhoneNumberExist(this, number)
                    .retryWhen(RetryWithDelay())
                    .subscribe({ t: HttpResult<PhoneExitBean>? ->
                        if (t!!.success) {
                            val data = t.data
                            // Only an unregistered number goes on; a registered one shows nothing
                            // and requests no code.
                            if (!data!!.mobileExist) {
                                if (!fetchCode) {
                                    showToToast(data.mobileExistText)
                                } else {
                                    //获取验证码
                                    getVerifyCode(number)
                                }
                            }
                        }

                    }, { showToToast(getString(R.string.no_network)) })
            mCompositeDisposable?.add(disposable)
        } else {
            showToToast("请输入正确的手机号")
        }

    }

    private fun getVerifyCode(number: String) {
        val disposable = MainRequest
                .newInstance()
                .getVerifyCode(number)
                .retryWhen(RetryWithDelay())
                .subscribe({ t: HttpResult<Any>? ->
                    if (t!!.success) {
                        val data = t.data
                        // The code is stored and the countdown starts only when the data is a
                        // String.
                        if (data is String) {
                            mVerifyCode = data;
                            showToToast("验证码已发送")

                            countDownTime()
                        }
                    } else {
                        // On failure the toast shows t.code rather than a message.
                        showToToast(t.code)
                    }
                }, { showToToast(getString(R.string.no_network)) })
        mCompositeDisposable?.add(disposable)


    }

    override fun onResume() {
        super.onResume()
        // Clears the username-check guard, so leaving the field can trigger a new check after the
        // screen resumes.
        isReminded = false

    }

    // Back closes this screen directly through finish.
    override fun onBackPressedSupport() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stored after super.onCreate, so it is null on a fresh start.
        instanceState = savedInstanceState
    }


}
