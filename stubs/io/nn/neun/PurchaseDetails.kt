// Stand-in for the store billing client's purchase record: what onProductPurchased carries.
package io.nn.neun

class PurchaseDetails(val productId: String)
