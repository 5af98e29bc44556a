/*
 * Runtime permission requests. A request is answered at once when everything is already granted;
 * otherwise the listener waits for the activity to pass the result to onRequestPermissionsResult.
 */
package com.tormetra.app.utils

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

object PermissionUtils {

    interface OnPermissionListener {
        fun onPermissionGranted()
        fun onPermissionDenied()
    }

    private var pendingCode = -1
    private var pendingListener: OnPermissionListener? = null

    /**
     * While a request with the same code is waiting for its result, a repeated call only takes
     * the new listener and does not ask again.
     */
    fun requestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>,
                                 listener: OnPermissionListener) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || missing.isEmpty()) {
            listener.onPermissionGranted()
            return
        }
        val waiting = pendingListener != null && pendingCode == requestCode
        pendingCode = requestCode
        pendingListener = listener
        if (!waiting) {
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
        }
    }

    /**
     * Calls the waiting listener: granted when every permission was granted, denied otherwise.
     * An empty result (the request was cancelled) only clears the wait.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val listener = pendingListener
        if (listener == null || requestCode != pendingCode) return
        pendingListener = null
        pendingCode = -1
        if (grantResults.isEmpty()) return
        if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            listener.onPermissionGranted()
        } else {
            listener.onPermissionDenied()
        }
    }
}
