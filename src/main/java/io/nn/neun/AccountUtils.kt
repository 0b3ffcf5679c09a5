package io.nn.neun

import android.app.Activity
import android.content.Intent
import com.ixsalin.iptv.android.activities.CustomLoginActivity
import com.ixsalin.iptv.android.models.ConnectionInfoModel
import com.ixsalin.iptv.android.models.RemoteConfigModel

object AccountUtils {
    // With multi-profile on, a profile's plan is its parent's.
    fun useParentProfile(remoteConfig: RemoteConfigModel) = CustomLoginActivity.isEnabled(remoteConfig.multi_profile)

    // Switch account and logout end on the profile screen; the dashboard closes.
    fun openProfileScreen(activity: Activity?, connectionInfoModel: ConnectionInfoModel, remoteConfig: RemoteConfigModel) {
        val intent = Intent(activity, CustomLoginActivity::class.java)
        intent.putExtra("connectionInfoModel", connectionInfoModel)
        activity!!.startActivity(intent)
        activity.finish()
    }
}
