/*
 * Starts activities and applies overridePendingTransition animations. The startIntent overloads
 * funnel into the four-argument form, with a null bundle and isFinish false by default. That form
 * builds an explicit intent, copies the bundle's extras, starts the target, applies the right-push
 * animation and can finish the caller. Any exception there is caught and printed.
 * startIntentForResult has no catch, so a non-Activity context makes it throw.
 */
package com.tormetra.app.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.tormetra.app.R

object ActivityUtilsOld {

    /**
     * overridePendingTransition only affects the transition just requested, so these helpers must
     * be called right after startActivity or finish.
     */
    fun pushFromRight(activity: Activity) {
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
    }

    fun popFromLeft(activity: Activity) {
        activity.overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in)
    }

    fun startFromBottom(activity: Activity) {
        activity.overridePendingTransition(R.anim.popwindow_bottom_in_anim, R.anim.popwindow_bottom_out_anim)
    }

    fun closeFromTop(activity: Activity) {
        activity.overridePendingTransition(R.anim.popwindow_bottom_in_anim, R.anim.popwindow_bottom_out_anim)
    }

    fun startIntent(context: Context, cls: Class<*>) {
        startIntent(context, cls, false)
    }

    fun startIntent(context: Context, cls: Class<*>, flag: Boolean) {
        startIntent(context, null, cls, flag)
    }

    /**
     * If context is not an Activity, the target has already started when the cast on the next
     * steps throws, and the catch below swallows it.
     */
    fun startIntent(context: Context, bundle: Bundle?, cls: Class<*>, isFinish: Boolean) {
        try {
            val intent = Intent(context, cls)
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            context.startActivity(intent)
            pushFromRight(context as Activity)
            if (isFinish) {
                context.finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun startIntentForResult(context: Context, cls: Class<*>, requestCode: Int) {
        startIntentForResult(context, null, cls, requestCode)
    }

    /**
     * The cast below throws ClassCastException for a non-Activity context before anything starts,
     * and the exception reaches the caller.
     */
    fun startIntentForResult(context: Context, bundle: Bundle?, cls: Class<*>, requestCode: Int) {
        val intent = Intent(context, cls)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        (context as Activity).startActivityForResult(intent, requestCode)
        pushFromRight(context)
    }
}
