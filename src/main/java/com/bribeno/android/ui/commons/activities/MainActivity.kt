/*
 * Hosts the bottom-navigation screen and routes notification intents. On first creation and on
 * each new intent, the "notificationType" extra either reloads a tab or opens UnMatchActivity or
 * ConversationActivity with the "userId" extra. A receiver, registered in onPostCreate and
 * unregistered in onDestroy, listens for StaticData.ACTION_FROM_NOTIFICATION broadcasts and shows
 * the matches badge or a send-result toast. The badge's first state comes from
 * PreferenceHelper.isInteractionNotification. onActivityResult passes results on to the fragment
 * currently shown in the navigation host.
 */
package com.bribeno.android.ui.commons.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.matching.activities.ConversationActivity
import com.bribeno.android.ui.matching.activities.UnMatchActivity
import com.bribeno.android.utils.StaticData
import com.bribeno.android.utils.Validator

class MainActivity : BaseActivity() {

    /**
     * Assigned in onCreate before the first onNewIntent call, which relies on it being set.
     */
    private lateinit var navController: NavController

    /**
     * Handles in-app broadcasts while the activity exists. A "MESSAGE" type shows the matches
     * badge, and a "SEND_MESSAGE" type shows a success or failure toast.
     */
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Intents without extras and types other than the two handled are ignored; any exception
        // is caught and printed, so a malformed broadcast cannot crash the activity.
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val bundle = intent.extras
                if (bundle != null) {
                    val type = bundle.getString("type")
                    if (type == "MESSAGE") {
                        // The receiver only ever turns the badge on; nothing here hides it again.
                        isShowBadge(true)
                    } else if (type == "SEND_MESSAGE") {
                        // Any other messageType, including a missing one, is shown as the failure
                        // toast.
                        if (bundle.getString("messageType") == "SEND_MESSAGE_SUCCESS") {
                            val message = getString(R.string.alt_success_message)
                            Validator.showColorToastMessage(
                                context,
                                message,
                                R.color.colorAccent
                            )
                        } else {
                            val message = getString(R.string.alt_failed_message)
                            Validator.showColorToastMessage(
                                context,
                                message,
                                R.color.audioRecordColor
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Must run after setContentView, since the controller is looked up from the host view in
        // that layout.
        navController = findNavController(R.id.nav_host_fragment)
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        val appBarConfiguration = AppBarConfiguration.Builder(
            R.id.navigation_discover, R.id.navigation_matches, R.id.navigation_settings
        ).setOpenableLayout(null).build()

        val navView: BottomNavigationView = findViewById(R.id.nav_view)
        // Tapping a bottom item navigates to the destination with the same ID.
        navView.setupWithNavController(navController)

        // Sends the launching intent through the same routing as later intents, so a notification
        // that opens a fresh activity still reaches its target screen; a recreated activity was
        // routed before.
        if (savedInstanceState == null) onNewIntent(intent)

        // Runs after the routing above, so a routed notification does not change the stored badge
        // state.
        isShowBadge(PreferenceHelper.isInteractionNotification)
    }

    override fun isShowBadge(isShow: Boolean) {
        val navView: BottomNavigationView = findViewById(R.id.nav_view)
        // Creates the badge on the first call, so a false value still leaves a hidden badge
        // attached to the matches item.
        val badge = navView.getOrCreateBadge(R.id.navigation_matches)
        badge.isVisible = isShow
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val fragment: NavHostFragment? =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as? NavHostFragment
        // The primary navigation fragment is the destination currently shown; if there is none,
        // nothing is forwarded and only super runs.
        val childFragment: Fragment? = fragment?.childFragmentManager?.primaryNavigationFragment
        childFragment?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onNewIntent(intent: Intent) {
        val data = intent.extras
        if (data != null) {
            // A missing or unknown type does nothing; "MESSAGE" and "WE_MEET" are handled the same
            // way.
            when (data.getString("notificationType")) {
                "LIKE_PROFILE" -> {
                    // Popping inclusively removes the discover entry and everything above it, and
                    // navigating then builds a fresh instance so the tab reloads; if discover is
                    // not on the back stack, the pop does nothing.
                    navController.popBackStack(R.id.navigation_discover, true)
                    navController.navigate(R.id.navigation_discover)
                }
                "USER_UNMATCHED" -> startActivity(Intent(this, UnMatchActivity::class.java))
                "USER_MATCHED" -> {
                    navController.popBackStack(R.id.navigation_matches, true)
                    navController.navigate(R.id.navigation_matches)
                }
                "MESSAGE" -> {
                    startActivity(
                        Intent(
                            this,
                            ConversationActivity::class.java
                        ).putExtra("userId", data.getString("userId"))
                    )
                }
                "WE_MEET" -> {
                    startActivity(
                        Intent(
                            this,
                            ConversationActivity::class.java
                        ).putExtra("userId", data.getString("userId"))
                    )
                }
            }
        }
        // setIntent is never called, so getIntent() keeps returning the launching intent after
        // later intents are routed.
        super.onNewIntent(intent)
    }


    override fun onPostCreate(savedInstanceState: Bundle?) {
        // Registered once, when start-up completes, and unregistered in onDestroy: it also acts
        // while the chat covers this screen, so the chat's send result shows as a toast.
        registerReceiver(
            broadcastReceiver,
            IntentFilter(StaticData.ACTION_FROM_NOTIFICATION)
        )
        super.onPostCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Wrapped in try because unregistering a receiver that was never registered, such as
            // when onPostCreate did not run, throws IllegalArgumentException.
            unregisterReceiver(broadcastReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
