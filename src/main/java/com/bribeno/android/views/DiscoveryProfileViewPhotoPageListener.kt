/*
 * For the page at the given position, checks its mute box, mutes its video and makes that video
 * the profile view's videoView.
 */
package com.bribeno.android.views

import android.view.View
import android.widget.CheckBox
import androidx.viewpager.widget.ViewPager

internal class DiscoveryProfileViewPhotoPageListener constructor(
    private val viewPager: ViewPager,
    private val profileView: DiscoveryProfileView
) : (Int) -> Unit {

    override fun invoke(position: Int) {
        try {
            // Page 2 looks up "mute_2"; if absent the cast throws and videoView stays unchanged.
            val mute = viewPager.findViewWithTag<View>("mute_$position") as CheckBox
            mute.isChecked = true
            profileView.videoView = viewPager.findViewWithTag<View>("video_$position") as MyCustomVideoView
            profileView.videoView?.setAudioMute(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
