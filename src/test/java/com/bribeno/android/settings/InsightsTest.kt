/*
 * Checks the Reports screen's insights against the server. Each test plants one reaction on the
 * signed-in user's first photo, so the shares have data. The test then opens Reports from
 * Settings, waiting until the first share ends in a percent sign. Unlocking the items costs 10
 * notes, or opens Premium when the balance is lower. A ReportViewModel built with an unreachable
 * backend must report a failure message both for its load and for getMoreInsights.
 */
package com.bribeno.android.settings

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.bribeno.android.R
import com.bribeno.android.TestSupport
import com.bribeno.android.TestSupport.server
import com.bribeno.android.ui.premium.activities.PremiumActivity
import com.bribeno.android.ui.reports.viewmodels.ReportViewModel
import org.robolectric.RuntimeEnvironment
import com.github.mikephil.charting.charts.PieChart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InsightsTest {

    /** A user whose first photo got one reaction of kind 1 from another user. */
    private fun signInWithReaction(): String {
        val id = Settings.signIn()
        // The other user's number ends with the signed-in id, so each test creates a distinct
        // user.
        val other = server.addUser("+15550091999" + id, "Kim", "Female", 28)
        // The reaction key joins the reacting user, the target user, the word photo and the first
        // photo's id with "|". The value is the reaction kind.
        server.db.reactions["$other|$id|photo|${server.user(id).photos[0].id}"] = "1"
        return id
    }

    private fun openReports(): Activity {
        val (main, settings) = Settings.open()
        Settings.tap(settings.requireView(), "Reports")
        val reports = Settings.next(main)!!
        // The first share ending in "%" is the sign that the report has loaded.
        TestSupport.idleUntil { reports.findViewById<TextView>(R.id.a_reports_tv_reactions1).text.endsWith("%") }
        return reports
    }

    /** Insights show the reaction shares; the items stay hidden until 10 notes unlock them. */
    @Test
    fun insightsUnlockForTenNotes() {
        val id = signInWithReaction()
        val reports = openReports()
        // A single reaction of a single kind gives that kind the whole share: 1 of 1 is 100.0%.
        assertEquals("100.0%", reports.findViewById<TextView>(R.id.a_reports_tv_reactions1).text.toString())
        assertTrue(reports.findViewById<PieChart>(R.id.pieChart).data != null)
        // The reaction items stay hidden while locked.
        assertEquals(View.GONE, reports.findViewById<View>(R.id.rlReaction1Photo).visibility)

        Settings.tap(reports.window.decorView, "View more")
        Settings.dialog(R.id.tvSpendNotes).findViewById<View>(R.id.tvSpendNotes).performClick()
        TestSupport.idleUntil { reports.findViewById<View>(R.id.rlReaction1Photo).visibility == View.VISIBLE }
        // The unlock spent 10 notes, leaving 90.
        assertEquals(90, server.notes(id))
        assertEquals(View.GONE, reports.findViewById<View>(R.id.tvViewMore).visibility)
        // The locked placeholders give way: no gray box beside the photo, the label in empty slots.
        assertEquals(View.GONE, reports.findViewById<View>(R.id.tvReaction1Empty).visibility)
        assertEquals("No reaction yet", reports.findViewById<TextView>(R.id.tvReaction2Empty).text.toString())

        // A report or unlock that cannot reach the backend reports that failure, not an old message.
        val vm = TestSupport.withUnreachableBackend { ReportViewModel(RuntimeEnvironment.getApplication()) }
        // Either message counts, since an unreachable backend may surface as a general failure or
        // as no connection.
        val failed = listOf(reports.getString(R.string.validation_failed), reports.getString(R.string.validation_no_internet))
        // The test waits only for loading to end, right after the view model is built.
        TestSupport.idleUntil { vm.isLoading.value == false }
        assertTrue(vm.errorMessage.value in failed)
        // Cleared so the next check can pass only on a message that getMoreInsights itself sets.
        vm.errorMessage.value = null
        vm.getMoreInsights()
        TestSupport.idleUntil { vm.isLoading.value == false }
        assertTrue(vm.errorMessage.value in failed)
    }

    /** With fewer than 10 notes the insights' unlock opens Premium and spends nothing. */
    @Test
    fun tooFewNotesToUnlockOpensPremium() {
        val id = signInWithReaction()
        // One note under the unlock price of 10.
        server.setNotes(id, 9)
        val reports = openReports()
        Settings.tap(reports.window.decorView, "View more")
        Settings.dialog(R.id.tvSpendNotes).findViewById<View>(R.id.tvSpendNotes).performClick()
        TestSupport.idleUntil { true }
        assertEquals(PremiumActivity::class.java.name, shadowOf(reports).nextStartedActivity.component!!.className)
        assertEquals(9, server.notes(id))
        // No unlock is recorded on the server and no notes are spent.
        assertFalse(server.user(id).insights)
    }
}
