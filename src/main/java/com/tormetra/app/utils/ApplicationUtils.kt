/*
 * Device facts sent with registration, login and unbinding. Every value is a non-null String.
 */
package com.tormetra.app.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager

object ApplicationUtils {

    /** "pad" for large screens, "phone" otherwise. */
    fun getDeviceType(context: Context): String {
        val size = context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        return if (size >= Configuration.SCREENLAYOUT_SIZE_LARGE) "pad" else "phone"
    }

    fun getDeviceManufacturer(): String = Build.MANUFACTURER

    fun getDeviceModel(): String = Build.MODEL

    /**
     * The IMEI when READ_PHONE_STATE allows it; otherwise (newer Android, or not granted) the
     * ANDROID_ID, or "" if neither is known.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getIMEI(context: Context): String {
        val imei = try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            tm?.deviceId
        } catch (e: SecurityException) {
            null
        }
        if (!imei.isNullOrEmpty()) return imei
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }
}
