/*
 * Serializable plan entry with price as a Double and duration as an Int; absent keys decode to
 * zero or empty.
 */
package com.bribeno.android.ui.premium.models

import kotlinx.serialization.Serializable

@Serializable
data class PlanListDetails(
    var premium_plan_id: String = "",
    var price: Double = 0.0,
    var duration: Int = 0,
    var in_app_id: String = "",
    var details: String = "",
)
