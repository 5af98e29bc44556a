// Stand-in for RxDownload3's zlc.season.rxdownload3.helper top-level functions (logging gated by
// DownloadConfig's debug setting, and null-safe dispose).
package zlc.season.rxdownload3.helper

import android.util.Log

import io.reactivex.disposables.Disposable

import zlc.season.rxdownload3.core.DownloadConfig

private const val TAG = "RxDownload"

fun dispose(disposable: Disposable?) {
    if (disposable != null && !disposable.isDisposed) disposable.dispose()
}

fun logd(msg: String) {
    if (DownloadConfig.debug) Log.d(TAG, msg)
}

fun loge(msg: String, throwable: Throwable) {
    if (DownloadConfig.debug) Log.e(TAG, msg, throwable)
}
