package com.bribeno.android.ui.profile.fragments

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.extensions.setRightDrawableIcon
import com.bribeno.android.extensions.text
import com.bribeno.android.interfaces.InterfacePermissionRequestAllow
import com.bribeno.android.ui.profile.viewmodels.ProfileViewModel
import com.bribeno.android.views.CustomDialog

class EditProfileFragment : Fragment(), InterfacePermissionRequestAllow {
    private lateinit var profileViewModel: ProfileViewModel
    private lateinit var mActivity: BaseActivity

    private var mStringGender = ""

    /**
     * Builds and shows the gender picker. Nothing is written back until Save; Close discards the
     * choice, the visibility toggle and any picked other gender.
     */
    private fun showGenderDialog() {
        profileViewModel.getGenderist() // get gender list
        val dialog = CustomDialog(mActivity, true)
        dialog.setContentView(R.layout.dialog_gender)
        val tvCheckVisible = dialog.findViewById(R.id.tvCheckVisible) as TextView
        val d_gender_lv_male = dialog.findViewById(R.id.d_gender_lv_male) as LinearLayout
        val d_gender_lv_female = dialog.findViewById(R.id.d_gender_lv_female) as LinearLayout
        val d_gender_lv_other = dialog.findViewById(R.id.d_gender_lv_other) as LinearLayout

        val tvOther = dialog.findViewById(R.id.tvOther) as TextView
        val tvOtherGender = dialog.findViewById(R.id.tvOtherGender) as TextView
        val d_gender_tv_save = dialog.findViewById(R.id.d_gender_tv_save) as TextView
        val d_gender_tv_close = dialog.findViewById(R.id.d_gender_tv_close) as TextView

        // get gender, defaulting to male when none is shown
        val tvGender = requireView().findViewById<TextView>(R.id.tvGender)
        // An empty gender view falls back to the male label, so the highlight logic below always
        // has a value to compare.
        mStringGender =
        if (tvGender.text().isEmpty()) getString(R.string.lbl_male)
        else tvGender.text.toString()

        // These are local copies; the profile is updated only when Save is pressed.
        var gender_visible = mActivity.getUserProfile().personal_details.gender_visibility
        var other_gender_id = mActivity.getUserProfile().personal_details.other_gender_id

        tvCheckVisible.setRightDrawableIcon(if (gender_visible) R.drawable.icon_button_visible else R.drawable.icon_button_invisible)

        // The observer is bound to the fragment, not the dialog, so each opening adds another
        // observer that stays after dismissal. When a selection arrives with a non-empty id, it
        // switches the highlight to the other row and replaces the local other_gender_id.
        profileViewModel.otherGenderSelection.observe(this) {
            if (it.id.isNotEmpty()) {
                d_gender_lv_other.visibility = View.VISIBLE
                tvOtherGender.text = it.gender_name

                other_gender_id = it.id

                d_gender_lv_other.setBackgroundResource(R.drawable.button_round_green_light_selector)
                d_gender_lv_male.setBackgroundColor(Color.TRANSPARENT)
                d_gender_lv_female.setBackgroundColor(Color.TRANSPARENT)
            }
        }

        when {
            // The female and male branches hide the other row. It reappears only when an other
            // gender is shown or picked through the list.
            mStringGender == getString(R.string.lbl_female) -> {
                d_gender_lv_female.setBackgroundResource(R.drawable.button_round_green_light_selector)
                d_gender_lv_male.setBackgroundColor(Color.TRANSPARENT)
                d_gender_lv_other.setBackgroundColor(Color.TRANSPARENT)

                mStringGender = getString(R.string.lbl_female)

                d_gender_lv_other.visibility = View.GONE
            }
            mStringGender  == getString(R.string.lbl_male) -> {
                d_gender_lv_male.setBackgroundResource(R.drawable.button_round_green_light_selector)
                d_gender_lv_female.setBackgroundColor(Color.TRANSPARENT)
                d_gender_lv_other.setBackgroundColor(Color.TRANSPARENT)

                mStringGender = getString(R.string.lbl_male)
                d_gender_lv_other.visibility = View.GONE
            }
            // Any non-empty label other than male or female is taken to be an other gender, so the
            // other row is shown, highlighted and labelled with it.
            mStringGender .isNotEmpty() -> {
                d_gender_lv_other.visibility = View.VISIBLE
                d_gender_lv_other.setBackgroundResource(R.drawable.button_round_green_light_selector)
                d_gender_lv_male.setBackgroundColor(Color.TRANSPARENT)
                d_gender_lv_female.setBackgroundColor(Color.TRANSPARENT)

                tvOtherGender.text = mStringGender
            }
        }
        tvCheckVisible.setOnClickListener {
            gender_visible = !gender_visible

            tvCheckVisible.setRightDrawableIcon(if (gender_visible) R.drawable.icon_button_visible else R.drawable.icon_button_invisible)
        }

        d_gender_lv_male.setOnClickListener {
            d_gender_lv_male.setBackgroundResource(R.drawable.button_round_green_light_selector)
            d_gender_lv_female.setBackgroundColor(Color.TRANSPARENT)
            d_gender_lv_other.setBackgroundColor(Color.TRANSPARENT)


            mStringGender = getString(R.string.lbl_male)

            // Clearing the id sends Save down the path that stores "0", dropping the other gender.
            other_gender_id = ""
        }

        d_gender_lv_female.setOnClickListener {
            d_gender_lv_female.setBackgroundResource(R.drawable.button_round_green_light_selector)
            d_gender_lv_male.setBackgroundColor(Color.TRANSPARENT)
            d_gender_lv_other.setBackgroundColor(Color.TRANSPARENT)

            mStringGender = getString(R.string.lbl_female)
            other_gender_id = ""
        }
        // Tapping the other row restores the id saved on the profile, undoing any clearing done by
        // a male or female tap. mStringGender is not changed here, so the label saved is whatever
        // was chosen last.
        d_gender_lv_other.setOnClickListener {
            d_gender_lv_other.setBackgroundResource(R.drawable.button_round_green_light_selector)
            d_gender_lv_male.setBackgroundColor(Color.TRANSPARENT)
            d_gender_lv_female.setBackgroundColor(Color.TRANSPARENT)

            other_gender_id = mActivity.getUserProfile().personal_details.other_gender_id
        }

        tvOther.setOnClickListener {
            showGenderListDialog()
        }

        d_gender_tv_save.setOnClickListener {
            // update gender
            requireView().findViewById<TextView>(R.id.tvGender).text = mStringGender
            // set gender visibility
            mActivity.getUserProfile().personal_details.gender_visibility = gender_visible

         // An id of "0" or empty means no other gender is set, so that branch saves a plain gender
         // and stores "0" on the profile; any other id is sent and kept as the current other
         // gender.
         if (other_gender_id.isNotEmpty() && other_gender_id != "0") {
            profileViewModel.setBasicInfo( "gender", requireView().findViewById<TextView>(R.id.tvGender).text.toString(), "gender_visibility" ,gender_visible.toString(), "other_gender_id", other_gender_id)
            mActivity.getUserProfile().personal_details.other_gender_id = other_gender_id
         } else {
             profileViewModel.setBasicInfo( "gender", requireView().findViewById<TextView>(R.id.tvGender).text.toString(),  "gender_visibility" ,gender_visible.toString(), "other_gender_id", "0", "other_gender_name", mActivity.getUserProfile().personal_details.other_gender_name)
             mActivity.getUserProfile().personal_details.gender = requireView().findViewById<TextView>(R.id.tvGender).text.toString()
             mActivity.getUserProfile().personal_details.other_gender_id = "0"
         }

            dialog.dismiss()
        }

        d_gender_tv_close.setOnClickListener {
            dialog.dismiss()
        }

        dialog.showDialog()
    }
}
