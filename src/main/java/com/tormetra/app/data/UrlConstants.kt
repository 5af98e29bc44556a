/*
 * Holds the server base URL, the user endpoint paths and the network limits that RetrofitHelper
 * reads. urlBase is read once, when the object first loads, from a system property with a fixed
 * fallback.
 */
package com.tormetra.app.data

object UrlConstants {

    //服务器地址
    //系统属性 tormetra.api.base 可指向本机的服务器替身
    val urlBase = System.getProperty("tormetra.api.base") ?: "http://203.0.113.10/"

    //用户管理
    val urlCheckUserExist = "api/user/nameExist.do"
    /**
     * ApiService annotations repeat these paths as literals, so editing a string here does not
     * change any request.
     */
    val urlRegister = "api/user/register.do"
    val urlCheckPhoneExist = "api/user/mobileExist.do"
    val urlRegisterVerify = "api/user/registerVerifyCode.do"
    val urlForgetPassword = "api/user/forgetPasswordVerifyCode.do"
    val urlLogin = "api/user/login.do"
    val urlModifyPWD = "api/user/modifyPassword.do"
    val urlUserInfo = "api/user/getUser.do"
    val urlLoginOut = "api/user/logout.do"

    //默认超时时间
    const val DEFAULT_TIMEOUT = 15L
    //允许最大缓存
    const val MAX_CACHE_SIZE = 20*1024*1024L

}
