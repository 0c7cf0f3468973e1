package com.bribeno.android.views

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.Window

/**
 * Untitled dialog on a transparent window that shows whatever layout the caller sets.
 * permission says whether the user may dismiss it with back or a touch outside.
 */
class CustomDialog(context: Context?, permission: Boolean) : Dialog(context!!) {

    init {
        // The title feature has to be requested before any content is set, so it happens in init.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // With a transparent window only the layout's own background shows.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(permission)
        setCanceledOnTouchOutside(permission)
    }

    /**
     * Shows the dialog across the full screen width; the height follows the content.
     */
    fun showDialog() {
        show()
        // Set after show(), so the size given by the dialog theme does not replace the full width.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
