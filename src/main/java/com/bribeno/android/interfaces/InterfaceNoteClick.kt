package com.bribeno.android.interfaces

import com.bribeno.android.ui.premium.models.NotePlanList
import com.bribeno.android.ui.premium.models.PlanListDetails

/**
 * A plan was tapped in NotePlanAdapter or PremiumPlanAdapter.
 */
interface InterfaceNoteClick {
    /**
     * Each plan kind has its own method, so one listener can serve both adapters.
     */
    fun onNotePlanClick(notePlan: NotePlanList)

    fun onPremiumPlanClick(premiumPlan: PlanListDetails)
}
