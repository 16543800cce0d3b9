/*
 * Pairs each plan with its label resource and store sku string; displayString resolves the label
 * through the App's resources.
 */
package com.teldarex.model

import com.teldarex.App
import com.teldarex.R

enum class SubscriptionType(val stringRes: Int, val sku: String) {
    TRIAL(R.string.plan_trial, "trial"),
    MONTHLY(R.string.plan_1mo, "monthly"),
    SIX_MONTHS(R.string.plan_6mo, "biannually"),
    TWELVE_MONTHS(R.string.plan_12mo, "annually");

    val displayString get() = App.instance.resources.getString(stringRes)

    companion object {
        // Maps a sku back to its plan; any unrecognised sku, including "trial", gives TRIAL.
        fun from(sku: String): SubscriptionType {
            return when(sku) {
                "annually" -> TWELVE_MONTHS
                "biannually" -> SIX_MONTHS
                "monthly" -> MONTHLY
                else -> TRIAL
            }
        }
    }
}
