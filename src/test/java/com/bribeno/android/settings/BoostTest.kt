/*
 * Exercises the Settings boost entry against the server. A tap opens a dialog priced in notes.
 * Confirming it either spends notes and starts a timed elevation, or, below the price, starts the
 * notes purchase without spending. While the elevation runs, the entry shows the time left as
 * hours and minutes.
 */
package com.bribeno.android.settings

import android.widget.TextView
import com.bribeno.android.R
import com.bribeno.android.TestSupport
import com.bribeno.android.TestSupport.server
import com.bribeno.android.ui.premium.activities.PurchaseNoteActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BoostTest {

    /** Settings' boost spends 50 notes; the boost entry then counts down, and a second tap offers more time. */
    @Test
    fun boostSpendsFiftyNotesAndCountsDown() {
        val id = Settings.signIn()
        val (_, settings) = Settings.open()
        val boost = settings.requireView().findViewById<TextView>(R.id.f_settings_tv_boost)
        boost.performClick()
        val dialog = Settings.dialog(R.id.tvOK)
        // tvlNotes shows 100 before spending and 50 in the second dialog, matching the server's 50
        // afterwards.
        assertEquals("100", dialog.findViewById<TextView>(R.id.tvlNotes).text.toString())
        dialog.findViewById<TextView>(R.id.tvOK).performClick()
        TestSupport.idleUntil { boost.text.contains("m") }

        assertEquals(50, server.notes(id))
        assertTrue(server.user(id).elevateUntil > System.currentTimeMillis())
        // About half an hour remains right after the spend, so the minutes read 29 or 30,
        // depending on how long the test took to get here.
        assertTrue(boost.text.toString(), boost.text.matches(Regex("00h : (29|30)m")))

        boost.performClick()
        val more = Settings.dialog(R.id.tvOK)
        assertEquals("Stay elevated longer for 50 notes", more.findViewById<TextView>(R.id.tvSubTitle).text.toString())
        assertEquals("50", more.findViewById<TextView>(R.id.tvlNotes).text.toString())
    }

    /** Under 50 notes the boost opens the notes purchase; 90 s left shows the minute. */
    @Test
    fun tooFewNotesOpensPurchaseAndShortCountdownShowsMinute() {
        val id = Settings.signIn()
        server.setNotes(id, 30)
        // With 90 000 ms left, the entry shows 01m: the partial minute is dropped, so 90 s reads
        // as one minute.
        server.user(id).elevateUntil = System.currentTimeMillis() + 90_000
        val (main, settings) = Settings.open()
        val boost = settings.requireView().findViewById<TextView>(R.id.f_settings_tv_boost)
        TestSupport.idleUntil { boost.text.contains("m") }
        assertEquals("00h : 01m", boost.text.toString())

        boost.performClick()
        Settings.dialog(R.id.tvOK).findViewById<TextView>(R.id.tvOK).performClick()
        TestSupport.idleUntil { true }
        // The purchase screen is started from MainActivity, and the balance stays at 30.
        assertEquals(PurchaseNoteActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(30, server.notes(id))
    }
}
