/*
 * Shows one photo or video item taken from the "image_details" argument and lets the user crop it,
 * attach a typed or recorded caption, then save or delete it. setImageData runs first in
 * onViewCreated and fills the shared path fields; crop results, caption dialogs and delete buttons
 * then change those fields, and tvSave sends them with the caption text to
 * PhotoCaptionViewModel.addPhoto. The view model's LiveData outcomes decide whether the screen
 * closes or only the caption views are reset. The crop goes through UCrop, and its result comes
 * back through onActivityResult.
 */
package com.bribeno.android.ui.profile.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.extensions.loadImage
import com.bribeno.android.interfaces.InterfacePermissionRequestAllow
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.profile.models.ImageListModel
import com.bribeno.android.ui.profile.viewmodels.PhotoCaptionViewModel
import com.bribeno.android.utils.FileUtils
import com.bribeno.android.utils.Validator
import com.bribeno.android.views.CustomDialog
import com.bribeno.android.views.MyCircularAudioRecorder
import com.bribeno.android.views.player.AudioListObserver
import com.yalantis.ucrop.UCrop

import kotlinx.android.synthetic.main.fragment_photo_caption.*
import kotlinx.android.synthetic.main.fragment_photo_caption.view.*

import java.io.File

/**
 * Edits one photo or video item and its optional text or audio caption, then saves or deletes it
 * through PhotoCaptionViewModel. A successful save or a successful item delete finishes the host
 * activity with RESULT_OK; an error is shown and finishes it with RESULT_CANCELED.
 */
class PhotoCaptionFragment : Fragment(), InterfacePermissionRequestAllow {

  private lateinit var mActivity: BaseActivity
  private lateinit var rootView: View
  private lateinit var photoCaptionViewModel: PhotoCaptionViewModel
  /**
   * Chooses how the delete buttons act: when true they only reset local state or navigate, and
   * when false they send a delete request for mStringSummaryId.
   */
  private var isUpdatePhoto: Boolean = false
  /**
   * Set just before each deletePhotoItem call, so the deleteResponseData observer can tell a
   * caption delete (stay on screen) from an item delete (close).
   */
  private var isDeleteCaption = false
  /**
   * Local file written by the audio recorder, or empty when there is no new recording; save sends
   * it unchanged.
   */
  private var mStringAudioPath = ""
  private var mStringPhotoPath = ""
  /**
   * Full-size source that getBitmapFromImage decodes into imageBitmap, the input for cropping.
   */
  private var mStringOriginalPhotoPath = ""
  private var mStringCropPath = ""
  /**
   * Copied from image_id; an empty value marks an item that has not been saved yet.
   */
  private var mStringSummaryId = ""
  private var imageDetails = ImageListModel()
  /**
   * Filled asynchronously by Glide and null until the first load finishes; editCropImage cannot
   * crop without it.
   */
  var imageBitmap: Bitmap? = null

  /**
   * mActivity, the view model and rootView are set here because onViewCreated and every handler
   * below use them.
   */
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    //get activity from fragment
    mActivity = activity as BaseActivity
    //create view model reference for api calling
    photoCaptionViewModel = ViewModelProvider(this)[PhotoCaptionViewModel::class.java]
    //inflate the layout file
    rootView = inflater.inflate(R.layout.fragment_photo_caption, container, false)
    return rootView
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Runs after inflation because it writes to rootView and the synthetic views.
    setImageData()

    photoCaptionViewModel.responseData.observe(viewLifecycleOwner) {
      if (it.success) {
        // The audio folder is where showAddAudioCaptionDialog tells the recorder to write, so a
        // successful save clears its recordings.
        FileUtils.deleteRecursive(context, FileUtils.FOLDER_TYPE_IMAGE)
        FileUtils.deleteRecursive(context, FileUtils.FOLDER_TYPE_AUDIO)

        // A fresh empty Intent is the result data, so the caller receives only the result code.
        mActivity.intent = Intent()
        mActivity.setResult(Activity.RESULT_OK, mActivity.intent)
        mActivity.finish()
      }
    }

    photoCaptionViewModel.deleteResponseData.observe(viewLifecycleOwner) {
      if (it.success) {
        if (isDeleteCaption) {
          rootView.rlTextContent.visibility = View.GONE
          rootView.rlAudioContent.visibility = View.GONE
          rootView.llCaption.visibility = View.GONE
          rootView.tvAddCaption.visibility = View.VISIBLE

          // Only the caption goes: the photo paths stay for the next save, and the text is cleared
          // so that save does not send the deleted caption again.
          mStringAudioPath = ""
          rootView.tvMessageContent.text = ""
        } else {
          mActivity.intent = Intent()
          mActivity.setResult(Activity.RESULT_OK, mActivity.intent)
          mActivity.finish()
        }
      }
    }

    // An error is shown and closes the screen with RESULT_CANCELED, so the caller can tell it
    // from a success.
    photoCaptionViewModel.errorMessage.observe(viewLifecycleOwner) {
      Validator.showToastMessage(mActivity, it)
      mActivity.intent = Intent()
      mActivity.setResult(Activity.RESULT_CANCELED, mActivity.intent)
      mActivity.finish()
    }

    photoCaptionViewModel.isLoading.observe(viewLifecycleOwner) {
      mActivity.showLoadingDialog(it)
    }

    // The item-level delete, as opposed to the caption delete buttons further down.
    ivPhotoDelete.setOnClickListener {
      if (isUpdatePhoto) {
        findNavController().navigate(R.id.action_nav_photo_caption_to_nav_add_photo)

      } else {

        isDeleteCaption = false

        photoCaptionViewModel.deletePhotoItem(
          mStringSummaryId, "delete_photo"
        )
      }
    }

    ivPhotoEdit.setOnClickListener {
      // A photo opens the square cropper. Any other image_type navigates back to the add-photo
      // screen with the current item in the bundle.
      if (imageDetails.image_type == "photo") {
        editCropImage()
      } else {
        val bundle = Bundle()
        bundle.putSerializable("image_details", imageDetails)
        findNavController().navigate(
          R.id.action_nav_photo_caption_to_nav_add_photo,
          bundle
        )
      }
    }

    ivPhoto.setOnClickListener {
      if (imageDetails.image_type == "photo") {
        editCropImage()
      } else {
        val bundle = Bundle()
        bundle.putSerializable("image_details", imageDetails)
        findNavController().navigate(
          R.id.action_nav_photo_caption_to_nav_add_photo,
          bundle
        )
      }
    }

    // Only reveals the two caption choices, text and audio; nothing changes in the saved data
    // until one of them is used.
    tvAddCaption.setOnClickListener {
      rootView.llCaption.visibility = View.VISIBLE
      rootView.tvAddCaption.visibility = View.GONE
    }

    // The local branch also clears both photo paths, so a save after it sends empty paths.
    ivMessageDelete.setOnClickListener {
      if (isUpdatePhoto) {

        rootView.rlTextContent.visibility = View.GONE
        rootView.rlAudioContent.visibility = View.GONE
        rootView.llCaption.visibility = View.GONE
        rootView.tvAddCaption.visibility = View.VISIBLE

        mStringAudioPath = ""
        mStringPhotoPath = ""
        mStringOriginalPhotoPath = ""


      } else {

        isDeleteCaption = true

        photoCaptionViewModel.deletePhotoItem(
          mStringSummaryId, "delete_caption"
        )

      }

    }

    llMessage.setOnClickListener {

      // The type is set before the dialog opens, so it stays "text" even when the dialog is
      // cancelled.
      imageDetails.caption_type = "text"

      showAddTextCaptionDialog("")
    }

    ivEditMessage.setOnClickListener {

      showAddTextCaptionDialog(tvMessageContent.text.toString())

    }

    tvMessageContent.setOnClickListener {

      showAddTextCaptionDialog(tvMessageContent.text.toString())

    }

    llAudioMessage.setOnClickListener {

      imageDetails.caption_type = "audio"

      // When permission is not granted yet, the dialog is opened from onAllowPermission, because
      // this fragment is passed as the callback.
      if (mActivity.checkStoragePermissions(this)) {
        showAddAudioCaptionDialog()
      }
    }

    cbIsMute.setOnCheckedChangeListener { _, isChecked ->
      val volumeInDB = if (isChecked) 0f else 100f
      videoView.getPlayer().setVolume(volumeInDB)
    }

    ivEditAudio.setOnClickListener {

      showAddAudioCaptionDialog()

    }

    ivDeleteAudio.setOnClickListener {
      if (isUpdatePhoto) {

        rootView.rlTextContent.visibility = View.GONE
        rootView.rlAudioContent.visibility = View.GONE
        rootView.llCaption.visibility = View.GONE
        rootView.tvAddCaption.visibility = View.VISIBLE

        mStringAudioPath = ""
        mStringPhotoPath = ""
        mStringOriginalPhotoPath = ""


      } else {

        isDeleteCaption = true

        photoCaptionViewModel.deletePhotoItem(
          mStringSummaryId, "delete_caption"
        )

      }
    }

    tvSave.setOnClickListener {

      // Stops any shared audio playback before the upload starts.
      AudioListObserver.getInstance().stop()

      // The text view content is sent whatever the caption_type; after an audio recording it still
      // holds any earlier text.
      photoCaptionViewModel.addPhoto(
        mStringSummaryId,
        imageDetails.is_camera_captured.toString(),
        imageDetails.image_type,
        imageDetails.caption_type,
        tvMessageContent.text.toString(),
        mStringPhotoPath,
        mStringOriginalPhotoPath,
        mStringAudioPath
      )

    }
  }

  private fun setImageData() {
    // The argument must be present: a null result fails the non-null cast and throws.
    imageDetails = arguments?.getSerializable("image_details") as ImageListModel
    mStringSummaryId = imageDetails.image_id

    if (imageDetails.image_id.isEmpty()) {
      rootView.llCaption.visibility = View.GONE
      rootView.tvAddCaption.visibility = View.VISIBLE
      mStringPhotoPath = imageDetails.image_full_path
      mStringOriginalPhotoPath = imageDetails.original_image_full_path
    } else {
      // Local items keep their file paths. Server items get the value of the "bribeno.backend"
      // system property, or the default host when it is unset, put in front of the stored relative
      // paths.
      if (imageDetails.is_local) {
        mStringPhotoPath = imageDetails.image_full_path
        mStringOriginalPhotoPath = imageDetails.original_image_full_path
      } else {
        mStringPhotoPath = System.getProperty("bribeno.backend", "https://services.app.example/") + imageDetails.image_full_path
        mStringOriginalPhotoPath =
          System.getProperty("bribeno.backend", "https://services.app.example/") + imageDetails.original_image_full_path
      }

      // Every caption_type other than "text" takes the audio branch, including an empty one.
      if (imageDetails.caption_type == "text") {
        if (imageDetails.caption_text_message.isEmpty()) {
          rootView.rlTextContent.visibility = View.GONE
          rootView.tvAddCaption.visibility = View.VISIBLE
        } else {
          rootView.rlTextContent.visibility = View.VISIBLE
          rootView.tvAddCaption.visibility = View.GONE
          rootView.tvMessageContent.text = imageDetails.caption_text_message

          rootView.rlAudioContent.visibility = View.GONE
        }
      } else {
        if (imageDetails.caption_audio_original_name.isEmpty()) {
          rootView.rlAudioContent.visibility = View.GONE
          rootView.tvAddCaption.visibility = View.VISIBLE
        } else {
          rootView.tvAddCaption.visibility = View.GONE
          rootView.rlTextContent.visibility = View.GONE
          rootView.rlAudioContent.visibility = View.VISIBLE

          // The target is the media host followed by the item's stored caption path.
          audioPlayer.setAudioTarget(
            System.getProperty("bribeno.backend", "https://services.app.example/") + imageDetails.caption_audio_message_full_path,
            imageDetails.caption_audio_original_name
          )

          // The stored duration is converted to Long before it is passed to the player.
          audioPlayer.setTotalDuration(imageDetails.caption_audio_duration.toLong())
        }

      }

    }

    // Every image_type other than "photo" is shown as a video from mStringPhotoPath.
    if (imageDetails.image_type == "photo") {
      ivPhoto.visibility = View.VISIBLE
      getBitmapFromImage()
    } else {
      // Any exception from the player setup is only printed, which leaves the video view without a
      // working source.
      try {
        videoView.visibility = View.VISIBLE
        cbIsMute.visibility = View.VISIBLE
        videoView.setSource(mStringPhotoPath)
        // Videos start muted, which matches cbIsMute being unchecked only after the user taps it.
        videoView.getPlayer().setVolume(0f)
        videoView.ComponentListener()
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

  // Launching crop activity
  private fun editCropImage() {
    try {
      // Until Glide has delivered imageBitmap, the !! throws and the catch below ends the call
      // without starting a crop.
      val imageUri = FileUtils.getImageUri(mActivity, imageBitmap!!)
      val options = UCrop.Options()
      options.setActiveWidgetColor(
        ContextCompat.getColor(
          mActivity, R.color.colorPrimary
        )
      )
      options.setToolbarColor(
        ContextCompat.getColor(
          mActivity, R.color.colorWhite
        )
      )
      options.setStatusBarColor(
        ContextCompat.getColor(
          mActivity, R.color.colorWhite
        )
      )
      options.setToolbarWidgetColor(
        ContextCompat.getColor(
          mActivity, R.color.colorBlackGray
        )
      )
      // Free-style cropping is off and the ratio is 1:1, so every crop is square.
      options.setFreeStyleCropEnabled(false)
      options.withAspectRatio(1f, 1f)
      options.setToolbarTitle(getString(R.string.title_crop))

      // A new output path is chosen before each crop. onActivityResult relies on this field to
      // know where the cropped file was written; the photo path takes it only once the crop succeeds.
      mStringCropPath = FileUtils.getImagePath(mActivity)

      val uCrop = UCrop.of(imageUri, Uri.fromFile(File(mStringCropPath))).withOptions(options)
      // The crop is started on the activity, so its result is delivered to the activity's
      // onActivityResult and reaches this fragment's onActivityResult only when passed down to it.
      uCrop.start(mActivity)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * The permission callback for llAudioMessage; it opens the same recorder dialog.
   */
  override fun onAllowPermission() {
    showAddAudioCaptionDialog()
  }

  private fun showAddTextCaptionDialog(strCaption: String) {
    val dialog = CustomDialog(mActivity, false)
    dialog.setContentView(R.layout.dialog_add_text_caption)

    val etCaption = dialog.findViewById(R.id.etCaption) as EditText
    val tvDone = dialog.findViewById(R.id.d_add_text_caption_tv_done) as TextView
    val tvCancel = dialog.findViewById(R.id.d_add_text_caption_tv_close) as TextView

    // Pre-fills the current caption and puts the cursor at its end for editing.
    etCaption.setText(strCaption)
    etCaption.setSelection(strCaption.length)

    tvDone.setOnClickListener {
      // An empty entry hides the text block and shows "add caption" again. The empty text is still
      // written below, so save then sends "".
      if (etCaption.text.length > 0) {
        rootView.llCaption.visibility = View.GONE
        rootView.rlTextContent.visibility = View.VISIBLE
      } else {
        rootView.llCaption.visibility = View.GONE
        rootView.rlTextContent.visibility = View.GONE
        rootView.tvAddCaption.visibility = View.VISIBLE
      }

      rootView.tvMessageContent.text = etCaption.text

      mActivity.hideKeyboard(rootView)

      dialog.dismiss()
    }

    tvCancel.setOnClickListener {
      mActivity.hideKeyboard(rootView)
      dialog.dismiss()
    }

    dialog.showDialog()
  }

  private fun showAddAudioCaptionDialog() {
    // Mutes the video and ticks cbIsMute so the checkbox matches the now silent player.
    videoView.getPlayer().setVolume(0f)
    cbIsMute.isChecked = true

    val dialog = CustomDialog(mActivity, false)
    dialog.setContentView(R.layout.dialog_add_audio_caption)

    val tvClose = dialog.findViewById(R.id.d_add_audio_caption_tv_close) as TextView
    val audioRecorder =
      dialog.findViewById(R.id.d_add_audio_caption_audio_recorder) as MyCircularAudioRecorder

    // Premium members get 120 seconds of recording and all others get 60.
    val recordTimeLimit: Int = if (PreferenceHelper.isMembershipPremium) {
      120
    } else {
      60
    }


    audioRecorder.setMaximumDurationSeconds(recordTimeLimit)
    audioRecorder.setOutputFolderPath(FileUtils.getFolderDirectory(mActivity, FileUtils.FOLDER_TYPE_AUDIO))

    audioRecorder.setAudioRecorderListener(object : MyCircularAudioRecorder.AudioRecorderListener {
      override fun onFinish(outputPath: String, outputName: String) {

        // A new recording replaces any earlier mStringAudioPath and hides the text caption views.
        mStringAudioPath = outputPath!!

        rootView.rlAudioContent.visibility = View.VISIBLE
        rootView.rlTextContent.visibility = View.GONE
        rootView.llCaption.visibility = View.GONE
        rootView.tvAddCaption.visibility = View.GONE


        audioPlayer.setAudioTarget(mStringAudioPath, outputName)
        // A fresh recording has no stored duration, so it is read from the file itself.
        audioPlayer.setTotalDurationFromPath(mStringAudioPath)

        dialog.dismiss()
      }

    })

    tvClose.setOnClickListener {
      dialog.dismiss()
    }

    dialog.showDialog()
  }

  override fun onResume() {
    super.onResume()
    // Keeps the keyboard hidden whenever the screen returns, for example after the crop screen.
    mActivity.hideKeyboard(rootView)
  }

  override fun onPause() {
    super.onPause()
    // Pausing always leaves the video muted, with the checkbox kept in step.
    videoView.getPlayer().setVolume(0f)
    cbIsMute.isChecked = true
  }

  private fun getBitmapFromImage() {
    // ivPhoto shows mStringPhotoPath, which is the cropped file after a crop. The bitmap below is
    // decoded from the original path, so a second crop starts again from the uncropped image.
    ivPhoto.loadImage(mStringPhotoPath)
    Glide.with(this)
      .asBitmap()
      .load(mStringOriginalPhotoPath)
      .placeholder(com.bribeno.android.R.drawable.icon_profile_placeholder)
      .centerCrop()
      .into(object : CustomTarget<Bitmap?>() {
        override fun onResourceReady(
          resource: Bitmap,
          transition: Transition<in Bitmap?>?
        ) {
          imageBitmap = resource

        }

        // Nothing is released here; imageBitmap keeps the last delivered bitmap.
        override fun onLoadCleared(placeholder: Drawable?) {

        }
      })
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
      // Only a successful crop replaces the display path. mStringOriginalPhotoPath is unchanged,
      // so save sends the cropped file together with the original.
      mStringPhotoPath = mStringCropPath
      imageDetails.image_full_path = mStringPhotoPath
      // Marking the item as local keeps the crop path usable if the item is later put in a
      // navigation bundle.
      imageDetails.is_local = true

      getBitmapFromImage()
    } else if (resultCode == UCrop.RESULT_ERROR) {
      val cropError: Throwable? = if (data == null) null else UCrop.getError(data)
      Validator.showToastMessage(mActivity, cropError!!.toString())
    }
  }

}
