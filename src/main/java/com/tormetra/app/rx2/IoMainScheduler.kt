/*
 * Starts work on the io scheduler and delivers results on the Android main thread.
 */
package com.tormetra.app.rx2

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class IoMainScheduler<T> : BaseScheduler<T>(Schedulers.io(), AndroidSchedulers.mainThread())
