package com.bribeno.android.views

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * Short-hand around AlertDialog.Builder; an empty title shows no title.
 */
class MyAlertDialogBuilder(context: Context) {

    /**
     * Every setter returns this builder through apply, so calls chain.
     */
    private val builder = AlertDialog.Builder(context)

    fun title(title: String) = apply { builder.setTitle(title) }

    /**
     * message is a string resource id.
     */
    fun message(message: Int) = apply { builder.setMessage(message) }

    fun message(message: String) = apply { builder.setMessage(message) }

    /**
     * AlertDialog dismisses itself after the click; the listener only adds the action.
     */
    fun positiveButton(text: String, listener: () -> Unit) =
        apply { builder.setPositiveButton(text) { _, _ -> listener() } }

    /** The negative button only closes the dialog. */
    fun negativeButton(text: String) = apply { builder.setNegativeButton(text, null) }

    fun cancellable(cancellable: Boolean) = apply { builder.setCancelable(cancellable) }

    /**
     * Each call builds and shows a new dialog.
     */
    fun show(): AlertDialog = builder.show()
}
