/*
 * Plays the video at the path given in the required "video_path" extra in an AndExoPlayerView;
 * onBackClick closes the screen.
 */
package com.bribeno.android.ui.commons.activities

import android.os.Bundle
import android.view.View
import com.potyvideo.library.AndExoPlayerView
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity

class PlayVideoActivity : BaseActivity() {

    var mStringFilePath: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_video)

        mStringFilePath = intent.getStringExtra("video_path")!!

        try {

            // If setting the source throws, the error is printed and the screen stays open without
            // playback.
            findViewById<AndExoPlayerView>(R.id.videoView).setSource(mStringFilePath)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun onBackClick(view: View){
        finish()
    }
}
