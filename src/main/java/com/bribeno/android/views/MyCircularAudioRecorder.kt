/*
 * Shows a record button, a countdown label and a circular progress bar, and records microphone
 * audio to a file in a folder that can be changed. Each tap on the button calls startRecording or
 * stopRecording, depending on isRecording. startRecording prepares the shared MediaRecorder and
 * starts the countdown. stopRecording stops and releases the recorder, then measures the file.
 * Files longer than four whole seconds go to the listener; shorter files or failures rebuild the
 * recorder through initMediaRecorder and show a toast. setMaximumDurationSeconds must run before
 * the first recording, because it is the only place that creates the countdown timer.
 */
package com.bribeno.android.views

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaMetadataRetriever
import android.media.MediaRecorder
import android.net.Uri
import android.os.CountDownTimer
import android.os.Environment
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.bribeno.android.R
import java.io.IOException
import java.util.concurrent.TimeUnit

class MyCircularAudioRecorder : LinearLayout {

    /**
     * Built by initMediaRecorder and released in stopRecording; once released, a new instance has
     * to be built before the next recording.
     */
    private lateinit var mediaRecorder: MediaRecorder

    /**
     * Seconds; caps the recorder through setMaxDuration and sets the length of the countdown.
     */
    private var maxDurationSeconds = 60

    private lateinit var mCountDownTimer: CountDownTimer
    private var isRecording = false
    private lateinit var recordedFilePath: String
    private lateinit var recordedFileName: String

    private var outputFolderPath: String = ""

    private var audioRecorderListener: AudioRecorderListener? = null
    private lateinit var mProgressBar: CircleProgressBar
    private lateinit var mTextViewTimer: TextView
    private lateinit var mImageViewRecord: ImageView

    constructor(context: Context?) : super(context) {
        @SuppressLint("InflateParams") val rootView =
            View.inflate(context, R.layout.view_audio_recorder, null)
        addView(rootView)
        mProgressBar = rootView.findViewById(R.id.progressBar)
        mTextViewTimer = rootView.findViewById(R.id.tv_timer)
        mImageViewRecord = rootView.findViewById(R.id.recordButton)
        // Chosen once per view, so every recording made by this instance targets the same file
        // name.
        recordedFileName = System.currentTimeMillis().toString() + ".mp3"
        mImageViewRecord.setOnClickListener {
            if (isRecording) {
                stopRecording()
            } else {
                startRecording()
            }

        }
        // The default folder is the root of external storage, used unless setOutputFolderPath
        // replaces it before a recording starts.
        outputFolderPath = Environment.getExternalStorageDirectory().absolutePath
        // Runs after the views are looked up, because initMediaRecorder writes to mTextViewTimer.
        initMediaRecorder()

    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        @SuppressLint("InflateParams") val rootView =
            View.inflate(context, R.layout.view_audio_recorder, null)
        addView(rootView)
        mProgressBar = rootView.findViewById(R.id.progressBar)
        mTextViewTimer = rootView.findViewById(R.id.tv_timer)
        mImageViewRecord = rootView.findViewById(R.id.recordButton)
        recordedFileName = System.currentTimeMillis().toString() + ".mp3"

        mImageViewRecord.setOnClickListener {
            if (isRecording) {
                stopRecording()
            } else {
                startRecording()
            }

        }
        outputFolderPath = Environment.getExternalStorageDirectory().absolutePath

        initMediaRecorder()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs,
        defStyleAttr
    ) {
        @SuppressLint("InflateParams") val rootView =
            View.inflate(context, R.layout.view_audio_recorder, null)
        addView(rootView)
        mProgressBar = rootView.findViewById(R.id.progressBar)
        mTextViewTimer = rootView.findViewById(R.id.tv_timer)
        mImageViewRecord = rootView.findViewById(R.id.recordButton)
        recordedFileName = System.currentTimeMillis().toString() + ".mp3"

        mImageViewRecord.setOnClickListener {
            if (isRecording) {
                stopRecording()
            } else {
                startRecording()
            }

        }
        outputFolderPath = Environment.getExternalStorageDirectory().absolutePath

        initMediaRecorder()
    }

    fun setOutputFolderPath(folderPath: String) {
        outputFolderPath = folderPath
    }

    fun setMaximumDurationSeconds(seconds: Int) {
        maxDurationSeconds = seconds
        // Counts seconds here, but startRecording changes the maximum to timer ticks before each
        // recording.
        mProgressBar.max = maxDurationSeconds
        setTimeLabel((maxDurationSeconds * 1000).toLong())
        // Ticks every 50 ms, which is 20 ticks a second, and each tick adds 1 to the progress; 60
        // s gives 1200 ticks, which matches the maximum of maxDurationSeconds * 20 set in
        // startRecording. Stopping at the limit is left to the recorder's info listener, so
        // onFinish does nothing.
        mCountDownTimer = object : CountDownTimer((maxDurationSeconds * 1000).toLong(), 50) {
            override fun onTick(millisUntilFinished: Long) {
                setTimeLabel(millisUntilFinished)
                mProgressBar.progress += 1f
            }

            override fun onFinish() {
            }
        }
    }

    fun setAudioRecorderListener(audioRecorderListener: AudioRecorderListener) {
        this.audioRecorderListener = audioRecorderListener
    }

    /**
     * Splits the value into whole minutes and leftover seconds; 90500 ms gives 90 s and 1 min,
     * which prints as " 1:30" because %2d pads the minute with a space.
     */
    fun setTimeLabel(timeInMiliSecond: Long) {
        val second = TimeUnit.MILLISECONDS.toSeconds(timeInMiliSecond)
        var time = String.format(
            "%2d:%02d", TimeUnit.MILLISECONDS.toMinutes(timeInMiliSecond),
            second - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(timeInMiliSecond)
            )
        )
        mTextViewTimer.text = time
    }

    fun initMediaRecorder() {
        try {

            mTextViewTimer.text =context.getString(R.string.lbl_time)
            // MediaRecorder requires the source to be set before the output format, and the format
            // before the encoder, so these calls keep that order.
            mediaRecorder = MediaRecorder().apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setAudioSamplingRate(44100)
                setAudioEncodingBitRate(96000)
            }

            // Fires once the limit passed to setMaxDuration is reached, which ends the recording
            // through the same path as a tap.
            mediaRecorder.setOnInfoListener { mp, what, extra ->
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {

                    stopRecording()
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    private fun startRecording() {
        recordedFilePath = outputFolderPath + "/" + recordedFileName
        // Measured in timer ticks rather than seconds, so that the bar fills exactly when the
        // countdown ends.
        mProgressBar.max = maxDurationSeconds * 20
        mProgressBar.setProgress(0f)
        findViewById<ImageView>(R.id.recordButton).setImageResource(R.drawable.icon_recording_stop)
        // Set before prepare/start; if they throw, stopRecording undoes it and rebuilds the
        // recorder.
        isRecording = true
        try {
            mediaRecorder.setOutputFile(recordedFilePath)
            // setMaxDuration takes milliseconds, so 60 s becomes 60000.
            mediaRecorder.setMaxDuration(maxDurationSeconds * 1000)

            mediaRecorder.prepare()
            mediaRecorder.start()
            // The countdown starts only after the recorder has started, so a failed prepare or
            // start never leaves the timer running.
            mCountDownTimer.start()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            stopRecording()
        } catch (e: IOException) {
            e.printStackTrace()
            stopRecording()
        }
    }

    private fun stopRecording() {
        try {
            mCountDownTimer.cancel()
            findViewById<ImageView>(R.id.recordButton).setImageResource(R.drawable.icon_record)

            findViewById<CircleProgressBar>(R.id.progressBar).progress = 0f
            // Throws if no valid data was recorded; the catch below then ends the recording state,
            // rebuilds the recorder and tells the user.
            mediaRecorder.stop()
            mediaRecorder.release()
            isRecording = false

            // The duration is truncated to whole seconds, so a 4999 ms file counts as 4 and is
            // rejected; the file needs at least 5 s to reach the listener.
            if (totalDuration(recordedFilePath) > 4) {
                audioRecorderListener?.onFinish(
                    recordedFilePath,
                    recordedFileName
                )
            } else {
                initMediaRecorder()
                mTextViewTimer.text = context.getString(R.string.lbl_time)
                Toast.makeText(
                    context,
                    context.getString(R.string.audio_length_validation),
                    Toast.LENGTH_LONG
                ).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            isRecording = false
            // Releases the recorder whose stop failed; the next line builds a fresh one so that
            // the following tap can record.
            mediaRecorder.release()
            initMediaRecorder()
            Toast.makeText(context, context.getString(R.string.validation_failed), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Reads the duration metadata of the file in milliseconds and truncates it to whole seconds.
     */
    private fun totalDuration(sourcePath: String): Long {
        val mmr = MediaMetadataRetriever()
        mmr.setDataSource(
            context,
            Uri.parse(sourcePath)
        )
        val time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        return TimeUnit.MILLISECONDS.toSeconds(time.toLong())
    }

    /**
     * Does nothing when no recording is active, so a host can call it without checking the state
     * first.
     */
    fun stop() {
        if (isRecording) {
            stopRecording()
        }
    }

    /**
     * Receives the full path and the bare file name of a recording that passed the length check.
     */
    interface AudioRecorderListener {
        fun onFinish(outputPath: String, outputName: String)
    }

}
