/*
 * A ViewPager subclass that adds no behavior of its own.
 */
package com.ixsalin.iptv.android.views

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

class TVViewPager(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs)
