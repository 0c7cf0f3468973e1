package com.bribeno.android.settings

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import com.bribeno.android.R
import com.bribeno.android.TestSupport
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.account.fragments.SettingsFragment
import com.bribeno.android.ui.commons.activities.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** What the settings tests share: reaching Settings from the app's start, tapping, dialogs. */
object Settings {
    /**
     * Counts sign-ins in this run. The first user gets "+15550091000", the next "+15550091001",
     * and so on.
     */
    private var n = 0

    /** Signs in a new user of the server (each test its own number); returns the user's id. */
    fun signIn(): String = TestSupport.signIn("+1555009" + (1000 + n++), "Sam")

    /** The app's start, then the bottom navigation's Settings tab. */
    fun open(): Pair<MainActivity, SettingsFragment> {
        // Starts at the app's start, not at the Settings screen, so the start's own loading
        // happens first.
        val main = TestSupport.startApp() as MainActivity
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_settings
        // The start's first deck brings the notes balance that Settings' dialogs show and spend.
        TestSupport.idleUntil { PreferenceHelper.myNotes != "00" }
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // The fragment currently shown by the navigation host is the Settings screen.
        return main to host.childFragmentManager.primaryNavigationFragment as SettingsFragment
    }

    /** Taps the visible view showing exactly this text. */
    fun tap(root: View, text: String) {
        // The first visible match, depth first, is tapped; the !! fails the test when none is
        // found.
        find(root) { it is TextView && it.text.toString() == text }!!.performClick()
        TestSupport.idleUntil { true }
    }

    /**
     * Depth-first search from v. A view that is not VISIBLE hides its whole subtree, so a match
     * inside a gone section is never returned.
     */
    fun find(v: View, match: (View) -> Boolean): View? = when {
        v.visibility != View.VISIBLE -> null
        match(v) -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it), match) }.firstOrNull()
        else -> null
    }

    /** The showing dialog that holds this view id. */
    fun dialog(id: Int): Dialog = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }

    /** Confirms the showing alert (its positive button). */
    fun confirm() {
        // The most recently shown AlertDialog that is still showing.
        val alert = ShadowDialog.getShownDialogs().last { it.isShowing && it is AlertDialog } as AlertDialog
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idleUntil { true }
    }

    /** The activity the screen started next (launched), or null. */
    fun next(from: Activity): Activity? = shadowOf(from).nextStartedActivity?.let { TestSupport.launch(it) }

    /**
     * The texts of all views on the activity's screen.
     */
    fun texts(a: Activity) = TestSupport.texts(a.window.decorView)
}
