package io.nn.neun

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

// Fades each fragment's view in as it is created.
class FragmentAnimator : FragmentManager.FragmentLifecycleCallbacks() {
    override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
        v.alpha = 0f
        v.animate().alpha(1f).duration = 300
    }
}
