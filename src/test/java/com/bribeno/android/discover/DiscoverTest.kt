/*
 * Robolectric tests of the Discover deck, run against TestSupport's test server. openDeck creates
 * other users of one age, signs in a user whose age range holds only that age, starts the app and
 * waits until a card, the empty panel or the out-of-likes panel shows. The helpers reach the first
 * card's DiscoveryView, a page of its pager by view tag, and the latest dialog or popup. Tests act
 * by clicking those views and then check both the screen and the server's records, read under the
 * lock on server.db. waitFor moves the paused main looper's clock while background requests finish
 * on real threads.
 */
package com.bribeno.android.discover

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import androidx.viewpager.widget.ViewPager
import com.bribeno.android.R
import com.bribeno.android.TestSupport
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.discover.adatpters.DiscoverAdapter
import com.bribeno.android.ui.matching.activities.ConversationActivity
import com.bribeno.android.ui.premium.activities.PurchaseNoteActivity
import com.bribeno.android.views.DiscoveryView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneOffset

/** The Discover tab: the deck of other users' cards, from the app's start against the server's stand-in. */
@RunWith(RobolectricTestRunner::class)
class DiscoverTest {

    /**
     * A getter, so every access reads TestSupport.server again rather than keeping one instance.
     */
    private val server get() = TestSupport.server
    /**
     * Set by openDeck, which each test calls before anything else reads these fields.
     */
    private lateinit var me: String
    private lateinit var others: List<String>
    private lateinit var main: Activity

    /**
     * Other users with complete profiles, all of an age no other test uses, and a signed-in user who looks for
     * that age only; then the app's start, which opens on the Discover tab.
     */
    private fun openDeck(age: Int, vararg names: String, before: () -> Unit = {}) {
        // Phone numbers are built from the age and the index, e.g. age 61 and index 0 give
        // "+1555610", so tests with different ages never share numbers; each user is given a
        // complete profile.
        others = names.mapIndexed { i, n -> server.addUser("+1555$age$i", n, "Female", age).also { server.completeProfile(it) } }
        // The signed-in user's number ends in 9, e.g. "+1555619", which stays distinct from the
        // others while fewer than ten names are passed.
        me = TestSupport.signIn("+1555${age}9", "Alex")
        // A minimum and maximum equal to the age keep users created by other tests out of this
        // deck.
        server.user(me).prefs.putAll(mapOf("min_age_range" to "$age", "max_age_range" to "$age"))
        // before runs after sign-in but before the app starts, so what it changes (disappeared
        // users, swipes, notes) is what the first load sees.
        before()
        main = TestSupport.startApp()
        // Returns on whichever of the three end states appears first: a card, the empty panel or
        // the out-of-likes panel.
        waitFor { card() != null || shown(R.id.llEmpty) || shown(R.id.llOutOfLikes) }
    }

    /** Runs the main looper, moving its clock on (delayed steps, dialogs), while background requests finish. */
    private fun waitFor(condition: () -> Boolean) {
        // A 15-second wall-clock limit; the check throws "timed out waiting" once it has passed.
        val end = System.currentTimeMillis() + 15000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            // Without moving the looper's clock, steps posted with a delay would never run on the
            // paused main looper; the short sleep gives request threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** Reads the server's state as its request handling does, under its lock. */
    private fun <T> db(read: () -> T): T = synchronized(server.db) { read() }

    private fun shown(id: Int) = main.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * The card is the view holder at adapter position 0; the nullable cast yields null when no
     * holder is bound there, as with an empty deck.
     */
    private fun card(): DiscoveryView? =
        (main.findViewById<RecyclerView>(R.id.rcvDiscover).findViewHolderForAdapterPosition(0) as DiscoverAdapter.MyViewHolder?)?.profileView

    /**
     * The name line, e.g. "Ana, 61", or null when there is no card.
     */
    private fun cardName() = card()?.findViewById<TextView>(R.id.f_discover_tv_user_name)?.text?.toString()

    /** The card's pager page at a position. */
    private fun page(pos: Int): View {
        // The pager's attached children are not in page order, so the page is found through the
        // view tagged "mute_<pos>" inside it.
        val pager = card()!!.mViewPager
        pager.currentItem = pos
        waitFor { pager.findViewWithTag<View>("mute_$pos") != null }
        var v = pager.findViewWithTag<View>("mute_$pos")
        // Climbs from the tagged view to the pager's direct child, which is the whole page.
        while (v.parent !== pager) v = v.parent as View
        return v
    }

    /**
     * The most recently created dialog, which for stacked dialogs is the innermost.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * The content of the latest popup window the app showed, as used by the react and option
     * menus.
     */
    private fun popup() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the card's photo is decoded
    fun loadTheDeckAndPassACard() {
        openDeck(61, "Ana", "Bea")
        // Only the test's own users are of age 61, so the first card is the first user created.
        assertEquals("Ana, 61", cardName())
        // The card shows the photo that the stand-in serves for Ana, not the placeholder.
        val served = URL(System.getProperty("bribeno.backend") + server.user(others[0]).photos[0].path).openStream().use { BitmapFactory.decodeStream(it) }
        // The photo on the first page of the card's pager.
        val photo = page(0).findViewById<ImageView>(R.id.f_discover_iv_photo)
        // Compares the top-left pixel, so the wait passes only once the served image itself is
        // shown, not a placeholder.
        waitFor { (photo.drawable as? BitmapDrawable)?.bitmap?.getPixel(0, 0) == served.getPixel(0, 0) }
        main.findViewById<View>(R.id.tvPass).performClick()
        // Waits for both the next card and the server's record, because the two may be updated in
        // either order.
        waitFor { cardName() == "Bea, 61" && db { server.user(me).disappeared.isNotEmpty() } }
        // A free user's pass is counted, and the dislike goes to the swiped card, not the next one.
        assertEquals(1, server.user(me).swipes)
        // Only the first user is in the disappeared set.
        assertEquals(setOf(others[0]), server.user(me).disappeared)
    }

    @Test
    fun anEmptyDeckCanBeReset() {
        // Both users are already marked as disappeared before the first load, so the deck opens
        // empty.
        openDeck(62, "Cleo", "Dan") { server.user(me).disappeared.addAll(others) }
        assertTrue(shown(R.id.llEmpty))
        assertNull(card())
        // Reset clears the disappeared set on the server and reloads, so the first user is shown
        // again.
        main.findViewById<View>(R.id.tvReset).performClick()
        waitFor { cardName() == "Cleo, 62" }
        assertTrue(server.user(me).disappeared.isEmpty())
        assertEquals(View.GONE, main.findViewById<View>(R.id.llEmpty).visibility)
    }

    @Test
    fun outOfLikesBuysMoreForFiveNotes() {
        openDeck(63, "Eve", "Fay") {
            // Today's date in UTC with ten swipes used; with these values the deck opens on the
            // out-of-likes panel, as asserted next.
            server.user(me).apply { swipeDay = LocalDate.now(ZoneOffset.UTC).toString(); swipes = 10 }
        }
        assertTrue(shown(R.id.llOutOfLikes))
        assertNull(card())
        // Buying more likes brings the deck back on its first card.
        main.findViewById<View>(R.id.tvMoreLikes).performClick()
        waitFor { cardName() == "Eve, 63" }
        assertEquals(View.GONE, main.findViewById<View>(R.id.llOutOfLikes).visibility)
        // The server's balance and the app's cached string copy both read 95 afterwards.
        assertEquals(95, server.notes(me))
        assertEquals("95", PreferenceHelper.myNotes)
    }

    @Test
    fun likeAPhotoWithALetterForExactlyFiveNotes() {
        // The balance is set to exactly five notes before the app loads.
        openDeck(64, "Gia", "Hal") { server.setNotes(me, 5) }
        page(0).findViewById<View>(R.id.f_discover_iv_like_profile).performClick()
        val like = dialog()
        // Tapping the comment field opens a second dialog offering the paid letter; the like
        // dialog is kept in like because dialog() now returns that newer dialog.
        like.findViewById<EditText>(R.id.etComment).performClick()
        // A balance of exactly 5 notes pays the 5-note letter.
        dialog().findViewById<View>(R.id.tvSpendNotes).performClick()
        // The local balance drops to "0" at once and no purchase screen is started.
        assertEquals("0", PreferenceHelper.myNotes)
        assertNull(shadowOf(main).nextStartedActivity)
        like.findViewById<EditText>(R.id.etComment).setText("Hello Gia")
        like.findViewById<View>(R.id.tvLike).performClick()
        waitFor { cardName() == "Hal, 64" }
        // single also checks that exactly one like from this user was recorded.
        val sent = db { server.db.likes.single { it.from == me } }
        // The like targets the first user's first photo by id, with the simple like type and the
        // letter's text.
        assertEquals(listOf(others[0], "photo", server.user(others[0]).photos[0].id, "simple", "Hello Gia"),
            listOf(sent.to, sent.type, sent.itemId, sent.likeType, sent.comments))
        // The server's balance also ends at zero.
        assertEquals(0, server.notes(me))
    }

    @Test
    fun tooFewNotesForALetterLeadsToBuyingNotes() {
        // Four notes, one short of the letter's price.
        openDeck(65, "Ivy", "Jon") { server.setNotes(me, 4) }
        page(0).findViewById<View>(R.id.f_discover_iv_like_profile).performClick()
        dialog().findViewById<EditText>(R.id.etComment).performClick()
        dialog().findViewById<View>(R.id.tvSpendNotes).performClick()
        // Spending opens the note purchase screen instead, and the cached balance stays "4".
        assertEquals(PurchaseNoteActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals("4", PreferenceHelper.myNotes)
    }

    @Test
    fun admireAnAnswerAndLikeTheAboutMe() {
        openDeck(66, "Kim", "Lou")
        // The bio like on the first page opens the like dialog; the admire choice below opens a
        // further dialog over it.
        page(0).findViewById<View>(R.id.ivBioLike).performClick()
        val like = dialog()
        like.findViewById<View>(R.id.ivAdmireLike).performClick()
        dialog().findViewById<View>(R.id.d_admire_ll_admire).performClick()
        // The like is sent from the outer dialog, kept in like, after the admire choice was made
        // in the inner one.
        like.findViewById<View>(R.id.tvLike).performClick()
        waitFor { cardName() == "Lou, 66" }
        // Page 3 of the second card holds the about-me section.
        page(3).findViewById<View>(R.id.ivAboutLike).performClick()
        dialog().findViewById<View>(R.id.tvLike).performClick()
        // Waits until both likes are recorded; the destructuring below takes them in the order
        // they were stored.
        waitFor { db { server.db.likes.count { it.from == me } } == 2 }
        val (bio, about) = db { server.db.likes.filter { it.from == me } }
        // The bio like names the first prompt's id and carries the admire type.
        assertEquals(listOf(others[0], "bio", server.user(others[0]).prompts[0].id, "admire"),
            listOf(bio.to, bio.type, bio.itemId, bio.likeType))
        assertEquals(listOf(others[1], "about", "simple"), listOf(about.to, about.type, about.likeType))
    }

    @Test
    fun reactToAPhotoAndTakeItBack() {
        openDeck(67, "Mia", "Ned")
        // Reactions are stored under "sender|receiver|photo|photo id".
        val key = "$me|${others[0]}|photo|${server.user(others[0]).photos[0].id}"
        val react = page(0).findViewById<ImageView>(R.id.f_discover_iv_reaction)
        react.performClick()
        popup().findViewById<View>(R.id.p_react_iv_love).performClick()
        // The love reaction is stored as "1".
        waitFor { db { server.db.reactions[key] } == "1" }
        react.performClick()
        // Choosing the same reaction again removes its entry.
        popup().findViewById<View>(R.id.p_react_iv_love).performClick()
        waitFor { db { !server.db.reactions.containsKey(key) } }
    }

    @Test
    fun aLikeWithALetterIsLikedBackAndLeadsToTheChat() {
        openDeck(68, "Oli", "Pam")
        assertEquals("Oli, 68", cardName())
        // Pam likes the user with a letter; the push LIKE_PROFILE reopens the tab, where she now comes first.
        server.like(others[1], me, "simple", "Hi from Pam")
        // Delivers the LIKE_PROFILE intent to the running activity as onNewIntent, as a
        // notification tap would.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main,
            Intent(main, main.javaClass).putExtra("notificationType", "LIKE_PROFILE"))
        // Waits for the liker's card and for its like-back message, which shows only for a like
        // that came with a letter.
        waitFor { cardName() == "Pam, 68" && card()!!.findViewById<View>(R.id.tvLikeBackMessage).visibility == View.VISIBLE }
        card()!!.findViewById<View>(R.id.tvLikeBackMessage).performClick()
        val letter = dialog()
        // The letter dialog shows the text that was sent with the like.
        assertEquals("Hi from Pam", letter.findViewById<TextView>(R.id.tvComment).text.toString())
        letter.findViewById<View>(R.id.tvLikeBack).performClick()
        // The match may store the pair in either order, so the ids are compared as a set; the wait
        // also needs the dialog with the talk button.
        waitFor { db { server.db.matches.any { setOf(it.a, it.b) == setOf(me, others[1]) } } && dialog().findViewById<View>(R.id.d_like_back_tv_talk) != null }
        dialog().findViewById<View>(R.id.d_like_back_tv_talk).performClick()
        var chat: Intent? = null
        // Reads the next started activity on each pass, because the chat starts only after the
        // dialog's request completes.
        waitFor { chat = shadowOf(main).nextStartedActivity; chat != null }
        assertEquals(ConversationActivity::class.java.name, chat!!.component!!.className)
        // The chat opens with the liker's id.
        assertEquals(others[1], chat!!.getStringExtra("userId"))
    }

    @Test
    fun photosFullScreenWithPinchZoomAndVideos() {
        // The first user's second photo becomes a video and their third prompt is removed before
        // the app loads.
        openDeck(69, "Quin", "Rae") { server.user(others[0]).photos[1].type = "video"; server.user(others[0]).prompts.removeAt(2) }
        // Page 1 shows the video views.
        assertEquals(View.VISIBLE, page(1).findViewById<View>(R.id.videoViews).visibility)
        // A photo past the last answer still shows, without a bio card.
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.videoViews, R.id.rlBioContent).map { page(2).findViewById<View>(it).visibility })
        // Without the storage grant that Android 11 and later never give, the clip is still fetched.
        val cache = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), main.getString(R.string.app_name) + "/.videos")
        // Waits until the .videos folder exists and lists at least one downloaded file.
        waitFor { cache.list()?.isNotEmpty() == true }
        // Tapping the first page's photo opens the full-screen viewer dialog.
        page(0).findViewById<View>(R.id.f_discover_iv_photo).performClick()
        val viewer = dialog()
        val pager = viewer.findViewById<ViewPager>(R.id.viewPager)
        // The viewer holds three items, one per media entry of the first user.
        assertEquals(3, pager.adapter!!.count)
        waitFor { pager.findViewWithTag<View>("video_1") != null }
        // The viewer's item at index 1, tagged "video_1", shows the video.
        assertEquals(View.VISIBLE, pager.findViewWithTag<View>("video_1").visibility)
        // Two fingers spread on the photo (here with the picture already loaded) zoom it in.
        val photo = (0 until pager.childCount).map { pager.getChildAt(it).findViewById<ImageView>(R.id.r_view_photo_zoom_view) }
            .first { it.visibility == View.VISIBLE }
        // A 100×100 bitmap is set so the zoom view has content whose matrix can scale.
        photo.setImageDrawable(BitmapDrawable(main.resources, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)))
        pinch(photo)
        val values = FloatArray(9).also { photo.imageMatrix.getValues(it) }
        // A horizontal scale above 1 in the image matrix means the picture was zoomed in.
        assertTrue(values[android.graphics.Matrix.MSCALE_X] > 1f)
    }

    /** A swipe away from a clip with its sound on (here on the card's fourth page) mutes it. */
    @Test
    fun swipingAwayFromAClipMutesIt() {
        // addPhoto with an empty path adds a fourth media entry, at index 3, which is then made a
        // video.
        openDeck(77, "Uma", "Val") { server.addPhoto(others[0], ""); server.user(others[0]).photos[3].type = "video" }
        // Sound is switched on by unchecking mute.
        val mute = page(3).findViewById<CheckBox>(R.id.cbIsMute).apply { isChecked = false }
        // A fake drag of 300 px moves the pager off that page.
        card()!!.mViewPager.run { beginFakeDrag(); fakeDragBy(300f); endFakeDrag() }
        assertTrue(mute.isChecked)
    }

    /** Two fingers spreading apart on the view (spans above the platform's minimum scaling span). */
    private fun pinch(view: View) {
        // All events share this down time, so they form one gesture.
        val t = SystemClock.uptimeMillis()
        fun event(action: Int, spread: Float, at: Long): MotionEvent {
            // Two finger pointers with ids 0 and 1.
            val props = (0..1).map { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
            // Both pointers lie on y = 300, spread symmetrically about x = 300: a spread of 100
            // puts them at 200 and 400.
            val coords = listOf(300f - spread, 300f + spread).map { MotionEvent.PointerCoords().apply { x = it; y = 300f; pressure = 1f; size = 1f } }
            return MotionEvent.obtain(t, at, action, 2, props.toTypedArray(), coords.toTypedArray(), 0, 0, 1f, 1f, 0, 0, 0, 0)
        }
        // The first finger goes down alone at (200, 300), where the second event places pointer 0.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200f, 300f, 0))
        // Pointer index 1 is packed into the action's upper bits, so this is the second finger
        // going down, 200 px from the first.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100f, t + 10))
        // Six moves widen the spread by 25 each, from 125 to 250, so the span grows from 200 to
        // 500 px.
        for (i in 1..6) view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 100f + i * 25, t + 10 + i * 20))
        // The second finger lifts at the widest spread.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 250f, t + 200))
    }

    @Test
    fun reportAUserFromACard() {
        openDeck(70, "Sam", "Tia")
        // The card's option button opens a popup with the report entry.
        card()!!.findViewById<View>(R.id.f_discover_iv_option).performClick()
        popup().findViewById<View>(R.id.p_report_user_tv).performClick()
        // Closed and opened again, the dialog lists each reason once.
        val reasons = dialog().findViewById<RadioGroup>(R.id.d_report_user_rg_options).also { o -> waitFor { o.childCount > 1 } }.childCount
        dialog().findViewById<View>(R.id.d_report_user_tv_close).performClick()
        card()!!.findViewById<View>(R.id.f_discover_iv_option).performClick()
        popup().findViewById<View>(R.id.p_report_user_tv).performClick()
        val report = dialog()
        val options = report.findViewById<RadioGroup>(R.id.d_report_user_rg_options)
        // The view model of the deck's adapter; its loading flag is watched so the reasons are
        // counted only after loading ends.
        val vm = (main.findViewById<RecyclerView>(R.id.rcvDiscover).adapter as DiscoverAdapter).viewModel!!
        waitFor { options.childCount > 1 && vm.loadingVisibility.value == false }
        // Reopening the dialog lists the same number of reasons, not a doubled list.
        assertEquals(reasons, options.childCount)
        // The second reason is picked; its view id is what the report must carry as the reason id.
        val reason = options.getChildAt(1) as RadioButton
        reason.performClick()
        report.findViewById<View>(R.id.d_report_user_tv_submit).performClick()
        (dialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // After the report, the deck moves to the second user.
        waitFor { cardName() == "Tia, 70" }
        val sent = db { server.db.reports.single { it["user_id"] == me } }
        // The report names the first user, the chosen reason's view id, and an empty free-text
        // reason.
        assertEquals(listOf(others[0], reason.id.toString(), ""), listOf(sent["opposite_user_id"], sent["report_reason_id"], sent["reason"]))
    }
}
