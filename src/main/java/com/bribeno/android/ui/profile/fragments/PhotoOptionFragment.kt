/*
 * Lets the user pick a photo or a video and its source, then hands the chosen media to the caption
 * screen as a serialized ImageListModel. Photos from the gallery, the camera, Facebook or
 * Instagram all end in a square UCrop crop. When that crop returns, onActivityResult copies the
 * source and crop paths into imageDetails and navigates on. Videos, whether recorded or picked,
 * pass through RecordTrimVideoActivity and navigate without cropping. mOriginalPath and mCropPath
 * are set before each crop is launched and read when it returns, so they carry state across the
 * activity round trip. Facebook and Instagram logins report back through FacebookViewModel
 * LiveData, whose observers open the photo picker.
 */
package com.bribeno.android.ui.profile.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.mlsdev.rximagepicker.RxImagePicker
import com.mlsdev.rximagepicker.Sources
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.interfaces.InterfacePermissionRequestAllow
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.commons.activities.PhotoCaptureActivity
import com.bribeno.android.ui.profile.activities.FacebookPhotosActivity
import com.bribeno.android.ui.profile.activities.RecordTrimVideoActivity
import com.bribeno.android.ui.profile.models.ImageListModel
import com.bribeno.android.ui.profile.viewmodels.FacebookViewModel
import com.bribeno.android.utils.FileUtils
import com.bribeno.android.utils.RealPathUtil
import com.bribeno.android.utils.StaticData
import com.bribeno.android.utils.Validator
import com.bribeno.android.views.CustomDialog
import com.bribeno.android.views.videotrimmer.utils.FileUtil
import com.yalantis.ucrop.UCrop
import kotlinx.android.synthetic.main.fragment_pick_photo_option.*
import java.io.File

/**
 * checkStoragePermissions receives this fragment as its listener; onAllowPermission repeats the
 * panel switch that the click handlers make when the check returns true.
 */
class PhotoOptionFragment : Fragment(), InterfacePermissionRequestAllow {
    private lateinit var mActivity: BaseActivity
    private lateinit var viewModel: FacebookViewModel
    /**
     * Stays null until callFbLogin runs; after that, onActivityResult forwards every result to it.
     */
    private var callbackManager: CallbackManager? = null
    /**
     * Holds the path returned by RecordTrimVideoActivity; it is copied straight into imageDetails.
     */
    private var mStringProfile = ""
    /**
     * Path of the uncropped source image; the camera, the gallery and the Facebook/Instagram
     * picker each set it, and a successful crop stores it as original_image_full_path.
     */
    private var mOriginalPath = ""
    /**
     * Output file of the crop in progress; a fresh path from FileUtils.getImagePath is assigned
     * each time a crop is launched.
     */
    private var mCropPath = ""
    /**
     * Serialized into the bundle for the caption screen; the click handlers change image_type and
     * is_camera_captured on it before any result arrives.
     */
    private var imageDetails: ImageListModel = ImageListModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mActivity = activity as BaseActivity
        // When a previous screen passes "image_details", the choices made here are written onto
        // that model instead of an empty one.
        if (arguments != null) {
            imageDetails = arguments?.getSerializable("image_details") as ImageListModel
        }
        // Scoping the view model to this fragment ties the LiveData observed below to this screen.
        viewModel = ViewModelProvider(this).get(FacebookViewModel::class.java)
        return inflater.inflate(R.layout.fragment_pick_photo_option, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvOptionPhoto.setOnClickListener {
            // image_type is set before the permission check so that onAllowPermission can tell
            // which panel to open if permission is granted later.
            imageDetails.image_type = "photo"
            if (mActivity.checkStoragePermissions(this)) {
                llOptionPhoto.visibility = View.VISIBLE
                llOptionVideo.visibility = View.GONE
                llClose.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorWhite))
            }
        }
        tvOptionVideo.setOnClickListener {
            imageDetails.image_type = "video"
            if (mActivity.checkStoragePermissions(this)) {
                llOptionVideo.visibility = View.VISIBLE
                llOptionPhoto.visibility = View.GONE
                llClose.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorWhite))
            }
        }
        tvMyDevice.setOnClickListener {
            // The gallery branch stores false here; the camera and video-capture branches store
            // true.
            imageDetails.is_camera_captured = false
            val options = UCrop.Options()
            options.setActiveWidgetColor(ContextCompat.getColor(mActivity, R.color.colorPrimary))
            options.setToolbarColor(ContextCompat.getColor(mActivity, R.color.colorWhite))
            options.setStatusBarColor(ContextCompat.getColor(mActivity, R.color.colorWhite))
            options.setToolbarWidgetColor(ContextCompat.getColor(mActivity, R.color.colorBlackGray))
            // Free-style cropping is off and the aspect ratio is fixed at 1:1, so every photo
            // leaves here square; onActivityResult builds the same options twice more, so a change
            // to the crop look needs all three places.
            options.setFreeStyleCropEnabled(false)
            options.withAspectRatio(1F, 1F)
            options.setToolbarTitle(getString(R.string.title_crop))
            // Each gallery pick resolves the URI to a file path to keep as the original, while
            // UCrop reads the image from the URI itself.
            RxImagePicker.with(mActivity).requestImage(Sources.GALLERY).subscribe { uri ->
                mOriginalPath = RealPathUtil.getRealPath(mActivity, uri)!!
                mCropPath = FileUtils.getImagePath(mActivity)

                val crop = UCrop.of(
                        uri,
                        Uri.fromFile(File(mCropPath)) //가져온 이미지(urI) 와 크롭이미지.jpg가 될 Uri 를 담는다.
                ).withOptions(options)
                // UCrop is started against the host activity, so the REQUEST_CROP result is
                // delivered to that activity's onActivityResult first.
                crop.start(mActivity)
            }
        }
        tvCamera.setOnClickListener {
            imageDetails.is_camera_captured = true
            // The output path is chosen before PhotoCaptureActivity starts; the PHOTO_CAPTURE_CODE
            // branch later crops from this same field, so nothing may overwrite it in between.
            mOriginalPath = FileUtils.getImagePath(mActivity)
            val intent = Intent(mActivity, PhotoCaptureActivity::class.java)
            intent.putExtra("image_path", mOriginalPath)
            startActivityForResult(intent, FileUtils.PHOTO_CAPTURE_CODE)
        }

        tvFacebook.setOnClickListener {
            // A non-empty stored token skips login; otherwise callFbLogin runs and the
            // isFacebookLinked observer opens the picker once the link succeeds.
            if (PreferenceHelper.facebookToken!!.length > 0) {
                val intent = Intent(mActivity, FacebookPhotosActivity::class.java)
                intent.putExtra("is_facebook", true)
                // Facebook and Instagram share this request code and differ only in the
                // "is_facebook" extra, so one branch of onActivityResult handles both results.
                startActivityForResult(intent, FileUtil.FACEBOOK_IMAGE_ACTIVITY_REQUEST_CODE)
            } else {
                callFbLogin()
            }
        }
        tvInstagram.setOnClickListener {
            if (PreferenceHelper.instagramLink) {
                val intent = Intent(mActivity, FacebookPhotosActivity::class.java)
                intent.putExtra("is_facebook", false)
                startActivityForResult(intent, FileUtil.FACEBOOK_IMAGE_ACTIVITY_REQUEST_CODE)
            } else {
                callInstagramLogin()
            }
        }
        tvCaptureVideo.setOnClickListener {
            imageDetails.is_camera_captured = true
            val intent = Intent(mActivity, RecordTrimVideoActivity::class.java)
            // An empty video_path is passed here, while the picked-video branch passes a real path
            // to the same activity; both then return under VIDEO_CAPTURE_REQUEST_CODE.
            intent.putExtra("video_path", "")
            startActivityForResult(intent, FileUtil.VIDEO_CAPTURE_REQUEST_CODE)
        }
        tvPickVideo.setOnClickListener {
            imageDetails.is_camera_captured = false
            val intent = Intent()
            intent.setTypeAndNormalize("video/*")
            intent.action = Intent.ACTION_GET_CONTENT
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            // The chooser result comes back as REQUEST_VIDEO_TRIMMER and goes through the duration
            // check before any trimming.
            startActivityForResult(
                    Intent.createChooser(intent, "Select video"),
                    FileUtil.REQUEST_VIDEO_TRIMMER
            )
        }
        tvClose.setOnClickListener {
            // Finishes the whole host activity, not just this fragment.
            mActivity.finish()
        }
        // Fires after getInstagramToken runs from the login web dialog; observing with
        // viewLifecycleOwner stops delivery once the view is destroyed.
        viewModel.isInstagramToken.observe(viewLifecycleOwner, Observer { aBoolean ->
            if (aBoolean) {
                val intent = Intent(mActivity, FacebookPhotosActivity::class.java)
                intent.putExtra("is_facebook", false)
                startActivityForResult(intent, FileUtil.FACEBOOK_IMAGE_ACTIVITY_REQUEST_CODE)
            }
        })
        viewModel.errorMessage.observe(viewLifecycleOwner, Observer { errorMessage ->
            if (errorMessage.length > 0) {
                Validator.showSnackBarAlert(mActivity, tvClose, errorMessage, R.color.colorRed)
            }
        })
        // Fires after setFBLink, which the Facebook login callback calls on success.
        viewModel.isFacebookLinked.observe(viewLifecycleOwner, Observer { aBoolean ->
            if (aBoolean) {
                val intent = Intent(context, FacebookPhotosActivity::class.java)
                intent.putExtra("is_facebook", true)
                startActivityForResult(intent, FileUtil.FACEBOOK_IMAGE_ACTIVITY_REQUEST_CODE)
            }
        })
    }

    /**
     * A new CallbackManager is created on each call, and the earlier session is logged out so the
     * login asks again for the listed read permissions. The login result reaches onActivityResult,
     * which passes it to callbackManager and so to onSuccess. Cancel and error only write a log
     * entry, and the user stays on this screen.
     */
    private fun callFbLogin() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().logOut()
        LoginManager.getInstance().logInWithReadPermissions(
                mActivity, listOf("public_profile", "email", "user_photos")
        )
        LoginManager.getInstance().registerCallback(callbackManager,
                object : FacebookCallback<LoginResult> {
                    override fun onSuccess(loginResult: LoginResult) {
                        viewModel.setFBLink(mActivity, loginResult.accessToken.userId, loginResult.accessToken)
                    }

                    override fun onCancel() {
                        StaticData.myLog("---onCancel", "")
                    }

                    override fun onError(exception: FacebookException) {
                        StaticData.myLog("---Facebook", exception.toString())
                    }
                })
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun callInstagramLogin() {
        val dialog = CustomDialog(mActivity, true)
        dialog.setContentView(R.layout.dialog_instagram)
        val webView = dialog.findViewById(R.id.webView) as WebView
        webView.settings.javaScriptEnabled = true
        // History, form data, cache and cookies are all cleared before loading, so no earlier
        // Instagram session is reused and the user signs in again.
        webView.clearHistory()
        webView.clearFormData()
        webView.clearCache(true)
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
        webView.loadUrl("https://api.instagram.com/oauth/authorize?client_id=YOUR_INSTAGRAM_APP_ID&redirect_uri=https://instagram.com/&scope=user_profile,user_media&response_type=code")
        // Returning the super result keeps the default handling, so redirects load inside this
        // WebView, and onPageFinished then sees the redirect URL.
        webView.webViewClient = object : WebViewClient() {
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The OAuth redirect carries the authorization code as a query parameter
                if (url!!.contains("https://www.instagram.com/?code=")) {
                    val uri = Uri.parse(url)
                    val accessToken = uri.getQueryParameter("code")
                    if (accessToken != null && accessToken.length > 0) {
                        viewModel.getInstagramToken(accessToken)
                        dialog.cancel()
                    }
                }
            }
        }
        dialog.showDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded before the branches below, so a Facebook login result is handled whichever
        // branch matches.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        // Every photo source ends here once its crop succeeds: mCropPath becomes the displayed
        // image and mOriginalPath is kept alongside it.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            imageDetails.image_full_path = mCropPath
            imageDetails.original_image_full_path = mOriginalPath
            imageDetails.is_local = true
            val bundle = Bundle()
            bundle.putSerializable("image_details", imageDetails)
            findNavController().navigate(R.id.action_nav_add_photo_to_nav_photo_caption, bundle)
        } else if (resultCode == UCrop.RESULT_ERROR) {
            val cropError = if (data == null) null else UCrop.getError(data)
            Validator.showToastMessage(mActivity, "" + cropError!!)
        } else if (requestCode == FileUtil.FACEBOOK_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // The picker returns a local file path, so the crop input is built with Uri.fromFile
            // rather than taken from a content URI.
            mOriginalPath = data.getStringExtra("image_path")
            val options = UCrop.Options()
            options.setActiveWidgetColor(ContextCompat.getColor(mActivity, R.color.colorPrimary))
            options.setToolbarColor(ContextCompat.getColor(mActivity, R.color.colorWhite))
            options.setStatusBarColor(ContextCompat.getColor(mActivity, R.color.colorWhite))
            options.setToolbarWidgetColor(ContextCompat.getColor(mActivity, R.color.colorBlackGray))
            options.setFreeStyleCropEnabled(false)
            options.withAspectRatio(1F, 1F)
            options.setToolbarTitle(getString(R.string.title_crop))

            mCropPath = FileUtils.getImagePath(mActivity)

            val crop = UCrop.of(
                    Uri.fromFile(File(mOriginalPath)),
                    Uri.fromFile(File(mCropPath)) //가져온 이미지(urI) 와 크롭이미지.jpg가 될 Uri 를 담는다.
            ).withOptions(options)
            crop.start(mActivity)
        } else if (requestCode == FileUtils.PHOTO_CAPTURE_CODE && resultCode == Activity.RESULT_OK) {
            val options = UCrop.Options()
            options.setActiveWidgetColor(ContextCompat.getColor(mActivity, R.color.colorPrimary))
            options.setToolbarColor(ContextCompat.getColor(mActivity, R.color.colorWhite))
            options.setStatusBarColor(ContextCompat.getColor(mActivity, R.color.colorWhite))
            options.setToolbarWidgetColor(ContextCompat.getColor(mActivity, R.color.colorBlackGray))
            options.setFreeStyleCropEnabled(false)
            options.withAspectRatio(1F, 1F)
            options.setToolbarTitle(getString(R.string.title_crop))

            mCropPath = FileUtils.getImagePath(mActivity)

            val crop = UCrop.of(
                    Uri.fromFile(File(mOriginalPath)),
                    Uri.fromFile(File(mCropPath)) //가져온 이미지(urI) 와 크롭이미지.jpg가 될 Uri 를 담는다.
            ).withOptions(options)
            crop.start(mActivity)
        } else if (requestCode == FileUtil.VIDEO_CAPTURE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // The video goes to the caption screen uncropped; only image_full_path and is_local
            // are set, and original_image_full_path keeps its previous value.
            mStringProfile = data.getStringExtra("video_path")
            imageDetails.image_full_path = mStringProfile
            imageDetails.is_local = true
            val bundle = Bundle()
            bundle.putSerializable("image_details", imageDetails)
            findNavController().navigate(R.id.action_nav_add_photo_to_nav_photo_caption, bundle)
        } else if (requestCode == FileUtil.REQUEST_VIDEO_TRIMMER) {
            val selectedVideoUri = data?.data
            if (selectedVideoUri != null) {
                // With the check below, a video whose reported duration is 500000 is sent to the
                // trimmer, while one at 500001 only shows the not-supported toast.
                val duration = FileUtil.getTotalDurationFromPath(mActivity, selectedVideoUri)
                // Only videos within the allowed duration are passed on to the trimmer
                if (duration <= 500000L) {
                    val intent = Intent(mActivity, RecordTrimVideoActivity::class.java)
                    intent.putExtra("video_path", FileUtil.getPath(mActivity, selectedVideoUri))
                    startActivityForResult(intent, FileUtil.VIDEO_CAPTURE_REQUEST_CODE)
                } else {
                    Validator.showToastMessage(mActivity, getString(R.string.validation_not_supported))
                }
            }
        }
    }

    /**
     * Called once storage permission is granted; image_type, set by the last option tapped,
     * decides whether the video or the photo panel opens.
     */
    override fun onAllowPermission() {
        if (imageDetails.image_type.equals("video")) {
            llOptionVideo.visibility = View.VISIBLE
            llOptionPhoto.visibility = View.GONE
            llClose.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorWhite))
        } else {
            llOptionPhoto.visibility = View.VISIBLE
            llOptionVideo.visibility = View.GONE
            llClose.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorWhite))
        }
    }
}
