/*
 * Same per-page muting as the profile listener, but stores the found video into
 * DiscoveryView.videoView.
 */
package com.bribeno.android.views

import android.view.View
import android.widget.CheckBox
import androidx.viewpager.widget.ViewPager

internal class DiscoveryViewPhotoPageListener constructor(
    private val viewPager: ViewPager,
    private val discoveryView: DiscoveryView
) : (Int) -> Unit {
    override fun invoke(position: Int) {
        try {
            // A page with no tagged views throws on the cast; the catch logs it, leaving videoView
            // as the last good page's video.
            val mute = viewPager.findViewWithTag<View>("mute_$position") as CheckBox
            mute.isChecked = true
            discoveryView.videoView = viewPager.findViewWithTag<View>("video_$position") as MyCustomVideoView
            discoveryView.videoView?.setAudioMute(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
