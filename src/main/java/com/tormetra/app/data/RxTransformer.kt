/*
 * Provides reusable compose() transformers for Observable and Flowable. They run the upstream work
 * on the IO scheduler and deliver the results on the Android main thread.
 */
package com.tormetra.app.data

import io.reactivex.FlowableTransformer
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxTransformer {
    /**
     * 线程调度器。
     */
    fun <T> observable2Main(): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * 线程调度器。
     */
    fun <T> observable2MainDelayError(): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread(), true)
        }
    }

    /**
     * 线程调度器。
     */
    fun <T> flowable2Main(): FlowableTransformer<T, T> {
        return FlowableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }
}
