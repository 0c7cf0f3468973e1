/*
 * Robolectric tests that drive the signed-in app through TestSupport and check both its screens
 * and the test server's records. The first pages through the matching tutorial dialog and checks
 * that only the tap on its last page closes it and clears PreferenceHelper.isMatchingTutorial. The
 * second hands hand-built data messages to MessagingService, then feeds the intent behind each
 * posted notification back into the running MainActivity and checks where each type leads. The
 * third moves the process lifecycle to the background and back, and waits for login and logout
 * entries in the user's server history and for a cached photo file to be removed. Each test signs
 * in and marks tutorials as seen before the app starts, so no other dialog covers the screen.
 */
package com.bribeno.android.background

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.navigation.Navigation
import androidx.viewpager.widget.ViewPager
import com.bribeno.android.R
import com.bribeno.android.TestSupport
import com.bribeno.android.services.MessagingService
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.commons.activities.MainActivity
import com.bribeno.android.ui.matching.activities.ConversationActivity
import com.bribeno.android.utils.StaticData
import com.bribeno.android.views.TutorialDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** Tutorials, push notifications and the app's background bookkeeping. */
@RunWith(RobolectricTestRunner::class)
class BackgroundTest {

    @Test
    fun matchingTutorialShownAndClearedByItsLastPage() {
        TestSupport.signIn("+15550100600", "Ari")
        // The discover tutorial is marked as seen, so the only TutorialDialog that can appear is
        // the one the matches tab brings up.
        PreferenceHelper.isDiscoverTutorial = false
        val main = TestSupport.startApp()
        // Selecting the matches item of the bottom navigation is what opens the tutorial awaited
        // on the next line.
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_matches
        TestSupport.idleUntil { ShadowDialog.getLatestDialog() is TutorialDialog }
        val dialog = ShadowDialog.getLatestDialog()
        val pager = dialog.findViewById<ViewPager>(R.id.viewPager)
        // Four pages means indices 0 to 3, so the loop below stops once page 3 is current.
        assertEquals(4, pager.adapter!!.count)
        // Each tap on a page moves on; the last page (with "go premium") closes the tutorial.
        val pages = { (0 until pager.childCount).map { pager.getChildAt(it) } }
        // The pager keeps only some pages attached as children, so each pass taps the image of the
        // first attached page whose go-premium button is hidden.
        while (pager.currentItem < 3) {
            pages().first { it.findViewById<View>(R.id.btn_tutorial_go_premium).visibility != View.VISIBLE }
                .findViewById<View>(R.id.img_tutorial).performClick()
            TestSupport.idleUntil { true }
        }
        // Reaching the last page is not enough: the dialog is still open and the flag is still
        // true until that page is tapped.
        assertTrue(dialog.isShowing && PreferenceHelper.isMatchingTutorial)
        // The last page is recognised by its visible go-premium button.
        pages().first { it.findViewById<View>(R.id.btn_tutorial_go_premium).visibility == View.VISIBLE }
            .findViewById<View>(R.id.img_tutorial).performClick()
        TestSupport.idleUntil { !dialog.isShowing }
        // The tap that closed the dialog has also turned the tutorial flag off.
        assertFalse(PreferenceHelper.isMatchingTutorial)
    }

    @Test
    fun pushPostsNotificationAndItsTapRoutesByType() {
        TestSupport.signIn("+15550100700", "Noa")
        PreferenceHelper.isDiscoverTutorial = false
        // Both tutorials are marked as seen so no dialog covers the main screen while the pushes
        // are routed.
        PreferenceHelper.isMatchingTutorial = false
        // addUser returns the new user's id, which goes into the push data as user_id and is later
        // expected as the chat's userId extra.
        val other = TestSupport.server.addUser("+15550100701", "Eli", "Male", 31)
        TestSupport.installProviders()
        // The activity is built through its controller rather than startApp, so the test can later
        // deliver the notification's intent with controller.newIntent.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        TestSupport.idleUntil { true }
        val app = RuntimeEnvironment.getApplication()
        // The service is created directly and given RemoteMessages built in the test, so Firebase
        // delivery plays no part.
        val service = Robolectric.buildService(MessagingService::class.java).create().get()
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

        // push sends one data message of the given type, checks the in-app broadcast, reads the
        // intent behind the notification posted under the given id, delivers it to the running
        // activity and returns it.
        fun push(type: String, id: Int): Intent {
            service.onMessageReceived(RemoteMessage.Builder("app").setData(mapOf("type" to type, "title" to "Bribeno",
                "text" to "News from Eli", "user_id" to other, "notification_id" to id.toString())).build())
            TestSupport.idleUntil { true }
            assertTrue(shadowOf(app).broadcastIntents.any { it.action == StaticData.ACTION_FROM_NOTIFICATION && it.getStringExtra("type") == type })
            // The notification is looked up by the notification_id sent in the data; savedIntent
            // is the Intent that its contentIntent PendingIntent wraps.
            val tap = shadowOf(notifications.getNotification(id).contentIntent).savedIntent
            // An open app gets the tap in onNewIntent.
            assertTrue(tap.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0 && tap.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
            // Empties the queue of activities started so far, so the next started activity read
            // after a push is the one the tap caused.
            while (shadowOf(main).nextStartedActivity != null) Unit
            controller.newIntent(tap)
            TestSupport.idleUntil { true }
            return tap
        }

        // The badge on the matches item; the !! fails the test if no badge was created at all.
        val badge = { main.findViewById<BottomNavigationView>(R.id.nav_view).getBadge(R.id.navigation_matches)!!.isVisible }
        push("MESSAGE", 41)
        assertTrue(badge())
        // A MESSAGE tap opens the chat with the sender, and the sender's id travels as the userId
        // extra.
        val chat = shadowOf(main).nextStartedActivity
        assertEquals(ConversationActivity::class.java.name, chat.component!!.className)
        assertEquals(other, chat.getStringExtra("userId"))

        push("USER_MATCHED", 42)
        // A USER_MATCHED tap moves the navigation host to the matches destination.
        assertEquals(R.id.navigation_matches, Navigation.findNavController(main, R.id.nav_host_fragment).currentDestination!!.id)
        // The matches list, now shown, takes over the message badge.
        assertFalse(badge())
    }

    @Test
    fun foregroundAndBackgroundAreRecordedAndCacheCleared() {
        // signIn returns the user's server id, used here to reach that user's history list.
        val me = TestSupport.signIn("+15550100800", "Sol")
        PreferenceHelper.isDiscoverTutorial = false
        TestSupport.startApp()
        val app = RuntimeEnvironment.getApplication()
        // The cache path is Pictures/<app name>/.photos under public external storage; a file is
        // written there so the test can later check that it is gone.
        val cached = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            app.getString(R.string.app_name) + "/.photos/p.jpg")
        cached.parentFile.mkdirs()
        cached.writeText("x")
        // history is the server's own list, so entries appended by later requests show up in it.
        val history = TestSupport.server.user(me).history
        // The process lifecycle, as ProcessLifecycleOwner reports the app leaving and coming back.
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        // The size is taken after the first stop, and the waits below look only at entries added
        // after this point.
        val before = history.size
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        // Moves the main looper's clock on by a second, so work the start posted with a delay gets
        // to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Reads under the server.db lock because request threads append to the history
        // concurrently.
        TestSupport.idleUntil { synchronized(TestSupport.server.db) { history.drop(before).any { it.contains(" login ") } } }
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        TestSupport.idleUntil { synchronized(TestSupport.server.db) { history.drop(before).any { it.contains(" logout ") } } }
        // The newest entry, the logout, names the platform.
        assertTrue(history.last().contains("Android"))
        // After the app came back and went away again, the cached photo written earlier has been
        // removed.
        assertFalse(cached.exists())
    }
}
