package com.bribeno.android.profile

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.media.MediaRecorder
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.navigation.fragment.NavHostFragment
import androidx.fragment.app.FragmentActivity
import com.bribeno.android.R
import com.bribeno.android.TestSupport
import com.bribeno.android.ui.commons.activities.MainActivity
import com.bribeno.android.ui.profile.activities.EditProfileActivity
import com.bribeno.android.views.MyCircularAudioRecorder
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File
import java.nio.ByteBuffer

/** What the own-profile tests share: the way to the edit screen, its dialogs, handing results back. */
object ProfileKit {

    /** Signs a user in (prepare may change the user on the server), starts the app and opens Settings → edit profile; returns the user id and the screen. */
    fun openEditProfile(prepare: (String) -> Unit = {}): Pair<String, EditProfileActivity> {
        // prepare runs after sign-in and before the app starts, so the first load already sees its
        // changes.
        val id = TestSupport.signIn()
        prepare(id)
        // Granted up front so no permission prompt interrupts a test; a test may withdraw some
        // afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val main = TestSupport.startApp() as MainActivity
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_settings
        // Waits for the button because the settings fragment is attached only after the tab switch
        // has been processed.
        TestSupport.idleUntil { main.findViewById<View>(R.id.f_settings_img_edit) != null }
        main.findViewById<View>(R.id.f_settings_img_edit).performClick()
        val edit = TestSupport.launch(shadowOf(main).nextStartedActivity) as EditProfileActivity
        TestSupport.idleUntil { shown(edit) is com.bribeno.android.ui.profile.fragments.EditProfileFragment }
        return id to edit
    }

    /** The fragment the nav host of a screen shows. */
    fun shown(activity: FragmentActivity, host: Int = R.id.a_fragment_nav_host): Fragment? =
        (activity.supportFragmentManager.findFragmentById(host) as NavHostFragment).childFragmentManager.primaryNavigationFragment

    /**
     * The latest dialog in the whole app, so a step must open its dialog before reading it.
     */
    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Clicks a view of the latest dialog. */
    fun clickIn(id: Int) = dialog().findViewById<View>(id).performClick()

    /** Starts the activity the parent started, as Android would. */
    fun next(parent: Activity): Activity = TestSupport.launch(shadowOf(parent).nextStartedActivity)

    /** Lays a list out so that its rows exist, and returns the row at position. */
    fun row(list: RecyclerView, position: Int): View {
        // A 1080×4000 pass binds the rows. findViewHolderForAdapterPosition finds only laid-out
        // rows and is null past them, and !! then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Hands a finished child's result back to the parent that started it with intent. */
    fun giveBack(child: Activity, parent: Activity, intent: Intent) {
        // The result is read only once the child is finishing, so resultCode and resultIntent are
        // final.
        TestSupport.idleUntil { child.isFinishing }
        shadowOf(parent).receiveResult(intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        TestSupport.idleUntil { true }
    }

    /** Records a take of the given length: the shadow recorder writes nothing, so the test writes an MP4 header where the app asked. */
    fun record(recorder: MyCircularAudioRecorder, seconds: Int) {
        recorder.findViewById<View>(R.id.recordButton).performClick()
        // Read by reflection: renaming the private field mediaRecorder breaks this helper.
        val mediaRecorder = MyCircularAudioRecorder::class.java.getDeclaredField("mediaRecorder")
            .apply { isAccessible = true }.get(recorder) as MediaRecorder
        val path = shadowOf(mediaRecorder).outputPath
        // MP4 "mvhd" box: size 64, type, version/flags, creation and modification times, timescale
        // 1000, then duration. For example, 6 s → 6000.
        File(path).writeBytes(ByteBuffer.allocate(64).putInt(64).put("mvhd".toByteArray()).putInt(0).putInt(0).putInt(0)
            .putInt(1000).putInt(seconds * 1000).array())
        // The duration is in milliseconds as a string, so 7 s → "7000".
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "${seconds * 1000}")
        // The second tap ends the take.
        recorder.findViewById<View>(R.id.recordButton).performClick()
    }
}
