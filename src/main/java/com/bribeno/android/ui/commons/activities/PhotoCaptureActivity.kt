/*
 * Shows a live camera preview and saves one photo to the file path passed in the "image_path"
 * extra, then returns that same path as the activity result. onCreate reads the path and calls
 * startCamera, which waits for the camera provider and binds preview, analysis and capture use
 * cases to this activity's lifecycle with the current cameraSelector. onCameraChange flips the
 * selector and rebinds. onCaptureClick writes the photo with the imageCapture instance from the
 * latest binding and, on success, finishes with RESULT_OK. The imageCapture field is shared state:
 * it stays null until the first binding, and captures are ignored until then.
 */
package com.bribeno.android.ui.commons.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.bribeno.android.R
import com.bribeno.android.utils.StaticData
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class PhotoCaptureActivity : AppCompatActivity(), LifecycleOwner {

    /**
     * Null until the provider callback in startCamera first runs, then replaced on every rebind,
     * so a capture uses the instance created for the current selector.
     */
    private var imageCapture: ImageCapture? = null
    private var cameraSelector: CameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
    private lateinit var cameraExecutor: ExecutorService

    private var mStringProfile = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_capture)
        // The caller must pass "image_path"; if it is missing, the !! throws here.
        mStringProfile = intent.getStringExtra("image_path")!!
        startCamera()
        // Single thread used by the analysis use case, shut down in onDestroy.
        cameraExecutor = Executors.newSingleThreadExecutor()
    }

    fun onCaptureClick(view: View) {
        // A tap before the camera has been bound does nothing.
        val imageCapture = imageCapture ?: return
        // The photo is written to the caller's path, replacing any file already there.
        val photoFile = File(mStringProfile)

        // Mirror the saved image when taken with the front camera
        val metadata = ImageCapture.Metadata().apply {
            isReversedHorizontal = cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA
        }

        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile)
            .setMetadata(metadata)
            .build()
        // The callbacks run on the main executor, so showing a Toast and calling finish happen on
        // the UI thread.
        imageCapture.takePicture(
            outputOptions, ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                // On failure the activity stays open, so the user can try again.
                override fun onError(exc: ImageCaptureException) {
                    Toast.makeText(
                        baseContext,
                        exc.message,
                        Toast.LENGTH_SHORT
                    ).show()
                }

                // The result carries the input path rather than the saved output Uri, so the
                // caller reads the file from the path it chose.
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {

                    val intent = Intent()
                    intent.putExtra("image_path", mStringProfile)
                    setResult(RESULT_OK, intent)
                    finish()
                }

            })
    }

    fun onCameraChange(view: View) {
        // Toggles the camera: front becomes back, and back becomes front.
        cameraSelector = if (cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA)
            CameraSelector.DEFAULT_BACK_CAMERA
        else
            CameraSelector.DEFAULT_FRONT_CAMERA

        // The use cases are bound to one camera, so switching requires a fresh binding.
        startCamera()
    }

    private fun startCamera() {
        // The provider arrives asynchronously; the listener below runs on the main executor once
        // it is ready.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener(Runnable {
            val cameraProvider: ProcessCameraProvider = cameraProviderFuture.get()

            val preview = Preview.Builder()
                .build()
                .also {
                    it.setSurfaceProvider(findViewById<PreviewView>(R.id.viewFinder).surfaceProvider)
                }

            val imageAnalyzer = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()
                .also {
                    it.setAnalyzer(cameraExecutor, { imageProxy ->
                        val rotationDegrees = imageProxy.imageInfo.rotationDegrees
                    })
                }

            // A new capture use case is created each time, and it replaces the field used by
            // onCaptureClick.
            imageCapture = ImageCapture.Builder().build()


            try {

                // Removes the previous bindings first, so a camera switch does not leave the old
                // camera's use cases attached.
                cameraProvider.unbindAll()
                cameraProvider.bindToLifecycle(this, cameraSelector, preview,imageAnalyzer, imageCapture)

            } catch (exc: Exception) {

                // Binding failures, such as no camera matching the selector, are only logged.
                StaticData.myLog("Error", exc.toString())
            }

        }, ContextCompat.getMainExecutor(this))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the analysis thread.
        cameraExecutor.shutdown()
    }
}
