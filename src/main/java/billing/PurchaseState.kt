package billing

/** What the purchase check found; the host activity keeps the latest one (null = not purchased). */
sealed class PurchaseState {
    /**
     * Holds one product id of an owned purchase.
     */
    class Purchased(val productId: String) : PurchaseState()
}
