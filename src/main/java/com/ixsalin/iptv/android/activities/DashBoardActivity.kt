/*
 * Puts the dashboard fragment in as the whole content view, built from the intent's connection,
 * offers it each key event first, and exposes its expiry refresh through DashboardHelper.
 */
package com.ixsalin.iptv.android.activities

import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import com.ixsalin.iptv.android.fragments.l21.DashboardTwentyOneFragment
import com.ixsalin.iptv.android.models.ConnectionInfoModel

class DashBoardActivity : AppCompatActivity() {
    private lateinit var fragment: DashboardTwentyOneFragment
    val dashboardHelper = DashboardHelper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no connection extra, a blank ConnectionInfoModel with uid 0 is used.
        val connection = intent.getParcelableExtra("connectionInfoModel") ?: ConnectionInfoModel()
        fragment = DashboardTwentyOneFragment.newInstance(connection, "")
        // commitNow attaches the fragment before onCreate returns, so its views exist when keys
        // arrive.
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
    }

    // A key the fragment consumed goes no further.
    override fun dispatchKeyEvent(event: KeyEvent) =
        fragment.handleKeyEvent(event.keyCode, event) || super.dispatchKeyEvent(event)

    inner class DashboardHelper {
        fun refresh() = fragment.refreshExpiry()
    }
}
