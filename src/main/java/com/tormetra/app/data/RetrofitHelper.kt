/*
 * Builds one shared Retrofit instance and the ApiService proxy on it, lazily, on the first use of
 * service. The OkHttp client behind it keeps cookies in memory, grouped per host. It runs the
 * logging, header and cache interceptors and keeps a disk cache under the app cache directory.
 */
package com.tormetra.app.data

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.tormetra.app.BuildConfig
import com.tormetra.app.LDApplication
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object RetrofitHelper {

    private var retrofit: Retrofit? = null

    //cookie和header可以不用添加，由服务器返回并且由retrofit保存在cookiejar里面。
    val  cookieStore = HashMap<String, MutableList<Cookie>>()
    val cookieJar= object : CookieJar {

        @Synchronized
        override fun saveFromResponse(url: HttpUrl, cookies: MutableList<Cookie>) {
            // New cookies replace stored ones of the same name; the others are kept.
            val kept = cookieStore[url.host()]?.filter { old -> cookies.none { it.name() == old.name() } }
            cookieStore[url.host()] = (kept.orEmpty() + cookies).toMutableList()
        }

        @Synchronized
        override fun loadForRequest(url: HttpUrl): MutableList<Cookie> {
            // An unknown host gets a new empty list, so the request goes out without a Cookie
            // header.
            var cookies = cookieStore[url.host()]
            if (cookies == null)
                cookies = ArrayList<Cookie>()
            return cookies
        }

    }


    internal fun getRetrofit(): Retrofit? {
        //每次返回retrofit对象之前都去判断是否为空
        if (retrofit == null) {
            // The outer check skips locking once the instance is built. The inner check stops two
            // threads that both saw null from building it twice.
            synchronized(RetrofitHelper::class.java) {
                if (retrofit == null) {
                    retrofit = Retrofit.Builder()
                            .baseUrl(UrlConstants.urlBase)
                            .client(getOkHttpClient())
                            .addConverterFactory(MoshiConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
                }
            }
        }
        return retrofit
    }


    private fun getOkHttpClient(): OkHttpClient {

        //1.创建OkHttpClientBuilder
        val builder = OkHttpClient().newBuilder()
                .cookieJar(cookieJar)

        //请求体中含有密码等敏感信息，只在调试版本中输出
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE

        //3.定义缓存文件
        val cacheFile = File(LDApplication.instance.cacheDir, "http_cache")
        // MAX_CACHE_SIZE is 20*1024*1024 = 20,971,520 bytes, and OkHttp evicts older entries
        // beyond that size.
        val cache = Cache(cacheFile, UrlConstants.MAX_CACHE_SIZE)
        //3.1添加拦截器
        //日志
        builder.addInterceptor(loggingInterceptor)
        //头文件
        builder.addInterceptor(HeaderInterceptor())
        //缓存
        builder.addInterceptor(CacheInterceptor())
        //设置缓存
        builder.cache(cache)
        //设置超时时间
        builder.connectTimeout(UrlConstants.DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        //设置读写时间
        builder.readTimeout(UrlConstants.DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        //设置错误自动重连
        builder.retryOnConnectionFailure(true)
        //4.创建OkHttpClient
        return builder.build()
    }

    /**
     * The first read of service calls getRetrofit, so the base URL, client and cache are fixed at
     * that moment. The lazy delegate is synchronized by default, so concurrent first reads still
     * create only one proxy.
     */
    val service : ApiService by lazy {
        getRetrofit()!!.create(ApiService::class.java)
    }
}
