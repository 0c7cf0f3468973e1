/*
 * Hosts a conversation screen whose content lives in a navigation host fragment: on creation it
 * reads the "userId" extra, subscribes to the conversation view model's unmatch, profile and
 * we-met streams, and then navigates the host to the conversation destination with that id as
 * "match_id". The header options button opens a popup that leads to three dialogs (we met,
 * unmatch, report), and each dialog sends its choice through the view model. The profile delivered
 * by the view model is kept in userDetails, which supplies the name and user id for those dialogs
 * and the data for profile navigation. Audio from AudioListObserver is stopped before each
 * navigation this class performs, on back press and on pause.
 */
package com.bribeno.android.ui.matching.activities

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.commons.adapters.TutorialAdapter
import com.bribeno.android.ui.discover.models.DiscoverDetails
import com.bribeno.android.ui.premium.activities.PremiumActivity
import com.bribeno.android.utils.Validator
import com.bribeno.android.views.CirclePageIndicator
import com.bribeno.android.views.CustomDialog
import com.bribeno.android.views.TutorialDialog
import com.bribeno.android.views.player.AudioListObserver
import kotlinx.android.synthetic.main.activity_conversation.*

class ConversationActivity : BaseActivity() {

    // Starts as an empty DiscoverDetails and is replaced only when an observed profile has a
    // non-empty user_id, so dialogs opened before that use the default's name and id.
    var userDetails = DiscoverDetails()

    // Nothing in this class sets these two beyond their empty defaults; redirectProfile copies
    // them into the profile bundle unchanged.
    var contentId = ""
    var contentType = ""
    private var userId: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conversation)


        // getStringExtra returns null when the extra is absent, which is why userId is nullable; a
        // null value is still put into the bundle as "match_id".
        userId = intent.getStringExtra("userId")

        // A true value closes the activity; false is ignored.
        conversationViewModel.unMatchStatus.observe(this, Observer {
            if (it) {
                finish()
            }
        })

        // Header and content become visible for every emission, even one with an empty user_id,
        // but only a non-empty id updates the name and userDetails.
        conversationViewModel.userProfile.observe(this, Observer {

            if (it.user_id.isNotEmpty()) {
                tvName.text = it.name
                userDetails = it
            }
            rlHeader.visibility = View.VISIBLE
            rlContent.visibility = View.VISIBLE
        })

        // A true value shows the success dialog; false is ignored.
        conversationViewModel.isWeMeetStatus.observe(this, Observer {
            if (it) {
                showWeMetSuccessDialog()
            }
        })


        // Runs after the observers are registered, and requires R.id.navHost to exist in the
        // layout because the lookup below uses !!.
        redirectConversation()


    }

    fun setProfile() {
        tvName.text = userDetails.name
    }


    // Opens the premium screen whatever view is passed; onResume refreshes tvNotes when the user
    // comes back.
    fun onNoteClick(view: View) {

        startActivity(Intent(this, PremiumActivity::class.java))

    }

    fun onBackClick(view: View) {
        onBackPressed()
    }

    fun onOptionsClick(view: View) {
        showMoreOptionPopup()
    }


    private fun redirectConversation() {

        AudioListObserver.getInstance().stop()

        val bundle = Bundle()
        // The destination reads the conversation id under the key "match_id", not "userId".
        bundle.putString("match_id", userId)
        supportFragmentManager.findFragmentById(R.id.navHost)!!.findNavController()
            .navigate(R.id.navigation_conversation, bundle)
    }

    // Navigates by an action id, so NavController throws if the current destination has no such
    // action; userDetails must be Serializable for putSerializable.
    fun redirectProfile() {
        AudioListObserver.getInstance().stop()

        val bundle = Bundle()
        bundle.putSerializable("user_data", userDetails)
        bundle.putString("contentId", contentId)
        bundle.putString("contentType", contentType)
        supportFragmentManager.findFragmentById(R.id.navHost)!!.findNavController()
            .navigate(R.id.action_nav_conversation_to_nav_view_profile, bundle)
    }


    private fun showMoreOptionPopup() {

        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // The view is inflated without a parent, so the popup itself sets the size through the
        // WRAP_CONTENT parameters below.
        val popupView = inflater.inflate(R.layout.popup_more_options, null)

        val popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Touching outside the popup dismisses it, so no close button is needed.
        popupWindow.isOutsideTouchable = true

        popupWindow.showAsDropDown(ivOptions)

        val tvWeMet = popupView.findViewById<TextView>(R.id.p_more_option_tv_we_met)
        val tvUnMatch = popupView.findViewById<TextView>(R.id.p_more_option_tv_unmatch)
        val tvReport = popupView.findViewById<TextView>(R.id.p_more_option_tv_report)

        // Each option dismisses the popup before opening its dialog, so the two never overlap.
        tvWeMet.setOnClickListener {
            popupWindow.dismiss()
            showWeMetDialog()
        }
        tvUnMatch.setOnClickListener {
            popupWindow.dismiss()
            showUnMatchedDialog()
        }

        tvReport.setOnClickListener {
            popupWindow.dismiss()
            showReportUserDialog()

        }

    }

    private fun showWeMetDialog() {
        val dialog = CustomDialog(this, false)
        dialog.setContentView(R.layout.dialog_meet)
        val tvTitle = dialog.findViewById<TextView>(R.id.tvTitle)
        val tvMessage = dialog.findViewById<TextView>(R.id.tvMessage)
        val tvSubmit = dialog.findViewById<TextView>(R.id.tvSubmit)
        val tvCancel = dialog.findViewById<TextView>(R.id.tvCancel)
        val rgMeet = dialog.findViewById<RadioGroup>(R.id.rgMeet)


        tvTitle.text = getString(R.string.title_did_you_meet, userDetails.name)
        tvMessage.text = getString(R.string.lbl_meet_message, userDetails.name)

        // Captured and updated by the radio listener; if the user never changes the selection,
        // submitting sends "No".
        var status = "No"

        rgMeet.setOnCheckedChangeListener { _, checkedId ->
            status = if (checkedId == R.id.rbYes)
                "Yes"
            else
                "No"
        }

        // The dialog closes as soon as the request is handed to the view model; the success dialog
        // appears later, through the isWeMeetStatus observer.
        tvSubmit.setOnClickListener {
            conversationViewModel.sendWeMeet(userDetails.user_id, status)
            dialog.dismiss()
        }
        tvCancel.setOnClickListener { dialog.dismiss() }
        dialog.showDialog()
    }


    private fun showWeMetSuccessDialog() {
        val dialog = CustomDialog(this, false)
        dialog.setContentView(R.layout.dialog_meet_success)
        // In the success layout the only button uses the id tvCancel and just closes the dialog.
        val tvOkay = dialog.findViewById<TextView>(R.id.tvCancel)

        tvOkay.setOnClickListener {
            dialog.dismiss()

        }
        dialog.showDialog()

    }


    private fun showUnMatchedDialog() {
        val dialog = CustomDialog(this, false)
        dialog.setContentView(R.layout.dialog_unmatch)
        val tvConfirmTitle = dialog.findViewById<TextView>(R.id.tvAlertTitle)
        val tvTitle = dialog.findViewById<TextView>(R.id.tvTitle)
        val tvYes = dialog.findViewById<TextView>(R.id.tvUnmatchedYes)
        val tvNo = dialog.findViewById<TextView>(R.id.tvUnmatchedNo)
        val tvNoThanks = dialog.findViewById<TextView>(R.id.tvNoThanks)
        val tvSend = dialog.findViewById<TextView>(R.id.tvSend)
        val etMessage = dialog.findViewById<EditText>(R.id.etMessage)
        val llAlert = dialog.findViewById<LinearLayout>(R.id.llAlert)
        val llReason = dialog.findViewById<LinearLayout>(R.id.llRason)


        tvConfirmTitle.text = getString(R.string.alt_msg_unmatch, userDetails.name)
        tvTitle.text = getString(R.string.title_unmatched, userDetails.name)

        // Two-step flow: Yes swaps the confirmation panel for the reason panel inside the same
        // dialog, and No closes without unmatching.
        tvYes.setOnClickListener {
            tvYes.hideKeyboardView()
            llAlert.visibility = View.GONE
            llReason.visibility = View.VISIBLE
        }
        tvNo.setOnClickListener {
            tvNo.hideKeyboardView()
            dialog.dismiss()
        }
        // No Thanks unmatches with an empty reason, while Send passes the trimmed text (for
        // example "  busy " becomes "busy"); both close the activity straight away without waiting
        // for the view model.
        tvNoThanks.setOnClickListener {
            tvNoThanks.hideKeyboardView()
            conversationViewModel.unMatched(userDetails.user_id, "")
            dialog.dismiss()
            finish()
        }
        tvSend.setOnClickListener {
            tvSend.hideKeyboardView()
            conversationViewModel.unMatched(userDetails.user_id, etMessage.text.toString().trim())
            dialog.dismiss()
            finish()
        }
        dialog.showDialog()

    }


    // REPORT USER DIALOG
    private fun showReportUserDialog() {
        val dialog = CustomDialog(this, false)
        dialog.setContentView(R.layout.dialog_report_user)
        val etOther = dialog.findViewById<EditText>(R.id.d_report_user_et_other)
        val tvSubmit = dialog.findViewById<TextView>(R.id.d_report_user_tv_submit)
        val tvClose = dialog.findViewById<TextView>(R.id.d_report_user_tv_close)
        val rgOptions = dialog.findViewById<RadioGroup>(R.id.d_report_user_rg_options)


        // Stays empty until the group's checked-change listener fires, and that value is what
        // sendUserReport receives.
        var strReasonId = ""

        conversationViewModel.getReportReasonList()
        // Each opening adds an observer for its own dialog; all are removed when the activity is
        // destroyed.
        conversationViewModel.reportReasonList.observe(this) {
            // Each reason becomes a RadioButton whose view id is the reason id parsed as Int, so a
            // reason with id "3" gets view id 3 and checking it sets strReasonId to "3". A
            // non-numeric id makes toInt throw. The first button is pre-checked, and Submit
            // appears only when the list is non-empty.
            if (it.size > 0) {
                it.forEachIndexed { index, element ->

                    val rb = RadioButton(this)
                    rb.id = element.id.toInt()
                    rb.text = element.reason
                    rb.setTextAppearance(this, R.style.style_normal_sing_light)
                    val padding = resources.getDimension(R.dimen._5sdp).toInt()
                    rb.setPadding(padding, padding, padding, padding)

                    if (index == 0) {
                        rb.isChecked = true
                    }

                    rgOptions.addView(rb)
                }
                tvSubmit.visibility = View.VISIBLE
            }
        }

        rgOptions.setOnCheckedChangeListener { group, checkedId ->
            strReasonId = checkedId.toString()

            // The text is compared exactly with "Other" to show the free-text field. Choosing any
            // other reason clears and hides the field, so old text is not sent with it.
            try {
                val rb: RadioButton = group.findViewById(checkedId)
                if (rb.text == "Other") {
                    etOther.visibility = View.VISIBLE
                }
                else {
                    etOther.setText("")
                    etOther.visibility = View.GONE
                }
            }
            catch (e: Exception) {
                e.printStackTrace()
            }

        }

        tvSubmit.setOnClickListener {
            tvSubmit.hideKeyboardView()
            val reportTitle = getString(R.string.title_report_user)
            val msg = getString(R.string.alt_msg_report_user, userDetails.name)
            val positive = getString(R.string.lbl_yes)

            // The report goes out only when the confirmation's positive button is pressed, sending
            // the field's text untrimmed.
            Validator.showConfirmationDialog(this@ConversationActivity, reportTitle, msg, positive) {
                conversationViewModel.sendUserReport(userDetails.user_id, strReasonId, etOther.text.toString())
            }

            // Registered on each Submit press; when a response reports success it shows its
            // message, closes the dialog and resets the view model data.
            conversationViewModel.responseStatus.observe(this, Observer {
                if (it.success) {
                    Validator.showToastMessage(this, it.message)
                    dialog.dismiss()
                    conversationViewModel.resetData()
                }
            })

        }
        tvClose.setOnClickListener {
            // Resets the view model data before closing, as the success path does.
            conversationViewModel.resetData()
            tvClose.hideKeyboardView()
            dialog.dismiss()
        }
        dialog.showDialog()
    }


    override fun onBackPressed() {
        AudioListObserver.getInstance().stop()

        val currentDestination = supportFragmentManager.findFragmentById(R.id.navHost)!!.findNavController().currentDestination
        // At the conversation root the activity finishes; from a deeper destination such as the
        // profile, the default back handling runs instead.
        if (currentDestination?.id == R.id.navigation_conversation) {
            finish()
        }
        else {
            super.onBackPressed()
        }
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results delivered to the activity are passed to the fragment currently shown in the nav
        // host; safe casts mean nothing is forwarded if the host is missing.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.navHost) as? NavHostFragment
        val fragment = navHostFragment?.childFragmentManager?.primaryNavigationFragment
        fragment?.onActivityResult(requestCode, resultCode, data)
    }


    override fun onResume() {
        // Read on each resume so the notes text reflects the stored preference after returning
        // from another screen.
        tvNotes.text = PreferenceHelper.myNotes
        super.onResume()
    }

    override fun onPause() {
        // Stops playback whenever the activity leaves the foreground.
        AudioListObserver.getInstance().stop()
        super.onPause()
    }


    // SHOW TUTORIAL DIALOG
    fun showTutorialDialog() {
        // Shown only while the isMessageTutorial preference is true. The two drawables added below
        // are the pages, and the indicator follows the pager.
        if (PreferenceHelper.isMessageTutorial) {
            val tutorialDialog = TutorialDialog(this, false)
            tutorialDialog.setContentView(R.layout.dialog_tutorial_discover)
            tutorialDialog.setTransparency()
            val viewPager = tutorialDialog.findViewById<ViewPager>(R.id.viewPager)
            val circleIndicator = tutorialDialog.findViewById<CirclePageIndicator>(R.id.circleIndicator)

            val tutorialList = ArrayList<Int>()
            tutorialList.add(R.drawable.tutorial_message_1)
            tutorialList.add(R.drawable.tutorial_message_2)

            viewPager.adapter = TutorialAdapter(this, tutorialList, tutorialDialog, "message", viewPager)
            circleIndicator.setViewPager(viewPager)
            circleIndicator.radius = 15f
            if (tutorialDialog.isShowing) {
                tutorialDialog.dismiss()
            }

            tutorialDialog.showDialog()
        }

    }


}
