/*
 * Plays a video whose file name and path arrive as fragment arguments, then lets the user either
 * delete the file or hand it back to the caller. The host activity is captured in onCreateView, so
 * onCreateView must run before the listeners set up in onViewCreated can use it. Both buttons
 * finish the host activity. The send button returns the same two keys the arguments used, as an OK
 * result.
 */
package com.bribeno.android.ui.commons.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.potyvideo.library.AndExoPlayerView
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import java.io.File
import kotlin.io.deleteRecursively

class PlayVideoFragment:Fragment(),LifecycleOwner {
    private lateinit var mActivity: BaseActivity
    private lateinit var rootView: View
    private var mStringFileName: String = ""
    private var mStringFilePath: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The host must be a BaseActivity; the cast throws for any other activity.
        mActivity = activity as BaseActivity
        rootView = inflater.inflate(R.layout.fragment_play_video,container,false)
        return rootView

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // If a key is missing, the cast throws and the catch only logs, so both fields keep
            // their initial values.
            mStringFileName = requireArguments().getString("video_name") as String
            mStringFilePath = requireArguments().getString("video_path") as String
        }catch (e:Exception){
            e.printStackTrace()
        }
        requireView().findViewById<ImageView>(R.id.ivDelete).setOnClickListener {
            // deleteRecursively also removes a whole directory if the path names one, and it
            // reports failure by returning false rather than throwing, so the activity finishes
            // either way.
            File(mStringFilePath).deleteRecursively()
            mActivity.finish()
        }

        requireView().findViewById<ImageView>(R.id.ivSend).setOnClickListener {
            // The caller reads the result back with the keys "video_path" and "video_name".
            val resultData = Intent().apply {
                putExtra("video_path",mStringFilePath)
                putExtra("video_name",mStringFileName)
            }
            mActivity.setResult(Activity.RESULT_OK,resultData)
            mActivity.finish()

        }

        try {
            requireView().findViewById<AndExoPlayerView>(R.id.videoView).setSource(mStringFilePath)
        }catch (e:Exception){
            e.printStackTrace()
        }

    }
}
