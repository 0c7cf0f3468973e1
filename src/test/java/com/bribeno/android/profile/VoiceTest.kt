/*
 * Records voice on the own profile through the app's audio recorder view, using ProfileKit.record
 * to write the take's file and duration. One test answers a prompt by audio and checks the
 * server's type and duration; the other records the About Me in a dialog, then removes it.
 */
package com.bribeno.android.profile

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bribeno.android.R
import com.bribeno.android.TestSupport
import com.bribeno.android.TestSupport.idleUntil
import com.bribeno.android.profile.ProfileKit.clickIn
import com.bribeno.android.profile.ProfileKit.dialog
import com.bribeno.android.profile.ProfileKit.record
import com.bribeno.android.profile.ProfileKit.row
import com.bribeno.android.profile.ProfileKit.shown
import com.bribeno.android.ui.profile.fragments.PromptListFragment
import com.bribeno.android.ui.profile.fragments.PromptOptionAudioFragment
import com.bribeno.android.ui.profile.fragments.PromptOptionFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Voice on the own profile — a prompt answered by recording, the About Me recorded and removed. */
@RunWith(RobolectricTestRunner::class)
class VoiceTest {

    @Test
    fun recordPromptAnswer() {
        val (id, edit) = ProfileKit.openEditProfile()
        val prompts = { TestSupport.server.user(id).prompts }
        val list = edit.findViewById<RecyclerView>(R.id.recyclerViewSummary)
        row(list, 3).findViewById<View>(R.id.tvAdd).performClick()
        val intent = shadowOf(edit).nextStartedActivity
        val prompt = TestSupport.launch(intent) as FragmentActivity
        idleUntil { shown(prompt) is PromptListFragment }
        val questions = prompt.findViewById<RecyclerView>(R.id.f_prompt_list_recycler_view)
        // Waits until the question at index 4 exists before tapping it.
        idleUntil { (questions.adapter?.itemCount ?: 0) > 4 }
        row(questions, 4).performClick()
        idleUntil { shown(prompt) is PromptOptionFragment }
        prompt.findViewById<View>(R.id.f_prompt_option_ll_audio).performClick()
        idleUntil { shown(prompt) is PromptOptionAudioFragment }

        record(prompt.findViewById(R.id.f_prompt_option_audio_audio_recorder), 7)
        // The play row shows once the take is accepted; saving before then would save no audio.
        idleUntil { prompt.findViewById<View>(R.id.f_prompt_option_audio_old_ll_play).visibility == View.VISIBLE }
        prompt.findViewById<View>(R.id.f_prompt_option_audio_old_iv_save).performClick()
        ProfileKit.giveBack(prompt, edit, intent)

        idleUntil { prompts().size == 4 && row(list, 3).findViewById<View>(R.id.audioPlayer).visibility == View.VISIBLE }
        // The seven-second take is stored with duration "7" under question id "5".
        assertEquals(listOf("5", "audio", "7"), prompts()[3].let { listOf(it.questionId, it.type, it.dur) })
    }

    @Test
    fun recordAndRemoveAboutMe() {
        val (id, edit) = ProfileKit.openEditProfile()
        val me = { TestSupport.server.user(id) }
        // This local shown takes a view id and hides the imported ProfileKit.shown within this
        // test.
        val shown = { v: Int -> edit.findViewById<View>(v).visibility == View.VISIBLE }

        edit.findViewById<View>(R.id.tvAddAboutMe).performClick()
        record(dialog().findViewById(R.id.audioRecorder), 8)
        idleUntil { dialog().findViewById<View>(R.id.rlAudioContent).visibility == View.VISIBLE }
        clickIn(R.id.ivSaveAudio)
        idleUntil { me().aboutPath.isNotEmpty() && shown(R.id.rlAboutMe) && !shown(R.id.tvAddAboutMe) }
        // The eight-second take is stored with duration "8".
        assertEquals("8", me().aboutDur)

        edit.findViewById<View>(R.id.ivRemoveAboutMe).performClick()
        // Removal clears the server path and swaps the About Me block back for its add label.
        idleUntil { me().aboutPath.isEmpty() && !shown(R.id.rlAboutMe) && shown(R.id.tvAddAboutMe) }
    }
}
