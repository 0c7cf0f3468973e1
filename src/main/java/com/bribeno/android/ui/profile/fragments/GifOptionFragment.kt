/*
 * Lets the user choose a window of whole seconds in a video, preview only that window, and trim it
 * to a new file that is handed back to the host activity. The video path comes from the fragment
 * arguments, and the layout loads the timeline strip and the player once it is posted. When the
 * video is prepared, the code picks a starting range, and thumbs on the range bar then rewrite
 * mStartPosition and mEndPosition. During playback, mUpdateTimeTask polls every 100 ms and drives
 * the playback bar as an offset from the window start, pausing at its end. Saving needs a window
 * of at least three seconds and runs the trim as a background task, and mOnVideoTrimListener
 * finishes the activity with the result.
 */
package com.bribeno.android.ui.profile.fragments

import android.annotation.SuppressLint
import android.app.Activity.RESULT_OK
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.utils.FileUtils
import com.bribeno.android.utils.Validator
import com.bribeno.android.views.videotrimmer.BackgroundTask
import com.bribeno.android.views.videotrimmer.CustomRangeSeekBar
import com.bribeno.android.views.videotrimmer.OnRangeSeekBarChangeListener
import com.bribeno.android.views.videotrimmer.OnVideoTrimListener
import com.bribeno.android.views.videotrimmer.TileView
import com.bribeno.android.views.videotrimmer.utils.Utility

import java.io.File
import java.util.Date
import java.util.Locale

/**
 * Window positions are kept as whole seconds, while VideoView and the playback seek bar work in
 * milliseconds, hence the repeated * 1000 conversions.
 */
class GifOptionFragment : Fragment() {
    private var seekBarVideo: SeekBar? = null
    /**
     * Length in seconds of the starting selection when the clip is at least this long; it also
     * sets the first maximum (6000 ms) of the playback bar.
     */
    private val mMaxDuration = 6
    private  var mVideoView: VideoView? = null
    private var imgPlay: ImageView? = null
    /**
     * Clip length in whole seconds; it stays 0 until onVideoPrepared runs.
     */
    private var mDuration = 0
    private  var tileView: TileView? = null
    private var mCustomRangeSeekBarNew: CustomRangeSeekBar? = null
    private var txtVideoLength: TextView? = null
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * the progress polling runs there.
     */
    private val mHandler = Handler()
    /**
     * Selected window bounds in seconds from the clip start, written by setSeekBarPosition and
     * onSeekThumbs and read by playback and saveVideo.
     */
    var mEndPosition = 0
    var mStartPosition = 0
    /**
     * Window length in seconds, used to size the playback bar when a thumb moves or the user
     * touches the bar.
     */
    private  var mTimeVideo = 0
    private var txtVideoTrimSeconds: TextView? = null
    private lateinit var mActivity: BaseActivity
    private  lateinit var mStringPath: String
    /**
     * Built once per view creation from the current epoch milliseconds, so each new view writes to
     * a differently named file.
     */
    lateinit var dstFile: String


    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mActivity = activity as BaseActivity
        val view =
            inflater.inflate(R.layout.fragment_gif_option, container, false)
        // With no arguments, the path falls back to an empty string.
        mStringPath = if (arguments != null && arguments!!
                .getString("video_path", "") != null) arguments!!.getString(
            "video_path",
            ""
        ) else ""
        dstFile = FileUtils.getFolderDirectory(mActivity, FileUtils.FOLDER_TYPE_VIDEO) + "/" + Date().time + FileUtils.VIDEO_FORMAT
        txtVideoTrimSeconds = view.findViewById(R.id.f_gif_option_txt_video_trim_seconds)

        tileView = view.findViewById(R.id.f_gif_option_time_line)
        mCustomRangeSeekBarNew = view.findViewById(R.id.f_gif_option_time_line_bar)
        mVideoView = view.findViewById(R.id.f_gif_option_videoView)
        imgPlay = view.findViewById(R.id.f_gif_option_iv_play)
        seekBarVideo = view.findViewById(R.id.f_gif_option_seek_bar_video)
        txtVideoLength = view.findViewById(R.id.f_gif_option_txt_video_length)

        // Posting delays the timeline and player setup until the queued layout work on this view
        // has run.
        tileView!!.post {
            val mVideoUri = Uri.parse(mStringPath)
            setBitmap(mVideoUri)
            mVideoView!!.setVideoURI(Uri.parse(mStringPath))
        }

        // mDuration and the starting range are only valid after this fires.
        mVideoView!!.setOnPreparedListener { onVideoPrepared() }
        mVideoView!!.setOnCompletionListener { onVideoCompleted() }

        mCustomRangeSeekBarNew!!.addOnRangeSeekBarListener(object : OnRangeSeekBarChangeListener {
            override fun onCreate(
                customRangeSeekBarNew: CustomRangeSeekBar?,
                index: Int,
                value: Float
            ) {
            }

            override fun onSeek(customRangeSeekBarNew: CustomRangeSeekBar?, index: Int, value: Float) {
                onSeekThumbs(index, value)
            }

            override fun onSeekStart(
                customRangeSeekBarNew: CustomRangeSeekBar?,
                index: Int,
                value: Float
            ) {
                // Grabbing a range thumb stops polling and rewinds to the window start, so
                // playback cannot keep running against bounds that are being changed.
                if (mVideoView != null) {
                    mHandler.removeCallbacks(mUpdateTimeTask)
                    seekBarVideo!!.progress = 0
                    mVideoView!!.seekTo(mStartPosition * 1000)
                    mVideoView!!.pause()
                    imgPlay!!.setBackgroundResource(R.drawable.icon_play_video)
                }
            }

            override fun onSeekStop(
                customRangeSeekBarNew: CustomRangeSeekBar?,
                index: Int,
                value: Float
            ) {
                onStopSeekThumbs()
            }
        })

        seekBarVideo!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
            }

            // The bar's maximum is reset to the current window length in ms, so progress 0 to max
            // covers exactly the selected range.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                if (mVideoView != null) {
                    mHandler.removeCallbacks(mUpdateTimeTask)
                    seekBarVideo!!.max = mTimeVideo * 1000
                    seekBarVideo!!.progress = 0
                    mVideoView!!.seekTo(mStartPosition * 1000)
                    mVideoView!!.pause()
                    imgPlay!!.setBackgroundResource(R.drawable.icon_play_video)
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                mHandler.removeCallbacks(mUpdateTimeTask)
                // Progress is an offset in ms from the window start; for example, start 2 s with
                // progress 1500 seeks to 3500 ms.
                mVideoView!!.seekTo(mStartPosition * 1000 + seekBarVideo!!.progress)
            }
        })

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.ivCancel).setOnClickListener { mActivity.onBackPressed() }
        view.findViewById<ImageView>(R.id.ivSave).setOnClickListener { saveVideo() }

        // Tapping the video toggles play and pause and keeps the play icon in step.
        mVideoView!!.setOnClickListener {
            if (mVideoView!!.isPlaying) {
                if (mVideoView != null) {
                    mVideoView!!.pause()
                    imgPlay!!.setBackgroundResource(R.drawable.icon_play_video)
                }
            } else {
                if (mVideoView != null) {
                    mVideoView!!.start()
                    imgPlay!!.setBackgroundResource(R.drawable.icon_pause_video)
                    // The time label resets only from progress 0. Any copy of the update task still
                    // scheduled after a pause is removed first, so exactly one polls.
                    if (seekBarVideo!!.progress == 0) {
                        txtVideoLength!!.text = getString(R.string.lbl_time)
                    }
                    mHandler.removeCallbacks(mUpdateTimeTask)
                    updateProgressBar()
                }
            }
        }
    }

    private fun saveVideo() {
        // Windows shorter than three seconds are refused; for example, start 1 and end 3 gives 2,
        // so only the toast is shown.
        if (mEndPosition - mStartPosition < 3){
            Validator.showToastMessage(mActivity, getString(R.string.video_length_validation))
            return
        }

        val mediaMetadataRetriever = MediaMetadataRetriever()
        mediaMetadataRetriever.setDataSource(mActivity, Uri.parse(mStringPath))

        val file = File(mStringPath)

        // The loading dialog goes up before the trim task is queued, and getResult, cancelAction
        // or onError closes it.
        mOnVideoTrimListener.onTrimStarted()
        // Trimming runs off the calling thread, with start and end converted to ms and progress
        // reported through mOnVideoTrimListener.
        BackgroundTask.execute(object : BackgroundTask.Task("", 0, "") {
            override fun execute() {
                try {
                    Utility.startTrim(
                        file, dstFile, mStartPosition * 1000,
                        mEndPosition * 1000, mOnVideoTrimListener
                    )
                } catch (e: Throwable) {
                    // Any failure is handed to the default uncaught-exception handler instead of
                    // being dropped inside the task.
                    Thread.getDefaultUncaughtExceptionHandler()
                        .uncaughtException(Thread.currentThread(), e)
                }
            }
        })
    }

    private fun setBitmap(mVideoUri: Uri) {
        tileView!!.setVideo(mVideoUri)
    }

    private fun onVideoPrepared() {
        // Integer division truncates, so 7800 ms becomes 7 s.
        mDuration = mVideoView!!.duration / 1000
        setSeekBarPosition()
    }

    private fun updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100)
    }

    private fun setSeekBarPosition() {
        // For a 10 s clip, the range is 0 to 6 and the thumbs move to 0 and 6*100/10 = 60 percent.
        // For a 4 s clip, the range is 0 to 4 and the thumbs are left where they are. Dividing
        // only in this branch means mDuration is at least 6 there.
        if (mDuration >= mMaxDuration) {
            mStartPosition = 0
            mEndPosition = mMaxDuration

            mCustomRangeSeekBarNew!!.setThumbValue(0, mStartPosition * 100 / mDuration)
            mCustomRangeSeekBarNew!!.setThumbValue(1, mEndPosition * 100 / mDuration)

        } else {
            mStartPosition = 0
            mEndPosition = mDuration
        }
        mTimeVideo = mEndPosition - mStartPosition
        mCustomRangeSeekBarNew!!.initMaxWidth()
        // This starts at 6000 ms even for shorter windows, until a thumb move or bar touch resets
        // it to the window length.
        seekBarVideo!!.max = mMaxDuration * 1000
        mVideoView!!.seekTo(mStartPosition * 1000)


        // Padding and parsing back gives the same number, which is then split into minutes and
        // seconds; 75 s shows as 01:15.
        var startMin = "" + mStartPosition
        if (mStartPosition < 10){
            startMin = "0$mStartPosition"
        }
        val minValue = startMin.toInt() / 60
        val secondValue = startMin.toInt() % 60

        var endMin = "" + mEndPosition
        if (mEndPosition < 10){
            endMin = "0$mEndPosition"
        }
        val endMinValue = endMin.toInt() / 60
        val endSecondValue = endMin.toInt() % 60
        txtVideoTrimSeconds!!.text = String.format(
            Locale.US, "%02d:%02d" + " - " +
                    "%02d:%02d", minValue, secondValue, endMinValue, endSecondValue
        )
    }

    /**
     * Reaching the clip end rewinds to the window start and pauses, ready to replay.
     */
    private fun onVideoCompleted() {
        mHandler.removeCallbacks(mUpdateTimeTask)
        seekBarVideo!!.progress = 0
        mVideoView!!.seekTo(mStartPosition * 1000)
        mVideoView!!.pause()
        imgPlay!!.setBackgroundResource(R.drawable.icon_play_video)
    }

    private fun onStopSeekThumbs() {}

    private fun onSeekThumbs(index: Int, value: Float) {
        // index 0 is the left (start) thumb, index 1 the right (end) thumb
        when (index) {
            0 -> {
                // The thumb value is a percent of the clip; with a 20 s clip, 37.5 gives 7.5,
                // which is truncated to 7 s.
                mStartPosition = (mDuration * value / 100L).toInt()
                mVideoView!!.seekTo(mStartPosition * 1000)
            }
            1 -> {
                mEndPosition = (mDuration * value / 100L).toInt()
            }
        }
        // The playback bar is resized to the new window and the player returns to its start,
        // whichever thumb moved.
        mTimeVideo = mEndPosition - mStartPosition
        seekBarVideo!!.max = mTimeVideo * 1000
        seekBarVideo!!.progress = 0
        mVideoView!!.seekTo(mStartPosition * 1000)


        var startMin = "" + mStartPosition
        if (mStartPosition < 10){
            startMin = "0$mStartPosition"
        }
        val minValue = startMin.toInt() / 60
        val secondValue = startMin.toInt() % 60

        var endMin = "" + mEndPosition
        if (mEndPosition < 10){
            endMin = "0$mEndPosition"
        }
        val endMinValue = endMin.toInt() / 60
        val endSecondValue = endMin.toInt() % 60
        txtVideoTrimSeconds!!.text = String.format(
            Locale.US, "%02d:%02d" + " - " +
                    "%02d:%02d", minValue, secondValue, endMinValue, endSecondValue
        )
    }

    /**
     * Builds a clock string, with hours only when nonzero: 65000 ms gives "01:05" and 3725000 ms
     * gives "1:02:05".
     */
    fun milliSecondsToTimer(milliseconds: Long): String {
        var finalTimerString: String
        val secondsString: String

        val hours = (milliseconds / (1000 * 60 * 60)).toInt()
        val minutes = (milliseconds % (1000 * 60 * 60)).toInt() / (1000 * 60)
        val seconds = (milliseconds % (1000 * 60 * 60) % (1000 * 60) / 1000).toInt()

        if (hours > 0) {
            finalTimerString = "$hours:"
        }else{
            finalTimerString = ""
        }

        secondsString = if (seconds < 10) {
            "0$seconds"
        } else {
            "" + seconds
        }

        var minuteString = "" + minutes
        if (minutes < 10) {
            minuteString = "0$minutes"
        }

        finalTimerString = "$finalTimerString$minuteString:$secondsString"

        return finalTimerString
    }

    /**
     * Each run sets progress to the player position minus the window start. SeekBar clamps
     * progress to its max, so reaching the window end makes progress equal max. The check reads
     * the value from the previous run, so the stop lands one tick later. For example, start 2 s
     * and a 4 s window stop once a run sees progress 4000, and the task then rewinds, pauses and
     * does not post itself again.
     */
    val mUpdateTimeTask: Runnable = object : Runnable {
        override fun run() {
            if (seekBarVideo!!.progress >= seekBarVideo!!.max) {
                seekBarVideo!!.progress = mVideoView!!.currentPosition - mStartPosition * 1000
                txtVideoLength!!.text = milliSecondsToTimer(
                    seekBarVideo!!.progress.toLong()
                )
                mVideoView!!.seekTo(mStartPosition * 1000)
                mVideoView!!.pause()
                seekBarVideo!!.progress = 0
                txtVideoLength!!.text = getString(R.string.lbl_time)
                imgPlay!!.setBackgroundResource(R.drawable.icon_play_video)
            } else {
                seekBarVideo!!.progress = mVideoView!!.currentPosition - mStartPosition * 1000
                txtVideoLength!!.text = milliSecondsToTimer(seekBarVideo!!.progress.toLong())
                mHandler.postDelayed(this, 100)
            }
        }
    }

    /**
     * The trimmed file's URI goes back under the same "video_path" key that the input path was
     * read from.
     */
    var mOnVideoTrimListener: OnVideoTrimListener = object : OnVideoTrimListener {
        override fun onTrimStarted() {
            mActivity.showLoadingDialog(true)
        }

        override fun getResult(uri: Uri) {
            mActivity.showLoadingDialog(false)
            val intent = Intent()
            intent.putExtra("video_path", uri.toString())
            mActivity.setResult(RESULT_OK, intent)
            mActivity.finish()
        }

        override fun cancelAction() {
            mActivity.showLoadingDialog(false)
            mActivity.onBackPressed()
        }

        override fun onError(message: String?) {
            mActivity.showLoadingDialog(false)
            // The toast is posted with runOnUiThread so that it shows even when the error is
            // reported from the trim task's thread.
            mActivity.runOnUiThread { Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show() }
        }
    }

    /**
     * Any local broadcast with the action below closes the loading dialog, but only while the
     * fragment is between onResume and onPause.
     */
    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            mActivity.showLoadingDialog(false)
        }
    }

    override fun onResume() {
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(
            mReceiver, IntentFilter("com.beak.gif.action.MAKE_GIF")
        )
        super.onResume()
    }

    override fun onPause() {
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReceiver)
        super.onPause()
    }

    override fun onDestroyView() {
        // The update task re-posts itself while the clip plays or is paused; it ends with the view.
        mHandler.removeCallbacks(mUpdateTimeTask)
        super.onDestroyView()
    }
}
