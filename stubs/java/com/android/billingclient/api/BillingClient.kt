/*
 * Stand-in for Google Play Billing Library 4 (com.android.billingclient:billing, left out of the
 * build: the Play store cannot be reached here). Only the members the app calls; every answer
 * comes on the main thread, as from the library.
 * - startConnection: the setup finishes OK and the client is ready.
 * - querySkuDetailsAsync: one SkuDetails per requested sku, of the requested type.
 * - launchBillingFlow: the purchase flow ends unpaid (USER_CANCELED, no purchases), unless a test
 *   has called BillingClient.setTestPurchase(sku) for that sku: then this one flow ends OK with a
 *   PURCHASED Purchase, which the user then owns until it is consumed.
 * - consumeAsync: OK for a purchase the user owns, ITEM_NOT_OWNED otherwise.
 * Test hook (only tests call it): BillingClient.setTestPurchase(sku).
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID

class BillingResult internal constructor(val responseCode: Int, val debugMessage: String = "") {
    override fun toString() = "Response Code: $responseCode, Debug Message: $debugMessage"
}

class SkuDetails internal constructor(val sku: String, val type: String)

class Purchase internal constructor(val sku: String, val orderId: String, val purchaseToken: String) {
    val purchaseState = PurchaseState.PURCHASED

    object PurchaseState {
        const val PURCHASED = 1
    }

    override fun toString() = "Purchase(sku=$sku, orderId=$orderId, purchaseToken=$purchaseToken)"
}

class SkuDetailsParams private constructor(internal val skus: List<String>, internal val type: String) {
    class Builder internal constructor() {
        private var skus = listOf<String>()
        private var type = ""
        fun setSkusList(skus: List<String>) = apply { this.skus = skus }
        fun setType(type: String) = apply { this.type = type }
        fun build() = SkuDetailsParams(skus, type)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(internal val skuDetails: SkuDetails) {
    class Builder internal constructor() {
        private var skuDetails: SkuDetails? = null
        fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }
        fun build() = BillingFlowParams(skuDetails!!)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class ConsumeParams private constructor(internal val purchaseToken: String) {
    class Builder internal constructor() {
        private var purchaseToken = ""
        fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }
        fun build() = ConsumeParams(purchaseToken)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?)
}

interface ConsumeResponseListener {
    fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String)
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_NOT_OWNED = 8
    }

    object SkuType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        /**
         * In this stub build works without this call; the library's build throws unless pending
         * purchases were enabled.
         */
        fun enablePendingPurchases() = this
        fun build() = BillingClient(listener!!)
    }

    private val main = Handler(Looper.getMainLooper())

    var isReady = false
        private set

    fun startConnection(listener: BillingClientStateListener) {
        main.post {
            isReady = true
            listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
        }
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        val details = params.skus.map { SkuDetails(it, params.type) }.toMutableList()
        main.post { listener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), details) }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val sku = params.skuDetails.sku
        val paid = synchronized(testPurchases) { testPurchases.remove(sku) }
        main.post {
            if (paid) {
                val purchase = Purchase(sku, "GPA.${UUID.randomUUID()}", UUID.randomUUID().toString())
                synchronized(owned) { owned.add(purchase.purchaseToken) }
                listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), mutableListOf(purchase))
            } else {
                listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED, "Purchase not made"), null)
            }
        }
        // This stub answers OK even before startConnection has finished; the library then answers
        // SERVICE_DISCONNECTED and starts no flow.
        return BillingResult(BillingResponseCode.OK)
    }

    fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        val wasOwned = synchronized(owned) { owned.remove(params.purchaseToken) }
        val code = if (wasOwned) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED
        main.post { listener.onConsumeResponse(BillingResult(code), params.purchaseToken) }
    }

    companion object {
        private val testPurchases = mutableSetOf<String>()
        private val owned = mutableSetOf<String>()

        @JvmStatic
        fun newBuilder(context: Context) = Builder()

        /** Test hook: the next purchase flow for this sku ends paid. Only tests call it. */
        @JvmStatic
        fun setTestPurchase(sku: String) {
            synchronized(testPurchases) { testPurchases.add(sku) }
        }
    }
}
