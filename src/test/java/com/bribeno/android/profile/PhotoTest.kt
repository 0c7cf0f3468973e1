package com.bribeno.android.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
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

/** J22: photos of the own profile — add from the gallery with a caption, delete, re-order. */
@RunWith(RobolectricTestRunner::class)
class PhotoTest {

    /** A picture in the device's storage, as the gallery would hand it over. */
    private fun galleryPicture(): Uri {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "pick${System.nanoTime()}.png")
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    private fun fromGallery(add: FragmentActivity) {
        add.findViewById<View>(R.id.tvMyDevice).performClick()
        val hidden = ProfileKit.next(add)
        val pick = shadowOf(hidden).nextStartedActivity
        shadowOf(hidden).receiveResult(pick, Activity.RESULT_OK, Intent().setData(galleryPicture()))
    }

    /** Taps an empty slot of the grid, picks a picture (from the gallery unless told), crops it and saves it with a caption. */
    fun addPhoto(edit: EditProfileActivity, slot: Int, caption: String, source: (FragmentActivity) -> Unit = ::fromGallery) {
        val grid = edit.findViewById<RecyclerView>(R.id.recyclerViewPhotos)
        row(grid, slot).findViewById<View>(R.id.ivAdd).performClick()
        val addIntent = shadowOf(edit).nextStartedActivity
        val add = TestSupport.launch(addIntent) as FragmentActivity
        idleUntil { ProfileKit.shown(add, R.id.a_fragment_photo_nav_host) is PhotoOptionFragment }
        add.findViewById<View>(R.id.tvOptionPhoto).performClick()
        source(add)
        val cropIntent = shadowOf(add).nextStartedActivity
        ProfileKit.giveBack(TestSupport.launch(cropIntent), add, cropIntent)
        idleUntil { ProfileKit.shown(add, R.id.a_fragment_photo_nav_host) is PhotoCaptionFragment }
        add.findViewById<View>(R.id.tvAddCaption).performClick()
        add.findViewById<View>(R.id.llMessage).performClick()
        dialog().findViewById<EditText>(R.id.etCaption).setText(caption)
        clickIn(R.id.d_add_text_caption_tv_done)
        add.findViewById<View>(R.id.tvSave).performClick()
        ProfileKit.giveBack(add, edit, addIntent)
    }

    @Test
    fun addDeleteAndReorderPhotos() {
        val (id, edit) = ProfileKit.openEditProfile()
        val photos = { TestSupport.server.user(id).photos }
        val before = photos().map { it.id }

        val grid = edit.findViewById<RecyclerView>(R.id.recyclerViewPhotos)
        addPhoto(edit, 3, "Beach day")
        idleUntil { photos().size == 4 && row(grid, 3).findViewById<View>(R.id.ivPhoto).visibility == View.VISIBLE }
        addPhoto(edit, 4, "On the hill")
        idleUntil { photos().size == 5 && row(grid, 4).findViewById<View>(R.id.ivPhoto).visibility == View.VISIBLE }
        assertEquals(listOf("Beach day", "On the hill"), photos().drop(3).map { it.captionText })

        // Re-order: the first photo dropped on the third slot.
        WrapperAdapterUtils.findWrappedAdapter(grid.adapter, PhotoListAdapter::class.java).onItemDragFinished(0, 2, true)
        idleUntil { photos()[2].id == before[0] }
        assertEquals(listOf(before[1], before[2], before[0]), photos().take(3).map { it.id })

        val first = grid.adapter!!.getItemId(0).toString()
        row(grid, 0).findViewById<View>(R.id.ivDelete).performClick()
        idleUntil { photos().size == 4 }
        assertEquals(false, photos().any { it.id == first })
    }
}
