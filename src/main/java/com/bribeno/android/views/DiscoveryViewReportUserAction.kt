/*
 * A confirm action for the report dialog: it sends the report through the view model and, once the
 * API call succeeds, closes the dialog, toasts the returned message and swipes the card away as a
 * dislike.
 */
package com.bribeno.android.views

import android.widget.EditText
import com.bribeno.android.interfaces.APICallback
import com.bribeno.android.ui.commons.models.CommonStatus
import com.bribeno.android.utils.Validator
import kotlin.jvm.internal.Ref

internal class DiscoveryViewReportUserAction constructor(
    private val discoveryView: DiscoveryView,
    private val strReasonId: Ref.ObjectRef<String>,
    private val etExplain: EditText,
    private val dialog: CustomDialog
) : () -> Unit {

    override fun invoke() {
        val reportViewModel = discoveryView.viewModel
        // With no view model nothing is sent and the dialog stays open.
        if (reportViewModel != null) {
            reportViewModel.sendUserReport(
                discoveryView.userProfileDetails.user_id,
                strReasonId.element,
                etExplain.text.toString(),
                object : APICallback {
                    override fun onSuccess(mObject: Any?, apiName: String) {
                        dialog.dismiss()
                        // The success object is cast to CommonStatus, so any other type throws
                        // here after the dialog is already closed.
                        Validator.showToastMessage(
                            discoveryView.context,
                            (mObject as CommonStatus).message
                        )
                        val swipeViewModel = discoveryView.viewModel
                        // The swipe answers to the card, as its other swipes do, so a deck reload
                        // after it does not run this block again.
                        if (swipeViewModel != null) swipeViewModel.swipeDislikeProfile(discoveryView)
                    }
                }
            )
        }
    }
}
