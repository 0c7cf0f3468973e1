/*
 * Stand-in for CameraX's androidx.camera.core (camera-core is not served, and there is no camera
 * device here). Only the members the app calls. Bound use cases act as a device would:
 * ImageCapture.takePicture writes a plain grey JPEG (Bitmap.compress) to the given file,
 * VideoCapture writes a small placeholder clip (an MP4 header with no tracks) when the recording
 * stops, ImageAnalysis gets one frame and Preview tells its SurfaceProvider a camera streams.
 * Unbound use cases fail the way CameraX does ("Not bound to a valid Camera").
 */
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Executor

object AspectRatio {
    const val RATIO_16_9 = 1
}

/**
 * Camera has no members in this stub, unlike CameraX, whose Camera gives access to its
 * CameraControl and CameraInfo.
 */
class Camera internal constructor()

class CameraSelector private constructor(internal val lensFacing: Int) {
    class Builder {
        private var lensFacing = LENS_FACING_BACK
        fun requireLensFacing(lensFacing: Int) = apply { this.lensFacing = lensFacing }
        fun build() = CameraSelector(lensFacing)
    }

    companion object {
        const val LENS_FACING_FRONT = 0
        const val LENS_FACING_BACK = 1
        @JvmField val DEFAULT_FRONT_CAMERA = CameraSelector(LENS_FACING_FRONT)
        @JvmField val DEFAULT_BACK_CAMERA = CameraSelector(LENS_FACING_BACK)
    }
}

/** Common type of the use cases; ProcessCameraProvider attaches them to a camera (null: unbound). */
open class UseCase {
    internal var camera: Camera? = null
    internal open fun attach(camera: Camera?) {
        this.camera = camera
    }
}

class Preview private constructor() : UseCase() {
    /** The stand-in's surface request carries the streaming camera, or null when it stops. */
    fun interface SurfaceProvider {
        fun onSurfaceRequested(camera: Camera?)
    }

    private var surfaceProvider: SurfaceProvider? = null

    fun setSurfaceProvider(surfaceProvider: SurfaceProvider?) {
        this.surfaceProvider = surfaceProvider
        surfaceProvider?.onSurfaceRequested(camera)
    }

    override fun attach(camera: Camera?) {
        super.attach(camera)
        surfaceProvider?.onSurfaceRequested(camera)
    }

    class Builder {
        /**
         * Both settings are dropped in this stub, unlike CameraX, where they shape the preview
         * stream.
         */
        fun setTargetAspectRatio(aspectRatio: Int) = this
        fun setTargetRotation(rotation: Int) = this
        fun build() = Preview()
    }
}

class ImageInfo internal constructor(val rotationDegrees: Int)

class ImageProxy internal constructor(val imageInfo: ImageInfo)

class ImageAnalysis private constructor() : UseCase() {
    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    private var executor: Executor? = null
    private var analyzer: Analyzer? = null

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
        feed()
    }

    override fun attach(camera: Camera?) {
        super.attach(camera)
        feed()
    }

    private fun feed() {
        val analyzer = analyzer ?: return
        // Only one frame, with rotation 0, is delivered per setAnalyzer or bind in this stub,
        // unlike CameraX, which keeps delivering frames while bound and waits for each ImageProxy
        // to be closed.
        if (camera != null) executor?.execute { analyzer.analyze(ImageProxy(ImageInfo(0))) }
    }

    class Builder {
        /**
         * The strategy is ignored in this stub; with a single frame there is nothing to drop.
         */
        fun setBackpressureStrategy(strategy: Int) = this
        fun build() = ImageAnalysis()
    }

    companion object {
        const val STRATEGY_KEEP_ONLY_LATEST = 0
    }
}

class ImageCaptureException(val imageCaptureError: Int, message: String, cause: Throwable?) :
    Exception(message, cause)

class ImageCapture private constructor() : UseCase() {
    class Metadata {
        var isReversedHorizontal = false
    }

    class OutputFileOptions private constructor(internal val file: File) {
        class Builder(private val file: File) {
            /**
             * The metadata is ignored in this stub, unlike CameraX, which uses
             * isReversedHorizontal to mark the saved image as mirrored.
             */
            fun setMetadata(metadata: Metadata) = this
            fun build() = OutputFileOptions(file)
        }
    }

    class OutputFileResults internal constructor(val savedUri: Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }

    fun takePicture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        if (camera == null) {
            executor.execute { callback.onError(ImageCaptureException(4, "Not bound to a valid Camera", null)) }
            return
        }
        try {
            val frame = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888)
            frame.eraseColor(Color.GRAY)
            FileOutputStream(options.file).use { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            executor.execute { callback.onImageSaved(OutputFileResults(Uri.fromFile(options.file))) }
        } catch (e: Exception) {
            executor.execute { callback.onError(ImageCaptureException(1, "Failed to write the image", e)) }
        }
    }

    class Builder {
        fun build() = ImageCapture()
    }
}

class VideoCapture private constructor() : UseCase() {
    class Metadata

    class OutputFileOptions private constructor(internal val file: File) {
        class Builder(private val file: File) {
            fun setMetadata(metadata: Metadata) = this
            fun build() = OutputFileOptions(file)
        }
    }

    class OutputFileResults internal constructor(val savedUri: Uri?)

    interface OnVideoSavedCallback {
        fun onVideoSaved(outputFileResults: OutputFileResults)
        fun onError(videoCaptureError: Int, message: String, cause: Throwable?)
    }

    private var recording: Triple<OutputFileOptions, Executor, OnVideoSavedCallback>? = null

    fun startRecording(options: OutputFileOptions, executor: Executor, callback: OnVideoSavedCallback) {
        when {
            camera == null -> executor.execute { callback.onError(5, "Not bound to a Camera", null) }
            recording != null -> executor.execute { callback.onError(3, "It is still in video recording!", null) }
            else -> recording = Triple(options, executor, callback)
        }
    }

    fun stopRecording() {
        val (options, executor, callback) = recording ?: return
        recording = null
        try {
            // ftyp box (isom) followed by an empty free box: a small clip file without tracks
            val ftyp = byteArrayOf(0, 0, 0, 20) + "ftypisom".toByteArray() + byteArrayOf(0, 0, 2, 0) + "isom".toByteArray()
            options.file.writeBytes(ftyp + byteArrayOf(0, 0, 0, 8) + "free".toByteArray())
            executor.execute { callback.onVideoSaved(OutputFileResults(Uri.fromFile(options.file))) }
        } catch (e: Exception) {
            executor.execute { callback.onError(4, "Failed to write the clip", e) }
        }
    }

    class Builder {
        /**
         * All four settings are ignored in this stub, unlike CameraX, which applies them to the
         * recording.
         */
        fun setTargetRotation(rotation: Int) = this
        fun setTargetAspectRatio(aspectRatio: Int) = this
        fun setCameraSelector(cameraSelector: CameraSelector) = this
        fun setVideoFrameRate(videoFrameRate: Int) = this
        fun build() = VideoCapture()
    }
}
