/*
 * Hosts the settings screen: profile photo, navigation rows, and a "boost" row that elevates the
 * user's profile. A PremiumViewModel scoped to this fragment supplies elevate status and elevate
 * results as LiveData. Observers are attached in onViewCreated, and then the first status load
 * runs. Tapping boost opens one of two confirmation dialogs, depending on the last status.
 * Confirming either opens the note-purchase screen or asks the view model to elevate. Returning
 * from the premium or purchase screens reloads the status, which restyles the boost row.
 */
package com.bribeno.android.ui.account.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.extensions.loadProfilePicture
import com.bribeno.android.extensions.setColorOfSubstring
import com.bribeno.android.extensions.setLeftDrawableIcon
import com.bribeno.android.extensions.textColor
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.account.activities.AccountActivity
import com.bribeno.android.ui.preference.activities.PreferencesActivity
import com.bribeno.android.ui.premium.activities.PremiumActivity
import com.bribeno.android.ui.premium.activities.PurchaseNoteActivity
import com.bribeno.android.ui.premium.viewmodels.PremiumViewModel
import com.bribeno.android.ui.profile.activities.EditProfileActivity
import com.bribeno.android.ui.reports.activities.ReportsActivity
import com.bribeno.android.utils.StaticData
import com.bribeno.android.utils.Validator
import com.bribeno.android.views.CustomDialog
import kotlinx.android.synthetic.main.fragment_settings.*

class SettingsFragment : Fragment() {

    // Set in onCreateView by casting the host activity, so the host must be a BaseActivity. It is
    // used for snackbars, dialogs and openLink.
    private lateinit var mActivity: BaseActivity

    // Scoped to this fragment through ViewModelProvider(this). It also owns the countdown timer
    // that onDestroy cancels.
    private lateinit var premiumVM: PremiumViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Both fields are assigned here, before the view exists, so they are ready when
        // onViewCreated registers observers and listeners.
        mActivity = activity as BaseActivity
        premiumVM = ViewModelProvider(this).get(PremiumViewModel::class.java)


        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setClipDrawable()
        registerClickEvents()

        // Only successful elevate results produce a snackbar. Results without success show
        // nothing.
        premiumVM.elevateProfileMessage.observe(viewLifecycleOwner, Observer {
            if (it.success) {
                Validator.showSnackBar(mActivity, ivPhoto, it.message, R.color.white)

            }
        })

        /* Get Elevate Status */
        premiumVM.elevateStatus.observe(viewLifecycleOwner, Observer {
            // A status without success leaves the boost row unchanged. An elevated status switches
            // the row to the filled style and passes the remaining seconds and the row itself to
            // the view model's timer.
            if (it.success) {
                if (it.is_elevated) {
                    f_settings_tv_boost.setLeftDrawableIcon(R.drawable.icon_premium_elevator_profile_white)
                    f_settings_tv_boost.textColor(R.color.colorWhite)
                    f_settings_tv_boost.setBackgroundResource(R.drawable.bg_red_fill_half)

                    premiumVM.setTimer(it.remaining_sec, f_settings_tv_boost)
                } else {
                    f_settings_tv_boost.setLeftDrawableIcon(R.drawable.icon_premium_elevator_profile)
                    f_settings_tv_boost.textColor(R.color.colorDarkRed)
                    f_settings_tv_boost.setBackgroundResource(R.drawable.bg_red_border_half)
                }

            }
        })
        // This runs after both observers are attached, so the first posted status reaches them.
        premiumVM.loadElevateStatus()
    }

    override fun onResume() {
        super.onResume()
        // The photo reloads on every resume, so a picture changed in EditProfileActivity appears
        // after returning.
        ivPhoto.loadProfilePicture()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the view model's countdown once the fragment is destroyed, so it no longer ticks
        // against the boost row.
        premiumVM.countDownTimer?.cancel()
    }

    // Shows only part of the edit icon through its level-based drawable
    private fun setClipDrawable() {

        val drawable = f_settings_img_edit.drawable
        drawable.setLevel(2300)
    }

    private fun registerClickEvents() {

        f_settings_img_edit.setOnClickListener {
            startActivity(Intent(activity, EditProfileActivity::class.java))
        }

        f_settings_tv_boost.setOnClickListener {
            // Throws if the boost view is tapped before the first elevate status has arrived,
            // because the LiveData value is still null until loadElevateStatus posts it.
            if (premiumVM.elevateStatus.value!!.is_elevated) {
                showElevateProfileMoreDialog()
            } else {
                showElevateProfileDialog()
            }
        }

        f_settings_tv_account.setOnClickListener {
            startActivity(Intent(activity, AccountActivity::class.java))
        }

        // This screen is started for a result, so onActivityResult can reload the elevate status
        // when it closes.
        f_settings_tv_premium.setOnClickListener {
            startActivityForResult(
                Intent(activity, PremiumActivity::class.java),
                StaticData.REQUEST_CODE_PREMIUM
            )
        }

        f_settings_tv_preference.setOnClickListener {
            startActivity(Intent(activity, PreferencesActivity::class.java))
        }

        f_settings_tv_reports.setOnClickListener {
            startActivity(Intent(activity, ReportsActivity::class.java))
        }

        f_settings_tv_help.setOnClickListener {
            mActivity.openLink("https://support.example-app.example/help-center")
        }
    }

    // Confirmation dialog for a profile that is not elevated. It shows the stored notes count and
    // highlights the 50-notes label in the subtitle. The dialog is created with false for its
    // second argument.
    private fun showElevateProfileDialog() {

        val dialog = CustomDialog(mActivity, false)
        dialog.setContentView(R.layout.dialog_elevate_profile)

        val tvNotes = dialog.findViewById<TextView>(R.id.tvSubTitle)
        val btnConfirm = dialog.findViewById<TextView>(R.id.tvOK)
        val btnCancel = dialog.findViewById<TextView>(R.id.tvClose)
        val myNotes = dialog.findViewById<TextView>(R.id.tvlNotes)
        myNotes.text = PreferenceHelper.myNotes

        val txt50 = getString(R.string.lbl_50_notes)
        tvNotes.setColorOfSubstring(txt50, R.color.colorDarkRed, true)
        btnConfirm.setOnClickListener {

            val notes = PreferenceHelper.myNotes
            // The notes count is stored as a string and parsed here. For example, "30" parses to
            // 30, which is below 50, so the purchase screen opens with the shared request code.
            // "75" instead calls elevateProfile, whose result arrives through
            // elevateProfileMessage.
            if (notes!!.toInt() < 50) {
                startActivityForResult(
                    Intent(this.context, PurchaseNoteActivity::class.java),
                    StaticData.REQUEST_CODE_PREMIUM
                )
            } else {
                premiumVM.elevateProfile()
            }
            // The dialog closes on both branches, whether a purchase was opened or elevation was
            // requested.
            dialog.dismiss()
        }

        btnCancel.setOnClickListener {
            dialog.dismiss()
        }

        dialog.showDialog()
    }

    // Same flow as showElevateProfileDialog, but using the dialog_elevate_more layout. The boost
    // listener opens it when the last status says the profile is already elevated.
    private fun showElevateProfileMoreDialog() {

        val dialog = CustomDialog(mActivity, false)
        dialog.setContentView(R.layout.dialog_elevate_more)

        val tvNotes = dialog.findViewById<TextView>(R.id.tvSubTitle)
        val btnConfirm = dialog.findViewById<TextView>(R.id.tvOK)
        val btnCancel = dialog.findViewById<TextView>(R.id.tvClose)
        val myNotes = dialog.findViewById<TextView>(R.id.tvlNotes)
        myNotes.text = PreferenceHelper.myNotes

        val txt50 = getString(R.string.lbl_50_notes)
        tvNotes.setColorOfSubstring(txt50, R.color.colorDarkRed, true)
        btnConfirm.setOnClickListener {

            val notes = PreferenceHelper.myNotes
            if (notes!!.toInt() < 50) {
                startActivityForResult(
                    Intent(this.context, PurchaseNoteActivity::class.java),
                    StaticData.REQUEST_CODE_PREMIUM
                )
            } else {
                premiumVM.elevateProfile()
            }
            dialog.dismiss()
        }

        btnCancel.setOnClickListener {
            dialog.dismiss()
        }

        dialog.showDialog()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // REQUEST_CODE_PREMIUM is shared by the premium screen and the note-purchase screen, so
        // returning from either one re-fetches the elevate status. The result code is ignored, so
        // a cancelled purchase also triggers the refresh.
        if (requestCode == StaticData.REQUEST_CODE_PREMIUM) {
            // The elevateStatus observer then restyles the boost row and restarts the timer if the
            // profile is elevated.
            premiumVM.loadElevateStatus()
        }
    }

}
