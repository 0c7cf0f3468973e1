/*
 * Stand-in for uCrop (com.yalantis.ucrop; not served). UCrop.of(source, destination)
 * .withOptions(options).start(activity) starts the stand-in's UCropActivity, which crops the
 * source picture to the largest centred rectangle of the requested aspect ratio (the whole picture
 * when none is set), writes it to the destination as JPEG (quality 90) and returns RESULT_OK with
 * the output Uri under EXTRA_OUTPUT_URI, or RESULT_ERROR with the Throwable under EXTRA_ERROR, for
 * request code REQUEST_CROP. The crop screen shows nothing, so the toolbar/colour options are only
 * carried in the option bundle. UCropActivity has to be declared in the app manifest.
 */
package com.yalantis.ucrop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import java.io.IOException

class UCrop private constructor(source: Uri, destination: Uri) {
    private val extras = Bundle().apply {
        putParcelable(EXTRA_INPUT_URI, source)
        putParcelable(EXTRA_OUTPUT_URI, destination)
    }

    fun withOptions(options: Options) = apply { extras.putAll(options.optionBundle) }

    fun start(activity: Activity) {
        activity.startActivityForResult(Intent(activity, UCropActivity::class.java).putExtras(extras), REQUEST_CROP)
    }

    class Options {
        internal val optionBundle = Bundle()

        fun setActiveWidgetColor(color: Int) = optionBundle.putInt("$PREFIX.UcropColorControlsWidgetActive", color)
        fun setToolbarColor(color: Int) = optionBundle.putInt("$PREFIX.ToolbarColor", color)
        fun setStatusBarColor(color: Int) = optionBundle.putInt("$PREFIX.StatusBarColor", color)
        fun setToolbarWidgetColor(color: Int) = optionBundle.putInt("$PREFIX.UcropToolbarWidgetColor", color)
        /**
         * This flag is only stored, never read: the crop here has no frame to drag, unlike uCrop's
         * free-style crop.
         */
        fun setFreeStyleCropEnabled(enabled: Boolean) = optionBundle.putBoolean("$PREFIX.FreeStyleCrop", enabled)
        fun setToolbarTitle(text: String?) = optionBundle.putString("$PREFIX.UcropToolbarTitleText", text)

        fun withAspectRatio(x: Float, y: Float) {
            optionBundle.putFloat(EXTRA_ASPECT_RATIO_X, x)
            optionBundle.putFloat(EXTRA_ASPECT_RATIO_Y, y)
        }
    }

    companion object {
        const val REQUEST_CROP = 69
        const val RESULT_ERROR = 96
        private const val PREFIX = "com.yalantis.ucrop"
        const val EXTRA_INPUT_URI = "$PREFIX.InputUri"
        const val EXTRA_OUTPUT_URI = "$PREFIX.OutputUri"
        const val EXTRA_ERROR = "$PREFIX.Error"
        const val EXTRA_ASPECT_RATIO_X = "$PREFIX.AspectRatioX"
        const val EXTRA_ASPECT_RATIO_Y = "$PREFIX.AspectRatioY"

        @JvmStatic
        fun of(source: Uri, destination: Uri) = UCrop(source, destination)

        @JvmStatic
        fun getError(result: Intent) = result.getSerializableExtra(EXTRA_ERROR) as Throwable?
    }
}

class UCropActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            val input = intent.getParcelableExtra<Uri>(UCrop.EXTRA_INPUT_URI)!!
            val output = intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
            val source = contentResolver.openInputStream(input).use { BitmapFactory.decodeStream(it) }
                ?: throw IOException("Cannot decode $input")
            val x = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f)
            val y = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f)
            var w = source.width
            var h = source.height
            if (x > 0 && y > 0) {
                if (w * y > h * x) w = (h * x / y).toInt().coerceAtLeast(1) else h = (w * y / x).toInt().coerceAtLeast(1)
            }
            val cropped = Bitmap.createBitmap(source, (source.width - w) / 2, (source.height - h) / 2, w, h)
            contentResolver.openOutputStream(output)!!.use { cropped.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            // Only the output Uri is returned, whereas uCrop also puts the crop's aspect ratio,
            // size and offsets in the result.
            setResult(RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output))
        } catch (e: Exception) {
            setResult(UCrop.RESULT_ERROR, Intent().putExtra(UCrop.EXTRA_ERROR, e))
        }
        finish()
    }
}
