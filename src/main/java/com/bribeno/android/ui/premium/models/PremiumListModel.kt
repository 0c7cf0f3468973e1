/*
 * Serializable premium data: a status flag, message and error code, the premium end date, and two
 * plan lists, each defaulting when absent.
 */
package com.bribeno.android.ui.premium.models

import kotlinx.serialization.Serializable

@Serializable
data class PremiumListModel(
    val success: Boolean = false,
    val message: String = "",
    val errorCode: String = "",
    val premium_last_date: String = "",
    val premium_plan_list : ArrayList<PlanListDetails> = arrayListOf(),
    val notes_plan_list : ArrayList<NotePlanList> = arrayListOf()
)
