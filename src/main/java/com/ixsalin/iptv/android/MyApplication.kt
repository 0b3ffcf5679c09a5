/*
 * Holds the app-wide PrefManager, user-info database and remote config, reachable statically
 * through the instance set in onCreate.
 */
package com.ixsalin.iptv.android

import android.app.Application
import com.ixsalin.iptv.android.database.UserInfoDatabase
import com.ixsalin.iptv.android.models.RemoteConfigModel
import com.ixsalin.iptv.android.utils.PrefManager

class MyApplication : Application() {
    /**
     * Created on first use, then reused.
     */
    val prefManager by lazy { PrefManager(this) }
    val userInfoDatabase by lazy { UserInfoDatabase(this) }
    // Defaults until the app replaces it with the loaded remote config.
    var remoteConfig: RemoteConfigModel? = RemoteConfigModel()

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        /**
         * Unassigned until onCreate, so either accessor called earlier throws.
         */
        private lateinit var instance: MyApplication

        fun getInstance() = instance

        fun getRemoteConfig() = instance.remoteConfig
    }
}
