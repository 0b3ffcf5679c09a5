/*
 * Stateless helpers shared by screens; the remove-ads check reads the purchase flag through the
 * application's PrefManager, and logging goes through AppLogger.
 */
package com.ixsalin.iptv.android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import com.ixsalin.iptv.android.MyApplication
import com.ixsalin.iptv.android.activities.SettingsFragmentActivity
import com.ixsalin.iptv.android.models.ConnectionInfoModel
import com.ixsalin.iptv.android.models.RemoteConfigModel
import io.nn.neun.AppLogger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

object UtilMethods {
    /**
     * Scales by the system display density and rounds: 10 dp at density 1.5 gives 15 px.
     */
    fun dpToPx(dp: Int) = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

    fun isSingleAccountMode(remoteConfig: RemoteConfigModel) = remoteConfig.isSingleAccount

    // The remove-ads icon shows until a purchase is stored.
    fun isShowRemoveAds() = !MyApplication.getInstance().prefManager.getPurchaseState()

    /**
     * Sends the connection as the connectionInfoModel extra; a null activity throws.
     */
    fun openSettingsScreen(remoteConfig: RemoteConfigModel, activity: Activity?, connectionInfoModel: ConnectionInfoModel) {
        val intent = Intent(activity, SettingsFragmentActivity::class.java)
        intent.putExtra("connectionInfoModel", connectionInfoModel)
        activity!!.startActivity(intent)
    }

    /**
     * True for any installed package; only NameNotFoundException gives false, and a null context
     * throws.
     */
    fun isPackageInstalled(context: Context?, packageName: String) = try {
        context!!.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /**
     * Uses the default locale and time zone; a new formatter on each call means no
     * SimpleDateFormat is shared between threads.
     */
    fun getTimeFromMilli(millis: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))

    fun logValue(tag: String, value: String) = AppLogger.getInstance().log(tag, value)
}
