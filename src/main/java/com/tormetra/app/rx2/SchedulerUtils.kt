/*
 * Returns a new io-to-main transformer typed to the caller's stream element.
 */
package com.tormetra.app.rx2

object SchedulerUtils {
    fun <T> ioToMain(): IoMainScheduler<T> {
        return IoMainScheduler()
    }
}
