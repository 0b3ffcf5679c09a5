// Stand-in for the store's billing client, which can't be had here. It answers unpaid: nothing is
// owned unless a test's own call adds it, and the load fails only when a test says so.
package io.nn.neun

import android.content.Context

class BillingManager(context: Context, licenseKey: String, private val handler: BillingHandler) {
    interface BillingHandler {
        fun onBillingError(errorCode: Int, e: Throwable?)

        fun onBillingInitialized()

        fun onProductPurchased(productId: String, details: PurchaseDetails?)

        fun onPurchaseHistoryRestored()
    }

    interface PurchasesResponseListener {
        fun onPurchasesSuccess()

        fun onPurchasesError()
    }

    val ownedProducts = mutableListOf<String>()
    val ownedSubscriptions = mutableListOf<String>()
    var loadFails = false

    fun initialize() = handler.onBillingInitialized()

    fun loadOwnedPurchasesFromGoogle(listener: PurchasesResponseListener) =
        if (loadFails) listener.onPurchasesError() else listener.onPurchasesSuccess()

    fun listOwnedProducts(): List<String> = ownedProducts

    fun listOwnedSubscriptions(): List<String> = ownedSubscriptions
}
