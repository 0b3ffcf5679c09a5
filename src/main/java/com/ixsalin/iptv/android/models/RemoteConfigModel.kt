/*
 * Remote-config switches for the dashboard; every flag starts on, and multi_profile starts unset.
 */
package com.ixsalin.iptv.android.models

class RemoteConfigModel {
    var isShowWIFI = true
    var isShowSettings = true
    var isShowAppList = true
    var isPrivate_menu = true
    var remind_me = true
    var isSingleAccount = true
    var multi_profile: String? = null
}
