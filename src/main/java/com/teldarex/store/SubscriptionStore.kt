package com.teldarex.store

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.teldarex.App
import com.teldarex.model.SubscriptionType

/**
 * Reads and buys subscriptions through Google Play Billing and keeps AppState.subscriptionType in
 * step with them. The callback runs each time the type has been set from Play's answer.
 */
class SubscriptionStore(context: Context, private val callback: () -> Unit) : PurchasesUpdatedListener {

    private val client = BillingClient.newBuilder(context).setListener(this).build()

    fun update() {
        whenConnected {
            val result = client.queryPurchases(BillingClient.SkuType.SUBS)
            if (result.responseCode == BillingClient.BillingResponse.OK) {
                setSubscription(result.purchasesList)
            }
        }
    }

    fun subscribe(activity: Activity, type: SubscriptionType) {
        whenConnected {
            val params = BillingFlowParams.newBuilder().setSku(type.sku).setType(BillingClient.SkuType.SUBS).build()
            client.launchBillingFlow(activity, params)
        }
    }

    fun destroy() {
        client.endConnection()
    }

    /**
     * A cancelled or failed purchase leaves the subscription as it was.
     */
    override fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?) {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            setSubscription(purchases)
        }
    }

    /**
     * With no subscription purchase the user is on the trial.
     */
    private fun setSubscription(purchases: List<Purchase>?) {
        App.instance.state.subscriptionType = purchases.orEmpty().map { SubscriptionType.from(it.sku) }
                .firstOrNull { it != SubscriptionType.TRIAL } ?: SubscriptionType.TRIAL
        callback()
    }

    private fun whenConnected(action: () -> Unit) {
        if (client.isReady) {
            action()
            return
        }
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(responseCode: Int) {
                if (responseCode == BillingClient.BillingResponse.OK) action()
            }

            override fun onBillingServiceDisconnected() {}
        })
    }
}
