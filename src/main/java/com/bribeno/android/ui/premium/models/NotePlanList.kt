/*
 * Serializable plan entry whose fields, price and discount included, are all mutable strings that
 * default to empty.
 */
package com.bribeno.android.ui.premium.models

import kotlinx.serialization.Serializable

@Serializable
data class NotePlanList(
    var notes_plan_id: String = "",
    var in_app_id: String = "",
    var notes: String = "",
    var price: String = "",
    var discount: String = "",
)
