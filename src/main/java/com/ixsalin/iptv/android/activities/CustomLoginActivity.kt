package com.ixsalin.iptv.android.activities

import androidx.appcompat.app.AppCompatActivity

// The login and profile screen; its own screen lies outside this code.
class CustomLoginActivity : AppCompatActivity() {
    companion object {
        // A remote-config switch given as text is on for "1" or "true" (any case).
        fun isEnabled(value: String?) = value == "1" || value.equals("true", ignoreCase = true)
    }
}
