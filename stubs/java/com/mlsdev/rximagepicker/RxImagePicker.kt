/*
 * Stand-in for RxImagePicker (com.mlsdev.rximagepicker; not served). requestImage(Sources.GALLERY)
 * starts the stand-in's HiddenActivity, which asks Android's own picker (ACTION_GET_CONTENT for
 * any image type) and emits the picked Uri on the main thread, then completes; a cancelled pick
 * completes without a value. HiddenActivity has to be declared in the app manifest.
 */
package com.mlsdev.rximagepicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

enum class Sources { GALLERY }

class RxImagePicker private constructor(private val context: Context) {

    /**
     * The source argument is never read, so every request opens the gallery picker, whereas
     * RxImagePicker also serves the camera.
     */
    fun requestImage(source: Sources): Observable<Uri> {
        val subject = PublishSubject.create<Uri>()
        pending = subject
        val intent = Intent(context, HiddenActivity::class.java)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        return subject
    }

    companion object {
        internal var pending: PublishSubject<Uri>? = null

        @JvmStatic
        fun with(context: Context) = RxImagePicker(context)
    }
}

class HiddenActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val pick = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
            startActivityForResult(pick, 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val subject = RxImagePicker.pending
        RxImagePicker.pending = null
        val uri = data?.data
        if (resultCode == RESULT_OK && uri != null) subject?.onNext(uri)
        subject?.onComplete()
        finish()
    }
}
