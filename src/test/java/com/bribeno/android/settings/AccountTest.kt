package com.bribeno.android.settings

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import com.bribeno.android.R
import com.bribeno.android.TestSupport
import com.bribeno.android.TestSupport.server
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.authentications.activities.AuthenticationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    private fun openAccount(): Activity {
        val (main, settings) = Settings.open()
        Settings.tap(settings.requireView(), "Account")
        return Settings.next(main)!!
    }

    private fun startedAuthentication(from: Activity) =
        shadowOf(from).nextStartedActivity?.component?.className == AuthenticationActivity::class.java.name

    /** J40: log out records a logout in the history, ends the session and returns to the sign-in screen. */
    @Test
    fun logOut() {
        val id = Settings.signIn()
        val account = openAccount()
        Settings.tap(account.window.decorView, "Log out")
        Settings.confirm()
        TestSupport.idleUntil { startedAuthentication(account) }
        assertTrue(server.user(id).history.last().contains(" logout "))
        assertFalse(PreferenceHelper.isLogin)
    }

    /** J41: delete account removes the user from the server and returns to the sign-in screen. */
    @Test
    fun deleteAccount() {
        val id = Settings.signIn()
        val account = openAccount()
        Settings.tap(account.window.decorView, "Delete account")
        Settings.confirm()
        TestSupport.idleUntil { startedAuthentication(account) }
        assertNull(server.user(id))
    }

    /** The premium status rule: the account's membership_status decides Premium or Regular. */
    @Test
    fun membershipStatusDecidesPremium() {
        val id = Settings.signIn()
        server.setPremium(id, 1)
        val account = openAccount()
        val status = account.findViewById<TextView>(R.id.tvMembershipStatus)
        TestSupport.idleUntil { status.text.toString() == "Premium" }
        assertTrue(PreferenceHelper.isMembershipPremium)

        server.setPremium(id, 0)
        val again = TestSupport.launch(account.intent)
        TestSupport.idleUntil { again.findViewById<TextView>(R.id.tvMembershipStatus).text.toString() == "Regular" }
        assertFalse(PreferenceHelper.isMembershipPremium)
    }

    /** J35 and J37: a new email and a notification switch reach the server; an email in use fails and is shown. */
    @Test
    fun changeEmailAndNotificationsAndFailedSave() {
        val id = Settings.signIn()
        val taken = server.user(server.addUser("+15550092000", "Lee", "Female", 27)).email
        val account = openAccount()
        val email = account.findViewById<TextView>(R.id.tvEmail)
        TestSupport.idleUntil { PreferenceHelper.profileVisibility } // the account has loaded

        fun saveEmail(text: String) {
            email.performClick()
            val dialog = Settings.dialog(R.id.d_email_et_email)
            dialog.findViewById<android.widget.EditText>(R.id.d_email_et_email).setText(text)
            dialog.findViewById<View>(R.id.d_email_tv_save).performClick()
            TestSupport.idleUntil { true }
        }
        saveEmail("sam.new@example.com")
        TestSupport.idleUntil { server.user(id).email == "sam.new@example.com" && email.text.toString() == "sam.new@example.com" }

        saveEmail(taken)
        TestSupport.idleUntil { email.text.toString() == "sam.new@example.com" }
        val alert = ShadowDialog.getShownDialogs().last { it.isShowing && it is AlertDialog }
        assertTrue(TestSupport.texts(alert.window!!.decorView).contains("This email address is already in use"))
        assertEquals("sam.new@example.com", server.user(id).email)
        alert.dismiss()

        Settings.tap(account.window.decorView, "Push notifications")
        val matches = Settings.find(account.window.decorView) { it.id == R.id.tvMatches }!!
        val before = PreferenceHelper.pushMatchNotification
        matches.performClick()
        TestSupport.idleUntil { server.user(id).acc["matches_notification"] == !before }
    }

    /** J36: hiding the profile needs a reason, which the server keeps; reactivating is sent at once. */
    @Test
    fun hideAndReactivateProfile() {
        val id = Settings.signIn()
        val account = openAccount()
        TestSupport.idleUntil { PreferenceHelper.profileVisibility }
        account.findViewById<View>(R.id.ivProfileVisibility).performClick()
        val dialog = Settings.dialog(R.id.d_deactivate_recycler_view)
        val rows = dialog.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.d_deactivate_recycler_view)
        TestSupport.idleUntil { rows.childCount > 0 }
        rows.getChildAt(0).findViewById<View>(R.id.r_reason_list_tv_title).performClick()
        dialog.findViewById<View>(R.id.d_deactivate_tv_save).performClick()
        TestSupport.idleUntil { server.user(id).acc["profile_visibility"] == false }
        assertTrue(server.user(id).hideReason.isNotEmpty())

        account.findViewById<View>(R.id.ivProfileVisibility).performClick()
        TestSupport.idleUntil { server.user(id).acc["profile_visibility"] == true }
    }
}
