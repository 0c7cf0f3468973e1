package com.bribeno.android.interfaces

import android.content.Context
import android.widget.ImageView
import com.bribeno.android.ui.profile.models.ImageListModel
import com.bribeno.android.ui.profile.models.SummaryListModel

/**
 * Actions a profile page adapter hands to the view that shows it. Views that offer no reactions
 * or about-me likes keep the empty defaults.
 */
interface InterfaceShowDialog {
    fun onViewPhotoActivity(context: Context?, imageDetails: ArrayList<ImageListModel>, pos: Int, isShow: Boolean)

    fun onLikePhotoDialogShow(imageModel: ImageListModel)

    fun onLikeBioDialogShow(summaryModel: SummaryListModel)

    /**
     * This method and the three reaction callbacks default to no-ops. The others must be
     * implemented.
     */
    fun onAboutMeLikeDialogShow(id: String) {}

    fun onStopAudioVideo(position: Int)

    /**
     * The tapped ImageView is passed on so the listener can change it.
     */
    fun onPhotoReactionClick(id: String, type: String, view: ImageView, pos: Int) {}

    fun onBioReactionClick(id: String, type: String, view: ImageView, pos: Int) {}

    fun onAboutReactionClick(id: String, type: String, view: ImageView) {}

    fun onGetCurrentPage(pos: Int)
}
