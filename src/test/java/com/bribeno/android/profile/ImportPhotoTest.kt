/*
 * Adds two photos to the edit-profile grid through PhotoTest.addPhoto, one from Facebook and one
 * from Instagram. fromFacebook and fromInstagram are the source steps, and pickFirst is their
 * shared ending. pickFirst waits for the photo-list screen to start, picks its first photo and
 * hands that screen back to the add screen. The test then checks the backend's photo count and the
 * new grid row's image, and for Facebook the linked account.
 */
package com.bribeno.android.profile

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.bribeno.android.ui.profile.fragments.PhotoCaptionFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bribeno.android.R
import com.bribeno.android.TestSupport
import com.bribeno.android.TestSupport.idleUntil
import com.bribeno.android.profile.ProfileKit.row
import com.bribeno.android.ui.profile.activities.FacebookPhotosActivity
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A profile photo imported from Facebook (linking the account) and from Instagram (OAuth). */
@RunWith(RobolectricTestRunner::class)
class ImportPhotoTest {

    /** Picks the first photo of the list screen the add screen opened; it comes back downloaded. */
    private fun pickFirst(add: FragmentActivity) {
        // The list screen may start only after background work, so the test polls for it before
        // taking the intent.
        idleUntil { shadowOf(add).peekNextStartedActivity()?.component?.className == FacebookPhotosActivity::class.java.name }
        val intent = shadowOf(add).nextStartedActivity
        assertEquals(null, shadowOf(add).peekNextStartedActivity()) // the list opens once
        val list = TestSupport.launch(intent)
        val grid = list.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { (grid.adapter?.itemCount ?: 0) > 0 }
        // The grid fills asynchronously, so the wait above must finish before row 0 is clicked.
        row(grid, 0).performClick()
        ProfileKit.giveBack(list, add, intent)
    }

    private fun fromFacebook(add: FragmentActivity) {
        // A camera picture dropped first (back from its caption screen) makes the option screen's view anew.
        add.findViewById<View>(R.id.tvOptionPhoto).performClick()
        add.findViewById<View>(R.id.tvCamera).performClick()
        val cameraIntent = shadowOf(add).nextStartedActivity
        val camera = TestSupport.launch(cameraIntent)
        // The capture control is found by its text among the camera screen's touchable views.
        camera.window.decorView.touchables.first { it is TextView && it.text == "Capture" }.performClick()
        ProfileKit.giveBack(camera, add, cameraIntent)
        val cropIntent = shadowOf(add).nextStartedActivity
        ProfileKit.giveBack(TestSupport.launch(cropIntent), add, cropIntent)
        // The camera and crop results lead to the caption fragment in the nav host, and pressing
        // back there drops the picture.
        idleUntil { ProfileKit.shown(add, R.id.a_fragment_photo_nav_host) is PhotoCaptionFragment }
        add.onBackPressed()
        // Waiting for tvFacebook to exist again avoids clicking a view left over from before the
        // rebuild.
        idleUntil { add.findViewById<View>(R.id.tvFacebook) != null }
        // The test user is set only for the login round trip and reset to null afterwards, so
        // later sign-ins don't reuse it; its id fb-42 is what the backend must store.
        LoginManager.setTestUser(AccessToken("fb-token", "fb-42"))
        add.findViewById<View>(R.id.tvFacebook).performClick()
        val login = shadowOf(add).nextStartedActivity
        ProfileKit.giveBack(TestSupport.launch(login), add, login)
        LoginManager.setTestUser(null)
        pickFirst(add)
    }

    private fun fromInstagram(add: FragmentActivity) {
        add.findViewById<View>(R.id.tvInstagram).performClick()
        // Instagram's sign-in page redirects back with a code.
        val web = ProfileKit.dialog().findViewById<WebView>(R.id.webView)
        shadowOf(web).webViewClient.onPageFinished(web, "https://www.instagram.com/?code=abc123")
        pickFirst(add)
    }

    @Test
    fun importPhotosFromFacebookAndInstagram() {
        val (id, edit) = ProfileKit.openEditProfile()
        val photos = { TestSupport.server.user(id).photos }
        val grid = edit.findViewById<RecyclerView>(R.id.recyclerViewPhotos)

        // Slot 3 is where the new photo must appear, so the backend count becomes 4 and row 3
        // shows its image; the Instagram step repeats this with slot 4 and a count of 5.
        PhotoTest().addPhoto(edit, 3, "From Facebook", ::fromFacebook)
        idleUntil { photos().size == 4 && row(grid, 3).findViewById<View>(R.id.ivPhoto).visibility == View.VISIBLE }
        assertEquals(true, TestSupport.server.user(id).fbLinked)
        assertEquals("fb-42", TestSupport.server.user(id).fbId)

        PhotoTest().addPhoto(edit, 4, "From Instagram", ::fromInstagram)
        idleUntil { photos().size == 5 && row(grid, 4).findViewById<View>(R.id.ivPhoto).visibility == View.VISIBLE }
    }
}
