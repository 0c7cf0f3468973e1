package com.bribeno.android.auth

import android.app.Activity
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.bribeno.android.R
import com.bribeno.android.TestSupport
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.authentications.activities.AuthenticationActivity
import com.bribeno.android.ui.authentications.activities.PresentationActivity
import com.bribeno.android.ui.authentications.fragments.AddEmailFragment
import com.bribeno.android.ui.authentications.fragments.AuthenticationFragment
import com.bribeno.android.ui.authentications.fragments.OtpFragment
import com.bribeno.android.ui.commons.activities.MainActivity
import com.bribeno.android.views.PinView
import com.facebook.AccessToken
import com.facebook.FacebookActivity
import com.facebook.login.LoginManager
import com.hbb20.CountryCodePicker
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Getting in: intro, number and OTP, Facebook, the email step, an expired session. */
@RunWith(RobolectricTestRunner::class)
class GettingInTest {

    private fun fragment(activity: Activity): Fragment = (activity as AuthenticationActivity).findFragmentFromNavHost()

    private fun screenText(activity: Activity) = TestSupport.texts(activity.window.decorView)

    /** Starts the app past the intro, at the number entry. */
    private fun startAtNumberEntry(): Activity {
        TestSupport.server
        PreferenceHelper.init(RuntimeEnvironment.getApplication())
        PreferenceHelper.isCompletedPresentation = true
        return TestSupport.startApp().also { assertTrue(fragment(it) is AuthenticationFragment) }
    }

    private fun sendNumber(activity: Activity, number: String) {
        activity.findViewById<EditText>(R.id.etMobile).setText(number)
        activity.findViewById<TextView>(R.id.tvNext).performClick()
    }

    private fun enterPin(activity: Activity, pin: String) {
        activity.findViewById<PinView>(R.id.f_otp_pin).setText(pin)
    }

    @Test
    fun firstStartShowsTheIntroALaterStartDoesNot() {
        TestSupport.server
        var activity = TestSupport.startApp()
        assertTrue(activity is PresentationActivity)
        val pager = activity.findViewById<ViewPager>(R.id.a_presentation_pager)
        assertEquals(4, pager.adapter!!.count)
        pager.currentItem = 3
        TestSupport.idleUntil { true }
        (0 until pager.childCount).map { pager.getChildAt(it).findViewById<View>(R.id.i_presentation_tv_start) }
            .first { it.visibility == View.VISIBLE }.performClick()
        activity = TestSupport.follow(activity)
        assertTrue(fragment(activity) is AuthenticationFragment)
        // A later start goes straight to the number entry.
        assertTrue(TestSupport.startApp() is AuthenticationActivity)
    }

    /** A new number: a wrong OTP, a resend and the right OTP, then the email step; the token the server issued is stored. */
    @Test
    fun newNumberVerifiesOtpThenAddsEmail() {
        val activity = startAtNumberEntry()
        // The number check the code has: an empty (or short) number sends nothing.
        sendNumber(activity, "")
        TestSupport.idleUntil { true }
        assertTrue(fragment(activity) is AuthenticationFragment)

        sendNumber(activity, "5550100300")
        TestSupport.idleUntil { fragment(activity) is OtpFragment }
        val number = PreferenceHelper.mobile!!
        val userId = PreferenceHelper.userId!!
        assertTrue(screenText(activity).any { it.contains(number) })
        val first = TestSupport.server.lastOtp(number)

        enterPin(activity, if (first == "000000") "111111" else "000000")
        TestSupport.idleUntil { screenText(activity).contains("Invalid OTP") }
        assertFalse(PreferenceHelper.isLogin)

        // A resend without a connection fails and leaves the link usable for another try.
        val manager = activity.getSystemService(ConnectivityManager::class.java)
        val network = shadowOf(manager)
        val connected = manager.activeNetworkInfo
        network.setActiveNetworkInfo(null)
        activity.findViewById<TextView>(R.id.f_otp_tv_resend).performClick()
        TestSupport.idleUntil { screenText(activity).contains(activity.getString(R.string.validation_no_internet)) }
        network.setActiveNetworkInfo(connected)
        assertTrue(activity.findViewById<TextView>(R.id.f_otp_tv_resend).isEnabled)

        activity.findViewById<TextView>(R.id.f_otp_tv_resend).performClick()
        TestSupport.idleUntil { screenText(activity).any { it.startsWith("OTP sent again") } }
        val otp = TestSupport.server.lastOtp(number)
        assertNotEquals(first, otp)
        enterPin(activity, otp)
        TestSupport.idleUntil { fragment(activity) is AddEmailFragment }
        // The token the server issued is stored (the email step below is accepted with it);
        // without an email the login is not complete yet.
        assertTrue(PreferenceHelper.userToken!!.isNotEmpty())
        assertFalse(PreferenceHelper.isLogin)

        activity.findViewById<EditText>(R.id.etEmail).setText("sam@example.com")
        activity.findViewById<TextView>(R.id.tvNext).performClick()
        TestSupport.idleUntil { activity.isFinishing }
        assertTrue(TestSupport.follow(activity) is MainActivity)
        assertEquals("sam@example.com", TestSupport.server.user(userId).email)
        assertTrue(PreferenceHelper.isLogin && PreferenceHelper.isMatchingTutorial)
    }

    @Test
    fun numberWithEmailReachesMain() {
        val activity = startAtNumberEntry()
        val number = activity.findViewById<CountryCodePicker>(R.id.etCode).selectedCountryCodeWithPlus + "5550100400"
        val userId = TestSupport.server.addUser(number, "Robin", "Female", 28)
        sendNumber(activity, "5550100400")
        TestSupport.idleUntil { fragment(activity) is OtpFragment }
        // "Edit" goes back to the number entry.
        activity.findViewById<TextView>(R.id.f_otp_tv_edit).performClick()
        TestSupport.idleUntil { fragment(activity) is AuthenticationFragment }
        sendNumber(activity, "5550100400")
        TestSupport.idleUntil { fragment(activity) is OtpFragment }
        assertEquals(userId, PreferenceHelper.userId)
        enterPin(activity, TestSupport.server.lastOtp(number))
        TestSupport.idleUntil { activity.isFinishing }
        assertTrue(TestSupport.follow(activity) is MainActivity)
        assertEquals(TestSupport.server.user(userId).email, PreferenceHelper.email)
    }

    @Test
    fun facebookLoginReachesMain() {
        val activity = startAtNumberEntry()
        LoginManager.setTestUser(AccessToken("fb-token-1", "fb-1001"),
            JSONObject().put("id", "fb-1001").put("name", "Kim").put("email", "kim@example.com"))
        activity.findViewById<TextView>(R.id.tvFacebook).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(FacebookActivity::class.java.name, started.intent.component!!.className)
        val login = Robolectric.buildActivity(FacebookActivity::class.java, started.intent).create().get()
        shadowOf(activity).receiveResult(started.intent, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        TestSupport.idleUntil { activity.isFinishing }
        assertTrue(TestSupport.follow(activity) is MainActivity)
        val user = TestSupport.server.db.users.values.first { it.fbId == "fb-1001" }
        assertEquals("kim@example.com", user.email)
        assertEquals(user.id, PreferenceHelper.userId)
        assertTrue(PreferenceHelper.isLogin)
        LoginManager.setTestUser(null)
    }

    @Test
    fun expiredTokenSignsOutToAuthentication() {
        TestSupport.signIn("+15550100500", "Lee")
        PreferenceHelper.isCompletedPresentation = true
        PreferenceHelper.isDiscoverTutorial = false
        PreferenceHelper.userToken = "expired"
        val main = TestSupport.startApp()
        assertTrue(main is MainActivity)
        TestSupport.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(TestSupport.texts(dialog.window!!.decorView).contains(main.getString(R.string.alt_token_expired)))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestSupport.idleUntil { !dialog.isShowing }
        assertFalse(PreferenceHelper.isLogin)
        val next = TestSupport.follow(main)
        assertTrue(next is AuthenticationActivity)
        assertTrue(fragment(next) is AuthenticationFragment)
    }
}
