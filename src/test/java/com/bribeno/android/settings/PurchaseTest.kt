/*
 * Covers both store purchases, driven through BillingClient.setTestPurchase. Premium plans are
 * shown in a dialog on the Premium screen. Notes plans are listed on the purchase screen that a
 * boost without enough notes opens. A plan tapped with no test purchase set must change nothing.
 * Once a product is set, the same tap must update the server and the screen.
 */
package com.bribeno.android.settings

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.bribeno.android.R
import com.bribeno.android.TestSupport
import com.bribeno.android.TestSupport.server
import com.bribeno.android.services.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {

    /**
     * Returns the child at position i, waiting until the list has more than i children.
     */
    private fun row(list: RecyclerView, i: Int): View {
        TestSupport.idleUntil { list.childCount > i }
        return list.getChildAt(i)
    }

    /** Premium shows the plans; an unpaid purchase changes nothing, a paid one makes the user premium. */
    @Test
    fun buyPremium() {
        val id = Settings.signIn()
        val (main, settings) = Settings.open()
        Settings.tap(settings.requireView(), "Premium")
        val premium = Settings.next(main)!!
        val root = premium.window.decorView
        assertEquals("Become a premium member", premium.findViewById<TextView>(R.id.tvHeader).text.toString())
        // A non-member is told what premium brings, not that its perks are active.
        assertEquals(listOf("You will get all of the below"), listOf(R.id.llActivePremium, R.id.llActivePremiumOther).flatMap { TestSupport.texts(premium.findViewById(it)) })

        Settings.tap(root, "See premium plans")
        val plans = Settings.dialog(R.id.rcvPlanes).findViewById<RecyclerView>(R.id.rcvPlanes)
        row(plans, 0).performClick()
        TestSupport.idleUntil { true }
        // With no test purchase set, tapping a plan leaves premium expiry not in the future, and
        // the member-to-be panel stays visible.
        assertFalse(server.user(id).premiumUntil > System.currentTimeMillis())
        assertEquals(View.VISIBLE, premium.findViewById<View>(R.id.llActivePremium).visibility)

        // The product the next billing flow will report as bought.
        BillingClient.setTestPurchase("premium_1_month")
        row(plans, 0).performClick()
        TestSupport.idleUntil { premium.findViewById<View>(R.id.llActivePremium).visibility == View.GONE }
        assertTrue(server.user(id).premiumUntil > System.currentTimeMillis())
        assertTrue(PreferenceHelper.isMembershipPremium)
        // Once premium, the screen shows a renewal date and the member header.
        TestSupport.idleUntil { premium.findViewById<TextView>(R.id.tvRenews).text.startsWith("Renews on") }
        assertEquals("You are a premium member", premium.findViewById<TextView>(R.id.tvHeader).text.toString())
    }

    /** The notes purchase (from a boost without enough notes): unpaid leaves the balance, paid adds the plan's notes. */
    @Test
    fun buyNotes() {
        val id = Settings.signIn()
        // 30 notes is under the boost price, so the boost opens the notes purchase.
        server.setNotes(id, 30)
        val (main, settings) = Settings.open()
        settings.requireView().findViewById<View>(R.id.f_settings_tv_boost).performClick()
        Settings.dialog(R.id.tvOK).findViewById<View>(R.id.tvOK).performClick()
        val purchase = Settings.next(main)!!
        val total = purchase.findViewById<TextView>(R.id.tvTotalNotes)
        val plans = purchase.findViewById<RecyclerView>(R.id.rcvNotes)
        assertEquals("30", total.text.toString())

        row(plans, 0).performClick()
        TestSupport.idleUntil { true }
        // The unpaid tap leaves the server balance at 30.
        assertEquals(30, server.notes(id))

        BillingClient.setTestPurchase("notes_50")
        row(plans, 0).performClick()
        TestSupport.idleUntil { total.text.toString() == "80" }
        // The plan adds 50 notes: 30 + 50 = 80, on both the screen and the server.
        assertEquals(80, server.notes(id))
    }
}
