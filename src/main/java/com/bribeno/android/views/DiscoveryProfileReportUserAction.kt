/*
 * A no-argument function object that sends a report on the shown profile's user to
 * discoverViewModel, using the reason id and explanation text as they stand when invoked.
 */
package com.bribeno.android.views

import android.widget.EditText
import kotlin.jvm.internal.Ref

internal class DiscoveryProfileReportUserAction constructor(
    private val profileView: DiscoveryProfileView,
    private val strReasonId: Ref.ObjectRef<String>,
    private val etExplain: EditText
) : () -> Unit {

    override fun invoke() {
        profileView.discoverViewModel.sendUserReport(
            profileView.userProfileDetails.user_id,
            strReasonId.element,
            etExplain.text.toString()
        )
    }
}
