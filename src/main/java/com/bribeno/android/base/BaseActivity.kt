/*
 * Shared base for the app's activities. It installs StrictMode policies before super.onCreate,
 * paints a white status bar, initialises PreferenceHelper, stores the Firebase messaging token in
 * it when the fetch succeeds, prepares a loading dialog and obtains a ConversationViewModel.
 * Subclasses get helpers for the keyboard, confirmation and token-expiry dialogs, Custom Tabs
 * links and permission requests. Both permission checks keep one listener field and use request
 * code 101, so the result reaches whichever listener was stored last. Signing out clears stored
 * credentials and restarts authentication in a fresh task, and onPause stops the shared audio
 * observer.
 */
package com.bribeno.android.base

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.StrictMode
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.facebook.login.LoginManager
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.bribeno.android.R
import com.bribeno.android.interfaces.InterfacePermissionRequestAllow
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.authentications.activities.AuthenticationActivity
import com.bribeno.android.ui.discover.models.LastMessageModel
import com.bribeno.android.ui.matching.viewmodels.ConversationViewModel
import com.bribeno.android.ui.profile.models.UserProfile
import com.bribeno.android.views.CustomDialog
import com.bribeno.android.views.MyAlertDialogBuilder
import com.bribeno.android.views.player.AudioListObserver
import io.github.inflationx.viewpump.ViewPumpContextWrapper

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Set by each permission check, so a later call replaces an earlier listener; null until
     * either check runs, in which case results notify nobody.
     */
    private var interfacePermission: InterfacePermissionRequestAllow? = null
    /**
     * Assigned in onCreate, so calling showLoadingDialog before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dialogLoading: CustomDialog

    var userProfile = UserProfile()
    var isRedirectMatch = true
    /**
     * Comes from ViewModelProvider(this), so it is scoped to this activity and the same instance
     * is returned across configuration changes.
     */
    lateinit var conversationViewModel: ConversationViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the policies already apply while the base setup below
        // executes.
        enableStrictMode()
        super.onCreate(savedInstanceState)
        // statusBarColor exists from API 21; system bar backgrounds must be drawn and translucent
        // status cleared for the colour to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorWhite)
        }

        // Must precede getFireBaseToken, whose callback writes deviceToken into PreferenceHelper.
        PreferenceHelper.init(this)
        getFireBaseToken()
        dialogLoading = CustomDialog(this, true)
        dialogLoading.setContentView(R.layout.dialog_loading)

        conversationViewModel = ViewModelProvider(this).get(ConversationViewModel::class.java)
    }

    private fun enableStrictMode() {
        // The permit calls after detectDiskReads and detectDiskWrites turn disk detection back
        // off, so only network access on this thread is flagged, and violations are only logged.
        val policy = StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites()
            .permitDiskWrites().permitDiskReads().detectNetwork().penaltyLog().build()
        StrictMode.setThreadPolicy(policy)
        val vmPolicy =
            StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().build()
        StrictMode.setVmPolicy(vmPolicy)
    }

    fun hideKeyboard(mEditText: View) {
        val imm: InputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one; the keyboard closes 200 ms later, not at once.
        Handler().postDelayed({ imm.hideSoftInputFromWindow(mEditText.windowToken, 0) }, 200)
    }

    /**
     * Extension visible only inside BaseActivity and its subclasses; unlike hideKeyboard it hides
     * immediately, using the view's own context.
     */
    fun View.hideKeyboardView() {
        val imm: InputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(this.windowToken, 0)
    }

    /**
     * No-op hooks for subclasses to override; by default checkEqual returns false.
     */
    open fun isShowBadge(isShow: Boolean) {
    }

    open fun setProfilePercentage() {
    }

    open fun checkEqual(): Boolean {
        return false
    }

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the context with ViewPump so inflation passes through its interceptors; a null
        // base is handed to super as null.
        super.attachBaseContext(newBase?.let { ViewPumpContextWrapper.wrap(it) })
    }

    fun showExpiredDialog() {
        val alertDialog = MyAlertDialogBuilder(this)

        alertDialog.message(R.string.alt_token_expired)
        // Not cancellable, so the only way out is the done button, which signs the user out
        // through openAuthentication.
        alertDialog.cancellable(false)
        alertDialog.positiveButton(getString(R.string.lbl_done)) {
            openAuthentication()
        }
        alertDialog.show()
    }

    fun openAuthentication() {
        // Logs out of Facebook, then resets the login, premium and social fields and stores the
        // JSON of an empty LastMessageModel as the last message.
        LoginManager.getInstance().logOut()
        PreferenceHelper.isLogin = false
        PreferenceHelper.isMembershipPremium = false
        PreferenceHelper.instagramLink = false
        PreferenceHelper.facebookId = ""
        PreferenceHelper.facebookToken = ""
        PreferenceHelper.instagramId = ""
        PreferenceHelper.instagramToken = ""
        PreferenceHelper.lastMessageData =
            Gson().toJson(LastMessageModel())
        val intent = Intent(this, AuthenticationActivity::class.java)
        // NEW_TASK with CLEAR_TASK drops every activity in the task, so Back cannot return to
        // signed-in screens.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    open fun onRefreshNotes() {
    }

    /**
     * Only the positive button runs listener; the negative button is given no callback. The title
     * defaults to an empty string.
     */
    fun showConfirmationDialog(
        title: String = "",
        message: String,
        buttonText: String = getString(R.string.lbl_yes),
        buttonCancelText: String = getString(R.string.lbl_cancel),
        listener: () -> Unit
    ) {
        val alertDialog = MyAlertDialogBuilder(this)
        alertDialog.title(title)
        alertDialog.message(message)
        alertDialog.positiveButton(buttonText) {
            listener()
        }
        alertDialog.negativeButton(buttonCancelText)
        alertDialog.show()
    }

    fun openLink(link: String) {
        val builder = CustomTabsIntent.Builder()
        val customTabsIntent = builder.build()
        // The string is parsed as is and opened in a Custom Tab with default builder settings.
        customTabsIntent.launchUrl(this, Uri.parse(link))
    }

    fun showLoadingDialog(show: Boolean) {
        // Dismissing only when showing avoids touching a dialog that is not on screen.
        if (show) dialogLoading.showDialog()
        else if (dialogLoading.isShowing) dialogLoading.dismiss()
    }

    /**
     * Asks only for the permissions not yet granted. Returns true when all three are already held
     * (storage only below Android 11, where scoped storage never grants it); otherwise it starts the
     * request and returns false, and the listener is called later from onRequestPermissionsResult.
     */
    fun checkStoragePermissions(interfacePermission: InterfacePermissionRequestAllow): Boolean {
        this.interfacePermission = interfacePermission
        val cameraPermission = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.CAMERA
        )
        val recordAudioPermission = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.RECORD_AUDIO
        )
        val storagePermission = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val listPermissionsNeeded = ArrayList<String>()
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA)
        }
        if (recordAudioPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO)
        }
        // Storage is requested only below API 30 (R); from R on it is skipped even when not
        // granted.
        if (storagePermission != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (listPermissionsNeeded.isEmpty()) {
            return true
        }
        ActivityCompat.requestPermissions(
            this,
            listPermissionsNeeded.toTypedArray(),
            101
        )
        return false
    }


    /**
     * Same pattern as checkStoragePermissions: true when both coarse and fine are held; otherwise
     * it requests the missing ones under code 101 and returns false, and the listener runs later
     * from onRequestPermissionsResult.
     */
    fun checkLocationPermissions(interfacePermission: InterfacePermissionRequestAllow): Boolean {
        this.interfacePermission = interfacePermission
        val coarseLocationPermission = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        val fineLocationPermission = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        val listPermissionsNeeded = ArrayList<String>()
        if (coarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        }
        if (fineLocationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        if (listPermissionsNeeded.isEmpty()) {
            return true
        }
        ActivityCompat.requestPermissions(
            this,
            listPermissionsNeeded.toTypedArray(),
            101
        )
        return false
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Every requested permission must be granted, except that approximate location (coarse
            // without fine) is enough. Empty results, as on a cancelled request, do nothing.
            101 -> if (grantResults.isNotEmpty() && permissions.indices.all {
                    grantResults[it] == PackageManager.PERMISSION_GRANTED ||
                        permissions[it] == Manifest.permission.ACCESS_FINE_LOCATION
                }) {
                interfacePermission?.onAllowPermission()
            }
        }
    }

    private fun getFireBaseToken() {
        // Asynchronous and repeated on every onCreate; a failed fetch leaves any earlier
        // deviceToken in place.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                PreferenceHelper.deviceToken = task.result
            }
        }
    }


    /**
     * Only delegates to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onPause() {
        super.onPause()
        // Any exception from stopping playback is printed and swallowed, so onPause always
        // completes.
        try {
            AudioListObserver.getInstance().stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
