/*
 * String values (the login "token") in the app's preference file. A null context falls back to
 * the application.
 */
package com.tormetra.app.utils

import android.content.Context
import android.content.SharedPreferences
import com.tormetra.app.LDApplication

object SharePreferenceUtils {
    /** The app's preference file; Preference and SettingUtil use the same one. */
    const val FILE_NAME = "ledu_preferences"

    fun preferences(context: Context?): SharedPreferences =
            (context ?: LDApplication.instance).getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /** null when the key was never stored. */
    fun getString(context: Context?, key: String): String? = preferences(context).getString(key, null)

    fun putString(context: Context?, key: String, value: String) {
        preferences(context).edit().putString(key, value).apply()
    }
}
