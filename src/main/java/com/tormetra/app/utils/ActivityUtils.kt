/*
 * Starts activities with an optional Bundle of extras, pushing the new screen in from the right.
 * From a non-Activity context the target starts in a new task and no animation is applied.
 */
package com.tormetra.app.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.tormetra.app.R

object ActivityUtils {

    fun startIntent(context: Context, cls: Class<*>) {
        startIntent(context, null, cls, false)
    }

    /**
     * The bundle's entries become the intent's extras; isFinish closes the calling activity.
     */
    fun startIntent(context: Context, bundle: Bundle?, cls: Class<*>, isFinish: Boolean) {
        val intent = Intent(context, cls)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
        if (context is Activity) {
            context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            if (isFinish) {
                context.finish()
            }
        }
    }
}
