package io.nn.neun

import android.view.View

// Scales the view to scale while it has focus, and back to 1 when it loses it.
class FocusScaleListener(private val view: View, private val scale: Float) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        val size = if (hasFocus) scale else 1f
        view.scaleX = size
        view.scaleY = size
    }
}
