package io.nn.neun

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

object InjectorUtils {
    // BrowserViewModel needs nothing from the activity.
    fun provideViewModelFactory(activity: FragmentActivity): ViewModelProvider.Factory = ViewModelProvider.NewInstanceFactory()
}
