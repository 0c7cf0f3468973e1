/*
 * Drives the profile editor's photo grid end to end under Robolectric by launching each screen the
 * app starts and handing its result back. A tapped slot opens the add screen, the option fragment
 * hands off to a source (gallery, camera or recorded clip), a crop screen runs, then the caption
 * fragment, and Save returns to the editor. The helpers are functions of the add screen, so
 * addItem fixes the order of steps while photo, the sources and the captions fill them in. Each
 * child's result goes back through ProfileKit.giveBack with the intent that started it. Outcomes
 * are read from the user's photos on the test server, with idleUntil waiting for them.
 */
package com.bribeno.android.profile

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.widget.SeekBar
import com.bribeno.android.ui.profile.activities.RecordTrimVideoActivity
import org.robolectric.Robolectric
import java.time.Duration
import android.media.MediaFormat
import android.widget.VideoView
import android.widget.TextView
import com.bribeno.android.ui.profile.fragments.GifOptionFragment
import com.bribeno.android.ui.profile.fragments.RecordVideoFragment
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import android.view.ViewGroup
import android.widget.ProgressBar
import org.robolectric.shadows.util.DataSource
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bribeno.android.R
import com.bribeno.android.TestSupport
import com.bribeno.android.TestSupport.idleUntil
import com.bribeno.android.profile.ProfileKit.clickIn
import com.bribeno.android.profile.ProfileKit.dialog
import com.bribeno.android.profile.ProfileKit.row
import com.bribeno.android.ui.profile.activities.EditProfileActivity
import com.bribeno.android.ui.profile.adapters.PhotoListAdapter
import com.bribeno.android.ui.profile.fragments.PhotoCaptionFragment
import com.bribeno.android.ui.profile.fragments.PhotoOptionFragment
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Photos and clips of the own profile — gallery, camera, recorded and trimmed; text and audio captions; delete, re-order. */
@RunWith(RobolectricTestRunner::class)
class PhotoTest {

    /** A picture in the device's storage, as the gallery would hand it over. */
    private fun galleryPicture(): Uri {
        // The nanoTime suffix gives every call its own file in the cache directory, so two
        // pictures picked in one test never overwrite each other.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "pick${System.nanoTime()}.png")
        // The use block closes the stream after the 40 by 30 PNG is written, so the file is
        // complete before its Uri is handed to the app.
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /** The gallery: the device's picker hands a picture over. */
    private fun fromGallery(add: FragmentActivity) {
        // Clicking tvMyDevice starts an intermediate activity, and next launches it; that activity
        // starts the picker whose result is delivered below.
        add.findViewById<View>(R.id.tvMyDevice).performClick()
        val hidden = ProfileKit.next(add)
        val pick = shadowOf(hidden).nextStartedActivity
        // RESULT_OK with the picture's file Uri as intent data is the shape a picker result takes.
        shadowOf(hidden).receiveResult(pick, Activity.RESULT_OK, Intent().setData(galleryPicture()))
    }

    /** The camera screen takes a picture. */
    private fun fromCamera(add: FragmentActivity) {
        // The camera screen the app started is launched for real, and its touchable TextView
        // labelled Capture is clicked; first throws if no such view exists.
        add.findViewById<View>(R.id.tvCamera).performClick()
        val cameraIntent = shadowOf(add).nextStartedActivity
        val camera = TestSupport.launch(cameraIntent)
        camera.window.decorView.touchables.first { it is TextView && it.text == "Capture" }.performClick()
        // giveBack waits for the camera screen to finish, then delivers its result code and intent
        // to the add screen.
        ProfileKit.giveBack(camera, add, cameraIntent)
    }

    /** A picture: the photo option, then source hands it over and it is cropped. */
    private fun photo(source: (FragmentActivity) -> Unit): (FragmentActivity) -> Unit = { add ->
        add.findViewById<View>(R.id.tvOptionPhoto).performClick()
        source(add)
        val cropIntent = shadowOf(add).nextStartedActivity
        ProfileKit.giveBack(TestSupport.launch(cropIntent), add, cropIntent)
    }

    /**
     * Opens the caption choice, picks the text message, types text into the dialog's field and
     * confirms; it is returned as a function so addItem can run it after the source step.
     */
    private fun textCaption(text: String): (FragmentActivity) -> Unit = { add ->
        add.findViewById<View>(R.id.tvAddCaption).performClick()
        add.findViewById<View>(R.id.llMessage).performClick()
        dialog().findViewById<EditText>(R.id.etCaption).setText(text)
        clickIn(R.id.d_add_text_caption_tv_done)
    }

    /** Records a six-second audio caption. */
    private fun audioCaption(add: FragmentActivity) {
        add.findViewById<View>(R.id.tvAddCaption).performClick()
        add.findViewById<View>(R.id.llAudioMessage).performClick()
        ProfileKit.record(dialog().findViewById(R.id.d_add_audio_caption_audio_recorder), 6)
        // Waits for the audio content view before returning, so addItem never presses Save before
        // the recording is shown.
        idleUntil { add.findViewById<View>(R.id.rlAudioContent).visibility == View.VISIBLE }
    }

    /** Adds a picture from source (the gallery unless told) with a text caption. */
    fun addPhoto(edit: EditProfileActivity, slot: Int, caption: String, source: (FragmentActivity) -> Unit = ::fromGallery) =
        addItem(edit, slot, photo(source), textCaption(caption))

    /** Taps an empty slot of the grid, takes a picture or clip from source, adds the caption and saves. */
    fun addItem(edit: EditProfileActivity, slot: Int, source: (FragmentActivity) -> Unit, caption: (FragmentActivity) -> Unit) {
        val grid = edit.findViewById<RecyclerView>(R.id.recyclerViewPhotos)
        // row lays the grid out first, so the view holder at slot exists; the slot must be an
        // empty one with its add icon.
        row(grid, slot).findViewById<View>(R.id.ivAdd).performClick()
        val addIntent = shadowOf(edit).nextStartedActivity
        val add = TestSupport.launch(addIntent) as FragmentActivity
        // The source clicks views of the option fragment, so it must be on screen before source
        // runs.
        idleUntil { ProfileKit.shown(add, R.id.a_fragment_photo_nav_host) is PhotoOptionFragment }
        source(add)
        // The caption fragment showing is the sign that the source step, crop included, has
        // finished.
        idleUntil { ProfileKit.shown(add, R.id.a_fragment_photo_nav_host) is PhotoCaptionFragment }
        caption(add)
        add.findViewById<View>(R.id.tvSave).performClick()
        // Save finishes the add screen; its result goes back to the editor with the intent the
        // editor started.
        ProfileKit.giveBack(add, edit, addIntent)
    }

    /** The camera allowed but the microphone denied, the picture's sources stay closed. */
    @Test
    fun microphoneDeniedKeepsPhotoSourcesClosed() {
        val (_, edit) = ProfileKit.openEditProfile()
        // Denying both overrides the grants openEditProfile made, so tapping the photo option has
        // to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        row(edit.findViewById(R.id.recyclerViewPhotos), 3).findViewById<View>(R.id.ivAdd).performClick()
        val add = TestSupport.launch(shadowOf(edit).nextStartedActivity) as FragmentActivity
        idleUntil { ProfileKit.shown(add, R.id.a_fragment_photo_nav_host) is PhotoOptionFragment }
        add.findViewById<View>(R.id.tvOptionPhoto).performClick()
        val asked = shadowOf(add).lastRequestedPermission
        // Results follow the order of the requested permissions: the first (the camera) granted,
        // the second (the microphone) denied.
        add.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        assertEquals(View.GONE, add.findViewById<View>(R.id.llOptionPhoto).visibility)
    }

    /** A picture from the camera with an audio caption, and a recorded clip trimmed to six seconds. */
    @Test
    fun cameraPhotoWithAudioCaptionAndTrimmedClip() {
        val (id, edit) = ProfileKit.openEditProfile()
        // A lambda, so each call re-reads the server and sees photos saved since.
        val photos = { TestSupport.server.user(id).photos }
        // The account starts with three photos, so slot 3 is the first free one and the list grows
        // to four.
        addItem(edit, 3, photo(::fromCamera), ::audioCaption)
        idleUntil { photos().size == 4 }
        assertEquals(listOf(true, "audio"), photos()[3].let { listOf(it.camera, it.captionType) })
        assertTrue(photos()[3].captionPath.isNotEmpty())
        // Opened again, the photo's voice caption plays the stored file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(System.getProperty("bribeno.backend") + photos()[3].captionPath), ShadowMediaPlayer.MediaInfo(6000, 0))
        val grid = edit.findViewById<RecyclerView>(R.id.recyclerViewPhotos)
        idleUntil { row(grid, 3).findViewById<View>(R.id.ivPhoto).visibility == View.VISIBLE }
        row(grid, 3).findViewById<View>(R.id.ivPhoto).performClick()
        val again = TestSupport.launch(shadowOf(edit).nextStartedActivity) as FragmentActivity
        idleUntil { ProfileKit.shown(again, R.id.a_fragment_photo_nav_host) is PhotoCaptionFragment }
        val player = again.findViewById<ViewGroup>(R.id.audioPlayer)
        player.getChildAt(0).performClick()
        // The second child is a ProgressBar whose max becomes the player's duration; 6000 proves
        // the registered file is the one playing.
        idleUntil { (player.getChildAt(1) as ProgressBar).max == 6000 }
        // Finished without giveBack, so nothing is saved from this second visit.
        again.finish()

        // Slot 4 is free now that the camera photo filled slot 3.
        addItem(edit, 4, ::recordedClip, textCaption("Waves"))
        idleUntil { photos().size == 5 }
        assertEquals(listOf("video", "Waves"), photos()[4].let { listOf(it.type, it.captionText) })
    }

    /** Records a clip with the camera screen and trims it: the player reports eight seconds, the first six are kept. */
    private fun recordedClip(add: FragmentActivity) {
        add.findViewById<View>(R.id.tvOptionVideo).performClick()
        add.findViewById<View>(R.id.tvCaptureVideo).performClick()
        val recordIntent = shadowOf(add).nextStartedActivity
        // Left while recording, the screen's countdown ends with it.
        val left = Robolectric.buildActivity(RecordTrimVideoActivity::class.java, recordIntent).setup()
        idleUntil { ProfileKit.shown(left.get()) is RecordVideoFragment }
        left.get().findViewById<View>(R.id.ivCapture).performClick()
        left.pause().stop().destroy()
        // Idling a second lets any countdown tick posted before destroy run against the destroyed
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // A fresh screen from the same intent is the one whose result counts.
        val record = TestSupport.launch(recordIntent) as FragmentActivity
        idleUntil { ProfileKit.shown(record) is RecordVideoFragment }
        // Capture tapped right after switching cameras, before the new one is bound: the take fails and says so.
        record.findViewById<View>(R.id.ivSwitchCamera).performClick()
        record.findViewById<View>(R.id.ivCapture).performClick()
        // The failed take is seen as a toast; any toast text ends the wait.
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        record.findViewById<View>(R.id.ivCapture).performClick()
        // Two more taps start and end the take, after which the trim fragment shows.
        record.findViewById<View>(R.id.ivCapture).performClick()
        idleUntil { ProfileKit.shown(record) is GifOptionFragment }
        // The double bang fails the test if the trim fragment got no video_path argument.
        val clip = ProfileKit.shown(record)!!.requireArguments().getString("video_path")!!
        // Registers a 64 by 64 AVC track with 512 bytes of sample data for the clip's path, so the
        // extractor can read it.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip), MediaFormat.createVideoFormat("video/avc", 64, 64), ByteArray(512))
        val player = record.findViewById<VideoView>(R.id.f_gif_option_videoView)
        shadowOf(player).setDuration(8000)
        // The prepared callback is called by hand after the duration is set to 8000 ms, so the
        // screen reads eight seconds as it sets up.
        shadowOf(player).onPreparedListener.onPrepared(null)
        // The playback bar, touched first, spans the six selected seconds; dragged, then played past them, playback stops.
        val bar = record.findViewById<SeekBar>(R.id.f_gif_option_seek_bar_video)
        val drag = shadowOf(bar).onSeekBarChangeListener
        drag.onStartTrackingTouch(bar)
        // The bar spans only the 6000 ms kept, not the 8000 ms clip.
        assertEquals(6000, bar.max)
        bar.progress = 2000
        drag.onStopTrackingTouch(bar)
        player.performClick()
        // 6500 ms lies past the 6000 ms end of the kept part; 300 ms of idling gives the screen
        // time to notice and stop.
        player.seekTo(6500)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(false, player.isPlaying)
        record.findViewById<View>(R.id.ivSave).performClick()
        ProfileKit.giveBack(record, add, recordIntent)
    }

    /**
     * Adds two captioned photos, re-crops the first and deletes its caption, re-orders by drag
     * callbacks and deletes one, checking each step against the server.
     */
    @Test
    fun addDeleteAndReorderPhotos() {
        val (id, edit) = ProfileKit.openEditProfile()
        val photos = { TestSupport.server.user(id).photos }
        // Ids before any change, used to check the re-order.
        val before = photos().map { it.id }

        val grid = edit.findViewById<RecyclerView>(R.id.recyclerViewPhotos)
        addPhoto(edit, 3, "Beach day")
        idleUntil { photos().size == 4 && row(grid, 3).findViewById<View>(R.id.ivPhoto).visibility == View.VISIBLE }
        // nextStartedActivity removes what it returns, so null means the add flow left no further
        // screen queued by the editor.
        assertEquals(null, shadowOf(edit).nextStartedActivity)
        addPhoto(edit, 4, "On the hill")
        idleUntil { photos().size == 5 && row(grid, 4).findViewById<View>(R.id.ivPhoto).visibility == View.VISIBLE }
        assertEquals(listOf("Beach day", "On the hill"), photos().drop(3).map { it.captionText })

        // The first photo opened again: cropped, a second crop cancelled, its caption deleted, then saved; the crop is kept and the caption stays deleted.
        val firstPath = photos()[0].path
        row(grid, 0).findViewById<View>(R.id.ivPhoto).performClick()
        val againIntent = shadowOf(edit).nextStartedActivity
        val again = TestSupport.launch(againIntent) as FragmentActivity
        // Waits for the caption fragment's loaded bitmap before the image is tapped to crop.
        idleUntil { (ProfileKit.shown(again, R.id.a_fragment_photo_nav_host) as? PhotoCaptionFragment)?.imageBitmap != null }
        again.findViewById<View>(R.id.ivPhoto).performClick()
        val crop = shadowOf(again).nextStartedActivity
        ProfileKit.giveBack(TestSupport.launch(crop), again, crop)
        again.findViewById<View>(R.id.ivPhoto).performClick()
        // The second crop is cancelled with no data; the first crop must survive it.
        shadowOf(again).receiveResult(shadowOf(again).nextStartedActivity, Activity.RESULT_CANCELED, null)
        again.findViewById<View>(R.id.ivMessageDelete).performClick()
        idleUntil { again.findViewById<View>(R.id.tvAddCaption).visibility == View.VISIBLE }
        again.findViewById<View>(R.id.tvSave).performClick()
        ProfileKit.giveBack(again, edit, againIntent)
        // The empty caption text shows the deletion held, and a changed path shows the crop was
        // saved.
        assertEquals(listOf("", true), photos()[0].let { listOf(it.captionText, it.path != firstPath) })

        // Re-order: the first photo dropped on the third slot (the drag manager reports the move, then the drop).
        WrapperAdapterUtils.findWrappedAdapter(grid.adapter, PhotoListAdapter::class.java).apply { onMoveItem(0, 2) }.onItemDragFinished(0, 2, true)
        idleUntil { photos()[2].id == before[0] }
        // Moving 0 to 2 turns [a, b, c] into [b, c, a].
        assertEquals(listOf(before[1], before[2], before[0]), photos().take(3).map { it.id })

        // The adapter's item id is taken as the photo's server id, so the server list can be
        // checked for it.
        val first = grid.adapter!!.getItemId(0).toString()
        row(grid, 0).findViewById<View>(R.id.ivDelete).performClick()
        idleUntil { photos().size == 4 }
        assertEquals(false, photos().any { it.id == first })
    }
}
