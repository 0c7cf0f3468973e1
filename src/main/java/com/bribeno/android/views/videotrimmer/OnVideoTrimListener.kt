package com.bribeno.android.views.videotrimmer

import android.net.Uri

/**
 * Progress of a trim (utils.Utility.startTrim); getResult and onError may come from the worker thread.
 */
interface OnVideoTrimListener {
    fun onTrimStarted()

    fun getResult(uri: Uri)

    fun cancelAction()

    fun onError(message: String?)
}
