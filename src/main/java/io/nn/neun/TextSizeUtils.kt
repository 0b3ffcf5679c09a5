package io.nn.neun

import android.content.Context

object TextSizeUtils {
    // sp as given on a 960 dp-wide TV screen, in proportion to the screen's width elsewhere.
    fun getTextSize(context: Context, sp: Int) = sp * context.resources.configuration.screenWidthDp / 960f
}
