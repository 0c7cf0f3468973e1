/*
 * Drives the anthem flow on the edit-profile screen. The add prompt starts the song-search screen,
 * and its first result is chosen. Then the anthem card reopens that screen, and its clear button
 * empties the anthem. After each launched screen goes back through ProfileKit.giveBack, the test
 * checks the backend user and the edit screen.
 */
package com.bribeno.android.profile

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bribeno.android.R
import com.bribeno.android.TestSupport
import com.bribeno.android.TestSupport.idleUntil
import com.bribeno.android.profile.ProfileKit.row
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The profile anthem — chosen from the song search, shown on the edit screen, then cleared. */
@RunWith(RobolectricTestRunner::class)
class AnthemTest {

    @Test
    fun setAndClearAnthem() {
        val (id, edit) = ProfileKit.openEditProfile()
        // Reads the backend each time it is called, so each check after a round trip sees the
        // value just saved.
        val anthem = { TestSupport.server.user(id).anthem }

        edit.findViewById<View>(R.id.tvAddAnthem).performClick()
        var intent = shadowOf(edit).nextStartedActivity
        var screen = TestSupport.launch(intent)
        val songs = screen.findViewById<RecyclerView>(R.id.a_anthem_list_recycler_view)
        // The song list fills asynchronously, so reading row 0 before it has items would fail.
        idleUntil { (songs.adapter?.itemCount ?: 0) > 0 }
        val name = row(songs, 0).findViewById<TextView>(R.id.r_anthem_tv_song_name).text.toString()
        row(songs, 0).performClick()
        ProfileKit.giveBack(screen, edit, intent)
        // Element 2 of the stored anthem must equal the title the chosen row showed; after
        // clearing, element 0 is checked to be empty.
        assertEquals(name, anthem()[2])
        idleUntil { edit.findViewById<TextView>(R.id.tvAnthemName).text.toString() == name }

        edit.findViewById<View>(R.id.cvAnthem).performClick()
        intent = shadowOf(edit).nextStartedActivity
        screen = TestSupport.launch(intent)
        screen.findViewById<View>(R.id.a_anthem_list_iv_clear).performClick()
        ProfileKit.giveBack(screen, edit, intent)
        assertEquals("", anthem()[0])
        idleUntil { edit.findViewById<View>(R.id.tvAddAnthem).visibility == View.VISIBLE }
    }
}
