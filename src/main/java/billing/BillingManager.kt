/*
 * Asks the Play Billing client which products the user owns. checkPermissions drops any earlier
 * connection, then builds and connects a new client. Once setup finishes, it queries in-app
 * products and subscriptions and collects the ids of purchases in the PURCHASED state into one
 * set, which goes to the callback. release ends the connection held in client.
 */
package billing

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams

/** Checks at start which products the user owns (MainActivity decides on ads from it). */
object BillingManager {
    fun interface PermissionCallback {
        fun onResult(granted: Boolean, products: Set<String>)
    }

    private var client: BillingClient? = null

    /**
     * Connects to the store and reports the purchased product ids of both product types. granted is
     * false when a purchase query fails.
     */
    fun checkPermissions(context: Context, callback: PermissionCallback) {
        // Keeps a single client: a repeated check ends the previous connection first.
        release()
        val billingClient = BillingClient.newBuilder(context.applicationContext)
            .setListener { _, _ -> }
            .enablePendingPurchases()
            .build()
        client = billingClient
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {}

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val products = mutableSetOf<String>()
                var granted = true
                for (type in listOf(BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS)) {
                    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build()) { result, list ->
                        if (result.responseCode != BillingClient.BillingResponseCode.OK) granted = false
                        // Pending purchases are skipped, and one purchase may add several product
                        // ids.
                        list.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }.forEach { products.addAll(it.products) }
                    }
                }
                callback.onResult(granted, products)
            }
        })
    }

    fun release() {
        client?.endConnection()
        client = null
    }
}
