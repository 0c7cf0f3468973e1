/*
 * Hosts the photo navigation graph and chooses its first screen from the passed image details: a
 * new entry without a path opens the add-photo screen, and one with a path goes straight to
 * captioning. Activity results are forwarded to the visible navigation fragment, and pressing back
 * stops the shared audio player.
 */
package com.bribeno.android.ui.profile.activities

import android.content.Intent
import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.ui.profile.models.ImageListModel
import com.bribeno.android.views.player.AudioListObserver

class AddPhotoActivity : BaseActivity() {
    private var imageDetails: ImageListModel?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_photo)


        // The safe cast gives null when the extra is missing or of another type, so no navigation
        // happens and the graph's start destination stays.
        imageDetails = intent?.getSerializableExtra("image_details")as? ImageListModel

        imageDetails?.let {


            val bundle = Bundle()
            bundle.putSerializable("image_details", imageDetails)

            imageDetails?.let {
                // An empty full path means no image exists yet, so the user must add one first.
                if(it.image_full_path.isEmpty()){
                    supportFragmentManager.findFragmentById(R.id.a_fragment_photo_nav_host)!!.findNavController().navigate(R.id.navigation_add_photo,bundle)
                }else{
                    // Popping first removes the current destination, so back from the caption
                    // screen does not return to it.
                    supportFragmentManager.findFragmentById(R.id.a_fragment_photo_nav_host)!!.findNavController().popBackStack()
                    supportFragmentManager.findFragmentById(R.id.a_fragment_photo_nav_host)!!.findNavController().navigate(R.id.navigation_photo_caption,bundle)
                }
            }


        }



    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        (supportFragmentManager.findFragmentById(R.id.a_fragment_photo_nav_host) as? NavHostFragment)?.childFragmentManager?.primaryNavigationFragment?.onActivityResult(
            requestCode,
            resultCode,
            data
        )
    }

    override fun onBackPressed() {
        // Stop playback before leaving so audio does not keep running after the screen closes.
        AudioListObserver.getInstance().stop()
        super.onBackPressed()
    }
}
