/*
 * Drives the Account screen through Robolectric and checks the results on both the server held by
 * TestSupport and in PreferenceHelper's stored values. Each test signs in a new user with
 * Settings.signIn, then reaches the screen through openAccount. It acts through taps, dialogs and
 * started activities, then waits with TestSupport.idleUntil on a condition that names the expected
 * outcome. Screens are reached by reading the intent the previous screen started, so the tap must
 * always come before Settings.next or shadowOf(...).nextStartedActivity reads it. Dialogs are
 * looked up as the newest showing one, so a dialog left open can hide the one a later step
 * expects.
 */
package com.bribeno.android.settings

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import com.bribeno.android.R
import com.bribeno.android.TestSupport
import com.bribeno.android.TestSupport.server
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.authentications.activities.AuthenticationActivity
import com.bribeno.android.views.PinView
import com.facebook.AccessToken
import com.facebook.FacebookActivity
import com.facebook.login.LoginManager
import com.hbb20.CountryCodePicker
import androidx.test.platform.app.InstrumentationRegistry
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File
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

    /**
     * Opens the Settings tab from the app's start and taps the row whose text is exactly
     * "Account". It then launches the activity that tap started. The non-null assertion makes the
     * test fail here if the tap started nothing.
     */
    private fun openAccount(): Activity {
        val (main, settings) = Settings.open()
        Settings.tap(settings.requireView(), "Account")
        return Settings.next(main)!!
    }

    /**
     * True only when the next activity this one started is AuthenticationActivity. Robolectric's
     * nextStartedActivity removes the entry it returns, so repeated checks inside a wait look at
     * later starts.
     */
    private fun startedAuthentication(from: Activity) =
        shadowOf(from).nextStartedActivity?.component?.className == AuthenticationActivity::class.java.name

    /** Log out records a logout in the history, ends the session and returns to the sign-in screen. */
    @Test
    fun logOut() {
        val id = Settings.signIn()
        val account = openAccount()
        Settings.tap(account.window.decorView, "Log out")
        // Log out asks for confirmation first. confirm presses the positive button of the newest
        // showing AlertDialog, so no logout happens before this line.
        Settings.confirm()
        TestSupport.idleUntil { startedAuthentication(account) }
        // The newest entry in the user's server history must carry the logout marker, with a space
        // on each side.
        assertTrue(server.user(id).history.last().contains(" logout "))
        // Besides the server record, the local login flag must be cleared.
        assertFalse(PreferenceHelper.isLogin)
    }

    /** Log out with an expired session: the logout reports the expiry instead of loading forever. */
    @Test
    fun logOutWithExpiredSession() {
        Settings.signIn()
        val account = openAccount()
        // The token is replaced after the screen has opened, so the logout request carries a token
        // the server does not accept.
        PreferenceHelper.userToken = "expired"
        Settings.tap(account.window.decorView, "Log out")
        Settings.confirm()
        // The test has no other assertion: reaching the expired-session message is the whole
        // check.
        TestSupport.idleUntilSessionExpiredShown()
    }

    /** Delete account removes the user from the server and returns to the sign-in screen. */
    @Test
    fun deleteAccount() {
        val id = Settings.signIn()
        val account = openAccount()
        Settings.tap(account.window.decorView, "Delete account")
        Settings.confirm()
        TestSupport.idleUntil { startedAuthentication(account) }
        // With the account removed, the server has no user under this id, so user(id) gives null.
        assertNull(server.user(id))
    }

    /** The premium status rule: the account's membership_status decides Premium or Regular. */
    @Test
    fun membershipStatusDecidesPremium() {
        val id = Settings.signIn()
        // Status 1 is set before the screen opens, so the screen's first load must already show
        // Premium.
        server.setPremium(id, 1)
        val account = openAccount()
        val status = account.findViewById<TextView>(R.id.tvMembershipStatus)
        TestSupport.idleUntil { status.text.toString() == "Premium" }
        assertTrue(PreferenceHelper.isMembershipPremium)

        // Status 0, then a fresh launch of the same intent, because the test never reloads the
        // open screen. The new instance must show Regular and clear the stored flag.
        server.setPremium(id, 0)
        val again = TestSupport.launch(account.intent)
        TestSupport.idleUntil { again.findViewById<TextView>(R.id.tvMembershipStatus).text.toString() == "Regular" }
        assertFalse(PreferenceHelper.isMembershipPremium)
    }

    /** A new email and a notification switch reach the server; an email in use fails and is shown. */
    @Test
    fun changeEmailAndNotificationsAndFailedSave() {
        val id = Settings.signIn()
        // A second user is added only to borrow its email address, which is then in use by someone
        // other than the signed-in user.
        val taken = server.user(server.addUser("+15550092000", "Lee", "Female", 27)).email
        val account = openAccount()
        val email = account.findViewById<TextView>(R.id.tvEmail)
        TestSupport.idleUntil { PreferenceHelper.profileVisibility } // the account has loaded

        // Clicks the row, types into the dialog and presses save. The dialog is found as the
        // newest showing one that holds the email field, so the click must open it before the
        // lookup.
        fun saveEmail(text: String) {
            email.performClick()
            val dialog = Settings.dialog(R.id.d_email_et_email)
            dialog.findViewById<android.widget.EditText>(R.id.d_email_et_email).setText(text)
            dialog.findViewById<View>(R.id.d_email_tv_save).performClick()
            TestSupport.idleUntil { true }
        }
        saveEmail("sam.new@example.com")
        // Waits for the server record and the row to agree on the new address.
        TestSupport.idleUntil { server.user(id).email == "sam.new@example.com" && email.text.toString() == "sam.new@example.com" }

        saveEmail(taken)
        // Saving an address another user holds must leave the row on the previous value.
        TestSupport.idleUntil { email.text.toString() == "sam.new@example.com" }
        // The failure is read from the newest showing AlertDialog.
        val alert = ShadowDialog.getShownDialogs().last { it.isShowing && it is AlertDialog }
        assertTrue(TestSupport.texts(alert.window!!.decorView).contains("This email address is already in use"))
        assertEquals("sam.new@example.com", server.user(id).email)
        // The alert is dismissed so that later lookups of the newest showing AlertDialog do not
        // find it again.
        alert.dismiss()

        Settings.tap(account.window.decorView, "Push notifications")
        // find skips views that are not visible, so the matches toggle is found only once the Push
        // notifications section has opened.
        val matches = Settings.find(account.window.decorView) { it.id == R.id.tvMatches }!!
        // The expected server value is the inverse of the stored flag read before the click, so
        // the check holds whichever state the account started in.
        val before = PreferenceHelper.pushMatchNotification
        matches.performClick()
        TestSupport.idleUntil { server.user(id).acc["matches_notification"] == !before }
    }

    /** Hiding the profile needs a reason, which the server keeps; reactivating is sent at once. */
    @Test
    fun hideAndReactivateProfile() {
        val id = Settings.signIn()
        val account = openAccount()
        TestSupport.idleUntil { PreferenceHelper.profileVisibility }
        account.findViewById<View>(R.id.ivProfileVisibility).performClick()
        val dialog = Settings.dialog(R.id.d_deactivate_recycler_view)
        val rows = dialog.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.d_deactivate_recycler_view)
        // The reason rows fill in after the dialog shows, so the test waits for at least one
        // before picking the first.
        TestSupport.idleUntil { rows.childCount > 0 }
        rows.getChildAt(0).findViewById<View>(R.id.r_reason_list_tv_title).performClick()
        dialog.findViewById<View>(R.id.d_deactivate_tv_save).performClick()
        TestSupport.idleUntil { server.user(id).acc["profile_visibility"] == false }
        // The server keeps the chosen reason, so it must not be empty.
        assertTrue(server.user(id).hideReason.isNotEmpty())

        // The same icon, clicked while the profile is hidden, sends visible again with no dialog
        // step in between.
        account.findViewById<View>(R.id.ivProfileVisibility).performClick()
        TestSupport.idleUntil { server.user(id).acc["profile_visibility"] == true }
    }

    /** The on/off icon a toggle row of the account screen shows. */
    private fun isOn(row: TextView) = shadowOf(row.compoundDrawablesRelative[2]).createdFromResId == R.drawable.icon_on_button

    /** A new number gets an OTP from the server; entering it stores the number there and on the account screen. */
    @Test
    fun updateMobileNumber() {
        val id = Settings.signIn()
        val account = openAccount()
        account.findViewById<View>(R.id.tvMobile).performClick()
        val update = Settings.next(account)!!
        update.findViewById<EditText>(R.id.etMobile).setText("5550097788")
        // The stored number is the picker's selected code with its plus sign, followed by the
        // digits typed. For example, a picker on +44 gives "+44" followed by the ten typed digits.
        val number = update.findViewById<CountryCodePicker>(R.id.etCode).selectedCountryCodeWithPlus + "5550097788"
        update.findViewById<View>(R.id.tvNext).performClick()
        // The PIN field appears only once the number has been submitted and a code was sent.
        TestSupport.idleUntil { update.findViewById<View>(R.id.pinOtp) != null }
        assertTrue(Settings.texts(update).contains(update.getString(R.string.lbl_sent_to, number)))
        // The code is read back from the server for this exact number. No button is pressed after
        // it, so typing the code must be enough to finish verification.
        update.findViewById<PinView>(R.id.pinOtp).setText(server.lastOtp(number))
        TestSupport.idleUntil { update.isFinishing }
        assertEquals(number, server.user(id).mobile)
        // The account screen is paused and resumed, as on returning from the update screen, before
        // its row is read.
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(account); callActivityOnResume(account) }
        assertEquals(number, account.findViewById<TextView>(R.id.tvMobile).text.toString())
    }

    /** Facebook links through its login and the server keeps the id; Instagram links through its web sign-in; both unlink after a confirmation. */
    @Test
    fun linkAndUnlinkFacebookAndInstagram() {
        val id = Settings.signIn()
        val account = openAccount()
        val facebook = account.findViewById<TextView>(R.id.tvFacebookLink)
        val instagram = account.findViewById<TextView>(R.id.tvInstagram)
        TestSupport.idleUntil { PreferenceHelper.profileVisibility } // the account has loaded
        // The login result is set in advance, holding a token and a user id. The server must end
        // up holding that same id.
        LoginManager.setTestUser(AccessToken("fb-token-38", "fb-3800"))
        facebook.performClick()
        // The click starts the Facebook activity for a result. The test builds that activity from
        // the same intent and returns its result code and intent to the account activity.
        val login = shadowOf(account).nextStartedActivityForResult
        val fb = Robolectric.buildActivity(FacebookActivity::class.java, login.intent).create().get()
        shadowOf(account).receiveResult(login.intent, shadowOf(fb).resultCode, shadowOf(fb).resultIntent)
        // Linked on the server, with the row's end drawable showing the on icon.
        TestSupport.idleUntil { server.user(id).fbLinked && isOn(facebook) }
        assertEquals("fb-3800", server.user(id).fbId)
        facebook.performClick()
        // A linked row asks before unlinking, and confirm accepts.
        Settings.confirm()
        TestSupport.idleUntil { !server.user(id).fbLinked && !isOn(facebook) }
        // Reset so that later logins in this process do not get the test user.
        LoginManager.setTestUser(null)

        instagram.performClick()
        val web = Settings.dialog(R.id.webView).findViewById<WebView>(R.id.webView)
        // The sign-in runs in a WebView inside a dialog. Firing onPageFinished with a page address
        // that carries a code query parameter is what completes it.
        shadowOf(web).webViewClient.onPageFinished(web, "https://www.instagram.com/?code=ig-code-38")
        TestSupport.idleUntil { isOn(instagram) }
        assertEquals(id, PreferenceHelper.instagramId) // the stand-in's token answer names the signed-in user
        instagram.performClick()
        Settings.confirm()
        // Unlinking Instagram is checked right after confirm, without waiting on any condition.
        assertFalse(isOn(instagram))
    }

    /** Without a mobile number a linked Facebook account cannot be unlinked. */
    @Test
    fun facebookUnlinkRefusedWithoutMobile() {
        // Signs in with an empty mobile number, then marks Facebook as linked directly on the
        // server record.
        val id = TestSupport.signIn("", "Kim")
        server.user(id).fbLinked = true
        val account = openAccount()
        val facebook = account.findViewById<TextView>(R.id.tvFacebookLink)
        TestSupport.idleUntil { isOn(facebook) }
        facebook.performClick()
        TestSupport.idleUntil { true }
        // A refused unlink shows no confirmation, starts no activity and leaves the server link in
        // place.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && it is AlertDialog })
        assertNull(shadowOf(account).nextStartedActivity)
        assertTrue(server.user(id).fbLinked)
    }

    /** Feedback with a screenshot reaches the server and the dialog thanks the user; "Rate us" opens the store page; help is sent too. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the attachment row decodes the picture
    fun feedbackWithScreenshotAndRating() {
        val id = Settings.signIn()
        val account = openAccount()
        Settings.tap(account.window.decorView, "Rate the app")
        // The help dialog is found by its rate button. The same dialog also holds the attachment
        // icon and the message field used below.
        val dialog = Settings.dialog(R.id.d_help_tv_rate)
        dialog.findViewById<View>(R.id.d_help_tv_rate).performClick()
        val store = shadowOf(account).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // Rate us starts ACTION_VIEW on the market details URI built from the app's own package
        // name.
        assertEquals("market://details?id=" + account.packageName, store.dataString)

        dialog.findViewById<View>(R.id.ivAttachment).performClick()
        val picker = Settings.next(account)!!
        val shot = File(RuntimeEnvironment.getApplication().cacheDir, "screenshot.png")
        // A 40×30 PNG is written into the app's cache directory so the result can point at a real
        // file.
        shot.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(picker).receiveResult(shadowOf(picker).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(shot)))
        // The attachment row lists the file name once the picture has been read.
        TestSupport.idleUntil { TestSupport.texts(dialog.window!!.decorView).contains("screenshot.png") }
        dialog.findViewById<EditText>(R.id.d_help_et_message).setText("The chat is great")
        dialog.findViewById<View>(R.id.d_help_tv_save).performClick()
        // The thank-you text replaces the form only after the server has answered.
        TestSupport.idleUntil { TestSupport.texts(dialog.window!!.decorView).contains("Thank you!") }
        // The newest feedback row from this user must have type feedback, carry the typed message
        // and have a non-empty images field.
        val sent = server.db.feedback.last { it["user_id"] == id }
        assertEquals("feedback", sent["type"])
        assertEquals("The chat is great", sent["message"])
        assertTrue(sent["images"]!!.isNotEmpty())
        dialog.findViewById<View>(R.id.d_help_tv_close).performClick()

        Settings.tap(account.window.decorView, "Help") // help sends the stored email, without attachments
        val help = Settings.dialog(R.id.d_help_tv_save)
        help.findViewById<EditText>(R.id.d_help_et_message).setText("Pause & resume = one button?")
        help.findViewById<View>(R.id.d_help_tv_save).performClick()
        assertFalse(TestSupport.texts(help.window!!.decorView).contains("Thank you!")) // not before the server answers
        // The newest server feedback must have type help and carry the email held on the server
        // for this user.
        TestSupport.idleUntil { server.db.feedback.last()["type"] == "help" }
        assertEquals(server.user(id).email, server.db.feedback.last()["email_id"])
        assertEquals("Pause & resume = one button?", server.db.feedback.last()["message"])
        // Dismissed so the next Rate the app dialog is the only showing one holding the attachment
        // icon.
        help.dismiss()

        Settings.tap(account.window.decorView, "Rate the app") // a later feedback's attachment can be removed
        val again = Settings.dialog(R.id.ivAttachment)
        again.findViewById<View>(R.id.ivAttachment).performClick()
        val secondPicker = Settings.next(account)!!
        // The second attachment reuses the same PNG file.
        shadowOf(secondPicker).receiveResult(shadowOf(secondPicker).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(shot)))
        TestSupport.idleUntil { TestSupport.texts(again.window!!.decorView).contains("screenshot.png") }
        // The delete icon on the attachment row removes it, so the file name must disappear from
        // the dialog.
        again.findViewById<View>(R.id.i_feedback_photo_iv_delete).performClick()
        TestSupport.idleUntil { !TestSupport.texts(again.window!!.decorView).contains("screenshot.png") }
    }
}
