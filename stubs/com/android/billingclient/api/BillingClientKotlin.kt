// Stand-in for Google Play Billing's Kotlin extensions (com.android.billingclient:billing-ktx).
package com.android.billingclient.api

suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult {
    val purchase = BillingClient.owned().map { it.second }.find { it.purchaseToken == params.purchaseToken }
        ?: return BillingResult(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "Unknown purchase token.")
    purchase.isAcknowledged = true
    return BillingResult(BillingClient.BillingResponseCode.OK, "")
}

/**
 * Always BILLING_UNAVAILABLE with no products in this stub, where the library queries Google Play.
 */
suspend fun BillingClient.queryProductDetails(params: QueryProductDetailsParams) =
    ProductDetailsResult(BillingClient.unavailable(), emptyList())

suspend fun BillingClient.queryPurchasesAsync(params: QueryPurchasesParams): PurchasesResult {
    lateinit var result: PurchasesResult
    queryPurchasesAsync(params) { billingResult, list -> result = PurchasesResult(billingResult, list) }
    return result
}
