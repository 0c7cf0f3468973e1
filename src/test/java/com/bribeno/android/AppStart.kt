package com.bribeno.android

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.bribeno.android.ui.authentications.activities.AuthenticationActivity
import com.bribeno.android.ui.authentications.activities.PresentationActivity
import com.bribeno.android.ui.authentications.fragments.AuthenticationFragment
import com.bribeno.android.ui.commons.activities.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start, as the README's start command runs it: the launcher activity from the manifest,
 * and the screens it leads to. Prints the texts on the last screen and saves a picture of it.
 * With -Dstart.signedIn=true a user of the backend's stand-in is signed in first.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        TestSupport.server
        val signedIn = System.getProperty("start.signedIn") == "true"
        if (signedIn) TestSupport.signIn()
        var activity = TestSupport.startApp()
        if (activity is PresentationActivity) {
            // A first start shows the intro: its last page leads on to the number entry.
            val pager = activity.findViewById<ViewPager>(R.id.a_presentation_pager)
            pager.currentItem = pager.adapter!!.count - 1
            TestSupport.idleUntil { true }
            (0 until pager.childCount).map { pager.getChildAt(it).findViewById<View>(R.id.i_presentation_tv_start) }
                .first { it.visibility == View.VISIBLE }.performClick()
            activity = TestSupport.follow(activity)
        }
        val texts = TestSupport.texts(activity.window.decorView)
        println("Screen: ${activity.javaClass.simpleName}")
        texts.forEach { println("  $it") }
        TestSupport.screenshot(activity, File("target/screen.png"))
        if (signedIn) {
            assertTrue(activity is MainActivity)
        } else {
            assertTrue(activity is AuthenticationActivity)
            assertTrue((activity as AuthenticationActivity).findFragmentFromNavHost() is AuthenticationFragment)
        }
    }
}
