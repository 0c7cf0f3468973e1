/*
 * Checks the Preferences screen against the server. A new user's stored ranges and filters load
 * into the rows. Edits made through the age dialog and the religion list are saved to the server's
 * prefs and reload in a fresh launch. A single-value save sent with a rejected token must show the
 * expired-session dialog.
 */
package com.bribeno.android.settings

import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bribeno.android.R
import com.bribeno.android.TestSupport
import com.bribeno.android.TestSupport.server
import com.bribeno.android.services.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PreferencesTest {

    /** Preferences shows the stored ranges and filters; a new age range and a religion filter reach the server. */
    @Test
    fun setDiscoveryPreferences() {
        val id = Settings.signIn()
        val (main, settings) = Settings.open()
        Settings.tap(settings.requireView(), "Preferences")
        val prefs = Settings.next(main)!!
        val age = prefs.findViewById<TextView>(R.id.tvAgeRange)
        // A new user's stored age range is 18 to 60.
        TestSupport.idleUntil { age.text.toString() == "Age range: 18 - 60" }

        age.performClick()
        val alert = ShadowDialog.getLatestDialog()
        // The age dialog's fields have no ids to look up. They are found as the first visible
        // LinearLayout whose first child is an EditText: minimum first, then maximum.
        val fields = Settings.find(alert.window!!.decorView) { it is LinearLayout && it.getChildAt(0) is EditText } as LinearLayout
        (fields.getChildAt(0) as EditText).setText("25")
        (fields.getChildAt(1) as EditText).setText("40")
        Settings.confirm()
        // Waits on the maximum, then checks the minimum saved in the same request.
        TestSupport.idleUntil { server.user(id).prefs["max_age_range"] == "40" }
        assertEquals("25", server.user(id).prefs["min_age_range"])
        assertEquals("Age range: 25 - 40", age.text.toString())

        prefs.findViewById<TextView>(R.id.tvReligion).performClick()
        val list = Settings.dialog(R.id.d_common_list_recycler_view)
        val rows = list.findViewById<RecyclerView>(R.id.d_common_list_recycler_view)
        // The religion rows fill in after the list dialog shows, so the test waits for them before
        // tapping one by its exact text.
        TestSupport.idleUntil { rows.childCount > 2 }
        Settings.tap(rows, "Buddhist")
        list.findViewById<TextView>(R.id.d_common_list_tv_save).performClick()
        // Any saved religion_id passes here; the row label is what confirms that Buddhist was the
        // choice.
        TestSupport.idleUntil { server.user(id).prefs.containsKey("religion_id") }
        assertEquals("Religion: Buddhist", prefs.findViewById<TextView>(R.id.tvReligion).text.toString())

        // A fresh launch of the same intent must show both saved values, as loaded back from the
        // server.
        val again = TestSupport.launch(prefs.intent)
        TestSupport.idleUntil { again.findViewById<TextView>(R.id.tvReligion).text.toString() == "Religion: Buddhist" }
        assertEquals("Age range: 25 - 40", again.findViewById<TextView>(R.id.tvAgeRange).text.toString())

        // A single-value save with an expired session shows the expired-session dialog.
        PreferenceHelper.userToken = "expired"
        // Distance saves through a confirm dialog, which makes it a single-value save.
        again.findViewById<TextView>(R.id.tvDistance).performClick()
        Settings.confirm()
        TestSupport.idleUntilSessionExpiredShown()
    }
}
