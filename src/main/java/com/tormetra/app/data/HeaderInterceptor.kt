/*
 * Rebuilds each outgoing request with an added Content-type header declaring JSON in UTF-8, then
 * passes it down the OkHttp chain and returns the response.
 */
package com.tormetra.app.data

import com.tormetra.app.utils.Preference
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor : Interceptor {
    /**
     * 保存的token。
     */
    private var token by Preference("token", "")

    override fun intercept(chain: Interceptor.Chain): Response {

        val builder = chain.request().newBuilder()
        builder.addHeader("Content-type", "application/json;charset=utf-8")

        /**
         * 返回。
         */
        return chain.proceed(builder.build())
    }
}
