package com.bribeno.android.views

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.Window

/**
 * Full-screen coach-mark dialog. Its pages (TutorialAdapter) clear the tutorial flag and cancel it;
 * permission says whether back may close it earlier.
 */
class TutorialDialog(context: Context?, permission: Boolean) : Dialog(context!!) {

    init {
        // The title feature has to be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCancelable(permission)
        setCanceledOnTouchOutside(permission)
    }

    /**
     * Lets the screen behind show through the layout's own (translucent) background.
     */
    fun setTransparency() {
        // Until this is called, the window keeps the theme's background.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun showDialog() {
        show()
        // Set after show(), so the dialog covers the whole screen rather than the theme's size.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
