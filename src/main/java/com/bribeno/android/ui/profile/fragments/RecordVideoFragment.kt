/*
 * Records video with CameraX, starting on the front lens, with a live preview and a countdown
 * capped at maxDuration that drives a circular progress bar. startCamera builds the Preview and
 * VideoCapture use cases and binds them to the view lifecycle once the camera provider is ready.
 * One capture button toggles between starting a recording into a timestamped .mp4 in the video
 * folder and stopping it. A saved file leads to the trim screen, and an error cancels the
 * countdown and resets the controls. The shared state between these steps is isCapturing,
 * countDownTimer and the current videoCapture.
 */
package com.bribeno.android.ui.profile.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.core.VideoCapture
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.fragment.findNavController

import com.google.common.util.concurrent.ListenableFuture
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.utils.FileUtils
import com.bribeno.android.utils.StaticData
import com.bribeno.android.utils.Validator
import com.bribeno.android.views.CircleProgressBar
import com.bribeno.android.views.videotrimmer.utils.FileUtil

import java.io.File
import java.util.Date
import java.util.concurrent.Executors

class RecordVideoFragment : Fragment(), LifecycleOwner {
    private lateinit var rootView: View
    private lateinit var mActivity: BaseActivity
    /**
     * Save callbacks from VideoCapture run on this single thread, so they post back to the main
     * looper before touching views or navigation.
     */
    private val executor = Executors.newSingleThreadExecutor()

    private lateinit var viewFinder: PreviewView
    private lateinit var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>
    private var camera: Camera? = null
    private lateinit var videoCapture: VideoCapture
    /**
     * Read by every startCamera call and flipped by onCameraChange.
     */
    private var lensFacing = CameraSelector.LENS_FACING_FRONT
    /**
     * Decides whether a tap on the capture button starts or stops a take; stopRecording clears it.
     */
    private var isCapturing = false
    private var countDownTimer: CountDownTimer? = null
    /**
     * Milliseconds, used both as the progress bar maximum and as the countdown length, so the bar
     * shows time left: after 15 seconds of recording it gets 45000 of 60000.
     */
    private var maxDuration = 60000
    private var mStringFileName: String = ""
    private var mStringFilePath: String = ""


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Throws ClassCastException if the host activity is not a BaseActivity.
        mActivity = activity as BaseActivity
        rootView = inflater.inflate(R.layout.fragment_capture_video, container, false)
        viewFinder = rootView.findViewById(R.id.viewFinder)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Deferred with post because startCamera reads viewFinder.display, which is null until the
        // view is attached to a window.
        viewFinder.post { startCamera() }
        view.findViewById<CircleProgressBar>(R.id.progressBar).setMax(maxDuration)

        // The same button both starts and stops a take; the back button is hidden once a take
        // begins.
        view.findViewById<ImageView>(R.id.ivCapture).setOnClickListener {
            view.findViewById<ImageView>(R.id.ivBack).visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.ivCapture)
                .setImageResource(R.drawable.icon_stop_video_capture)
            onCaptureClick()
        }
        view.findViewById<ImageView>(R.id.ivSwitchCamera).setOnClickListener {
            onCameraChange()
        }
        view.findViewById<ImageView>(R.id.ivBack).setOnClickListener {
           mActivity.finish()
        }
    }

    /**
     * The lint suppression covers the restricted VideoCapture API of camera-core.
     */
    @SuppressLint("RestrictedApi")
    private fun startCamera() {
        try {
            cameraProviderFuture = ProcessCameraProvider.getInstance(mActivity)
            // Preview and recording both take the display rotation at bind time, so the saved
            // video matches the orientation the camera was started in.
            val rotation = viewFinder.display.rotation
            val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()
            // Use cases are rebuilt on every call, so a camera switch replaces videoCapture with
            // one tied to the new selector.
            videoCapture =
                VideoCapture.Builder().apply { setTargetRotation(rotation); setCameraSelector(cameraSelector)}
                    .build()
            val preview = Preview.Builder().apply {
                setTargetAspectRatio(AspectRatio.RATIO_16_9)
                setTargetRotation(rotation)
            }.build()
            preview.setSurfaceProvider(viewFinder.surfaceProvider)
            // Runs on the main executor once the provider future completes.
            cameraProviderFuture.addListener({
                val cameraProvider = cameraProviderFuture.get()
                try {
                    // Releases use cases bound by an earlier call before binding the new pair, so
                    // switching lenses does not leave the old ones attached.
                    cameraProvider.unbindAll()
                    camera = cameraProvider.bindToLifecycle(
                        viewLifecycleOwner, cameraSelector, videoCapture, preview
                    )
                } catch (ex: Exception) {
                    // Binding failures, such as a missing lens, are only logged, and camera stays
                    // as it was.
                    StaticData.myLog("Error", ex.toString())
                }
            }, ContextCompat.getMainExecutor(requireContext()))

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startCountDown() {
        // Ticks every 100 ms. onFinish fires when the time runs out and stops the recording, so a
        // take does not run past maxDuration.
        countDownTimer = object : CountDownTimer(maxDuration.toLong(), 100) {
            override fun onFinish() {
                stopRecording()
            }

            override fun onTick(millisUntilFinished: Long) {
                // Each tick also hides the switch-camera button, so the lens cannot change while
                // recording.
                this@RecordVideoFragment.view?.findViewById<CircleProgressBar>(R.id.progressBar)!!.visibility =
                    View.VISIBLE
                this@RecordVideoFragment.view?.findViewById<CircleProgressBar>(R.id.progressBar)!!
                    .setProgress(millisUntilFinished)
                this@RecordVideoFragment.view?.findViewById<ImageView>(R.id.ivSwitchCamera)!!.visibility =
                    View.GONE
            }
        }
        countDownTimer?.start()
    }

    /**
     * Clears isCapturing first so the next tap starts a new take. videoCapture.stopRecording
     * finalizes the file, which later triggers onVideoSaved or onError on the executor.
     */
    private fun stopRecording() {
        isCapturing = false
        videoCapture.stopRecording()
        this@RecordVideoFragment.view?.findViewById<CircleProgressBar>(R.id.progressBar)!!.visibility =
            View.INVISIBLE
        this@RecordVideoFragment.view?.findViewById<ImageView>(R.id.ivSwitchCamera)!!.visibility =
            View.VISIBLE
    }

    private fun onCaptureClick() {
        // The name is the current epoch time in milliseconds: a time of 1234 ms gives 1234.mp4.
        val fileName = "${Date().time}.mp4"
        // A new name is generated on every tap, including the stop tap, so the save callback reads
        // the name of its own recording (fileName) rather than this field.
        mStringFileName = fileName
        val videoPath =
            FileUtils.getFolderDirectory(mActivity, FileUtils.FOLDER_TYPE_VIDEO) + "/" + fileName
        mStringFilePath = videoPath
        val file = File(videoPath)

        if (!isCapturing) {
            isCapturing = true
            startCountDown()
            val videoCaptureMetadata = VideoCapture.Metadata()
            val outputOptions = VideoCapture.OutputFileOptions
                .Builder(file)
                .setMetadata(videoCaptureMetadata)
                .build()
            videoCapture.startRecording(
                outputOptions,
                executor,
                object : VideoCapture.OnVideoSavedCallback {
                    override fun onVideoSaved(outputFileResults: VideoCapture.OutputFileResults) {
                        // The callback arrives on the executor thread, so navigation is posted to
                        // the main thread.
                        Handler(Looper.getMainLooper()).post {
                            val bundle = Bundle()
                            // The trim destination receives the file name and a file-system path
                            // resolved from the saved Uri.
                            bundle.putString("video_name", fileName)
                            bundle.putString(
                                "video_path",
                                FileUtil.getPath(mActivity, outputFileResults.savedUri)
                            )
                            (this@RecordVideoFragment).findNavController()
                                .navigate(
                                    R.id.action_nav_video_record_to_nav_video_trim,
                                    bundle
                                )
                        }
                    }

                    override fun onError(
                        videoCaptureError: Int,
                        message: String,
                        cause: Throwable?
                    ) {
                        Handler(Looper.getMainLooper()).post {
                           StaticData.myLog("Error", message )
                            // The take is over: the countdown stops, the next tap starts anew and
                            // the user is told why.
                            countDownTimer?.cancel()
                            // When the view is gone, stopRecording is skipped, since its view
                            // lookups use !! and would throw.
                            if (view != null) stopRecording()
                            Validator.showToastMessage(mActivity, message)
                        }
                    }
                })
        } else {
            // The timer is cancelled before stopping, so onFinish cannot call stopRecording a
            // second time.
            countDownTimer?.cancel()
            stopRecording()
           StaticData.myLog("Error", "Video File stopped" )
        }
    }

    private fun onCameraChange() {
        // The new lens takes effect through startCamera, which unbinds and rebinds the use cases.
        lensFacing = if (lensFacing == CameraSelector.LENS_FACING_FRONT) {
            CameraSelector.LENS_FACING_BACK
        } else {
            CameraSelector.LENS_FACING_FRONT
        }
        startCamera()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The executor takes no new tasks after shutdown; already submitted callbacks still run.
        executor.shutdown()
        // A countdown still running would tick on the destroyed view.
        countDownTimer?.cancel()
    }
}
