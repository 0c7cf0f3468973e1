/*
 * Loads photos from Facebook and Instagram into one shared FacebookPhotoListAdapter and downloads
 * a tapped photo to local storage, reporting state through LiveData. On the Facebook side,
 * getUploadedPhotoList chains into getTaggedPhotoList, so both sets are added to the same adapter.
 * Instagram photos come from getInstagramPhotoList, which reads the token that getInstagramToken
 * stored. setFBLink saves the Facebook id and token in PreferenceHelper only after the backend
 * confirms the link, and the Facebook loaders read those values. The adapter sends clicks back to
 * onItemClick, which downloads into imagePath, and imagePath stays empty until setPath fills it
 * from FileUtils.
 */
package com.bribeno.android.ui.profile.viewmodels

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.facebook.AccessToken
import com.bribeno.android.interfaces.InterfaceFacebookPhotoClick
import com.bribeno.android.interfaces.InterfaceWebResponse
import com.bribeno.android.network.NetworkApi
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.services.WebMethod
import com.bribeno.android.ui.commons.models.CommonStatus
import com.bribeno.android.ui.profile.adapters.FacebookPhotoListAdapter
import com.bribeno.android.ui.profile.models.PhotoDetails
import com.bribeno.android.utils.FileUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.UUID

/**
 * Implements InterfaceFacebookPhotoClick so the adapter created below can send photo clicks back
 * to this view model.
 */
class FacebookViewModel(application: Application) : AndroidViewModel(application),
    InterfaceFacebookPhotoClick {
    //variables
    var subscription: Disposable? = null
    var isLoading = MutableLiveData<Boolean>()
    var downloadComplete = MutableLiveData<String>()
    var tokenExpired = MutableLiveData<String>()
    var isInstagramToken = MutableLiveData<Boolean>()
    /**
     * Only a successful setFBLink sets this to true, and nothing in this class sets it back to
     * false after init.
     */
    var isFacebookLinked = MutableLiveData<Boolean>()
    /**
     * Created with this view model as its click listener, and the loaders here only add to it;
     * nothing in this class clears it.
     */
    val photoListAdapter = FacebookPhotoListAdapter(this)
    var errorMessage = MutableLiveData<String>()
    /**
     * Used directly for the Facebook and Instagram requests, while the backend link call goes
     * through webMethod.
     */
    private val apiService = NetworkApi.create()
    var imagePath = ""

    private lateinit var webMethod: WebMethod
    private lateinit var commonStatus: CommonStatus

    /**
     * Seeds the LiveData with empty strings and false so observers see a defined value before any
     * call.
     */
    init {
        webMethod = WebMethod(application)
        commonStatus = CommonStatus()

        downloadComplete.value = ""
        tokenExpired.value = ""
        errorMessage.value = ""
        isFacebookLinked.value = false
        isInstagramToken.value = false

        commonStatus = CommonStatus()
    }

    /**
     * Method Used for getting uploaded photo list from facebook
     */
    fun getUploadedPhotoList() {
        isLoading.value = true
        // Each request overwrites subscription, so only the latest Disposable is kept, and
        // getTaggedPhotoList replaces this one once it starts.
        subscription = apiService.getFacebookPhotos(
            PreferenceHelper.facebookId,
            PreferenceHelper.facebookToken,
            "source",
            "uploaded"
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                isLoading.value = false
            }
            .doOnTerminate {
                isLoading.value = false
            }
            .subscribe({
                isLoading.value = false

                // The tagged request starts whether or not anything was uploaded.
                if (it.data.size > 0) {
                    // Uploaded photos are added before the tagged request starts, so they come
                    // before tagged photos in the adapter.
                    photoListAdapter.addAll(it.data)
                }
                getTaggedPhotoList()
            }, {
                // If this request fails, the tagged request is never started, so neither set of
                // photos is shown.
                isLoading.value = false
            })
    }

    /**
     * Method Used for getting tagged photo list from facebook
     */
    fun getTaggedPhotoList() {
        // Adds tagged photos to the same adapter, and getUploadedPhotoList calls it from its
        // success handler.
        isLoading.value = true
        subscription =
            apiService.getFacebookTaggedPhotos(
                PreferenceHelper.facebookId,
                PreferenceHelper.facebookToken,
                "source"
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe {
                    isLoading.value = false
                }
                .doOnTerminate {
                    isLoading.value = false
                }
                .subscribe({
                    isLoading.value = false

                    if (it.data.size > 0) {
                        photoListAdapter.addAll(it.data)
                    }

                }, {
                    isLoading.value = false
                })
    }

    /**
     * Method Used for linking the facebook account on our backend
     */
    fun setFBLink(context: Context, fb_id: String, accessToken: AccessToken) {

        webMethod.setFBLinked(
            PreferenceHelper.userId,
            PreferenceHelper.userToken,
            fb_id,
            true,
            commonStatus,
            object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    commonStatus = mObject as CommonStatus
                    // The stored id and token come from the SDK AccessToken rather than from
                    // fb_id, and they are saved only when the backend reports success.
                    if (commonStatus.success) {
                        PreferenceHelper.fbLink = true
                        PreferenceHelper.facebookId = accessToken.userId
                        PreferenceHelper.facebookToken = accessToken.token

                        isFacebookLinked.value = true
                    } else {
                        errorMessage.value = commonStatus.message
                    }
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.value = message
                }

                // Token expiry is ignored for this call, so tokenExpired is not set.
                override fun onTokenExpired(mObject: Any) {
                }

            })
    }

    /**
     * Method Used for getting photo list from instagram
     */
    fun getInstagramPhotoList() {
        isLoading.value = true
        subscription = apiService.getInstagramPhotos(
            "id,media_url,caption,media_type",
            PreferenceHelper.instagramToken
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                isLoading.value = false
            }
            .doOnTerminate {
                isLoading.value = false
            }
            .subscribe({
                isLoading.value = false

                if (it.data.size > 0) {
                    for (details in it.data) {
                        // Only entries whose media_type is exactly "IMAGE" become PhotoDetails,
                        // with media_url as the source, and each is added to the adapter one at a
                        // time.
                        if (details.media_type == "IMAGE") {
                            val photo = PhotoDetails()
                            photo.source = details.media_url
                            photoListAdapter.addItem(photo)
                        }
                    }

                }

            }, {
                // Any error on this request is treated as an expired session: the stored Instagram
                // id and token are cleared and the observer gets a fixed message.
                PreferenceHelper.instagramId = ""
                PreferenceHelper.instagramToken = ""

                tokenExpired.value = "Instagram session has expired, Please try again"
                isLoading.value = false
            })
    }

    /**
     * Method Used for getting instagram token
     */
    fun getInstagramToken(code: String) {
        isLoading.value = true
        // Exchanges the authorization code for an access token using the OAuth authorization_code
        // grant.
        subscription = apiService.getInstaToken(
            "YOUR_INSTAGRAM_CLIENT_ID",
            "YOUR_INSTAGRAM_CLIENT_SECRET",
            code,
            "authorization_code",
            "https://instagram.com/"
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                isLoading.value = false
            }
            .doOnTerminate {
                isLoading.value = false
            }
            .subscribe({
                isLoading.value = false
                // isInstagramToken becomes true only for a non-empty token, and only then are the
                // id, token and link flag stored, so an empty token leaves earlier preferences
                // unchanged.
                isInstagramToken.value = it.access_token.length > 0

                if (it.access_token.length > 0) {
                    PreferenceHelper.instagramId = it.user_id
                    PreferenceHelper.instagramToken = it.access_token
                    PreferenceHelper.instagramLink = true
                }
            }, {
                isLoading.value = false
            })
    }

    /**
     * Empty paths are ignored, and every other click saves the file under a random UUID name with
     * a .png extension, so tapping the same photo twice makes two separate files.
     */
    override fun onItemClick(path: String) {
        if (path.length > 0) {
            downloadFile(path, UUID.randomUUID().toString() + ".png")
        }
    }

    fun setPath(context: Context) {
        imagePath = FileUtils.getFolderDirectory(context, FileUtils.FOLDER_TYPE_IMAGE)
    }

    /**
     * Downloads url into imagePath under the given name with PRDownloader; on completion
     * downloadComplete receives imagePath + "/" + name, while errors only clear isLoading and are
     * printed, leaving errorMessage unchanged.
     */
    private fun downloadFile(url: String, name: String) {
        isLoading.value = true
        PRDownloader.download(url, imagePath, name)
            .build()
            .setOnStartOrResumeListener {

            }
            .setOnProgressListener {
                // Prints the percentage as currentBytes / totalBytes * 100, so 512 of 2048 bytes
                // prints 25.0.
                println("---download---" + (it.currentBytes.toFloat() / it.totalBytes) * 100)
            }
            .start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    isLoading.value = false
                    downloadComplete.value = "$imagePath/$name"
                    println("---onDownloadComplete---")
                }

                override fun onError(error: Error) {
                    isLoading.value = false
                    println("---error---" + error)
                }
            })
    }
}
