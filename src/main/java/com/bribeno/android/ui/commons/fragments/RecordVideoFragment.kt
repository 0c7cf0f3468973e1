/*
 * Records a video with CameraX into an app folder, shows a countdown ring capped at 20 or 60
 * seconds, and then opens the play screen with the saved file. The sequence starts in
 * onViewCreated, which defers startCamera until the preview view can report its display rotation.
 * startCamera builds the preview and capture use cases and binds them once the camera provider
 * future completes on the main thread. The capture button toggles on isCapturing: the first tap
 * starts recording and the timer, and a second tap or the timer running out calls stopRecording.
 * CameraX then reports the saved file on a background executor, and the result is posted back to
 * the main thread so navigation can happen there.
 */
package com.bribeno.android.ui.commons.fragments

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
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.utils.FileUtils
import com.bribeno.android.utils.StaticData
import com.bribeno.android.views.CircleProgressBar
import com.bribeno.android.views.videotrimmer.utils.FileUtil
import java.io.File
import java.util.Date
import java.util.concurrent.Executors

class RecordVideoFragment : Fragment(), LifecycleOwner {
    private var camera: Camera? = null
    private lateinit var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>
    private var countDownTimer:CountDownTimer? = null
    private var isCapturing:Boolean = false
    /**
     * Recording starts on the front camera, and onCameraChange flips this value before rebinding.
     */
    private var lensFacing = CameraSelector.LENS_FACING_FRONT
    private lateinit var mActivity: BaseActivity
    private lateinit var rootView: View
    /**
     * A new instance is built on each startCamera call, so after a lens switch onCaptureClick
     * records through the replacement.
     */
    private lateinit var videoCapture: VideoCapture
    private lateinit var viewFinder: PreviewView
    /**
     * Receives the save and error callbacks away from the main thread, and is shut down in
     * onDestroy.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * This is in milliseconds and serves as both the CountDownTimer length and the progress bar
     * maximum.
     */
    private var maxDuration = 20000
    private var mStringFileName: String = ""
    private var mStringFilePath: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mActivity = activity as BaseActivity
        rootView = inflater.inflate(R.layout.fragment_record_video,container,false)
        viewFinder = rootView.findViewById(R.id.viewFinder)
        return rootView

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Posting to the view queue runs startCamera after the view is attached, because
        // startCamera reads viewFinder.display for rotation.
        viewFinder.post {
            startCamera();
        }

        // Premium members may record up to 60 seconds, others 20 seconds
        maxDuration = if (PreferenceHelper.isMembershipPremium) 60000 else 20000
        // The maximum uses the same millisecond units as onTick's remaining time, so no conversion
        // is needed.
        requireView().findViewById<CircleProgressBar>(R.id.progressBar).setMax(maxDuration)
        // One listener handles both start and stop, and isCapturing inside onCaptureClick decides
        // which happens.
        requireView().findViewById<ImageView>(R.id.ivCapture).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.ivBack).visibility=View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.ivCapture).setImageResource(R.drawable.icon_stop_video_capture)
            onCaptureClick()
        }

        requireView().findViewById<ImageView>(R.id.ivSwitchCamera).setOnClickListener {
            onCameraChange()
        }

        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            mActivity.finish()
        }

    }

    private fun startCamera() {
        try {
            // getInstance only returns a future, so binding waits in the listener added below.
            cameraProviderFuture = ProcessCameraProvider.getInstance(mActivity)
            val cameraSelector = CameraSelector.Builder()
                .requireLensFacing(lensFacing)
                .build()

            videoCapture = VideoCapture.Builder().apply {
                setTargetRotation(viewFinder.display.rotation)
                setTargetAspectRatio(AspectRatio.RATIO_16_9)
                setCameraSelector(cameraSelector)
                setVideoFrameRate(120)
            }.build()

            val preview = Preview.Builder()
                .apply {
                    setTargetAspectRatio(AspectRatio.RATIO_16_9)
                    setTargetRotation(viewFinder.display.rotation)
                }.build()

            preview.setSurfaceProvider(viewFinder.surfaceProvider)
            // Runs on the main executor once the provider is ready, which is where bindToLifecycle
            // must be called.
            val listener = Runnable {
                val cameraProvider = cameraProviderFuture.get()

                try {
                    // Clearing earlier bindings first lets onCameraChange rebind with the other
                    // lens instead of adding to the previous camera's use cases.
                    cameraProvider.unbindAll()
                    // Binding to viewLifecycleOwner opens and closes the camera with the
                    // fragment's view rather than the fragment itself.
                    camera = cameraProvider.bindToLifecycle(
                        viewLifecycleOwner,
                        cameraSelector,
                        preview,
                        videoCapture
                    )

                } catch (exc: Exception) {
                    StaticData.myLog("Error", exc.toString())
                }
            }
            cameraProviderFuture.addListener(listener, ContextCompat.getMainExecutor(requireContext()))

        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun startCountDown(){
        // The timer ticks every 100 ms. For example, a 60000 ms premium limit gives about 600
        // ticks, with l counting the remaining milliseconds down toward 0.
        countDownTimer = object : CountDownTimer(maxDuration.toLong(), 100) {
            override fun onTick(l: Long) {
                try {
                    requireView().findViewById<CircleProgressBar>(R.id.progressBar).visibility=View.VISIBLE
                    // Progress is set to the remaining time, so the ring drains from full to empty
                    // as recording goes on.
                    requireView().findViewById<CircleProgressBar>(R.id.progressBar).setProgress(l)
                    requireView().findViewById<ImageView>(R.id.ivSwitchCamera).visibility=View.GONE
                }catch (e:Exception){
                    e.printStackTrace()
                }

            }

            override fun onFinish() {
                // This is reached only when time runs out, because a manual stop cancels the timer
                // first and a cancelled CountDownTimer never calls onFinish.
                stopRecording()
            }
        }
        countDownTimer?.start()
    }

    private fun stopRecording(){
        // The flag is cleared so the next capture tap starts a new take.
        isCapturing =false
        try {
            // Stopping makes CameraX finish the file and invoke the save or error callback on the
            // executor.
            videoCapture.stopRecording()
        }catch (e:Exception){

        }
        requireView().findViewById<CircleProgressBar>(R.id.progressBar).visibility=View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.ivSwitchCamera).visibility=View.VISIBLE

    }
    private fun onCaptureClick() {
        // A millisecond timestamp name, for example 1700000000000.mp4, so each take gets a new
        // file; the path is reassigned even on the stop tap, so the save callback names the
        // recorded file from videoFile.
        mStringFileName = Date().time.toString() + ".mp4"
        mStringFilePath = FileUtils.getFolderDirectory(mActivity,".videos") + "/" + mStringFileName
        val videoFile = File(mStringFilePath)
        if (!isCapturing) {
            isCapturing = true
            startCountDown()
            val metadata = VideoCapture.Metadata()

            // The default metadata leaves location and mirroring unset.
            val outputOptions = VideoCapture.OutputFileOptions.Builder(videoFile)
                .setMetadata(metadata)
                .build()


            videoCapture.startRecording(
                outputOptions,
                executor,
                object : VideoCapture.OnVideoSavedCallback {
                    override fun onVideoSaved(outputFileResults: VideoCapture.OutputFileResults) {
                        // The callback runs on the executor thread, and navigation and view access
                        // need the main thread, so the work is posted to the main looper.
                        val handler = Handler(Looper.getMainLooper())
                        handler.post(Runnable {
                            val bundle = Bundle().apply {
                                putString("video_name",videoFile.name)
                                // The path is resolved from the Uri CameraX reports for the saved
                                // file, not taken from mStringFilePath.
                                putString("video_path", FileUtil.getPath(mActivity,outputFileResults.savedUri))
                            }
                            // PlayVideoFragment reads these two keys as its arguments.
                            findNavController().navigate(R.id.action_nav_video_record_to_nav_video_play,bundle)
                        })
                    }

                    override fun onError(
                        videoCaptureError: Int,
                        message: String,
                        cause: Throwable?
                    ) {
                        val handler = Handler(Looper.getMainLooper())
                        // An error is only logged, so the screen stays as stopRecording left it.
                        handler.post(Runnable {
                            StaticData.myLog("Error", message)

                        })
                    }
                }
            )

        } else {
            // Cancelling before the stop keeps onFinish from calling stopRecording a second time.
            countDownTimer?.cancel()
            stopRecording()
            StaticData.myLog("Error","Video File stopped")
        }
    }

    private fun onCameraChange() {
        lensFacing = if (lensFacing == CameraSelector.LENS_FACING_BACK) {
            CameraSelector.LENS_FACING_FRONT
        } else {
            CameraSelector.LENS_FACING_BACK
        }

        // This rebuilds and rebinds the use cases for the new lens, and onTick hides the switch
        // button while recording is running.
        startCamera()
    }

    override fun onDestroy() {
        // shutdown lets a queued save callback still run but accepts no new tasks.
        executor.shutdown()
        countDownTimer?.cancel()
        super.onDestroy()
    }
}
