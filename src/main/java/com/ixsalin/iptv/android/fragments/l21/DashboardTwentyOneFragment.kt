/*
 * Runs a TV dashboard screen made of a header row of icon buttons, a three-page content pager, an
 * expiry banner and a purchase check. onCreate reads the connection model from the bundle that
 * newInstance builds. onCreateView binds the views and shows or hides header icons from the remote
 * config. onViewCreated then builds the pager, starts the shared browser view model and loads
 * expiry info through a BackgroundTask. Header clicks open other activities or system settings
 * with the connection as an extra, and each resume rebuilds billing so that owned purchases set
 * the stored purchase state and can hide the ads icon.
 */
package com.ixsalin.iptv.android.fragments.l21

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.Html
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.hardcorepurple.mainplayer.purple.R
import com.ixsalin.iptv.android.MyApplication
import com.ixsalin.iptv.android.activities.AnnouncementActivity
import com.ixsalin.iptv.android.activities.CustomLoginActivity
import com.ixsalin.iptv.android.activities.DashBoardActivity
import com.ixsalin.iptv.android.activities.LiveTVActivity
import com.ixsalin.iptv.android.activities.PurchaseActivity
import com.ixsalin.iptv.android.activities.RemainderListActivity
import com.ixsalin.iptv.android.activities.SettingsFragmentActivity
import com.ixsalin.iptv.android.activities.UniversalSearchHistoryLiveActivity
import com.ixsalin.iptv.android.database.UserInfoDatabase
import com.ixsalin.iptv.android.models.ConnectionInfoModel
import com.ixsalin.iptv.android.models.RemoteConfigModel
import com.ixsalin.iptv.android.models.XstreamUserInfoModel
import com.ixsalin.iptv.android.utils.UtilMethods
import com.ixsalin.iptv.android.views.TVViewPager

import io.nn.neun.AccountUtils
import io.nn.neun.AnimatorProvider
import io.nn.neun.AppLogger
import io.nn.neun.AppState
import io.nn.neun.BackgroundTask
import io.nn.neun.BillingManager
import io.nn.neun.BrowserViewModel
import io.nn.neun.DashboardPage
import io.nn.neun.DashboardPagerAdapter
import io.nn.neun.DialogCallbacks
import io.nn.neun.DialogHelper
import io.nn.neun.FocusScaleListener
import io.nn.neun.FragmentAnimator
import io.nn.neun.InjectorUtils
import io.nn.neun.PurchaseDetails
import io.nn.neun.SettingsRequest
import io.nn.neun.TextSizeUtils

import java.util.concurrent.TimeUnit

/**
 * This one instance is registered as the click and page-change listener and as the billing
 * handler, so the header icons, the pager and BillingManager all call back into the methods below.
 */
class DashboardTwentyOneFragment : Fragment(), ViewPager.OnPageChangeListener, View.OnFocusChangeListener, View.OnClickListener,
    BillingManager.BillingHandler {
    private lateinit var switchAccountIcon: ImageView
    private lateinit var contentPager: TVViewPager
    private lateinit var constraintSet: ConstraintSet
    private lateinit var currentNavItem: AppCompatTextView

    /**
     * Set to true once a purchase or subscription is found and never reset on an empty result, so
     * it decides whether setupBillingListener hides the ads icon.
     */
    private var isBillingError: Boolean = false
    private lateinit var progressBar: ProgressBar
    private lateinit var mainFrame: ConstraintLayout
    private lateinit var remoteConfig: RemoteConfigModel
    /**
     * Within this class only onDestroy uses this handler, to drop pageRunnable; the delayed
     * purchase checks post through new Handler instances instead.
     */
    var handler = Handler(Looper.getMainLooper())
    private lateinit var animator: FragmentAnimator
    private lateinit var expiryTitle: TextView

    private lateinit var refreshIcon: ImageView
    private lateinit var logoutIcon: ImageView
    /**
     * Filled from ARG_PARAM2 in onCreate; stays null when the key is absent.
     */
    private var extraParam: String? = null
    private lateinit var notificationIcon: ImageView
    private lateinit var reminderIcon: ImageView
    private lateinit var radioIcon: ImageView
    private lateinit var expiryFrame: FrameLayout
    private lateinit var adsIcon: ImageView
    private lateinit var wifiIcon: ImageView

    private lateinit var searchIcon: ImageView
    private lateinit var settingsIcon: ImageView
    private lateinit var appListIcon: ImageView
    private lateinit var lockAppListIcon: ImageView

    private lateinit var headerLayout: LinearLayout

    /**
     * Null until onViewCreated builds it, which is why onPageSelected reaches it through let.
     */
    private var pagerAdapter: DashboardPagerAdapter? = null

    /**
     * Tracks the child fragment shown at the pager's current item; set in onViewCreated and
     * refreshed in onPageSelected.
     */
    private var currentFragment: Fragment? = null
    /**
     * Set by a nullable cast in onCreate: null when the fragment is not attached, and a
     * ClassCastException if the host is another activity type. Several click handlers dereference
     * it with !!.
     */
    private var dashboardActivity: DashBoardActivity? = null
    private lateinit var connectionInfoModel: ConnectionInfoModel

    private lateinit var browserViewModel: BrowserViewModel
    var currentPage: DashboardPage = DashboardPage.HOME
    /**
     * The lambda reads currentPage when it runs, not when it is created, so it switches to
     * whatever page is stored at that moment.
     */
    var pageRunnable: Runnable = Runnable { switchPage(currentPage) }
    /**
     * Replaced with a new BillingManager in every onResume by initBilling.
     */
    var billingClient: BillingManager? = null

    fun setConnectionInfo(connectionInfoModel: ConnectionInfoModel) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dashboardActivity = activity as DashBoardActivity?

        Handler(Looper.getMainLooper()).postDelayed({
            checkPurchases()
        }, 500)
        arguments?.let {
            // ARG_CONNECTION_INFO must be set, so build this fragment through newInstance. A missing
            // parcel throws here. With no arguments at all, connectionInfoModel stays uninitialized
            // and onViewCreated throws when it reads it.
            connectionInfoModel = it.getParcelable(ARG_CONNECTION_INFO)!!
            // getString returns null when the bundle lacks the key, which extraParam allows.
            extraParam = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // bindViews must run here, before onViewCreated, because onViewCreated reads the lateinit
        // views it sets.
        val view = inflater.inflate(R.layout.fragment_dashboard_nineteen, container, false)
        bindViews(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.e("DashboardNineteenFrag", "SPECI_onViewCreated: called")
        AppLogger.getInstance().log("FRAGMENT ", "L19")
        // Needs mainFrame, which bindViews has already set.
        applyConstraints()
        currentNavItem.textSize = TextSizeUtils.getTextSize(currentNavItem.context, 10)
        currentNavItem.setTextColor(Color.WHITE)
        pagerAdapter = DashboardPagerAdapter(
            childFragmentManager,
            connectionInfoModel
        )

        contentPager.adapter = pagerAdapter
        // Index 1 is the middle page, the same index switchPage gives HOME (SEARCH is 0, SETTINGS
        // is 2).
        contentPager.currentItem = 1
        currentFragment = pagerAdapter?.getFragmentAt(contentPager.currentItem)

        // The first argument draws pages in reverse order; applyPageTransform turns the slide into
        // a cross-fade.
        contentPager.setPageTransformer(true) { page, position ->
            applyPageTransform(page, position)
        }

        // The cast throws if the pager's parent gives it layout params without margins. The 40 dp
        // left margin goes through dpToPx.
        val params = contentPager.layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(UtilMethods.dpToPx(40), 0, 0, 0)
        contentPager.layoutParams = params
        // Besides wiring the view model, this moves the pager to HOME and registers this fragment
        // as its page-change listener.
        initBrowserViewModel()
        refreshExpiry()
    }

    /**
     * Reads the remote config first (the !! throws if MyApplication has none). It then finds every
     * view, gives each header icon a 1.7x focus scale and this fragment as click listener, and
     * last applies the visibility rules.
     */
    private fun bindViews(view: View) {
        remoteConfig = MyApplication.getRemoteConfig()!!
        currentNavItem = view.findViewById(R.id.current_nav_item)
        headerLayout = view.findViewById(R.id.llHeaderItem)
        contentPager = view.findViewById(R.id.content_description_pager)
        mainFrame = view.findViewById(R.id.main_frames)
        progressBar = view.findViewById(R.id.progress_bar)

        appListIcon = view.findViewById(R.id.iv_app_list)
        searchIcon = view.findViewById(R.id.iv_search)
        settingsIcon = view.findViewById(R.id.iv_setting)
        wifiIcon = view.findViewById(R.id.iv_wifi)
        refreshIcon = view.findViewById(R.id.iv_refresh)
        logoutIcon = view.findViewById(R.id.iv_logout)
        switchAccountIcon = view.findViewById(R.id.iv_switch_account)
        lockAppListIcon = view.findViewById(R.id.iv_lock_app_list)
        reminderIcon = view.findViewById(R.id.iv_reminder_list)
        radioIcon = view.findViewById(R.id.iv_radio)
        adsIcon = view.findViewById(R.id.icAds)
        notificationIcon = view.findViewById(R.id.ivNotification)
        expiryFrame = view.findViewById(R.id.flExpiry)
        expiryTitle = view.findViewById(R.id.txtExpiryTitle)
        // The notification icon is hidden here even though it still gets a focus and click
        // listener below.
        notificationIcon.visibility = View.GONE

        notificationIcon.onFocusChangeListener = FocusScaleListener(notificationIcon, 1.7f)
        adsIcon.onFocusChangeListener = FocusScaleListener(adsIcon, 1.7f)
        appListIcon.onFocusChangeListener = FocusScaleListener(appListIcon, 1.7f)
        searchIcon.onFocusChangeListener = FocusScaleListener(searchIcon, 1.7f)
        settingsIcon.onFocusChangeListener = FocusScaleListener(settingsIcon, 1.7f)
        wifiIcon.onFocusChangeListener = FocusScaleListener(wifiIcon, 1.7f)
        refreshIcon.onFocusChangeListener = FocusScaleListener(refreshIcon, 1.7f)
        logoutIcon.onFocusChangeListener = FocusScaleListener(logoutIcon, 1.7f)
        switchAccountIcon.onFocusChangeListener = FocusScaleListener(switchAccountIcon, 1.7f)
        lockAppListIcon.onFocusChangeListener = FocusScaleListener(lockAppListIcon, 1.7f)
        reminderIcon.onFocusChangeListener = FocusScaleListener(reminderIcon, 1.7f)
        radioIcon.onFocusChangeListener = FocusScaleListener(radioIcon, 1.7f)

        notificationIcon.setOnClickListener(this)
        adsIcon.setOnClickListener(this)
        appListIcon.setOnClickListener(this)
        searchIcon.setOnClickListener(this)
        settingsIcon.setOnClickListener(this)
        wifiIcon.setOnClickListener(this)
        refreshIcon.setOnClickListener(this)
        logoutIcon.setOnClickListener(this)
        switchAccountIcon.setOnClickListener(this)
        lockAppListIcon.setOnClickListener(this)
        reminderIcon.setOnClickListener(this)
        radioIcon.setOnClickListener(this)

        if (remoteConfig.isShowWIFI) {
            wifiIcon.visibility = View.VISIBLE
        } else {
            wifiIcon.visibility = View.GONE
        }

        if (remoteConfig.isShowSettings) {
            settingsIcon.visibility = View.VISIBLE
        } else {
            settingsIcon.visibility = View.GONE
        }

        if (remoteConfig.isShowAppList) {
            appListIcon.visibility = View.VISIBLE
        } else {
            appListIcon.visibility = View.GONE
        }
        if (remoteConfig.isPrivate_menu) {
            lockAppListIcon.visibility = View.VISIBLE
        } else {
            lockAppListIcon.visibility = View.GONE
        }

        if (remoteConfig.remind_me) {
            reminderIcon.visibility = View.VISIBLE
        } else {
            reminderIcon.visibility = View.GONE
        }
        // In single-account mode logout is shown instead of switch-account; otherwise the reverse.
        if (UtilMethods.isSingleAccountMode(remoteConfig)) {
            switchAccountIcon.visibility = View.GONE
            logoutIcon.visibility = View.VISIBLE
        } else {
            switchAccountIcon.visibility = View.VISIBLE
            logoutIcon.visibility = View.GONE
        }

        // This check runs after the one above and overrides it: with multi-profile enabled,
        // switch-account shows and logout hides even in single-account mode.
        if (CustomLoginActivity.isEnabled(remoteConfig.multi_profile)) {
            switchAccountIcon.visibility = View.VISIBLE
            logoutIcon.visibility = View.GONE
        }

        // This is only the starting state; setupBillingListener can hide the icon later once
        // purchases are found.
        if (UtilMethods.isShowRemoveAds()) {
            adsIcon.visibility = View.VISIBLE
        } else {
            adsIcon.visibility = View.GONE
        }
    }


    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        Log.e("DashboardNineteenFrag", "onFocusChange:   v=$v")
        if (v != null) {
            FocusScaleListener(v, 1.7f)
        }
    }

    private fun setupPlaceholder() {
    }

    private fun canNavigateDown(): Boolean {
        return false
    }

    /**
     * The view model is scoped to the activity, so other fragments of the same activity get this
     * same instance. The call throws if the fragment is detached.
     */
    private fun initBrowserViewModel() {
        val factory = InjectorUtils.provideViewModelFactory(requireActivity())
        browserViewModel = activity?.let {
            ViewModelProviders.of(it, factory).get(BrowserViewModel::class.java)
        } ?: throw Exception("Invalid Activity")
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed. Only
        // an exact false shows the progress bar; true or null hides it.
        browserViewModel.getLoadedState().observe(viewLifecycleOwner) { isReady ->
            progressBar.visibility = if (isReady == false) View.VISIBLE else View.GONE
        }
        // Starts the view model and records HOME as the current page before the pager is moved to
        // that page.
        browserViewModel.start()
        val page = DashboardPage.HOME
        browserViewModel.setCurrentPage(page)
        switchPage(page)
    }


    // Moves focus to the first visible header icon, or to the switch-account icon when none is visible
    private fun focusFirstVisibleHeader(): Boolean {
        // Acts only while the focused row is 0; any other row returns false, so the key event is
        // not consumed. For header children [gone, gone, search visible, ...] the loop stops at
        // index 2 and search gets focus.
        if (browserViewModel.getFocusedRowIndex() == 0) {
            var firstVisible: View? = null
            var i = 0
            while (i < headerLayout.childCount) {
                val child = headerLayout.getChildAt(i)
                if (child.visibility == View.VISIBLE) {
                    firstVisible = child
                    break
                }
                i++
            }
            if (firstVisible != null) {
                return firstVisible.requestFocus()
            }
            return switchAccountIcon.requestFocus()
        }
        return false
    }

    /**
     * Maps a page to a pager index, for example HOME gives 1 through the else branch. It then
     * refreshes the adapter and adds this fragment as a page-change listener.
     */
    private fun switchPage(page: DashboardPage) {
        Log.e("DashboardNineteenFrag", "switchPage: called ${page.name} ${System.currentTimeMillis()}")
        contentPager.currentItem = when (page) {
            DashboardPage.SEARCH -> 0
            DashboardPage.SETTINGS -> 2
            else -> 1
        }
        contentPager.adapter?.notifyDataSetChanged()
        contentPager.addOnPageChangeListener(this)
    }

    /**
     * This fragment is passed as the handler, and its onBillingInitialized continues with
     * setupBillingListener to load owned purchases.
     */
    private fun initBilling() {
        billingClient = BillingManager(
            requireContext(),
            "YOUR_PLAY_LICENSE_KEY",
            this
        )
        billingClient!!.initialize()
    }

    fun launchMainScreen() {
        // Hands the activity, connection and remote config to AccountUtils to open the profile
        // screen; used after switch-account and a confirmed logout.
        AccountUtils.openProfileScreen(dashboardActivity, connectionInfoModel, remoteConfig)
    }

    /**
     * The anonymous task keeps a reference to this fragment, which the lint suppression covers.
     */
    @SuppressLint("StaticFieldLeak")
    private fun updateExpiryInfo() {
        // doInBackground only looks up the user info; all view changes happen in onPostExecute.
        object : BackgroundTask<Void?, Void?>() {
            var userInfo: XstreamUserInfoModel? = null
            private var expireDate = ""
            override fun doInBackground(vararg params: Void?): Void? {
                // Profiles that use the parent profile are looked up by parent_profile_id; all
                // others by their own uid.
                if (AccountUtils.useParentProfile(remoteConfig)) {
                    UserInfoDatabase.getInstance(dashboardActivity).getXstreamUserInfo(connectionInfoModel.parent_profile_id)
                        .also { userInfo = it }
                } else {
                    UserInfoDatabase.getInstance(dashboardActivity).getXstreamUserInfo(connectionInfoModel.uid)
                        .also { userInfo = it }
                }
                return null
            }

            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                Log.e("DashboardNineteenFrag", "expire check onPostExecute: ....1")
                userInfo?.let { info ->
                    Log.e("DashboardNineteenFrag", "expire check onPostExecute: ....2")
                    // A date counts as present unless it is null, empty or the text NULL in any
                    // case. It holds seconds, hence the multiplication by 1000 before formatting.
                    // A non-numeric value makes toLong throw.
                    if (info.expiry_date != null && !info.expiry_date!!.equals("", ignoreCase = true) && !info.expiry_date!!.equals("NULL", ignoreCase = true)) {
                        Log.e("DashboardNineteenFrag", "expire check onPostExecute: ....3")
                        expiryFrame.visibility = View.VISIBLE

                        UtilMethods.getTimeFromMilli(info.expiry_date.toLong() * 1000, "dd MMM yyyy").let {
                            expireDate = it
                        }
                    } else {
                        Log.e("DashboardNineteenFrag", "expire check onPostExecute: ....4")
                        expiryFrame.visibility = View.GONE
                    }
                    UtilMethods.logValue("expire123_", expireDate)
                    // expireDate stays empty when no date was found, so this branch hides the
                    // banner and shows the unlimited text.
                    if (expireDate.isNotEmpty()) {
                        // Uses the same seconds-to-milliseconds conversion as above;
                        // getDaysRemaining clamps past dates to 0.
                        val remainingDays = getDaysRemaining(info.expiry_date!!.toLong() * 1000)
                        Log.e("DashboardNineteenFrag", "expire check onPostExecute: ....5$remainingDays")
                        // The CSS-colour flag overload exists only from API 24 (N); older releases
                        // use the one-argument form.
                        val expiryMessage = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Html.fromHtml("<span style=\"color: #FFFFFF;\">Your access plan will end in <b>$remainingDays Days </b></span>", Html.FROM_HTML_OPTION_USE_CSS_COLORS)
                        } else {
                            Html.fromHtml("<span style=\"color: #FFFFFF;\">Your access plan will end in <b>$remainingDays Days </b></span>")
                        }
                        expiryTitle.text = expiryMessage
                    } else {
                        Log.e("DashboardNineteenFrag", "expire check onPostExecute: ....6")
                        expiryFrame.visibility = View.GONE
                        expiryTitle.text = dashboardActivity!!.getString(R.string.str_unlimited)
                    }

                } ?: run {
                    Log.e("DashboardNineteenFrag", "expire check onPostExecute: ....7")
                    expiryFrame.visibility = View.GONE
                    expiryTitle.text = dashboardActivity!!.getString(R.string.str_unlimited)
                }
            }
        }.execute()
    }

    private fun applyConstraints() {
        // Copies the constraints that mainFrame currently has into constraintSet.
        constraintSet = ConstraintSet().apply {
            clone(mainFrame)
        }
    }

    /**
     * Empties the last user, profile and connection so that the profile screen opened after
     * switch-account or logout starts without a remembered selection.
     */
    private fun clearPreferences() {
        MyApplication.getInstance().prefManager.setLastUser("")
        MyApplication.getInstance().prefManager.setLastProfile("")
        MyApplication.getInstance().prefManager.setLastConnection("")
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        pagerAdapter?.let {
            // Reads currentItem rather than the position argument; after a selection both give the
            // same index.
            currentFragment = it.getFragmentAt(contentPager.currentItem)
        }
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        animator = AnimatorProvider.create()
        // The true flag also covers nested child fragments. A new animator is made each time, and
        // onDestroyView unregisters it.
        activity?.supportFragmentManager?.registerFragmentLifecycleCallbacks(animator, true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Each view gets its own animator in onActivityCreated; drop this one with the view.
        activity?.supportFragmentManager?.unregisterFragmentLifecycleCallbacks(animator)
    }

    override fun onClick(v: View?) {
        // The !! throws on a null view. Every branch that opens an app screen passes the
        // connection under the connectionInfoModel extra.
        when (v!!.id) {

            R.id.ll_settings -> {
                UtilMethods.openSettingsScreen(remoteConfig, dashboardActivity, connectionInfoModel)
            }

            // Opens the settings host with the refresh-data request and its request tag.
            R.id.iv_refresh -> {
                val intent = Intent(dashboardActivity, SettingsFragmentActivity::class.java)
                intent.putExtra("connectionInfoModel", connectionInfoModel)
                intent.putExtra("req_name", SettingsRequest.REFRESH_DATA)
                intent.putExtra("req_tag", 17)
                startActivity(intent)
            }

            // Unlike logout below, switching account clears the session at once, with no
            // confirmation dialog.
            R.id.iv_switch_account -> {
                clearPreferences()
                AppState.isLoggedIn = false
                launchMainScreen()
            }

            // Logout goes through a confirm dialog. Only onConfirm clears the stored selection and
            // opens the profile screen, and cancel just dismisses the dialog.
            R.id.iv_logout -> {
                val activity = dashboardActivity!!
                DialogHelper.showConfirmDialog(
                    activity,
                    activity.resources.getString(R.string.str_logout_warning),
                    object : DialogCallbacks.ConfirmCallback {
                        override fun onConfirm(dialog: Dialog) {
                            dialog.dismiss()
                            clearPreferences()
                            AppState.isLoggedIn = false
                            launchMainScreen()
                        }

                        override fun onCancel(dialog: Dialog) {
                            dialog.dismiss()
                        }
                    })
            }

            R.id.iv_search -> {
                val intent = Intent(dashboardActivity, UniversalSearchHistoryLiveActivity::class.java)
                intent.putExtra("connectionInfoModel", connectionInfoModel)
                intent.putExtra("media_type", "universal_search")
                requireActivity().startActivity(intent)
            }

            R.id.iv_app_list -> {
                val intent = Intent(dashboardActivity, SettingsFragmentActivity::class.java)
                intent.putExtra("connectionInfoModel", connectionInfoModel)
                intent.putExtra("req_name", SettingsRequest.APP_LIST)
                intent.putExtra("req_tag", 22)
                requireActivity().startActivity(intent)
            }

            R.id.iv_radio -> {
                val intent = Intent(dashboardActivity, LiveTVActivity::class.java)
                intent.putExtra("connectionInfoModel", connectionInfoModel)
                intent.putExtra("media_type", "radio_streams")
                requireActivity().startActivity(intent)
            }

            R.id.iv_reminder_list -> {
                val intent = Intent(dashboardActivity, RemainderListActivity::class.java)
                intent.putExtra("connectionInfoModel", connectionInfoModel)
                intent.putExtra("media_type", "catch_up")
                requireActivity().startActivity(intent)
            }

            R.id.iv_lock_app_list -> {
                val intent = Intent(dashboardActivity, SettingsFragmentActivity::class.java)
                intent.putExtra("connectionInfoModel", connectionInfoModel)
                intent.putExtra("req_name", SettingsRequest.PRIVATE_APP_LIST)
                intent.putExtra("req_tag", 23)
                requireActivity().startActivity(intent)
            }

            // After confirmation this opens the Android TV settings activity by explicit component
            // when that package is installed, and the generic system settings otherwise. Any
            // exception, such as a missing activity, is printed and shown as a short toast.
            R.id.iv_setting -> {
                val activity = dashboardActivity!!
                DialogHelper.showConfirmDialog(
                    activity,
                    activity.resources.getString(R.string.str_system_setting_warning),
                    object : DialogCallbacks.ConfirmCallback {
                        override fun onConfirm(dialog: Dialog) {
                            dialog.dismiss()
                            try {
                                if (UtilMethods.isPackageInstalled(dashboardActivity, "com.android.tv.settings")) {
                                    val intent = Intent()
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    intent.component = ComponentName(
                                        "com.android.tv.settings",
                                        "com.android.tv.settings.MainSettings"
                                    )
                                    startActivity(intent)
                                } else {
                                    val intent = Intent(Settings.ACTION_SETTINGS)
                                    startActivity(intent)
                                }

                            } catch (e: Exception) {
                                e.printStackTrace()
                                Toast.makeText(dashboardActivity, "Something went wrong", Toast.LENGTH_SHORT).show()
                            }

                        }

                        override fun onCancel(dialog: Dialog) {
                            dialog.dismiss()
                        }
                    })
            }

            R.id.ivNotification -> {
                val intent = Intent(dashboardActivity, AnnouncementActivity::class.java)
                intent.putExtra("connectionInfoModel", connectionInfoModel)
                requireActivity().startActivity(intent)
            }

            // Opens the system Wi-Fi settings directly, with no confirmation and no extras.
            R.id.iv_wifi -> {
                val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                requireActivity().startActivity(intent)
            }

            R.id.icAds -> {
                val intent = Intent(dashboardActivity, PurchaseActivity::class.java)
                requireActivity().startActivity(intent)
            }
        }
    }


    /**
     * Each resume builds a new BillingManager and, 500 ms later, asks the activity's dashboard
     * helper to refresh.
     */
    override fun onResume() {
        super.onResume()
        initBilling()
        Handler(Looper.getMainLooper()).postDelayed({
            recheckPurchases()
        }, 500)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending pageRunnable so switchPage cannot run after the fragment is destroyed.
        handler.removeCallbacks(pageRunnable)
    }

    override fun onBillingError(errorCode: Int, e: Throwable?) {
        // Any error code other than 5 marks the stored purchase state as false; code 5 leaves it
        // unchanged.
        if (errorCode != 5) {
            isBillingError = false
            MyApplication.getInstance().prefManager.setPurchaseState(false, "DashboardNineteenFragonBillingError")
        }
    }

    override fun onBillingInitialized() {
        setupBillingListener()
    }

    override fun onProductPurchased(productId: String, details: PurchaseDetails?) {}

    override fun onPurchaseHistoryRestored() {}

    companion object {
        const val TAG = "DashboardNineteenFrag"

        /**
         * Build the fragment through this method: onCreate needs the parcel under
         * ARG_CONNECTION_INFO.
         */
        @JvmStatic
        fun newInstance(connectionInfo: ConnectionInfoModel, param2: String) =
            DashboardTwentyOneFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_CONNECTION_INFO, connectionInfo)
                    putString(ARG_PARAM2, param2)
                }
            }

        private const val ARG_CONNECTION_INFO = "param1"
        private const val ARG_PARAM2 = "param2"
    }


    /**
     * Shifting each page by its width times -position cancels the pager's own slide, so pages stay
     * in place and cross-fade. At position 0.25 the page moves left by a quarter of its width and
     * alpha is 0.75; at 1 or beyond it is fully transparent.
     */
    private fun applyPageTransform(view: View, position: Float) {
        view.translationX = view.width * -position

        when {
            position <= -1.0f || position >= 1.0f -> {
                view.alpha = 0.0f
            }

            position == 0.0f -> {
                view.alpha = 1.0f
            }

            else -> {
                view.alpha = 1.0f - kotlin.math.abs(position)
            }
        }
    }

    /**
     * Handles only ACTION_DOWN. Up tries to focus the header, down returns canNavigateDown, which
     * is always false, and any other key or action returns false so the caller can handle it.
     */
    fun handleKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
        return if (event.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> {
                    val rv = focusFirstVisibleHeader()
                    Log.e("DashboardNineteenFrag", "onUp: focusedRowIndex  rv=$rv")
                    rv
                }

                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    canNavigateDown()
                }

                else -> false
            }
        } else false
    }


    /**
     * Public entry point that reloads the expiry banner; each call starts a new BackgroundTask.
     */
    fun refreshExpiry() {
        updateExpiryInfo()
    }


    /**
     * On error the stored purchase state is set to false. On success, any owned product or
     * subscription sets it to true and marks isBillingError. When both lists are empty nothing
     * changes here, so the ads icon keeps whatever state it already had.
     */
    private fun setupBillingListener() {
        billingClient!!.loadOwnedPurchasesFromGoogle(object : BillingManager.PurchasesResponseListener {
            override fun onPurchasesError() {
                isBillingError = false
                MyApplication.getInstance().prefManager.setPurchaseState(false, "DashboardNineteenFragonPurchasesError")
            }

            override fun onPurchasesSuccess() {
                if (!billingClient!!.listOwnedProducts().isEmpty()) {
                    isBillingError = true
                    MyApplication.getInstance().prefManager.setPurchaseState(true, "onBillingError")
                }
                if (!billingClient!!.listOwnedSubscriptions().isEmpty()) {
                    isBillingError = true
                    MyApplication.getInstance().prefManager.setPurchaseState(true, "onBillingError")
                }
                if (isBillingError) {
                    adsIcon.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Whole days left, truncated. An expiry 3.5 days ahead gives 3, and any past expiry gives a
     * negative count, which is clamped to 0.
     */
    fun getDaysRemaining(expiryDate: Long): Long {
        val currentDate = System.currentTimeMillis()
        val timeRemaining = expiryDate - currentDate
        val daysRemaining = TimeUnit.MILLISECONDS.toDays(timeRemaining)
        if (daysRemaining < 0)
            return 0
        return daysRemaining
    }

    /**
     * Does nothing if the activity or its dashboard helper is null; the call runs 500 ms after
     * onCreate.
     */
    private fun checkPurchases() {
        dashboardActivity?.dashboardHelper?.refresh()
    }

    /**
     * Same refresh as checkPurchases, run 500 ms after each onResume.
     */
    private fun recheckPurchases() {
        dashboardActivity?.dashboardHelper?.refresh()
    }

}
