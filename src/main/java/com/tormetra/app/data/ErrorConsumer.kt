/*
 * Logs any RxJava error it receives under the RxError tag and does nothing else.
 */
package com.tormetra.app.data

import android.util.Log
import io.reactivex.functions.Consumer

class ErrorConsumer :Consumer<Throwable>{
    override fun accept(throwable: Throwable) {
        //这里接受请求异常时的处理
        Log.e("RxError",throwable.toString())
    }

}
