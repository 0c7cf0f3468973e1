/*
 * Checks that the Settings tab routes each entry to its screen. Each listed row is tapped in turn,
 * and the activity class it started is read back from MainActivity. The edit icon must open
 * EditProfileActivity. Help must open a Custom Tab rather than an app screen.
 */
package com.bribeno.android.settings

import android.content.Intent
import com.bribeno.android.ui.account.activities.AccountActivity
import com.bribeno.android.ui.preference.activities.PreferencesActivity
import com.bribeno.android.ui.premium.activities.PremiumActivity
import com.bribeno.android.ui.profile.activities.EditProfileActivity
import com.bribeno.android.ui.reports.activities.ReportsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsHubTest {

    /** The Settings tab lists its entries; each opens its screen, the help centre a Custom Tab. */
    @Test
    fun settingsHubOpensItsScreens() {
        Settings.signIn()
        val (main, settings) = Settings.open()
        val root = settings.requireView()
        // Each tap is followed at once by reading the start it caused, so the list holds one class
        // per row, in row order.
        val opened = listOf("Account", "Premium", "Preferences", "Reports").map {
            Settings.tap(root, it)
            shadowOf(main).nextStartedActivity.component!!.className
        }
        assertEquals(listOf(AccountActivity::class, PremiumActivity::class, PreferencesActivity::class, ReportsActivity::class)
            .map { it.java.name }, opened)
        root.findViewById<android.view.View>(com.bribeno.android.R.id.f_settings_img_edit).performClick()
        assertEquals(EditProfileActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        Settings.tap(root, "Help")
        val tab = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, tab.action)
        assertEquals("https://support.example-app.example/help-center", tab.dataString)
        // The Custom Tabs session extra marks the view intent as a Custom Tab and not a plain
        // browser launch.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"))
    }
}
