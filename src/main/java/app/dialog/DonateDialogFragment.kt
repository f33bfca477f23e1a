/*
 * Runs a full-screen dialog that sells one-time donation items, an ad-removal item and two
 * subscription tiers through the Play Billing client, and marks the ones the user already owns.
 * Creating the dialog builds and connects the BillingClient. When setup finishes, one background
 * coroutine loads product details into productDetailsMap, writes prices into the bound views, then
 * reads owned purchases into purchasedSet and restyles the cards. Clicks look up ProductDetails in
 * that map and start a billing flow, whose result comes back through onPurchasesUpdated. Prices
 * stay blank and taps do nothing until the product query has filled the map.
 */
package app.dialog

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import com.bravolor.mainmodel.R
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import databinding.DonateDialogBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import qf.a_2

/**
 * One instance serves as the purchase listener, the connection listener and the click listener, so
 * every billing callback and every tap registered in onCreateDialog and
 * startBillingServiceConnection arrives here.
 */
class DonateDialogFragment : DialogFragment(),
    PurchasesUpdatedListener,
    BillingClientStateListener,
    View.OnClickListener {

    /**
     * Assigned in onCreateDialog. Every view access uses ?., so view writes made while it is null
     * are skipped instead of throwing.
     */
    private var binding: DonateDialogBinding? = null
    /**
     * Built in startBillingServiceConnection. Until then every billing call below is skipped by
     * the safe calls, and suspend helpers return without results.
     */
    private var billingClient: BillingClient? = null
    /**
     * Maps a product id to its details. It is filled only by querySkuDetails, and only from OK
     * responses. Purchase launches, price lookups and acknowledgements all need an entry here, so
     * a product the store did not return does nothing when tapped.
     */
    private val productDetailsMap: MutableMap<String, ProductDetails> = mutableMapOf()
    /**
     * Holds purchases in PURCHASED state. It is cleared in queryActivePurchases and refilled by
     * processPurchases. Every lookup compares only products[0] of each purchase.
     */
    private val purchasedSet = mutableSetOf<Purchase>()

    /**
     * These ids are used both as query product ids and as values compared with products[0] of
     * owned purchases, so one constant drives pricing, purchase and owned-state display for its
     * card.
     */
    val donateSmallSku = "donate_small"
    val donateMediumSku = "donate_medium"
    val donateLargeSku = "donate_large"
    val donateXlSku = "donate_xl"
    val donateXxlSku = "donate_xxl"
    val removeAdsSku = "remove_ads"
    val subStandardSku = "sub_standard"
    val subProSku = "sub_pro"

    /**
     * These are the one-time (INAPP) products, fetched together in one queryProductDetails call:
     * five donation tiers plus ad removal.
     */
    private val inAppProducts = listOf(
        QueryProductDetailsParams.Product.newBuilder()
            .setProductId(donateSmallSku)
            .setProductType(BillingClient.ProductType.INAPP)
            .build(),
        QueryProductDetailsParams.Product.newBuilder()
            .setProductId(donateMediumSku)
            .setProductType(BillingClient.ProductType.INAPP)
            .build(),
        QueryProductDetailsParams.Product.newBuilder()
            .setProductId(donateLargeSku)
            .setProductType(BillingClient.ProductType.INAPP)
            .build(),
        QueryProductDetailsParams.Product.newBuilder()
            .setProductId(donateXlSku)
            .setProductType(BillingClient.ProductType.INAPP)
            .build(),
        QueryProductDetailsParams.Product.newBuilder()
            .setProductId(donateXxlSku)
            .setProductType(BillingClient.ProductType.INAPP)
            .build(),
        QueryProductDetailsParams.Product.newBuilder()
            .setProductId(removeAdsSku)
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
    )
    /**
     * The subscription (SUBS) products are kept apart from inAppProducts and fetched in their own
     * querySkuDetails call.
     */
    private val subscriptionProducts = listOf(
        QueryProductDetailsParams.Product.newBuilder()
            .setProductId("test_sub")
            .setProductType(BillingClient.ProductType.SUBS)
            .build(),
        QueryProductDetailsParams.Product.newBuilder()
            .setProductId(subStandardSku)
            .setProductType(BillingClient.ProductType.SUBS)
            .build(),
        QueryProductDetailsParams.Product.newBuilder()
            .setProductId(subProSku)
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
    )

    /**
     * Suspends on the coroutine acknowledgePurchase extension until the store answers. If
     * billingClient is null, nothing is sent. A non-OK response code is only handed to a_2.f, and
     * the purchase is not retried here.
     */
    private suspend fun acknowledgePurchaseToken(purchaseToken: String) {
        a_2.f("acknowledge: $purchaseToken")
        val acknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()
        val acknowledgePurchaseResult =
            billingClient?.acknowledgePurchase(acknowledgePurchaseParams)

        acknowledgePurchaseResult?.run {
            a_2.f(
                "acknowledgePurchase: $responseCode"
            )
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                a_2.f("BillingClient: Failed to acknowledge purchase $acknowledgePurchaseResult")
            }
        }
    }

    /**
     * Acknowledges only when details for products[0] are already in productDetailsMap. A purchase
     * whose product was not returned by querySkuDetails is therefore left unacknowledged by this
     * method.
     */
    private suspend fun acknowledgePurchaseIfNeeded(purchase: Purchase) {
        a_2.f("acknowledgePurchase...")
        if (productDetailsMap[purchase.products[0]] == null) {
            a_2.f("BillingClient: Could not find SkuDetails to acknowledge purchase")
            return
        }

        // Purchases the store already reports as acknowledged are skipped, so repeated queries do
        // not send a second acknowledgement.
        if (!purchase.isAcknowledged) {
            acknowledgePurchaseToken(purchase.purchaseToken)
        }
    }

    private fun dismissDialog() {
        dismiss()
    }

    private fun connectToBillingService() {
        a_2.f("connectToBillingService: isReady:%s", billingClient?.isReady)
        // startConnection reports back through onBillingSetupFinished or
        // onBillingServiceDisconnected on this same fragment.
        billingClient?.startConnection(this)
    }

    private fun startPurchaseBySku(sku: String) {
        // An id with no loaded details does nothing, because the map lookup returns null and no
        // flow is launched.
        productDetailsMap[sku]?.let { launchPurchaseFlow(it) }
    }

    /**
     * Returns a pair of formatted price and period text, taken from the offer whose first pricing
     * phase costs the most. It returns null when the product, its offer list or every offer is
     * missing. Example: offers whose first phases cost 0 micros (trial) and 4990000 micros give
     * the second offer, so a free trial never becomes the displayed price.
     */
    private suspend fun getSubscriptionPriceInfo(sku: String): Pair<String?, String>? {
        val sd = productDetailsMap[sku]
        return if (sd != null) {
            val skuDetailsList = sd.subscriptionOfferDetails ?: return null
            val firstSubDetails = skuDetailsList.firstOrNull() ?: return null
            // Offer whose first pricing phase has the highest price
            var highestDetails = firstSubDetails
            // An offer with no phases counts as 0 micros, so it never beats a priced offer. The
            // comparison is strict, so on a tie the earlier offer is kept.
            var highestPrice = firstSubDetails.pricingPhases.pricingPhaseList.firstOrNull()?.priceAmountMicros ?: 0L
            for (skuDetails in skuDetailsList.drop(1)) {
                val planPricingPhase = skuDetails.pricingPhases.pricingPhaseList.firstOrNull()
                val priceAmountMicros = planPricingPhase?.priceAmountMicros ?: 0L
                if (highestPrice < priceAmountMicros) {
                    highestPrice = priceAmountMicros
                    highestDetails = skuDetails
                }
            }
            val pricingPhase = highestDetails.pricingPhases
            val price = pricingPhase.pricingPhaseList.firstOrNull()?.formattedPrice
            // A missing phase falls back to the one-month ISO 8601 period, so formatBillingPeriod
            // still has characters at indexes 1 and 2 to read.
            val billingPeriod = pricingPhase.pricingPhaseList.firstOrNull()?.billingPeriod ?: "P1M"
            val period = formatBillingPeriod(billingPeriod)
            Pair(price, period)
        } else null
    }

    /**
     * Returns the formatted length of the first offer whose first phase costs 0 micros, which is a
     * free trial. It returns null when no such offer or no details exist, and updatePrices uses
     * null to hide both trial texts.
     */
    private suspend fun getSubscriptionOfferPeriod(sku: String): String? {
        val sd = productDetailsMap[sku] ?: return null
        val skuDetailsList = sd.subscriptionOfferDetails ?: return null

        // Find first offer whose first pricing phase is free (free trial), else null
        val firstSubDetails =
            skuDetailsList.firstOrNull { (it.pricingPhases.pricingPhaseList.firstOrNull()?.priceAmountMicros ?: 1L) == 0L }
                ?: return null

        // Pricing phase details
        val pricingPhase = firstSubDetails.pricingPhases
        val billingPeriod = pricingPhase.pricingPhaseList.firstOrNull()?.billingPeriod ?: "P1M"

        return formatBillingPeriod(billingPeriod)
    }

    /**
     * Reads the period by position: index 1 is the count character and index 2 the unit. Example:
     * "P3M" gives count '3' and unit 'M', producing "3 " plus the plural months string, while
     * "P1D" gives "1 " plus the singular day string. Returns "" when the fragment has no context.
     */
    private fun formatBillingPeriod(billingPeriod: String): String {
        val unit = billingPeriod[2]
        val count = billingPeriod[1]
        return context?.let {
            when (unit) {
                'Y' -> it.getString(R.string.year)
                'W' -> it.getString(R.string.week)
                'M' -> {
                    if (count == '1') "$count " + it.getString(R.string.month)
                    else "$count " + it.getString(R.string.months_lower_case)
                }
                'D' -> {
                    if (count == '1') "$count " + it.getString(R.string.day_lower_case)
                    else "$count " + it.getString(R.string.days_lower_case)
                }
                else -> it.getString(R.string.month)
            }
        } ?: ""
    }

    /**
     * Returns "" when the product is not loaded or has no one-time offer, for example a
     * subscription id. The price view then shows empty text.
     */
    private suspend fun getOneTimePrice(sku: String): String {
        val sd = productDetailsMap[sku]
        return sd?.oneTimePurchaseOfferDetails?.formattedPrice ?: ""
    }

    /**
     * Scans every phase of every offer and keeps the token of the offer that holds the single
     * cheapest phase. So an offer containing a 0-micro trial phase wins over offers that only have
     * paid phases. An empty list yields "".
     */
    private fun findLeastPricedOfferToken(offers: List<ProductDetails.SubscriptionOfferDetails>): String {
        var leastPricedOfferToken = ""
        var leastPrice = Long.MAX_VALUE

        offers.forEach { offer ->
            offer.pricingPhases.pricingPhaseList.forEach { pricingPhase ->
                if (pricingPhase.priceAmountMicros < leastPrice) {
                    leastPrice = pricingPhase.priceAmountMicros
                    leastPricedOfferToken = offer.offerToken
                }
            }
        }
        return leastPricedOfferToken
    }

    /**
     * Sends an ACTION_VIEW intent for the Play Store subscriptions page, with this product id and
     * the app's package as query parameters. If no activity can handle it, the exception is
     * printed and the dialog stays as it is.
     */
    private fun openSubscriptionManagement(sku: String) {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/account/subscriptions?sku=$sku&package=${requireContext().packageName}")
                )
            )
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Keeps and acknowledges only purchases in PURCHASED state; pending ones never mark a card as
     * owned. Acknowledgements run one after another because each call suspends.
     */
    private suspend fun processPurchases(purchases: Set<Purchase>) {
        purchases.forEach { purchase ->
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                purchasedSet.add(purchase)
                a_2.f("processPurchases 1: $purchase")
                a_2.f("processPurchases 2: ${purchase.products}")
                acknowledgePurchaseIfNeeded(purchase)
            }
        }
    }

    /**
     * A subscription needs an offer token in ProductDetailsParams, so the token from
     * findLeastPricedOfferToken is used; with no offer list, the token is "". The response code
     * only reports whether the flow started; the purchase outcome arrives later in
     * onPurchasesUpdated.
     */
    private fun launchSubscriptionFlow(productDetails: ProductDetails) {
        val offers = productDetails.subscriptionOfferDetails
        a_2.f("offer size: ${offers?.size}")
        val offerToken = offers?.let { findLeastPricedOfferToken(it) } ?: ""

        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(offerToken)
                .build()
        )

        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()

        // requireActivity throws if the fragment is no longer attached when the tap is handled.
        billingClient?.launchBillingFlow(requireActivity(), billingFlowParams)?.let {
            if (it.responseCode != BillingClient.BillingResponseCode.OK) {
                Log.e("BillingClient", "Failed to launch billing flow $it")
            }
        }
    }

    /**
     * One-time products are launched with their details alone; no offer token is set, unlike
     * launchSubscriptionFlow.
     */
    private fun launchPurchaseFlow(productDetails: ProductDetails) {
        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build()
        )

        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()

        billingClient?.launchBillingFlow(requireActivity(), billingFlowParams)?.let {
            if (it.responseCode != BillingClient.BillingResponseCode.OK) {
                Log.e("BillingClient", "Failed to launch billing flow $it")
            }
        }
    }

    /**
     * Rebuilds ownership from the store. Both product types are queried in turn and merged into
     * one HashSet, which is then processed, and the views are restyled. Clearing purchasedSet
     * first drops purchases the store no longer returns.
     */
    private suspend fun queryActivePurchases() {
        val purchases = hashSetOf<Purchase>()
        purchasedSet.clear()
        // Subscriptions
        val subsParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
        val subsResult =
            billingClient?.queryPurchasesAsync(subsParams)
        subsResult?.let { purchases.addAll(it.purchasesList) }

        // One-time products
        val inAppParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
        val inAppResult =
            billingClient?.queryPurchasesAsync(inAppParams)
        inAppResult?.let { purchases.addAll(it.purchasesList) }

        a_2.f("queryPurchases: ${purchases.size}")

        // processPurchases must finish before refreshPurchaseState, because the refresh reads
        // purchasedSet to choose what to highlight.
        processPurchases(purchases)
        refreshPurchaseState()
    }

    /**
     * Stores each returned ProductDetails in productDetailsMap under its product id. Earlier
     * entries are kept, so the in-app call and the subscription call add up to one map. With a
     * non-OK response or a null client, nothing is stored.
     */
    private suspend fun querySkuDetails(skuList: List<QueryProductDetailsParams.Product>) {
        a_2.f("querySkuDetailsAsync calling....")
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(skuList)
            .build()
        // leverage queryProductDetails Kotlin extension function
        val productDetailsResult = billingClient?.queryProductDetails(params)

        productDetailsResult?.productDetailsList.orEmpty().let { productDetailsList ->
            productDetailsResult?.run {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    for (productDetails in productDetailsList) {
                        productDetails.subscriptionOfferDetails?.apply {
                        }
                        a_2.f(
                            "querySkuDetailsAsync: ${productDetails.productId} : ${productDetails.title} : ${productDetails.name}"
                        )

                        productDetailsMap[productDetails.productId] = productDetails
                    }
                }
            }
        }
    }

    private fun handleEmptyAction() {
    }

    /**
     * When a purchase whose products[0] is the standard id is held, this opens a dialog that leads
     * to Play subscription management instead of a second purchase. Otherwise it starts the
     * subscription flow, but only if the details are loaded.
     */
    private fun showStandardSubscriptionDialog() {
        // if already subscribed show manage dialog, else start the purchase
        val purchase = purchasedSet.find { it.products[0] == subStandardSku }
        if (purchase != null) {
            context?.let { context ->
                val builder = MaterialAlertDialogBuilder(context)
                builder.setMessage(
                    getString(
                        R.string.manage_subscriptions_via_google_play,
                        "STANDARD"
                    )
                )
                builder.setNegativeButton(android.R.string.cancel, null)
                // OK opens subscription management; cancel only closes the dialog.
                builder.setPositiveButton(android.R.string.ok) { dialogInterface, which ->
                    onStandardDialogConfirm(
                        dialogInterface,
                        which
                    )
                }
                val dialog = builder.create()
                dialog.show()
            }
        } else {
            productDetailsMap[subStandardSku]?.let { launchSubscriptionFlow(it) }
        }
    }

    private fun onStandardDialogConfirm(di: DialogInterface, i: Int) {
        openSubscriptionManagement(subStandardSku)
    }

    /**
     * Same decision as showStandardSubscriptionDialog, for the pro tier and the pro id.
     */
    private fun showProSubscriptionDialog() {
        // if already subscribed show manage dialog, else start the purchase
        val purchase = purchasedSet.find { it.products[0] == subProSku }
        if (purchase != null) {
            context?.let { context ->
                val builder = MaterialAlertDialogBuilder(context)
                builder.setMessage(
                    getString(
                        R.string.manage_subscriptions_via_google_play,
                        "PRO"
                    )
                )
                builder.setNegativeButton(android.R.string.cancel, null)
                builder.setPositiveButton(android.R.string.ok) { dialogInterface, which -> onProDialogConfirm(dialogInterface, which) }
                val dialog = builder.create()
                dialog.show()
            }
        } else {
            productDetailsMap[subProSku]?.let { launchSubscriptionFlow(it) }
        }
    }

    private fun onProDialogConfirm(di: DialogInterface, i: Int) {
        openSubscriptionManagement(subProSku)
    }

    /**
     * Builds a new client with this fragment as PurchasesUpdatedListener and pending purchases
     * enabled; processPurchases ignores a pending purchase until it reaches PURCHASED. The
     * connection is started immediately after the build.
     */
    private fun startBillingServiceConnection() {
        a_2.f("startBillingServiceConnection")
        billingClient = BillingClient.newBuilder(requireContext())
            .setListener(this@DonateDialogFragment)
            .enablePendingPurchases()
            .build()

        connectToBillingService()
    }

    /**
     * Switches to the main thread because it writes views. Every getter here reads only
     * productDetailsMap, so it must run after querySkuDetails. A product that is not loaded leaves
     * empty text, or unchanged text for the subscription price lines.
     */
    private suspend fun updatePrices() {
        withContext(Dispatchers.Main) {
            binding?.tvDonateSmallPrice?.text = getOneTimePrice(donateSmallSku)
            binding?.tvDonateMediumPrice?.text = getOneTimePrice(donateMediumSku)
            binding?.tvDonateLargePrice?.text = getOneTimePrice(donateLargeSku)
            binding?.tvDonateXlPrice?.text = getOneTimePrice(donateXlSku)
            binding?.tvDonateXxlPrice?.text = getOneTimePrice(donateXxlSku)
            binding?.tvRemoveAdsPrice?.text = getOneTimePrice(removeAdsSku)

            val standardSubPrices = getSubscriptionPriceInfo(subStandardSku)
            val proSubPrices = getSubscriptionPriceInfo(subProSku)

            standardSubPrices?.let {
                // The text is price and period joined by a slash, for example "$4.99" and "1
                // month" give "$4.99/1 month".
                binding?.tvSubStandardPrice?.text = "${standardSubPrices.first}/${standardSubPrices.second}"
            }
            proSubPrices?.let {
                binding?.tvSubProPrice?.text = "${proSubPrices.first}/${proSubPrices.second}"
            }

            try {
                // The trial texts are filled and shown only when a free-trial offer exists.
                // prices_subscribe_text receives the trial length, the price and the period, and
                // special_prices_subscribe_text receives the price and the period. When there is
                // no trial offer, both views are hidden.
                getSubscriptionOfferPeriod(subStandardSku)?.let { period ->
                    binding?.tvPricesSubscribeTextStandard?.text = Html.fromHtml(
                        getString(
                            R.string.prices_subscribe_text,
                            period,
                            standardSubPrices?.first,
                            standardSubPrices?.second
                        )
                    )
                    binding?.tvSpecialPricesSubscribeTextStandard?.text = Html.fromHtml(
                        getString(
                            R.string.special_prices_subscribe_text,
                            standardSubPrices?.first,
                            standardSubPrices?.second
                        )
                    )

                    binding?.tvPricesSubscribeTextStandard?.isVisible = true
                    binding?.tvSpecialPricesSubscribeTextStandard?.isVisible = true
                } ?: kotlin.run {
                    binding?.tvPricesSubscribeTextStandard?.isVisible = false
                    binding?.tvSpecialPricesSubscribeTextStandard?.isVisible = false
                }
            } catch (e: Exception) {

            }

            try {
                // The pro tier uses the same trial-text logic as the standard tier above, with its
                // own views and prices.
                getSubscriptionOfferPeriod(subProSku)?.let { period ->
                    binding?.tvPricesSubscribeTextPro?.text = Html.fromHtml(
                        getString(
                            R.string.prices_subscribe_text,
                            period,
                            proSubPrices?.first,
                            proSubPrices?.second
                        )
                    )
                    binding?.tvSpecialPricesSubscribeTextPro?.text = Html.fromHtml(
                        getString(
                            R.string.special_prices_subscribe_text,
                            proSubPrices?.first,
                            proSubPrices?.second
                        )
                    )

                    binding?.tvPricesSubscribeTextPro?.isVisible = true
                    binding?.tvSpecialPricesSubscribeTextPro?.isVisible = true
                } ?: kotlin.run {
                    binding?.tvPricesSubscribeTextPro?.isVisible = false
                    binding?.tvSpecialPricesSubscribeTextPro?.isVisible = false
                }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Marks an item as owned: it dims the card to 30% alpha, adds strike-through to both text
     * views, shows the purchased badge and hides the state view. Every argument may be null, and
     * callers pass nulls to apply only one of these effects.
     */
    private fun styleDiscountViews(
        imageView: View?,
        strikeThroughView: TextView?,
        discountView: TextView?,
        stateView: TextView?,
        imageBackground: View?
    ) {
        imageView?.alpha = 0.3f
        strikeThroughView?.apply {
            // ORing the flag keeps the other paint flags and makes repeated calls harmless.
            this.paintFlags = this.paintFlags or android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
        }
        discountView?.apply {
            this.paintFlags = this.paintFlags or android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
        }
        imageBackground?.visibility = View.VISIBLE
        stateView?.visibility = View.GONE
    }

    /**
     * Launches on the main thread, so callers on IO continue before it runs. It first resets both
     * subscription card backgrounds to transparent, so a subscription that is no longer returned
     * loses its highlight. It then highlights owned tiers and styles owned one-time items.
     * subActive and skuActive record whether any subscription or any one-time item is owned.
     */
    private fun refreshPurchaseState() = CoroutineScope(Dispatchers.Main).launch {
        a_2.f("Update state")

        binding?.llSubStandard?.setBackgroundColor(Color.TRANSPARENT)
        binding?.llSubPro?.setBackgroundColor(Color.TRANSPARENT)
        var subActive = false

        // For an owned pro subscription, the price line is hidden and the active label shown. The
        // button stays visible, so a tap still reaches the manage dialog in
        // showProSubscriptionDialog. Nothing changes when the fragment has no context.
        purchasedSet.find { it.products[0] == subProSku }?.let {
            context?.let { context ->
                // highlight the active subscription card
                binding?.llSubPro?.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.colorAccent)
                )

                binding?.tvSubProPriceLine?.isVisible = false // pro line

                binding?.tvSubProActive?.isVisible = true
                binding?.btnSubscribePro?.isVisible = true
                subActive = true
            }
        }

        // The standard tier follows the same rules as the pro tier above, with its own views.
        purchasedSet.find { it.products[0] == subStandardSku }?.let {
            context?.let { context ->
                // highlight the active subscription card
                binding?.llSubStandard?.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.colorAccent)
                )

                binding?.tvSubStandardPriceLine?.isVisible = false // standard line

                binding?.tvSubStandardActive?.isVisible = true
                binding?.btnSubscribeStandard?.isVisible = true
                subActive = true
            }
        }

        // The tag line is shown only when some one-time item is owned and no subscription is. With
        // no one-time purchase, its visibility is left as it was.
        purchasedSet.find {
            when (it.products[0]) {
                donateSmallSku -> {
                    true
                }
                donateMediumSku -> {
                    true
                }
                donateLargeSku -> {
                    true
                }
                donateXlSku -> {
                    true
                }
                donateXxlSku -> {
                    true
                }
                removeAdsSku -> {
                    true
                }
                else -> false
            }
        }?.let { binding?.tvTagLine?.isVisible = !subActive } // tag line

        // Each owned one-time item dims its card, strikes its title and price line, hides its
        // price and shows its badge.
        var skuActive = false
        purchasedSet.find { it.products[0] == donateSmallSku }?.let {
            skuActive = true
            styleDiscountViews(
                binding?.llDonateSmall,
                binding?.tvDonateSmallTitle,
                binding?.tvDonateSmallPriceLine,
                binding?.tvDonateSmallPrice,
                binding?.ivDonateSmallPurchased
            )
        }
        purchasedSet.find { it.products[0] == donateMediumSku }?.let {
            skuActive = true
            styleDiscountViews(
                binding?.llDonateMedium,
                binding?.tvDonateMediumTitle,
                binding?.tvDonateMediumPriceLine,
                binding?.tvDonateMediumPrice,
                binding?.ivDonateMediumPurchased
            )
        }
        purchasedSet.find { it.products[0] == donateLargeSku }?.let {
            skuActive = true
            styleDiscountViews(
                binding?.llDonateLarge,
                binding?.tvDonateLargeTitle,
                binding?.tvDonateLargePriceLine,
                binding?.tvDonateLargePrice,
                binding?.ivDonateLargePurchased
            )
        }
        purchasedSet.find { it.products[0] == donateXlSku }?.let {
            skuActive = true
            styleDiscountViews(
                binding?.llDonateXl,
                binding?.tvDonateXlTitle,
                binding?.tvDonateXlPriceLine,
                binding?.tvDonateXlPrice,
                binding?.ivDonateXlPurchased
            )
        }
        purchasedSet.find { it.products[0] == donateXxlSku }?.let {
            skuActive = true
            styleDiscountViews(
                binding?.llDonateXxl,
                binding?.tvDonateXxlTitle,
                binding?.tvDonateXxlPriceLine,
                binding?.tvDonateXxlPrice,
                binding?.ivDonateXxlPurchased
            )
        }
        purchasedSet.find { it.products[0] == removeAdsSku }?.let {
            skuActive = true
            styleDiscountViews(
                binding?.llRemoveAds,
                binding?.tvRemoveAdsTitle,
                null,
                binding?.tvRemoveAdsPrice,
                binding?.ivRemoveAdsPurchased
            )
        }

        // If anything at all is owned, every donation price line gets struck through, whether or
        // not that tier was bought.
        if (skuActive || subActive) {
            // strike through all donation price lines
            styleDiscountViews(null, null, binding?.tvDonateSmallPriceLine, null, null)
            styleDiscountViews(null, null, binding?.tvDonateMediumPriceLine, null, null)
            styleDiscountViews(null, null, binding?.tvDonateLargePriceLine, null, null)
            styleDiscountViews(null, null, binding?.tvDonateXlPriceLine, null, null)
            styleDiscountViews(null, null, binding?.tvDonateXxlPriceLine, null, null)
            styleDiscountViews(null, null, binding?.tvRemoveAdsTitle, null, null)
        }

        purchasedSet.map {
            a_2.f(it.products.toString())
        }
    }

    /**
     * Reconnects every time the service drops. startConnection leads back to
     * onBillingSetupFinished, which reloads details, prices and purchases.
     */
    override fun onBillingServiceDisconnected() {
        connectToBillingService()
    }

    /**
     * A non-OK result is shown as a long toast when the fragment has a context, and the loading
     * below still runs. The order matters: both product types must be in productDetailsMap before
     * updatePrices reads prices and before queryActivePurchases acknowledges.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        a_2.f("onBillingSetupFinished: $responseCode - $debugMessage")

        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            context?.let {
                Toast.makeText(it, debugMessage, Toast.LENGTH_LONG).show()
            }
        }

        // All four calls suspend in turn inside one coroutine, so they run strictly in sequence
        // off the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            // startup
            querySkuDetails(inAppProducts)
            querySkuDetails(subscriptionProducts)
            updatePrices()
            queryActivePurchases()
        }
    }

    /**
     * Each view registered in onCreateDialog maps to one action. The donation and ad-removal cards
     * start a one-time purchase, and the two subscribe buttons go through the tier dialogs.
     * Unknown ids do nothing.
     */
    override fun onClick(v: View?) {
        return when (v?.id) {
            R.id.btnSubscribePro -> showProSubscriptionDialog()
            R.id.btnSubscribeStandard -> showStandardSubscriptionDialog()
            R.id.btnInfo -> handleEmptyAction()
            R.id.btnClose -> dismissDialog()
            R.id.llDonateSmall -> startPurchaseBySku(donateSmallSku)
            R.id.llDonateMedium -> startPurchaseBySku(donateMediumSku)
            R.id.llDonateLarge -> startPurchaseBySku(donateLargeSku)
            R.id.llDonateXl -> startPurchaseBySku(donateXlSku)
            R.id.llDonateXxl -> startPurchaseBySku(donateXxlSku)
            R.id.llRemoveAds -> startPurchaseBySku(removeAdsSku)
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        a_2.e("DICTAMPSUB")
    }

    /**
     * Inflates the binding and registers the click listeners, then builds a plain, title-less
     * Dialog that fills the screen and closes on an outside touch. Billing starts here, so every
     * dialog creation builds a new client.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = DonateDialogBinding.inflate(requireActivity().layoutInflater)

        binding?.btnSubscribePro?.setOnClickListener(this)
        binding?.btnSubscribeStandard?.setOnClickListener(this)
        binding?.btnInfo?.setOnClickListener(this)
        binding?.btnClose?.setOnClickListener(this)
        binding?.llDonateSmall?.setOnClickListener(this)
        binding?.llDonateMedium?.setOnClickListener(this)
        binding?.llDonateLarge?.setOnClickListener(this)
        binding?.llDonateXl?.setOnClickListener(this)
        binding?.llDonateXxl?.setOnClickListener(this)
        binding?.llRemoveAds?.setOnClickListener(this)

        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // binding was assigned at the start of this method, so the !! cannot fail here.
        dialog.setContentView(binding!!.root)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        startBillingServiceConnection()

        return dialog
    }

    /**
     * Handles the outcome of a launched flow. With OK and a non-null list, the purchases are
     * processed and acknowledged, the views are restyled, and the host activity is recreated on
     * the main thread. ITEM_ALREADY_OWNED re-queries owned purchases, so the existing purchase
     * gets marked. A code of -1 reconnects, and every other code is ignored.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                purchases?.run {
                    CoroutineScope(Dispatchers.IO).launch {
                        // processPurchases finishes before refreshPurchaseState is launched, so
                        // the refresh sees the new entries in purchasedSet.
                        processPurchases(purchases.toSet())
                        refreshPurchaseState()
                        // restart activity
                        CoroutineScope(Dispatchers.Main).launch {
                            // activity is null once the fragment is detached, and in that case
                            // nothing is recreated.
                            activity?.recreate()
                        }
                    }
                }
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                CoroutineScope(Dispatchers.IO).launch {
                    queryActivePurchases()
                }
            }
            -1 -> {
                connectToBillingService()
            }
            else -> {
            }
        }
    }

    companion object
}
