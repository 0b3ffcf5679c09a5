/*
 * Wraps the app's private SharedPreferences: last user, profile and connection as strings, and a
 * purchase flag whose every change is logged.
 */
package com.ixsalin.iptv.android.utils

import android.content.Context
import android.content.SharedPreferences
import io.nn.neun.AppLogger

class PrefManager(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    /**
     * apply stores in the background, but the new value is readable at once.
     */
    fun setLastUser(value: String) = prefs.edit().putString(LAST_USER, value).apply()

    fun setLastProfile(value: String) = prefs.edit().putString(LAST_PROFILE, value).apply()

    fun setLastConnection(value: String) = prefs.edit().putString(LAST_CONNECTION, value).apply()

    /**
     * caller is used only as the log tag.
     */
    fun setPurchaseState(purchased: Boolean, caller: String) {
        AppLogger.getInstance().log(caller, "purchased=$purchased")
        prefs.edit().putBoolean(PURCHASED, purchased).apply()
    }

    /**
     * False until a purchase has been stored.
     */
    fun getPurchaseState() = prefs.getBoolean(PURCHASED, false)

    companion object {
        const val LAST_USER = "last_user"
        const val LAST_PROFILE = "last_profile"
        const val LAST_CONNECTION = "last_connection"
        const val PURCHASED = "purchased"
    }
}
