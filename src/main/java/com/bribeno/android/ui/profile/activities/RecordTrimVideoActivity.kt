/*
 * Opens the video trim screen for the path passed in "video_path". Back closes the activity at
 * once, whatever the nav back stack holds.
 */
package com.bribeno.android.ui.profile.activities

import android.os.Bundle

import androidx.navigation.fragment.findNavController

import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity

class RecordTrimVideoActivity : BaseActivity() {

    var videoPath = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_record_trim_video)

        // The !! throws if the extra is missing. An empty path leaves the graph's start screen
        // showing.
        videoPath = intent.getStringExtra("video_path")!!
        if (videoPath.isNotEmpty()) {
            val args = Bundle()
            args.putString("video_path", videoPath)
            supportFragmentManager.findFragmentById(R.id.a_fragment_nav_host)!!.findNavController().navigate(R.id.nav_video_trim, args)
        }
    }

    /**
     * finish skips the nav host's back stack entirely.
     */
    override fun onBackPressed() {
        finish()
    }
}
