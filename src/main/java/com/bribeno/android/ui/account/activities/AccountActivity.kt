/*
 * Account settings screen that draws its values from PreferenceHelper and sends every change
 * through AccountViewModel. onCreate gets both view models, sends the account request with its
 * observers, then draws once from the cached preferences so the screen is filled before any reply.
 * Most toggles send the inverse of the current preference and redraw only when responseData emits,
 * so what is shown follows whatever PreferenceHelper holds at that moment. The email, help or
 * feedback, deactivation and Instagram dialogs are built fresh each time they open. Facebook
 * linking depends on onActivityResult passing results to the CallbackManager created by
 * callFbLogin.
 */
package com.bribeno.android.ui.account.activities

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.mlsdev.rximagepicker.RxImagePicker
import com.mlsdev.rximagepicker.Sources
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.extensions.setNotificationToggle
import com.bribeno.android.extensions.setRightDrawableIcon
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.account.adapters.DeActivateReasonListAdapter
import com.bribeno.android.ui.account.models.PhotoList
import com.bribeno.android.ui.account.viewmodels.AccountViewModel
import com.bribeno.android.ui.commons.models.CommonListDetails
import com.bribeno.android.ui.commons.viewmodels.CommonListViewModel
import com.bribeno.android.ui.premium.activities.PremiumActivity
import com.bribeno.android.utils.RealPathUtil
import com.bribeno.android.utils.Validator
import com.bribeno.android.views.CustomDialog
import com.bribeno.android.views.MyAlertDialogBuilder
import java.io.File
import kotlinx.android.synthetic.main.activity_account.*
import org.json.JSONObject

class AccountActivity : BaseActivity() {

    /**
     * Handles the account fetch, field updates, help and feedback sending, social linking, logout
     * and deletion; it is set in onCreate before any observer or click handler can use it.
     */
    private lateinit var accountViewModel: AccountViewModel
    /**
     * Holds only the list of deactivation reasons shown by showDeactivatingDialog.
     */
    private lateinit var reasonViewModel: CommonListViewModel
    /**
     * Stays null until the first Facebook link attempt, and each attempt replaces it;
     * onActivityResult uses a safe call, so results before that attempt are not passed on.
     */
    private var callbackManager: CallbackManager? = null
    /**
     * Feedback attachments, kept index-aligned with photoListAdapter so a delete position is valid
     * in both; cleared each time the feedback dialog opens but not the help dialog.
     */
    private val photoList = ArrayList<PhotoList>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)
        accountViewModel = ViewModelProvider(this).get(AccountViewModel::class.java)
        reasonViewModel = ViewModelProvider(this).get(CommonListViewModel::class.java)
        // The request and observers are set up before the first draw, and the immediate
        // setAccountDetails call shows cached values until responseData arrives.
        getAccountDetails()
        setAccountDetails()
    }


    /**
     * Observers bound to this activity get values only once it is started, so a response that
     * comes back before then is still delivered.
     */
    private fun getAccountDetails() {
        accountViewModel.getUserAccountDetails()
        accountViewModel.isLoading.observe(this, { isShow ->
            showLoadingDialog(isShow)
        })
        // The emitted details are not read here; the whole screen is drawn again from
        // PreferenceHelper instead.
        accountViewModel.responseData.observe(this, { userAccountDetails ->
            setAccountDetails()
        })
        // Only whether the message is empty matters; its text is never shown.
        accountViewModel.tokenExpired.observe(this, { msg ->
            if (msg.isNotEmpty()) {
                showExpiredDialog()
            }
        })
        accountViewModel.errorMessage.observe(this, { msg ->
            if (msg.isNotEmpty()) {
                val builder = MyAlertDialogBuilder(this)
                builder.message(msg)
                builder.positiveButton(getString(R.string.lbl_ok)) {
                }
                builder.show()
                // Setting the value back to an empty string means the observer ignores it when it
                // is delivered again, so the same error is not shown twice.
                accountViewModel.errorMessage.value = ""
            }
        })
        accountViewModel.isLogout.observe(this, { isLogout ->
            if (isLogout) {
                openAuthentication()
            }
        })
    }

    /**
     * Only reads preferences and sets views, so it can run any number of times; each branch sets
     * both text and icon so a view never keeps the look from the other state.
     */
    private fun setAccountDetails() {
        a_account_tv_notes.text = PreferenceHelper.myNotes
        if (PreferenceHelper.isMembershipPremium) {
            tvMembershipStatus.text = getString(R.string.lbl_membership_premium)
            tvMembershipStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.icon_premium_status, 0, 0, 0
            )
        } else {
            tvMembershipStatus.text = getString(R.string.lbl_membership_regular)
            tvMembershipStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0, 0, 0
            )
        }
        tvMobile.text = PreferenceHelper.mobile
        tvEmail.text = PreferenceHelper.email
        if (PreferenceHelper.profileVisibility) {
            ivProfileVisibility.setImageResource(R.drawable.icon_on_button)
            tvProfileVisibility.text = getString(R.string.lbl_profile_activate)
        } else {
            ivProfileVisibility.setImageResource(R.drawable.icon_off_button)
            tvProfileVisibility.text = getString(R.string.lbl_profile_deactivate)
        }
        // For accounts registered through social login, the Facebook row always shows the yes icon
        // and fbLink is not drawn.
        if (PreferenceHelper.isRegisterFromSocial) {
            tvFacebookLink.setRightDrawableIcon(R.drawable.icon_yes_label)
        } else {
            tvFacebookLink.setNotificationToggle(PreferenceHelper.fbLink)
        }
        tvInstagram.setNotificationToggle(PreferenceHelper.instagramLink)
        tvMatches.setNotificationToggle(PreferenceHelper.pushMatchNotification)
        tvAdmires.setNotificationToggle(PreferenceHelper.pushAdmireNotification)
        tvLikes.setNotificationToggle(PreferenceHelper.pushLikeNotification)
        tvReminders.setNotificationToggle(PreferenceHelper.pushReminderNotification)
        tvMatchesEmail.setNotificationToggle(PreferenceHelper.pushMatchEmailNotification)
        tvAdmiresEmail.setNotificationToggle(PreferenceHelper.pushAdmireEmailNotification)
        tvLikesEmail.setNotificationToggle(PreferenceHelper.pushLikeEmailNotification)
        tvRemindersEmail.setNotificationToggle(PreferenceHelper.pushReminderEmailNotification)
        tvEmailNotification.setNotificationToggle(PreferenceHelper.emailNotification)
    }

    /**
     * If the address fails Validator.isValidEmail the dialog stays open; tvEmail changes only
     * after the view model emits responseData.
     */
    fun showEmailDialog(view: View) {
        val dialog = CustomDialog(this, permission = true)
        dialog.setContentView(R.layout.dialog_email)
        val etEmail = dialog.findViewById<EditText>(R.id.d_email_et_email)
        val ttvSave = dialog.findViewById<TextView>(R.id.d_email_tv_save)
        val ttvClose = dialog.findViewById<TextView>(R.id.d_email_tv_close)
        etEmail.setText(PreferenceHelper.email)
        ttvSave.setOnClickListener {
            if (Validator.isValidEmail(etEmail)) {
                val email = etEmail.text.toString()
                accountViewModel.setUserAccountDetail("email_id", email)
                hideKeyboard(dialog.window!!.decorView)
                dialog.dismiss()
            }
        }
        ttvClose!!.setOnClickListener { dialog.dismiss() }
        dialog.showDialog()
    }

    /**
     * One layout serves both modes. Help hides the rating row and shows the email field only when
     * no email is stored. Feedback hides the email field and shows rating, attachments and the
     * list. The title and description come from string resources chosen by isHelp.
     */
    private fun showHelpDialog(isHelp: Boolean) {
        val dialog = CustomDialog(this, permission = true)
        dialog.setContentView(R.layout.dialog_help_feedback)
        val ttvTitle = dialog.findViewById<TextView>(R.id.d_help_tv_title)
        val ttvDesc = dialog.findViewById<TextView>(R.id.d_help_tv_desc)
        val etMessage = dialog.findViewById<EditText>(R.id.d_help_et_message)
        val etEmail = dialog.findViewById<EditText>(R.id.d_help_et_email)
        val llRate = dialog.findViewById<LinearLayout>(R.id.d_help_ll_rate)
        val ttvRate = dialog.findViewById<TextView>(R.id.d_help_tv_rate)
        val ttvSave = dialog.findViewById<TextView>(R.id.d_help_tv_save)
        val ttvClose = dialog.findViewById<TextView>(R.id.d_help_tv_close)
        val ivAttachment = dialog.findViewById<ImageView>(R.id.ivAttachment)
        val recyclerView = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        val rlMessage = dialog.findViewById<RelativeLayout>(R.id.rlMessage)
        // This observer is registered each time the help or feedback dialog opens, replacing the
        // previous dialog's. A non-negative position removes the same index from both the adapter
        // and photoList, so the two lists must stay in the same order; it is then reset to -1 so a
        // later dialog does not act on it again.
        accountViewModel.photoDelete.removeObservers(this)
        accountViewModel.photoDelete.observe(this, { position ->
            if (position >= 0) {
                accountViewModel.photoListAdapter.removeItem(position)
                photoList.removeAt(position)
                accountViewModel.photoDelete.value = -1
            }
        })
        etEmail.setText(PreferenceHelper.email)
        // Assigned only inside the save listener, which captures it; the value sent is always the
        // literal for the current mode.
        var type: String
        if (isHelp) {
            ttvTitle.text = getString(R.string.lbl_help_title)
            ttvDesc.text = getString(R.string.lbl_help_desc)
            llRate.visibility = View.GONE
            if (PreferenceHelper.email.isNullOrBlank()) {
                etEmail.visibility = View.VISIBLE
            } else {
                etEmail.visibility = View.GONE
            }
        } else {
            // Sending the emptied list to the adapter keeps attachments from an earlier feedback
            // dialog out of this one.
            photoList.clear()
            accountViewModel.photoListAdapter.addAll(photoList, true)
            ttvTitle.text = getString(R.string.lbl_feedback_title)
            ttvDesc.text = getString(R.string.lbl_feedback_desc)
            llRate.visibility = View.VISIBLE
            etEmail.visibility = View.GONE
            ivAttachment.visibility = View.VISIBLE
            recyclerView.visibility = View.VISIBLE
            // The RecyclerView is inflated anew with each dialog and needs its own layout manager,
            // while the adapter belongs to the view model and is reused across dialogs.
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.adapter = accountViewModel.photoListAdapter
        }
        // Each chosen image is appended and the whole list is sent to the adapter again, so
        // adapter order always follows photoList order; the file is used only for its name.
        ivAttachment.setOnClickListener {
            RxImagePicker.with(this)
                .requestImage(Sources.GALLERY)
                .subscribe { uri: Uri ->
                    val url = RealPathUtil.getRealPath(this, uri)
                    val file = File(url)
                    val photo = PhotoList(file.name, uri)
                    photoList.add(photo)
                    accountViewModel.photoListAdapter.addAll(photoList, true)
                }
        }
        // The store app's market scheme is tried first; when no app can handle it,
        // ActivityNotFoundException switches to the store's web page for the same package name.
        ttvRate.setOnClickListener {
            val appId = packageName
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$appId")
                    )
                )
            } catch (e: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$appId")
                    )
                )
            }
        }
        // The message must pass isValidBlank. In help mode with no stored email, the typed email
        // must also be valid. Otherwise the field's text is sent even when hidden: with a stored
        // email it still holds that address from setText, so help and feedback both send it.
        ttvSave!!.setOnClickListener {
            if (Validator.isValidBlank(etMessage)) {
                if (isHelp) {
                    if (PreferenceHelper.email.isNullOrBlank()) {
                        if (!Validator.isValidEmail(etEmail)) return@setOnClickListener
                    }
                }
                if (isHelp) {
                    type = "help"
                    accountViewModel.callSendFeedbackAndHelpAPI(type, etEmail.text.toString(), etMessage.text.toString())
                } else {
                    type = "feedback"
                    // Only feedback sends the attachment list along with the message.
                    accountViewModel.callSendFeedbackAndHelpAPI(type, etEmail.text.toString(), etMessage.text.toString(), photoList)
                }

                // A new observer is registered on every save tap that passes validation, so
                // repeated taps stack observers on successStatus for the life of the activity. The
                // status is reset first so an earlier send's success is not shown for this one.
                accountViewModel.successStatus.value = false
                accountViewModel.successStatus.observe(this, { status ->
                    if (status) {
                        llRate.visibility = View.GONE
                        etEmail.visibility = View.GONE
                        rlMessage.visibility = View.GONE
                        recyclerView.visibility = View.GONE
                        ttvSave.visibility = View.GONE
                        ttvTitle.text = getString(R.string.lbl_thanks_title)
                        ttvDesc.text = getString(R.string.lbl_thanks_desc)
                    }
                })
                hideKeyboard(dialog.window!!.decorView)

            }
        }
        ttvClose!!.setOnClickListener { dialog.dismiss() }
        dialog.showDialog()
    }


    /**
     * Each emission of the reason list builds a new adapter over reasonViewModel; on save, the
     * choice is read back from the is_selected flags in the list held by commonListDetails.
     */
    private fun showDeactivatingDialog() {
        val dialog = CustomDialog(this, permission = true)
        dialog.setContentView(R.layout.dialog_deactive_profile)
        val tvSave = dialog.findViewById<TextView>(R.id.d_deactivate_tv_save)
        val tvCancel = dialog.findViewById<TextView>(R.id.d_deactivate_tv_cancel)
        val recyclerView = dialog.findViewById<RecyclerView>(R.id.d_deactivate_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        reasonViewModel.getDeactivateReasons()
        reasonViewModel.commonListDetails.observe(this, { deactivateReasons ->
            recyclerView.adapter = DeActivateReasonListAdapter(reasonViewModel, this)
        })
        tvSave.setOnClickListener {
            val reasons: ArrayList<CommonListDetails> =
                reasonViewModel.commonListDetails.value as ArrayList<CommonListDetails>
            var selectedReason: String? = null
            // If several reasons are flagged, the last one wins: with A and C selected and B not,
            // selectedReason becomes C's name. With none flagged it stays null, the list shakes
            // for 500 ms and the dialog stays open.
            for (reason in reasons) {
                if (reason.is_selected) {
                    selectedReason = reason.name
                }
            }
            if (selectedReason.isNullOrBlank()) {
                YoYo.with(Techniques.Shake).duration(500).playOn(recyclerView)
            } else {
                // The dialog is opened only while profileVisibility is true, so this always sends
                // "false" with the reason. The label changes at once, but the icon waits for
                // responseData.
                accountViewModel.setUserAccountDetail(
                    "profile_visibility",
                    (!PreferenceHelper.profileVisibility).toString(),
                    selectedReason
                )
                tvProfileVisibility.text = getString(R.string.lbl_profile_deactivate)
                dialog.dismiss()
            }
        }
        tvCancel!!.setOnClickListener { dialog.dismiss() }
        dialog.showDialog()
    }

    /*Account Details*/
    fun onUpdateNumberClick(view: View) {
        startActivity(Intent(this, UpdateNumberActivity::class.java))
    }

    /**
     * Hiding the profile needs a reason chosen in the dialog; showing it again sends "true" at
     * once with no reason.
     */
    fun onProfileVisibilityClick(view: View) {
        if (PreferenceHelper.profileVisibility) {
            showDeactivatingDialog()
        } else {
            accountViewModel.setUserAccountDetail(
                "profile_visibility",
                (!PreferenceHelper.profileVisibility).toString()
            )
        }
    }

    /**
     * Three cases: if not linked, start Facebook login; if linked with no mobile number, do
     * nothing; if linked with a mobile number, confirm and then unlink using the
     * facebook_profile_id from the latest account response.
     */
    fun onFacebookLinkClick(view: View) {
        if (!PreferenceHelper.fbLink) {
            callFbLogin()
        } else if (PreferenceHelper.fbLink && PreferenceHelper.mobile.isNullOrBlank()) {
            // No unlinking without a mobile number
        } else if (PreferenceHelper.fbLink) {
            showConfirmationDialog(getString(R.string.lbl_facebook),
                getString(R.string.alt_fb_unlink),
                getString(R.string.lbl_yes)) {
                accountViewModel.setFBLink(
                    false,
                    accountViewModel.responseData.value!!.facebook_profile_id
                )
            }
        }
    }

    /**
     * Opens or closes the push section, with the arrow icon matching the new state.
     */
    fun onShowPushNotifications(view: View) {
        if (llPushNotifications.visibility == View.VISIBLE) {
            llPushNotifications.visibility = View.GONE
            tvPushNotifications.setRightDrawableIcon(R.drawable.icon_black_downl_arrow)
        } else {
            llPushNotifications.visibility = View.VISIBLE
            tvPushNotifications.setRightDrawableIcon(R.drawable.icon_black_up_arrow)
        }
    }

    /**
     * Each notification toggle sends its key with the inverse of the stored flag as "true" or
     * "false"; for example, pushMatchNotification true sends matches_notification "false".
     */
    fun onMatchNotificationClick(view: View) {
        accountViewModel.setUserAccountDetail(
            "matches_notification",
            (!PreferenceHelper.pushMatchNotification).toString()
        )
    }

    fun onAdminreNotificationClick(view: View) {
        accountViewModel.setUserAccountDetail(
            "admires_notification",
            (!PreferenceHelper.pushAdmireNotification).toString()
        )
    }

    fun onLikeNotificationClick(view: View) {
        accountViewModel.setUserAccountDetail(
            "likes_notification",
            (!PreferenceHelper.pushLikeNotification).toString()
        )
    }

    fun onReminderNotificationClick(view: View) {
        accountViewModel.setUserAccountDetail(
            "reminders_notification",
            (!PreferenceHelper.pushReminderNotification).toString()
        )
    }

    fun onShowEmailNotifications(view: View) {
        if (llEmailNotifications.visibility == View.VISIBLE) {
            llEmailNotifications.visibility = View.GONE
            tvEmailNotifications.setRightDrawableIcon(R.drawable.icon_black_downl_arrow)
        } else {
            llEmailNotifications.visibility = View.VISIBLE
            tvEmailNotifications.setRightDrawableIcon(R.drawable.icon_black_up_arrow)
        }
    }

    fun onEmailNotificationClick(view: View) {
        accountViewModel.setUserAccountDetail(
            "email_notification",
            (!PreferenceHelper.emailNotification).toString()
        )
    }

    fun onHelpClick(view: View) {
        showHelpDialog(true)
    }

    fun onReviewClick(view: View) {
        showHelpDialog(false)
    }

    /**
     * After confirmation the view model records the logout; the move to authentication comes from
     * the isLogout observer, not from here.
     */
    fun onLogoutClick(view: View) {
        showConfirmationDialog(getString(R.string.lbl_logout),
            getString(R.string.alt_logout),
            getString(R.string.lbl_logout)) { accountViewModel.setUserLoginHistory() }
    }

    /**
     * Deletion runs only after the confirmation dialog's action button is tapped.
     */
    fun onDeleteAccountClick(view: View) {
        showConfirmationDialog(getString(R.string.lbl_delete_account),
            getString(R.string.alt_delete_account),
            getString(R.string.lbl_delete_account)) { accountViewModel.callDeleteAccountAPI() }
    }

    /*Facebook Account Connect*/
    private fun callFbLogin() {
        // A new CallbackManager is made per attempt and the callback is registered right after
        // login starts; the result comes back later through onActivityResult, so both are in place
        // by then.
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance()
            .logInWithReadPermissions(this, listOf("public_profile", "email"))
        LoginManager.getInstance()
            .registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    // The token's user id and token string are stored before the Graph request,
                    // which then supplies the id sent to the view model.
                    PreferenceHelper.facebookId = loginResult.accessToken.userId
                    PreferenceHelper.facebookToken = loginResult.accessToken.token
                    getFBUserDetails(loginResult.accessToken)
                }

                // Cancelling or failing login does nothing, and the row keeps its unlinked look.
                override fun onCancel() {}
                override fun onError(error: FacebookException) {}
            })
    }

    /**
     * Although several fields are requested, only the id is used. A null object or a missing id
     * sends nothing; any exception is printed and the link is not made.
     */
    private fun getFBUserDetails(accessToken: AccessToken) {
        val request = GraphRequest.newMeRequest(accessToken, object : GraphRequest.GraphJSONObjectCallback {
            override fun onCompleted(jsonObject: JSONObject?, response: GraphResponse?) {
                try {
                    if (jsonObject!!.has("id")) {
                        accountViewModel.setFBLink(true, jsonObject["id"].toString())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        val parameters = Bundle()
        parameters.putString(
            "fields",
            "name, first_name, last_name, email, id, picture.type(large)"
        )
        request.parameters = parameters
        request.executeAsync()
    }


    /**
     * These four handlers open fixed pages through openLink from BaseActivity.
     */
    fun onPolicy(view: View) {
        openLink("https://services.app.example/privacy-policy")
    }

    fun onLicenses(view: View) {
        openLink("https://services.app.example/licence")
    }

    fun onTerms(view: View) {
        openLink("https://services.app.example/terms-of-services")
    }

    fun onSafeDating(view: View) {
        openLink("https://services.app.example/safe-dating-practice")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes results to the Facebook SDK so the callback registered in callFbLogin can run.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    fun onPremiumClick(view: View) {
        startActivity(Intent(this, PremiumActivity::class.java))
    }

    fun onBackClick(view: View) {
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Only the mobile number is drawn again on resume, so returning from UpdateNumberActivity
        // shows whatever PreferenceHelper holds then; other fields wait for responseData.
        tvMobile.text = PreferenceHelper.mobile
    }

    fun onMatchEmailNotificationClick(view: View) {
        accountViewModel.setUserAccountDetail(
            "matches_email_notification",
            (!PreferenceHelper.pushMatchEmailNotification).toString()
        )
    }

    fun onAdmireEmailNotificationClick(view: View) {
        accountViewModel.setUserAccountDetail(
            "admires_email_notification",
            (!PreferenceHelper.pushAdmireEmailNotification).toString()
        )
    }

    fun onLikeEmailNotificationClick(view: View) {
        accountViewModel.setUserAccountDetail(
            "likes_email_notification",
            (!PreferenceHelper.pushLikeEmailNotification).toString()
        )
    }

    fun onReminderEmailNotificationClick(view: View) {
        accountViewModel.setUserAccountDetail(
            "reminders_email_notification",
            (!PreferenceHelper.pushReminderEmailNotification).toString()
        )
    }

    /**
     * Linking goes through the web authorization dialog. Unlinking only clears the local
     * preference and redraws, with no view model call.
     */
    fun onInstagramLinkClick(view: View) {
        if (!PreferenceHelper.instagramLink) {
            callInstagramLogin()
        } else if (PreferenceHelper.instagramLink && PreferenceHelper.mobile.isNullOrBlank()) {
            // No unlinking without a mobile number
        } else if (PreferenceHelper.instagramLink) {
            showConfirmationDialog(getString(R.string.lbl_instagram),
                getString(R.string.alt_instagram_unlink),
                getString(R.string.lbl_yes)) {
                PreferenceHelper.instagramLink = false
                setAccountDetails()
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun callInstagramLogin() {
        val dialog = CustomDialog(this, permission = true)
        dialog.setContentView(R.layout.dialog_instagram)
        val webView = dialog.findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.clearHistory()
        webView.clearFormData()
        webView.clearCache(true)
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
        webView.loadUrl("https://api.instagram.com/oauth/authorize?client_id=YOUR_INSTAGRAM_CLIENT_ID&redirect_uri=https://instagram.com/&scope=user_profile,user_media&response_type=code")
        webView.webViewClient = object : WebViewClient() {
            // Returning the default lets the WebView follow the redirect itself; the code is read
            // in onPageFinished.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // A finished page on the redirect target carries the code as a query parameter.
                // For example, a URL ending in ?code=abc gives "abc", which goes to
                // getInstagramToken before the dialog is cancelled. An empty or missing code
                // leaves the dialog open.
                if (url.contains("https://www.instagram.com/?code=")) {
                    val uri = Uri.parse(url)
                    val code = uri.getQueryParameter("code")
                    if (code != null && code.isNotEmpty()) {
                        accountViewModel.getInstagramToken(code)
                        dialog.cancel()
                    }
                }
            }
        }
        dialog.showDialog()
    }
}
