package io.nn.neun

// The req_name values SettingsFragmentActivity receives.
object SettingsRequest {
    const val REFRESH_DATA = "refresh_data"
    const val APP_LIST = "app_list"
    const val PRIVATE_APP_LIST = "private_app_list"
}
