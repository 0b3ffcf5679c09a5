package com.ixsalin.iptv.android.activities

import androidx.appcompat.app.AppCompatActivity

// Its own screen lies outside this code: it opens with the extras it was sent.
class SettingsFragmentActivity : AppCompatActivity()
