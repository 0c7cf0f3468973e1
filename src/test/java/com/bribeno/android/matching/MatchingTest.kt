/*
 * Robolectric tests, drawn with native graphics, of the matches tab, the chat with a match and the
 * list of those who unmatched the user. signedIn creates a user with a fresh phone number, marks
 * the tutorials as seen, grants media and location permissions and, unless told not to, matches
 * them with a new user on TestSupport.server. Tests reach screens by starting the app, by
 * launching MainActivity with a notificationType extra, or by building an activity directly, and
 * follow activity starts through TestSupport. They check the views as well as the server's
 * records, read under the lock on server.db. For voice and video, the test writes the recorded
 * files itself and gives the media shadows their durations, since the shadows produce neither.
 */
package com.bribeno.android.matching

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.media.MediaMetadataRetriever
import android.media.MediaRecorder
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.bribeno.android.R
import com.bribeno.android.TestSupport
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.commons.activities.MainActivity
import com.bribeno.android.ui.commons.activities.PlayVideoActivity
import com.bribeno.android.ui.commons.activities.RecordVideoActivity
import com.bribeno.android.ui.matching.activities.ConversationActivity
import com.bribeno.android.ui.matching.activities.UnMatchActivity
import com.bribeno.android.ui.matching.adapters.ChatListAdapter
import com.bribeno.android.ui.matching.fragments.MatchFragment
import com.bribeno.android.ui.premium.activities.PremiumActivity
import com.bribeno.android.views.MyCircularAudioRecorder
import com.bribeno.android.views.OppositeProfileView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

/** Matches and chat: the matches tab, the chat with a match, and who unmatched you. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MatchingTest {
    /**
     * Getters, so each access reads the current server and application again.
     */
    private val server get() = TestSupport.server
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * "+1556" plus the last seven digits of System.nanoTime(), zero-padded: a residue of 45 gives
     * "+15560000045".
     */
    private fun mobile() = "+1556" + (System.nanoTime() % 10_000_000).toString().padStart(7, '0')

    /** A signed-in user (tutorials already seen) and, unless name is null, a match of theirs. */
    private fun signedIn(name: String? = "Bea"): Pair<String, String> {
        val me = TestSupport.signIn(mobile(), "Alex")
        PreferenceHelper.isMatchingTutorial = false
        PreferenceHelper.isMessageTutorial = false
        PreferenceHelper.isUnMatchingTutorial = false
        // Granting camera, microphone, storage and location up front lets the recorder and other
        // screens start without permission prompts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        // With no name there is no match, and an empty string stands where the match's id would
        // be.
        if (name == null) return me to ""
        val other = server.addUser(mobile(), name, "Female", 28)
        server.completeProfile(other)
        // The new user is given a complete profile and matched with the signed-in user.
        server.match(me, other)
        return me to other
    }

    /**
     * The rows attached to the matches list view; rows scrolled out of view are not included.
     */
    private fun rows(a: Activity): List<View> =
        a.findViewById<RecyclerView>(R.id.rcvUnMatched).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }

    /**
     * Loaded means the progress bar is hidden and at least one row is attached.
     */
    private fun loaded(a: Activity) =
        a.findViewById<View>(R.id.progressBar).visibility != View.VISIBLE && rows(a).isNotEmpty()

    /** The app's start, then the matches tab of the bottom navigation. */
    private fun openMatches(): MainActivity {
        val main = TestSupport.startApp() as MainActivity
        // Clicking the matches tab's view, then waiting for the list to load.
        main.findViewById<View>(R.id.navigation_matches).performClick()
        TestSupport.idleUntil { loaded(main) }
        return main
    }

    /**
     * Throws NoSuchElementException if no attached row has a text containing this one.
     */
    private fun row(a: Activity, text: String) = rows(a).first { r -> TestSupport.texts(r).any { it.contains(text) } }

    /** The chat with the match whose row in the matches tab shows this name. */
    private fun openChat(main: MainActivity, name: String = "Bea"): ConversationActivity {
        row(main, name).performClick()
        return follow(main)
    }

    private fun follow(from: Activity): ConversationActivity {
        // Waits until the chat's message list has an adapter, since the tests read messages
        // through it.
        val chat = TestSupport.follow(from) as ConversationActivity
        TestSupport.idleUntil { chat.findViewById<RecyclerView>(R.id.rcvConversation)?.adapter != null }
        return chat
    }

    /**
     * Counts the adapter's items, not the attached rows, so messages scrolled out of view count
     * too.
     */
    private fun messages(chat: Activity) = chat.findViewById<RecyclerView>(R.id.rcvConversation).adapter!!.itemCount

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * Counts messages of one type sent by one user, read under the server's lock.
     */
    private fun sent(from: String, type: String) = synchronized(server.db) { server.db.msgs.count { it.from == from && it.type == type } }

    /** Records a voice message in the chat's audio dialog and sends it. */
    private fun sendVoice(chat: Activity) {
        // The first tap on the record button starts recording and the second stops it.
        chat.findViewById<View>(R.id.ivAudio).performClick()
        val dialog = dialog()
        val recorder = dialog.findViewById<MyCircularAudioRecorder>(R.id.d_send_audio_message_recorder)
        recorder.findViewById<View>(R.id.recordButton).performClick()
        // The microphone: the shadow recorder writes nothing, so the test writes the take where the app asked.
        val mediaRecorder = MyCircularAudioRecorder::class.java.getDeclaredField("mediaRecorder")
            .apply { isAccessible = true }.get(recorder) as MediaRecorder
        val path = shadowOf(mediaRecorder).outputPath
        File(path).writeBytes(ByteArray(64))
        // Six seconds of duration are registered for that path, as the metadata retriever will
        // report it.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "6000")
        recorder.findViewById<View>(R.id.recordButton).performClick()
        // The player panel appears once the stopped take has been processed.
        TestSupport.idleUntil { dialog.findViewById<View>(R.id.d_send_audio_message_ll_player).visibility == View.VISIBLE }
        dialog.findViewById<View>(R.id.d_send_audio_message_iv_send).performClick()
    }

    /** Records a clip through RecordVideoActivity on the camera stand-in and sends it from the play screen. */
    private fun sendVideo(chat: Activity) {
        // own is used because message rows also contain views with the ivVideo id.
        own(chat.window.decorView, R.id.ivVideo)!!.performClick()
        // The agreement dialog appears only while the video-chat flag is unset; agreeing sets it,
        // as the test at the end of the exchange checks.
        if (!PreferenceHelper.isAgreeVideoChat) dialog().findViewById<View>(R.id.tvAgree).performClick()
        val started = shadowOf(chat).nextStartedActivityForResult
        assertEquals(RecordVideoActivity::class.java.name, started.intent.component!!.className)
        // The recording screen is launched from the intent the chat sent for a result, and given a
        // pass of the looper.
        val recorder = TestSupport.launch(started.intent)
        TestSupport.idleUntil { true }
        recorder.findViewById<View>(R.id.ivCapture).performClick()
        // The two capture taps must be apart in time for the take to have a length.
        Thread.sleep(5) // the take lasts a moment
        recorder.findViewById<View>(R.id.ivCapture).performClick()
        TestSupport.idleUntil { recorder.findViewById<View>(R.id.ivSend) != null }
        recorder.findViewById<View>(R.id.ivSend).performClick()
        // The recorder's result must name the file it points to by video_path.
        val result = shadowOf(recorder).resultIntent
        assertEquals(File(result.getStringExtra("video_path")!!).name, result.getStringExtra("video_name"))
        // Three seconds are registered for the clip, then the result is handed back to the chat as
        // if the recorder had finished.
        ShadowMediaMetadataRetriever.addMetadata(result.getStringExtra("video_path"), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
        shadowOf(chat).receiveResult(started.intent, shadowOf(recorder).resultCode, result)
    }

    /** The view with this id outside the message list (rows reuse some ids). */
    private fun own(v: View, id: Int): View? = when {
        // A depth-first search that skips RecyclerView subtrees and returns the first match.
        v.id == id -> v
        v is ViewGroup && v !is RecyclerView -> (0 until v.childCount).firstNotNullOfOrNull { own(v.getChildAt(it), id) }
        else -> null
    }

    /**
     * Unlike own, this search enters lists and needs an exact text match.
     */
    private fun withText(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { withText(v.getChildAt(it), text) }
        else -> null
    }

    /**
     * The bitmap of the start-side compound drawable; the cast fails if that drawable is not a
     * BitmapDrawable.
     */
    private fun leftIcon(v: TextView) = (v.compoundDrawablesRelative[0] as BitmapDrawable).bitmap

    /**
     * The bitmap of a drawable resource, for a pixel-by-pixel comparison with sameAs.
     */
    private fun icon(res: Int) = (ContextCompat.getDrawable(app, res) as BitmapDrawable).bitmap

    /** The matches tab lists the match and the free slots; a slot is locked and unlocked; "go premium". */
    @Test
    fun matchesListSlotsAndGoPremium() {
        val (me, _) = signedIn()
        val main = openMatches()
        // The first row is the match, followed by two empty slots, three rows in all.
        assertTrue(TestSupport.texts(rows(main)[0]).containsAll(listOf("Bea, 28", "New match! Send an interaction")))
        assertEquals(listOf("Empty slot", "Empty slot"), rows(main).drop(1).map { TestSupport.texts(it).single() })

        // Tapping a free slot's status locks it: the server records one locked slot and the
        // reloaded row reads "Locked slot".
        rows(main)[1].findViewById<View>(R.id.ivStatus).performClick()
        TestSupport.idleUntil { server.user(me).lockedSlots.size == 1 && loaded(main) && TestSupport.texts(rows(main)[1]) == listOf("Locked slot") }
        // Tapping the locked slot asks for confirmation, and the yes button unlocks it.
        rows(main)[1].findViewById<View>(R.id.ivStatus).performClick()
        dialog().findViewById<View>(R.id.tvYes).performClick()
        TestSupport.idleUntil { server.user(me).lockedSlots.isEmpty() }

        // Only the last row carries the go-premium button.
        val goPremium = rows(main).last().findViewById<View>(R.id.ivGoPremium)
        assertEquals(View.VISIBLE, goPremium.visibility)
        assertTrue(rows(main).dropLast(1).all { it.findViewById<View>(R.id.ivGoPremium).visibility == View.GONE })
        goPremium.performClick()
        // The dialog's button starts PremiumActivity.
        dialog().findViewById<View>(R.id.tvGoPremium).performClick()
        assertEquals(PremiumActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    /** An empty match list shows only slots, whose rows open nothing; a USER_MATCHED push then shows the new match. */
    @Test
    fun emptyMatchListThenMatchedPush() {
        val (me, _) = signedIn(null)
        val main = openMatches()
        // Without a match, all three rows are empty slots.
        assertEquals(List(3) { listOf("Empty slot") }, rows(main).map { TestSupport.texts(it) })
        rows(main)[0].performClick()
        // Tapping an empty slot starts no activity.
        assertNull(shadowOf(main).nextStartedActivity)

        val cleo = server.addUser(mobile(), "Cleo", "Female", 27)
        server.match(me, cleo)
        // A fresh MainActivity launched with USER_MATCHED, as a notification tap would, lists the
        // new match first.
        val pushed = TestSupport.launch(Intent(app, MainActivity::class.java).putExtra("notificationType", "USER_MATCHED")
            .putExtra("userId", cleo))
        TestSupport.idleUntil { loaded(pushed) && TestSupport.texts(rows(pushed)[0]).contains("Cleo, 27") }
    }

    /** The main screen from a MESSAGE push, turned (recreated), left and come back to: the chat opens once, a match made meanwhile shows its time, each receiver is registered once. */
    @Test
    fun mainScreenRecreatedLeftAndBack() {
        val (me, _) = signedIn(null)
        val cleo = server.addUser(mobile(), "Cleo", "Female", 27)
        TestSupport.installProviders()
        // The MESSAGE extras are present at creation, so the chat with cleo starts during setup.
        val c = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("notificationType", "MESSAGE").putExtra("userId", cleo)).setup()
        assertEquals(ConversationActivity::class.java.name, shadowOf(c.get()).nextStartedActivity.component!!.className)
        // After recreation, the same extras do not start the chat a second time.
        c.recreate()
        assertNull(shadowOf(c.get()).nextStartedActivity)
        c.get().findViewById<View>(R.id.navigation_matches).performClick()
        TestSupport.idleUntil { loaded(c.get()) }
        // The match is created while the tab is shown, and the activity then goes through stop and
        // restart.
        server.match(me, cleo)
        c.pause().stop().restart().start().resume()
        TestSupport.idleUntil { loaded(c.get()) && TestSupport.texts(rows(c.get())[0]).contains("Cleo, 27") }
        // The new match's row shows its time.
        assertEquals(View.VISIBLE, rows(c.get())[0].findViewById<View>(R.id.tvTime).visibility)
        // Registered receivers are grouped by the class that encloses each receiver's class;
        // exactly one must come from MainActivity and one from MatchFragment.
        val receivers = shadowOf(app).registeredReceivers.map { it.broadcastReceiver.javaClass.enclosingClass }
        assertEquals(listOf(1, 1), listOf(MainActivity::class.java, MatchFragment::class.java).map { k -> receivers.count { it == k } })
    }

    /** The chat closed right after it loads and after a tap on the letter card: no late step runs on the closed screen. */
    @Test
    fun chatClosedRightAfterLoading() {
        val (_, bea) = signedIn()
        TestSupport.installProviders()
        val c = Robolectric.buildActivity(ConversationActivity::class.java, Intent(app, ConversationActivity::class.java).putExtra("userId", bea)).setup()
        TestSupport.idleUntil { c.get().findViewById<RecyclerView>(R.id.rcvConversation).adapter != null }
        // Tapping the letter card just before the activity is destroyed.
        c.get().findViewById<View>(R.id.rlMyLikeLetter).performClick()
        c.pause().stop().destroy()
        // Runs two seconds of delayed main-thread work after destroy; the test passes only if none
        // of it throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    /** Who unmatched you: a row tapped closed stays closed when a delete rebinds the rows. */
    @Test
    fun unmatchedRowKeepsItsState() {
        val (me, bea) = signedIn()
        val cleo = server.addUser(mobile(), "Cleo", "Female", 27)
        server.match(me, cleo)
        // Both matches unmatch the user, each with a message, giving two rows.
        server.unmatch(bea, me, "Bye")
        server.unmatch(cleo, me, "Ciao")
        TestSupport.installProviders()
        val rv = Robolectric.buildActivity(UnMatchActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.recyclerView)
        TestSupport.idleUntil { rv.childCount == 2 }
        // Tapping the second row collapses its content.
        rv.getChildAt(1).performClick()
        rv.getChildAt(0).findViewById<View>(R.id.r_un_matches_iv_close).performClick()
        (dialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idleUntil { rv.childCount == 1 }
        // The collapsed row, now the only one, stays collapsed after the list is rebound.
        assertEquals(View.GONE, rv.getChildAt(0).findViewById<View>(R.id.r_un_matches_rl_content).visibility)
    }

    /** Two matched users exchange voice and video messages; the match's come from the server, ours go through the app. */
    @Test
    fun matchedUsersExchangeVoiceAndVideo() {
        val (me, bea) = signedIn()
        server.message(bea, me, "audio", 7)
        server.message(bea, me, "video", 9)
        val main = openMatches()
        // The match's newest message, a video, is what the row summarises.
        assertTrue(TestSupport.texts(rows(main)[0]).contains("Bea sent you a video"))
        val chat = openChat(main)
        TestSupport.idleUntil { messages(chat) == 2 }
        // Bea's voice message plays the stand-in's file.
        val voice = System.getProperty("bribeno.backend") + synchronized(server.db) { server.db.msgs.single { it.from == bea && it.type == "audio" }.path }
        // A duration of 7000 ms is registered for the voice file's URL on the server.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), ShadowMediaPlayer.MediaInfo(7000, 0))
        // Exactly one attached row has a visible audio player: the match's voice message.
        val player = chat.findViewById<RecyclerView>(R.id.rcvConversation).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it).findViewById<ViewGroup>(R.id.audioPlayer) } }
            .single { it.visibility == View.VISIBLE }
        player.getChildAt(0).performClick()
        // Child 0 is the play button; the progress bar's maximum takes the 7000 ms duration.
        TestSupport.idleUntil { (player.getChildAt(1) as ProgressBar).max == 7000 }
        // Bea's video opens the player without the storage grant that Android 11 and later never give.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        chat.findViewById<RecyclerView>(R.id.rcvConversation).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it).findViewById<View>(R.id.ivVideo) } }
            .single { it.visibility == View.VISIBLE }.findViewById<View>(R.id.v_iv_play).performClick()
        // The video's play button starts PlayVideoActivity.
        assertEquals(PlayVideoActivity::class.java.name, shadowOf(chat).nextStartedActivity.component!!.className)

        synchronized(server.db) { // the upload waits: our voice message plays from its file on the phone
            sendVoice(chat)
            val rv = chat.findViewById<RecyclerView>(R.id.rcvConversation)
            TestSupport.idleUntil { rv.childCount == 3 }
            // The new voice message is the third item; the duration is registered for its local
            // file path, where the player reads it from.
            val mine = rv.getChildAt(2).findViewById<ViewGroup>(R.id.audioPlayer)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource((rv.adapter as ChatListAdapter).getItems()[2].file_full_path), ShadowMediaPlayer.MediaInfo(6000, 0))
            mine.getChildAt(0).performClick()
            TestSupport.idleUntil { (mine.getChildAt(1) as ProgressBar).max == 6000 }
        }
        // Once the lock is released, the upload goes through and the server counts one voice
        // message.
        TestSupport.idleUntil { sent(me, "audio") == 1 && messages(chat) == 3 }
        // The matches list reads the type the chat sent: a voice message gets the audio icon.
        val lastMessage = { row(main, "Bea").findViewById<TextView>(R.id.tvLastMsg) }
        // The row's text is built from the message type sent, exactly as "You sent a audio".
        TestSupport.idleUntil { lastMessage().text == "You sent a audio" }
        assertTrue(leftIcon(lastMessage()).sameAs(icon(R.drawable.icon_audio_grey_small)))

        sendVideo(chat)
        TestSupport.idleUntil { sent(me, "video") == 1 && messages(chat) == 4 }
        // Agreeing in the video dialog stored the flag.
        assertTrue(PreferenceHelper.isAgreeVideoChat)
    }

    /** After the free messages the send fails; 10 notes make the chat unlimited; too few notes or "upgrade" lead to premium. */
    @Test
    fun freeMessageLimitAndExtend() {
        val (me, bea) = signedIn()
        // Five voice messages each way, alternating, ten in all.
        repeat(5) { server.message(bea, me, "audio", 5); server.message(me, bea, "audio", 5) }
        // Ten notes, which the extension below spends in full.
        server.setNotes(me, 10)
        // The app's start syncs the notes; a MESSAGE push opens the chat.
        val main = TestSupport.startApp()
        // The app's start copies the server's balance into PreferenceHelper.myNotes.
        TestSupport.idleUntil { PreferenceHelper.myNotes == "10" }
        // A MESSAGE launch starts the chat, which follow opens and waits for.
        val chat = follow(TestSupport.launch(Intent(app, MainActivity::class.java).putExtra("notificationType", "MESSAGE").putExtra("userId", bea)))
        TestSupport.idleUntil { messages(chat) == 10 }
        // The counter of messages left shows on our own messages from the fifth on.
        val rv = chat.findViewById<RecyclerView>(R.id.rcvConversation)
        // Only the attached rows are inspected, and only their visible counters are read.
        val counters = (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tvCounter) }
        assertEquals(listOf("4", "2", "0"), counters.filter { it.visibility == View.VISIBLE }.map { it.text.toString() })

        sendVoice(chat)
        // The send past the free limit fails: lastMessageData is emptied and the server still
        // holds five voice messages from the user.
        TestSupport.idleUntil { PreferenceHelper.lastMessageData == "" }
        assertEquals(5, sent(me, "audio"))

        chat.findViewById<View>(R.id.tvExtendConversation).performClick()
        // Spending the notes extends the chat and brings the balance to "0".
        dialog().findViewById<View>(R.id.tvSpendNotes).performClick()
        TestSupport.idleUntil { PreferenceHelper.myNotes == "0" }
        sendVoice(chat)
        // With the chat extended, the next voice message is accepted, making six.
        TestSupport.idleUntil { sent(me, "audio") == 6 }

        chat.findViewById<View>(R.id.tvExtendConversation).performClick()
        dialog().findViewById<View>(R.id.tvSpendNotes).performClick()
        // With no notes left, spending leads to PremiumActivity for a result.
        assertEquals(PremiumActivity::class.java.name, shadowOf(chat).nextStartedActivityForResult.intent.component!!.className)
        chat.findViewById<View>(R.id.tvExtendConversation).performClick()
        // The upgrade button leads to PremiumActivity for a result as well.
        dialog().findViewById<View>(R.id.tvUpgrade).performClick()
        assertEquals(PremiumActivity::class.java.name, shadowOf(chat).nextStartedActivityForResult.intent.component!!.className)
        assertTrue(main is MainActivity)
    }

    /** The match's avatar in the chat opens their profile. */
    @Test
    fun matchProfileFromChat() {
        val (_, bea) = signedIn()
        // A text set on the match's first prompt, looked for in the profile view.
        server.user(bea).prompts[0].text = "Jazz on the porch"
        val chat = openChat(openMatches())
        TestSupport.idleUntil { chat.findViewById<TextView>(R.id.tvName).text == "Bea" }
        chat.findViewById<View>(R.id.ivOtherPhoto).performClick()
        // Tapping the avatar shows the match's profile view inside the chat.
        TestSupport.idleUntil { chat.findViewById<OppositeProfileView>(R.id.virtueProfileView) != null }
        TestSupport.idleUntil { TestSupport.texts(chat.findViewById(R.id.virtueProfileView)).contains("Jazz on the porch") }
        // Back closes the profile and returns to the chat without finishing the activity.
        chat.onBackPressed()
        TestSupport.idleUntil { chat.findViewById<View>(R.id.ivAudio) != null }
        assertFalse(chat.isFinishing)
    }

    private fun option(chat: Activity, id: Int) {
        // Opens the chat's options popup and taps the entry with this id.
        chat.findViewById<View>(R.id.ivOptions).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(id).performClick()
    }

    /** The chat's "we met" reaches the server and shows the thank-you dialog; here the chat opens from a WE_MEET push. */
    @Test
    fun weMet() {
        val (me, bea) = signedIn()
        TestSupport.startApp()
        // A WE_MEET launch opens the chat with the match.
        val chat = follow(TestSupport.launch(Intent(app, MainActivity::class.java).putExtra("notificationType", "WE_MEET").putExtra("userId", bea)))
        TestSupport.idleUntil { chat.findViewById<TextView>(R.id.tvName).text == "Bea" }
        option(chat, R.id.p_more_option_tv_we_met)
        val meet = dialog()
        meet.findViewById<View>(R.id.rbYes).performClick()
        meet.findViewById<View>(R.id.tvSubmit).performClick()
        // The submit replaces the meet dialog with the thank-you dialog.
        TestSupport.idleUntil { dialog() !== meet }
        // The newest record holds both ids and the "Yes" answer.
        assertEquals(mapOf("user_id" to me, "match_user_id" to bea, "status" to "Yes"), synchronized(server.db) { server.db.weMeet.last() })
    }

    /** Unmatch with a goodbye message, and without one. */
    @Test
    fun unmatchWithAndWithoutMessage() {
        val (me, bea) = signedIn()
        val cleo = server.addUser(mobile(), "Cleo", "Female", 27)
        server.match(me, cleo)
        for ((name, message) in listOf("Bea" to "Take care", "Cleo" to "")) {
            // The matches tab is opened again for each match, because the previous chat finished.
            val main = openMatches()
            val chat = openChat(main, name)
            TestSupport.idleUntil { chat.findViewById<TextView>(R.id.tvName).text == name }
            option(chat, R.id.p_more_option_tv_unmatch)
            val d = dialog()
            // After the yes, the same dialog offers either a goodbye message or no thanks.
            d.findViewById<View>(R.id.tvUnmatchedYes).performClick()
            if (message.isEmpty()) d.findViewById<View>(R.id.tvNoThanks).performClick()
            else {
                d.findViewById<EditText>(R.id.etMessage).setText(message)
                d.findViewById<View>(R.id.tvSend).performClick()
            }
            // Either way the chat closes.
            assertTrue(chat.isFinishing)
        }
        TestSupport.idleUntil { synchronized(server.db) { server.db.unmatches.count { it.other == me } } == 2 }
        // Both records have the user as other and the match as owner, so the map goes from each
        // match to the message left.
        val left = synchronized(server.db) { server.db.unmatches.filter { it.other == me }.associate { it.owner to it.message } }
        assertEquals(mapOf(bea to "Take care", cleo to ""), left)
        // No match involving the user remains.
        assertTrue(synchronized(server.db) { server.db.matches.none { it.a == me || it.b == me } })
    }

    /** A report from the chat, with the first reason, after a confirmation. */
    @Test
    fun reportFromChat() {
        val (me, bea) = signedIn()
        val chat = openChat(openMatches())
        TestSupport.idleUntil { chat.findViewById<TextView>(R.id.tvName).text == "Bea" }
        option(chat, R.id.p_more_option_tv_report)
        val report = dialog()
        // The submit button shows once the reasons have loaded; the first reason is used without
        // picking another.
        TestSupport.idleUntil { report.findViewById<View>(R.id.d_report_user_tv_submit).visibility == View.VISIBLE }
        report.findViewById<View>(R.id.d_report_user_tv_submit).performClick()
        (dialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits for a report from the user naming the match.
        TestSupport.idleUntil { synchronized(server.db) { server.db.reports.any { it["user_id"] == me && it["opposite_user_id"] == bea } } }
        // The report dialog closes once the report is sent.
        TestSupport.idleUntil { !report.isShowing }
    }

    /** Who unmatched you, deleting the entry, and "go to discover" back on the discover tab. */
    @Test
    fun unmatchedListDeleteAndGoToDiscover() {
        val (me, bea) = signedIn()
        // The match's unmatch record with a message is what the list shows.
        server.unmatch(bea, me, "It was nice")
        val main = openMatches()
        // The unmatched button starts UnMatchActivity for a result, which the test launches
        // itself.
        main.findViewById<View>(R.id.ivUnMatched).performClick()
        val started = shadowOf(main).nextStartedActivityForResult
        val list = TestSupport.launch(started.intent) as UnMatchActivity
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        TestSupport.idleUntil { rv.childCount == 1 }
        assertTrue(TestSupport.texts(rv.getChildAt(0)).containsAll(listOf("Bea", "It was nice")))
        // Deletes the only entry and confirms it.
        rv.getChildAt(0).findViewById<View>(R.id.r_un_matches_iv_close).performClick()
        (dialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // The delete's own status brings a reload, which finds the list empty.
        TestSupport.idleUntil { list.findViewById<View>(R.id.llEmpty).visibility == View.VISIBLE }
        // No record with the user as owner remains.
        assertTrue(synchronized(server.db) { server.db.unmatches.none { it.owner == me } })

        // Go to discover sets the list's result, which is handed back to MainActivity.
        withText(list.findViewById(R.id.llEmpty), "Go to discover")!!.performClick()
        shadowOf(main).receiveResult(started.intent, shadowOf(list).resultCode, shadowOf(list).resultIntent)
        TestSupport.idleUntil { true }
        // The result moves the navigation host to the discover destination.
        assertEquals(R.id.navigation_discover, main.findNavController(R.id.nav_host_fragment).currentDestination!!.id)
    }
}
