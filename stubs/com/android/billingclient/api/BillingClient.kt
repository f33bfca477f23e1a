// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing), which is not served
// here. There is no store: setup reports BILLING_UNAVAILABLE, product queries find nothing and the purchase
// queries return only what a test added with addTestPurchase (nothing otherwise), so the app stays unpaid.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class BillingClient private constructor() {

    object ProductType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    object BillingResponseCode {
        const val OK = 0
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_ALREADY_OWNED = 7
        const val ITEM_NOT_OWNED = 8
    }

    /** No purchase flow ever starts here, so the purchases listener is never called. */
    class Builder internal constructor() {
        fun setListener(listener: PurchasesUpdatedListener) = this
        fun enablePendingPurchases() = this
        /**
         * This builds even with no purchases listener set, whereas Play Billing's build() throws
         * then.
         */
        fun build() = BillingClient()
    }

    /** Never connected: setup always reports BILLING_UNAVAILABLE. */
    val isReady get() = false

    fun startConnection(listener: BillingClientStateListener) = listener.onBillingSetupFinished(unavailable())

    /** Nothing to close: there is no connection. */
    fun endConnection() {}

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult = unavailable()

    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        // This answers OK with the test purchases although the client never connects. Play Billing
        // answers SERVICE_DISCONNECTED when not connected.
        val list = owned().filter { it.first == params.productType }.map { it.second }
        listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK, ""), list)
    }

    companion object {
        private val purchases = mutableListOf<Pair<String, Purchase>>()

        @JvmStatic
        fun newBuilder(context: Context) = Builder()

        internal fun owned() = synchronized(purchases) { purchases.toList() }

        internal fun unavailable() =
            BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing service unavailable on device.")

        /** For tests only: the purchase is returned by later purchase queries of that product type. */
        @JvmStatic
        fun addTestPurchase(productType: String, purchase: Purchase) {
            synchronized(purchases) { purchases.add(productType to purchase) }
        }

        @JvmStatic
        fun clearTestPurchases() = synchronized(purchases) { purchases.clear() }
    }
}

interface BillingClientStateListener {
    fun onBillingServiceDisconnected()
    fun onBillingSetupFinished(billingResult: BillingResult)
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>)
}

class BillingResult(val responseCode: Int, val debugMessage: String) {
    override fun toString() = "Response Code: $responseCode, Debug Message: $debugMessage"
}
