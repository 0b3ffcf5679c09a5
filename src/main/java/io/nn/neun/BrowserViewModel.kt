/*
 * Tracks the dashboard's current page and focused row, and reports loading through LiveData: start
 * marks it unloaded, and setting a page marks it loaded.
 */
package io.nn.neun

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class BrowserViewModel : ViewModel() {
    private val loadedState = MutableLiveData<Boolean>()
    var currentPage = DashboardPage.HOME
        private set
    // The focused row of the current page, 0 being the top one.
    var focusedRow = 0

    fun getLoadedState(): LiveData<Boolean> = loadedState

    /**
     * setValue needs the main thread.
     */
    fun start() = loadedState.setValue(false)

    fun setCurrentPage(page: DashboardPage) {
        currentPage = page
        loadedState.value = true
    }

    fun getFocusedRowIndex() = focusedRow
}
