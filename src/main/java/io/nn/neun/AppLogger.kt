/*
 * Logs at debug level through android.util.Log.
 */
package io.nn.neun

import android.util.Log

object AppLogger {
    fun getInstance() = this

    fun log(tag: String, message: String) = Log.d(tag, message)
}
