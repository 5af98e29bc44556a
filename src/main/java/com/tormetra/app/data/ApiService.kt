/*
 * Declares the server's user and video endpoints as a Retrofit interface. RetrofitHelper.service
 * builds the implementation and resolves each relative path against the base URL. Every method
 * returns a cold Observable of HttpResult, so no request is sent until something subscribes. GET
 * methods put their arguments in the query string. The FormUrlEncoded POST methods send theirs as
 * form fields in the body. Calls tied to a session carry a sign string.
 */
package com.tormetra.app.data

import com.tormetra.app.entity.ChannelVideo
import com.tormetra.app.entity.HttpResult
import com.tormetra.app.entity.NameExitBean
import com.tormetra.app.entity.PhoneExitBean
import com.tormetra.app.entity.UserInfo
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * doRegister sends the FieldMap entries together with a separate sex field, which is the Int
 * written as its decimal string. Retrofit rejects a null key or value in that map. For methods
 * typed HttpResult<Any>, Moshi decodes the payload into generic maps, lists, strings, numbers or
 * booleans rather than a model class.
 */
interface ApiService {

/**
 * 本类定义了访问url的方法，url由Retrofit统一提供，本类只需要定义url要请求的接口即可。
 */

    //检查用户名是否已存在
    @GET("api/user/nameExist.do")
    fun checkUserExistByName(@Query("name") name: String):Observable<HttpResult<NameExitBean>>

    //注册
    @FormUrlEncoded
    @POST("api/user/register.do")
    fun doRegister(@FieldMap params: Map<String, String>, @Field("sex") sex : Int):Observable<HttpResult<Any>>

    //检查手机号码是否注册过
    @GET("api/user/mobileExist.do")
    fun checkPhoneExistByNumber(@Query("mobile") mobile: String ):Observable<HttpResult<PhoneExitBean>>

    //获取注册验证码
    @GET("api/user/registerVerifyCode.do")
    fun getVerifyCodeFromServer(@Query("mobile") mobile: String):Observable<HttpResult<Any>>

    //获取忘记密码验证码
    @GET("api/user/forgetPasswordVerifyCode.do")
    fun getForgetVerifyCode(@Query("mobile") mobile: String):Observable<HttpResult<Any>>

    //登录
    @FormUrlEncoded
    @POST("api/user/login.do")
    fun doLogin(@FieldMap params: Map<String, String>):Observable<HttpResult<Any>>

    //登出
    @GET("api/user/logout.do")
    fun doLoginOut(@Query("sign") signStr: String):Observable<HttpResult<Any>>

    //修改密码
    @FormUrlEncoded
    @POST("api/user/modifyPassword.do")
    fun modifyPassword(@Field("account") account: String,
                       @Field("verifyCode") verifyCode :String,
                       @Field("password") password :String):Observable<HttpResult<Any>>


    //激活
    @FormUrlEncoded
    @POST("api/user/active.do")
    fun doActive(@Field("sign") signStr:String, @Field("code")  code:String):Observable<HttpResult<Any>>

    //获取用户信息
    @GET("api/user/getUser.do")
    fun getUserInfo(@Query("sign") signStr: String):Observable<HttpResult<UserInfo>>

    //解绑
    @FormUrlEncoded
    @POST("api/user/unbind.do")
    fun doUnBind(@Field("sign") signStr:String, @Field("imei") imei: String):Observable<HttpResult<Any>>

    //注销
    @FormUrlEncoded
    @POST("api/user/unsubscribe.do")
    fun doUnsubscribe(@Field("sign") signStr:String):Observable<HttpResult<Any>>

    //获取视频列表
    @GET("api/video/getVideoList.do")
    fun getVideosList(@Query("name") name:String):Observable<HttpResult<List<ChannelVideo>>>


}
