/*
 * Decides, as a retryWhen handler, whether a failed stream is subscribed again. Each error is
 * paired with its attempt number and answered by either a delay timer or an error. Only connection
 * failures, timeouts and HttpException, which covers any non-2xx response, are retried, and each
 * retry waits longer than the last. Any other error ends the stream at once.
 */
package com.tormetra.app.data

import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import retrofit2.HttpException

class RetryWithDelay : Function<Observable<out Throwable>, Observable<*>> {
    private var maxRetryCount: Int = 3                  //如果需要重试，最大重试次数
    private var retryDelayMillis: Long = 5000L                //重试等待的时长

    constructor()

    /**
     * Keeps the default of three retries and sets only the delay.
     */
    constructor(retryDelayMillis: Long) : this(3, retryDelayMillis)

    constructor(maxRetryCount: Int, retryDelayMillis: Long) {
        this.maxRetryCount = maxRetryCount
        this.retryDelayMillis = retryDelayMillis
    }


    public override fun apply(observable: Observable<out Throwable>): Observable<*> {
        return observable.zipWith(
                Observable.range(1, maxRetryCount + 1),
                BiFunction<Throwable, Int, Wrapper> { throwable: Throwable, i: Int ->
                    Wrapper(i, throwable)
                })
                .flatMap( Function<Wrapper, Observable<*>> { wrapper ->

                    // 判断失败原因是不是超时需要重连，根据异常类型进行判断
                    if (wrapper.throwable is ConnectException ||
                            wrapper.throwable is SocketTimeoutException ||
                            wrapper.throwable is TimeoutException ||
                            wrapper.throwable is HttpException) {

                        // With the defaults, the range yields 1 to 4. Errors 1 to 3 wait 5 s, 10 s
                        // and 15 s before the next subscription, and the fourth error is passed
                        // on. Once the range is used up, the zip completes and retrying stops.
                        if (wrapper.index < maxRetryCount + 1) {
                            Observable.timer(retryDelayMillis * wrapper.index,
                                    TimeUnit.MILLISECONDS)
                        } else {
                            Observable.error<Throwable>(wrapper.throwable)
                        }
                    } else {
                        Observable.error<Throwable>(wrapper.throwable)
                    }
                })
    }

    /**
     *
     * 辅助类，用以记录发生异常的次数以及异常信息
     */
    private class Wrapper(val index: Int, val throwable: Throwable)
}
