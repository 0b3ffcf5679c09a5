/*
 * Robolectric tests that launch DashBoardActivity with a chosen connection and remote config, then
 * check header icons, the expiry banner, the screens icons open, logout, billing, D-pad focus,
 * paging and the spinner. Every launch goes through start, which edits the application's single
 * RemoteConfigModel, so settings from one launch stay in force for later launches in the same
 * test, as do stored purchases, user rows and preferences. Background tasks run inline, and the
 * main looper is idled wherever results arrive through it.
 */
package com.ixsalin.iptv.android

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import com.hardcorepurple.mainplayer.purple.R
import com.ixsalin.iptv.android.activities.AnnouncementActivity
import com.ixsalin.iptv.android.activities.CustomLoginActivity
import com.ixsalin.iptv.android.activities.DashBoardActivity
import com.ixsalin.iptv.android.activities.LiveTVActivity
import com.ixsalin.iptv.android.activities.PurchaseActivity
import com.ixsalin.iptv.android.activities.RemainderListActivity
import com.ixsalin.iptv.android.activities.SettingsFragmentActivity
import com.ixsalin.iptv.android.activities.UniversalSearchHistoryLiveActivity
import com.ixsalin.iptv.android.database.UserInfoDatabase
import com.ixsalin.iptv.android.fragments.l21.DashboardTwentyOneFragment
import com.ixsalin.iptv.android.models.ConnectionInfoModel
import com.ixsalin.iptv.android.models.RemoteConfigModel
import com.ixsalin.iptv.android.utils.PrefManager
import com.ixsalin.iptv.android.views.TVViewPager
import io.nn.neun.AppState
import io.nn.neun.BrowserViewModel
import io.nn.neun.DashboardPage
import io.nn.neun.DashboardPageFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    /**
     * Read at each use, after the runner has created the application.
     */
    private val app get() = MyApplication.getInstance()
    private val prefs get() = app.prefManager.prefs

    /**
     * AsyncTask work then runs on the calling thread as soon as it is executed, so idling the main
     * looper is enough to see its result.
     */
    @Before
    fun runBackgroundWorkAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run)
    }

    /**
     * The config edits land before launch, so the dashboard reads them, and they persist: the last
     * launch in headerIconsFollowRemoteConfig still has isShowWIFI false.
     */
    private fun start(connection: ConnectionInfoModel = ConnectionInfoModel(), config: RemoteConfigModel.() -> Unit = {}): DashBoardActivity {
        MyApplication.getRemoteConfig()!!.config()
        // The app's launch intent plus the connection extra DashBoardActivity reads; buildActivity
        // aims it at DashBoardActivity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        intent.putExtra("connectionInfoModel", connection)
        // setup runs create, start and resume; idling then drains work posted to the main thread.
        return Robolectric.buildActivity(DashBoardActivity::class.java, intent).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }
    }

    private fun DashBoardActivity.fragment() =
        supportFragmentManager.findFragmentById(android.R.id.content) as DashboardTwentyOneFragment

    private fun Activity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    private fun Activity.expiryText() = findViewById<TextView>(R.id.txtExpiryTitle).text.toString()

    /**
     * Inserts straight into the table getXstreamUserInfo reads by id.
     */
    private fun storeUserInfo(id: Long, expiryDate: String) {
        UserInfoDatabase.getInstance(app).writableDatabase.insert(UserInfoDatabase.TABLE, null, ContentValues().apply {
            put(UserInfoDatabase.ID, id)
            put(UserInfoDatabase.EXPIRY_DATE, expiryDate)
        })
    }

    /**
     * Unix seconds as text, N days ahead plus an hour: inDays(5) is now + 432000 + 3600, which the
     * truncating day count still reads as 5 while the test runs.
     */
    private fun inDays(days: Long) = (System.currentTimeMillis() / 1000 + TimeUnit.DAYS.toSeconds(days) + 3600).toString()

    /**
     * Idling runs what the click posted, so the dialog has closed and any screen it starts is
     * queued before the checks.
     */
    private fun confirmDialog(confirm: Boolean) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(if (confirm) AlertDialog.BUTTON_POSITIVE else AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun startsOnHomePage() {
        val activity = start()
        val pager = activity.findViewById<TVViewPager>(R.id.content_description_pager)
        // Item 1 is HOME in DashboardPage order, so the dashboard opens on the middle of three
        // pages.
        assertEquals(1, pager.currentItem)
        assertEquals(3, pager.adapter!!.count)
        println("Dashboard up: page ${pager.currentItem} of ${pager.adapter!!.count}")

        // A replaced dashboard leaves no animator behind to fade the next fragment.
        val next = DashboardPageFragment()
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, next).commitNow()
        assertEquals(1f, next.view!!.alpha)
    }

    @Test
    fun headerIconsFollowRemoteConfig() {
        // Every flag is on by default: these icons show, while switch account and notifications
        // stay hidden.
        val all = start()
        for (id in listOf(R.id.iv_wifi, R.id.iv_setting, R.id.iv_app_list, R.id.iv_lock_app_list, R.id.iv_reminder_list, R.id.iv_logout, R.id.icAds)) {
            assertTrue(all.visible(id))
        }
        assertFalse(all.visible(R.id.iv_switch_account))
        assertFalse(all.visible(R.id.ivNotification))

        // With isSingleAccount off, switch account shows where logout did.
        val none = start {
            isShowWIFI = false
            isShowSettings = false
            isShowAppList = false
            isPrivate_menu = false
            remind_me = false
            isSingleAccount = false
        }
        for (id in listOf(R.id.iv_wifi, R.id.iv_setting, R.id.iv_app_list, R.id.iv_lock_app_list, R.id.iv_reminder_list, R.id.iv_logout)) {
            assertFalse(none.visible(id))
        }
        assertTrue(none.visible(R.id.iv_switch_account))

        // A stored purchase makes the next launch hide the remove-ads icon.
        app.prefManager.setPurchaseState(true, "test")
        // The other flags stay off from the launch above; "TRUE" counts as on because isEnabled
        // ignores case, and switch account shows while logout stays hidden.
        val multiProfile = start { isSingleAccount = true; multi_profile = "TRUE" }
        assertTrue(multiProfile.visible(R.id.iv_switch_account))
        assertFalse(multiProfile.visible(R.id.iv_logout))
        assertFalse(multiProfile.visible(R.id.icAds))
    }

    @Test
    fun multiProfileSwitchIsOnForOneOrTrue() {
        for (value in listOf("1", "true", "True")) assertTrue(CustomLoginActivity.isEnabled(value))
        // Anything else, including null, empty, "0" and "yes", is off.
        for (value in listOf(null, "", "0", "yes", "false")) assertFalse(CustomLoginActivity.isEnabled(value))
    }

    @Test
    fun expiryShowsDaysLeftOfTheConnectionsPlan() {
        // Connection 7's own row ends in 5 days, parent profile 3's in 12.
        storeUserInfo(7, inDays(5))
        storeUserInfo(3, inDays(12))
        val own = start(ConnectionInfoModel().apply { uid = 7; parent_profile_id = 3 })
        assertTrue(own.visible(R.id.flExpiry))
        assertTrue(own.expiryText(), own.expiryText().contains("end in 5 Days"))

        // Multi-profile on makes the banner read parent_profile_id's row instead.
        val parent = start(ConnectionInfoModel().apply { uid = 7; parent_profile_id = 3 }) { multi_profile = "1" }
        assertTrue(parent.expiryText(), parent.expiryText().contains("end in 12 Days"))
    }

    @Test
    fun expiryWithoutEndIsUnlimited() {
        // Rows 1 and 2 hold the two no-end markers; uid 99 has no row at all.
        storeUserInfo(1, "")
        storeUserInfo(2, "NULL")
        for (uid in listOf(1L, 2L, 99L)) {
            val activity = start(ConnectionInfoModel().apply { this.uid = uid })
            assertFalse(activity.visible(R.id.flExpiry))
            assertEquals("Unlimited", activity.expiryText())
        }
    }

    @Test
    fun daysRemainingTruncatesAndStopsAtZero() {
        val fragment = start().fragment()
        // 36 hours is a day and a half: ahead it truncates to 1 day, behind it gives 0 rather than
        // -1.
        val hours = TimeUnit.HOURS.toMillis(36)
        assertEquals(1, fragment.getDaysRemaining(System.currentTimeMillis() + hours))
        assertEquals(0, fragment.getDaysRemaining(System.currentTimeMillis() - hours))
    }

    @Test
    fun headerIconsOpenTheirScreens() {
        // uid 42 lets each started intent be traced to this connection.
        val activity = start(ConnectionInfoModel().apply { uid = 42 })
        val settings = SettingsFragmentActivity::class.java
        // Each icon, its target screen and the extras it must carry besides the connection.
        val expected = listOf(
            Triple(R.id.iv_refresh, settings, mapOf("req_name" to "refresh_data", "req_tag" to 17)),
            Triple(R.id.iv_app_list, settings, mapOf("req_name" to "app_list", "req_tag" to 22)),
            Triple(R.id.iv_lock_app_list, settings, mapOf("req_name" to "private_app_list", "req_tag" to 23)),
            Triple(R.id.iv_search, UniversalSearchHistoryLiveActivity::class.java, mapOf("media_type" to "universal_search")),
            Triple(R.id.iv_radio, LiveTVActivity::class.java, mapOf("media_type" to "radio_streams")),
            Triple(R.id.iv_reminder_list, RemainderListActivity::class.java, mapOf("media_type" to "catch_up")),
            Triple(R.id.ivNotification, AnnouncementActivity::class.java, mapOf()),
        )
        // nextStartedActivity takes intents off the queue in order, so each click is checked
        // against its own intent.
        for ((id, screen, extras) in expected) {
            // performClick calls the listener whatever the view's visibility, so ivNotification is
            // checked though the default config hides it.
            activity.click(id)
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(screen.name, intent.component!!.className)
            assertEquals(42L, intent.getParcelableExtra<ConnectionInfoModel>("connectionInfoModel")!!.uid)
            // Extras compare by value and type, so req_tag must be stored as an Int.
            for ((key, value) in extras) assertEquals(value, intent.extras!!.get(key))
        }
        activity.click(R.id.icAds)
        assertEquals(PurchaseActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.click(R.id.iv_wifi)
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun systemSettingsPreferTheTvSettingsApp() {
        val activity = start()
        activity.click(R.id.iv_setting)
        // Cancelling starts nothing, so the queue stays empty.
        confirmDialog(false)
        assertNull(shadowOf(activity).nextStartedActivity)

        activity.click(R.id.iv_setting)
        // Without the TV settings app, confirming opens the generic settings action.
        confirmDialog(true)
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        // Once the TV settings package is installed, confirming targets its main settings activity
        // explicitly, with exactly FLAG_ACTIVITY_NEW_TASK.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.tv.settings" })
        activity.click(R.id.iv_setting)
        confirmDialog(true)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("com.android.tv.settings.MainSettings", intent.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags)
    }

    /**
     * Fills the three last-login keys and the login flag so a logout has something to clear.
     */
    private fun storeLastUser() {
        app.prefManager.setLastUser("user")
        app.prefManager.setLastProfile("profile")
        app.prefManager.setLastConnection("connection")
        AppState.isLoggedIn = true
    }

    /**
     * Logout leaves each key as an empty string rather than removed, clears the flag, opens the
     * login screen with uid 5 and finishes the dashboard.
     */
    private fun assertLoggedOut(activity: DashBoardActivity) {
        for (key in listOf(PrefManager.LAST_USER, PrefManager.LAST_PROFILE, PrefManager.LAST_CONNECTION)) {
            assertEquals("", prefs.getString(key, null))
        }
        assertFalse(AppState.isLoggedIn)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(CustomLoginActivity::class.java.name, intent.component!!.className)
        assertEquals(5L, intent.getParcelableExtra<ConnectionInfoModel>("connectionInfoModel")!!.uid)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun switchAccountLogsOutAtOnce() {
        storeLastUser()
        // isSingleAccount off shows the switch-account icon, which logs out with no dialog.
        val activity = start(ConnectionInfoModel().apply { uid = 5 }) { isSingleAccount = false }
        activity.click(R.id.iv_switch_account)
        assertLoggedOut(activity)
    }

    @Test
    fun logoutAsksFirst() {
        storeLastUser()
        val activity = start(ConnectionInfoModel().apply { uid = 5 })
        activity.click(R.id.iv_logout)
        // Cancel leaves the stored user and login flag untouched.
        confirmDialog(false)
        assertEquals("user", prefs.getString(PrefManager.LAST_USER, null))
        assertTrue(AppState.isLoggedIn)

        activity.click(R.id.iv_logout)
        confirmDialog(true)
        assertLoggedOut(activity)
    }

    @Test
    fun billingStoresThePurchaseState() {
        // No connection extra, so the dashboard falls back to a blank ConnectionInfoModel; the
        // controller is kept to pause and resume this activity.
        val controller = Robolectric.buildActivity(DashBoardActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        val fragment = controller.get().fragment()
        val ads = controller.get().findViewById<View>(R.id.icAds)
        // After each pause and resume, the lambda sets what the fragment's current billing client
        // reports, then the fragment's initialized callback is called directly.
        fun resume(owned: (io.nn.neun.BillingManager) -> Unit) {
            controller.pause().resume()
            owned(fragment.billingClient!!)
            fragment.onBillingInitialized()
        }

        // A stored purchase survives a successful empty load, and the icon shown at launch is not
        // hidden.
        app.prefManager.setPurchaseState(true, "test")
        resume {}
        assertTrue(app.prefManager.getPurchaseState())
        assertEquals(View.VISIBLE, ads.visibility)
        // A failed load clears the stored purchase.
        resume { it.loadFails = true }
        assertFalse(app.prefManager.getPurchaseState())

        // An owned subscription sets the purchase and hides the remove-ads icon.
        resume { it.ownedSubscriptions += "monthly" }
        assertTrue(app.prefManager.getPurchaseState())
        assertEquals(View.GONE, ads.visibility)
        // Icon and state are reset so the product case must set both anew.
        ads.visibility = View.VISIBLE
        app.prefManager.setPurchaseState(false, "test")
        resume { it.ownedProducts += "remove_ads" }
        assertTrue(app.prefManager.getPurchaseState())
        assertEquals(View.GONE, ads.visibility)

        // Error code 5 keeps the stored state; code 3 clears it.
        fragment.onBillingError(5, null)
        assertTrue(app.prefManager.getPurchaseState())
        fragment.onBillingError(3, null)
        assertFalse(app.prefManager.getPurchaseState())
    }

    @Test
    fun dpadUpAtTheTopRowFocusesTheHeader() {
        val activity = start()
        val fragment = activity.fragment()
        val search = activity.findViewById<ImageView>(R.id.iv_search)
        val refresh = activity.findViewById<ImageView>(R.id.iv_refresh)
        // A focused header icon is scaled to 1.7; an unfocused one stays at 1.
        assertTrue(refresh.requestFocus())
        assertEquals(1.7f, refresh.scaleX)
        assertEquals(1f, search.scaleX)
        // Only key-down is handled: a key-up of D-pad up is passed on and focus stays.
        assertFalse(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP)))
        assertTrue(refresh.isFocused)
        // From the top row, D-pad up key-down is consumed and moves focus to search.
        assertTrue(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)))
        assertTrue(search.isFocused)
        assertEquals(1.7f, search.scaleX)
        assertEquals(1f, refresh.scaleX)
        assertFalse(fragment.handleKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)))

        refresh.requestFocus()
        // With the activity's BrowserViewModel on row 1, D-pad up is not consumed and focus stays
        // on refresh.
        ViewModelProviders.of(activity).get(BrowserViewModel::class.java).focusedRow = 1
        assertFalse(fragment.handleKeyEvent(KeyEvent.KEYCODE_DPAD_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)))
        assertTrue(refresh.isFocused)
    }

    @Test
    fun pageRunnableSwitchesToTheCurrentPage() {
        val activity = start()
        val fragment = activity.fragment()
        val pager = activity.findViewById<TVViewPager>(R.id.content_description_pager)
        // Each page lands on its enum position; ending on HOME restores the starting item.
        for ((page, item) in listOf(DashboardPage.SEARCH to 0, DashboardPage.SETTINGS to 2, DashboardPage.HOME to 1)) {
            fragment.currentPage = page
            // pageRunnable runs only once the main looper is idled.
            fragment.handler.post(fragment.pageRunnable)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(item, pager.currentItem)
        }
        // Crossfade: the page in place is opaque, pages a whole page away are clear, those between fade.
        pager.setCurrentItem(0, false)
        // Sorting by left edge gives page order; at item 0 the pager holds pages 0 and 1.
        val pages = (0 until pager.childCount).map { pager.getChildAt(it) }.sortedBy { it.left }
        assertEquals(listOf(1f, 0f), pages.map { it.alpha })
        assertTrue(pager.beginFakeDrag())
        // A quarter-width drag left moves page 0 a quarter out and page 1 a quarter in: alphas 1 −
        // 0.25 = 0.75 and 0.25.
        pager.fakeDragBy(-pager.width / 4f)
        assertEquals(listOf(0.75f, 0.25f), pages.map { it.alpha })
    }

    @Test
    fun spinnerFollowsTheLoadedState() {
        val activity = start()
        val spinner = activity.findViewById<ProgressBar>(R.id.progress_bar)
        assertEquals(View.GONE, spinner.visibility)
        val model = ViewModelProviders.of(activity).get(BrowserViewModel::class.java)
        // setValue notifies observers synchronously, so the spinner shows with no idling; setting
        // a page hides it again.
        model.start()
        assertEquals(View.VISIBLE, spinner.visibility)
        model.setCurrentPage(DashboardPage.HOME)
        assertEquals(View.GONE, spinner.visibility)
    }

    @Test
    fun refreshReadsThePlanAgain() {
        val activity = start(ConnectionInfoModel().apply { uid = 8 })
        // uid 8 has no row yet, so no expiry frame shows.
        assertFalse(activity.visible(R.id.flExpiry))
        storeUserInfo(8, inDays(30))
        // The helper calls the fragment's refreshExpiry; idling delivers what it posts to the main
        // thread before the banner is checked.
        activity.dashboardHelper.refresh()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.visible(R.id.flExpiry))
        assertTrue(activity.expiryText().contains("end in 30 Days"))
    }
}
