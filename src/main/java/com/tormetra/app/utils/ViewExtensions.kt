/*
 * Top-level helpers: toasts, the registration name rule and the account field's input filter.
 */
package com.tormetra.app.utils

import android.content.Context
import android.text.InputFilter
import android.widget.EditText
import android.widget.Toast

/** Shows msg as a short toast; a null message shows nothing. */
fun Context.showToToast(msg: String?) {
    if (msg != null) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }
}

/** Same as the extension form; its JVM name differs so both forms can exist. */
@JvmName("showToastIn")
fun showToToast(context: Context, msg: String?) {
    context.showToToast(msg)
}

/** true when value is 6 to 16 letters or digits. */
fun CharSequence.match(value: String): Boolean = Regex("^[a-zA-Z0-9]{6,16}$").matches(value)

/**
 * Keeps only the characters an account may hold (letters, digits, "_" and Chinese characters, as
 * LoginActivity's name rule allows) when text is typed into editText.
 */
fun EditText.filter(editText: EditText) {
    val allowed = Regex("[a-zA-Z0-9_\\u4e00-\\u9fa5]")
    editText.filters = arrayOf(InputFilter { source, start, end, _, _, _ ->
        val kept = source.subSequence(start, end).filter { allowed.matches(it.toString()) }
        if (kept.length == end - start) null else kept
    })
}
