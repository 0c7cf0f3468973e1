package com.bribeno.android.ui.profile.fragments

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.extensions.afterTextChanged
import com.bribeno.android.interfaces.InterfaceGenderListItemClick
import com.bribeno.android.interfaces.InterfacePermissionRequestAllow
import com.bribeno.android.ui.profile.models.GenderDetails
import com.bribeno.android.ui.profile.viewmodels.ProfileViewModel
import com.bribeno.android.utils.StaticData
import com.bribeno.android.views.CustomDialog
import com.bribeno.android.views.PickerView
import kotlin.jvm.internal.Ref

class EditProfileFragment : Fragment(), InterfacePermissionRequestAllow {
    private lateinit var mActivity: BaseActivity
    private lateinit var profileViewModel: ProfileViewModel
    private var mStringGender: String = ""

    private fun showGenderListDialog() {
        val dialog = CustomDialog(mActivity, true)
        dialog.setContentView(R.layout.dialog_gender_list)
        val etSearch = dialog.findViewById<EditText>(R.id.etSearch)
        val tvMale = dialog.findViewById<TextView>(R.id.tvMale)
        val tvFemale = dialog.findViewById<TextView>(R.id.tvFemale)
        val tvConfirm = dialog.findViewById<TextView>(R.id.tvConfirm)
        val ivBack = dialog.findViewById<ImageView>(R.id.ivClose)
        val recyclerViewGender = dialog.findViewById<RecyclerView>(R.id.recyclerViewGender)
        // Ref holders let the click listeners below share and replace these values after the
        // dialog is built.
        val selectedGender = Ref.ObjectRef<GenderDetails>()
        selectedGender.element = GenderDetails()
        val selectedGenderType = Ref.ObjectRef<String>()
        selectedGenderType.element = ""
        recyclerViewGender.adapter = profileViewModel.genderAdapter
        // Pre-fill the search box and filter the list with the stored other gender name, so a
        // custom name typed earlier shows again; an empty name lists every entry.
        if (mActivity.userProfile.personal_details.other_gender_name.length > 0) {
            etSearch.setText(mActivity.userProfile.personal_details.other_gender_name)
            profileViewModel.genderAdapter.filter.filter(mActivity.userProfile.personal_details.other_gender_name)
        } else {
            profileViewModel.genderAdapter.filter.filter("")
        }
        etSearch.afterTextChanged { profileViewModel.genderAdapter.filter.filter(it) }
        profileViewModel.genderAdapter.setOnItemClickListener(object : InterfaceGenderListItemClick {
            override fun onItemClick(genderDetails: GenderDetails, position: Int, view: View?) {
                selectedGender.element = genderDetails
                // Copying the name into the search box also re-runs the filter through the text
                // watcher above.
                etSearch.setText(genderDetails.gender_name)
            }
        })
        tvMale.setOnClickListener {
            selectedGenderType.element = getString(R.string.lbl_male)
            tvMale.setBackgroundResource(R.drawable.button_round_green_selector)
            tvFemale.setBackgroundResource(R.drawable.bg_black_border)
            tvMale.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite))
            tvFemale.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlack))
            // Confirm is enabled only after a gender type is chosen; the Male and Female handlers
            // mirror each other's highlight.
            tvConfirm.isEnabled = true
        }
        tvFemale.setOnClickListener {
            selectedGenderType.element = getString(R.string.lbl_female)
            tvFemale.setBackgroundResource(R.drawable.button_round_green_selector)
            tvMale.setBackgroundResource(R.drawable.bg_black_border)
            tvFemale.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite))
            tvMale.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlack))
            tvConfirm.isEnabled = true
        }
        tvConfirm.setOnClickListener {
            // The pick comes from the adapter's is_selected flag, not from the last tapped row, so
            // a row click that leaves no flag set still falls back to the typed text.
            selectedGender.element = checkExtraGenderSelected()
            // Without a chosen list entry and gender type, the typed text is stored as a custom gender
            if (selectedGender.element.id.length <= 0 || selectedGenderType.element.length <= 0 || selectedGender.element.id == "0") {
                mActivity.userProfile.personal_details.other_gender_id = "0"
                mActivity.userProfile.personal_details.other_gender_name = etSearch.text.toString()
                selectedGender.element.gender_name = etSearch.text.toString()
                selectedGender.element.id = "0"
                profileViewModel.otherGenderSelection.value = selectedGender.element
                mStringGender = selectedGenderType.element
                dialog.dismiss()
                return@setOnClickListener
            }
            mActivity.userProfile.personal_details.other_gender_id = selectedGender.element.id
            mActivity.userProfile.personal_details.other_gender_name = selectedGender.element.gender_name
            profileViewModel.otherGenderSelection.value = selectedGender.element
            mStringGender = selectedGenderType.element
            dialog.dismiss()
        }
        ivBack.setOnClickListener { dialog.dismiss() }
        dialog.showDialog()
    }

    /**
     * Returns the first entry of the filtered list marked is_selected, or an empty GenderDetails
     * when none is marked, which the confirm handler treats as no selection.
     */
    private fun checkExtraGenderSelected(): GenderDetails {
        for (genderDetails in profileViewModel.genderAdapter.filterList) {
            if (genderDetails.is_selected) {
                return genderDetails
            }
        }

        return GenderDetails()
    }

    private fun setShakeAnimation(view: View) {
        YoYo.with(Techniques.Shake).duration(800).playOn(view)
    }

    private fun showHeightDialog() {
        val dialog = CustomDialog(mActivity, true)
        dialog.setContentView(R.layout.dialog_height)
        val dHeightPvFeet = dialog.findViewById<PickerView>(R.id.d_height_pv_feet)
        val pickerViewInches = dialog.findViewById<PickerView>(R.id.d_height_pv_inches)
        val dHeightTvSave = dialog.findViewById<TextView>(R.id.d_height_tv_save)
        val dHeightTvHeight = dialog.findViewById<TextView>(R.id.d_height_tv_height)
        val tvClose = dialog.findViewById<TextView>(R.id.d_height_tv_close)
        val mStringHeightFeet = Ref.ObjectRef<String>()
        val mStringHeightInches = Ref.ObjectRef<String>()
        val mStringHeight = Ref.ObjectRef<String>()
        mStringHeight.element = ""
        val listHeightFeet = this.resources.getStringArray(R.array.array_height_feet)
        dHeightPvFeet.setData(ArrayList(listHeightFeet.toList()))
        val listHeightInches = this.resources.getStringArray(R.array.array_height_inches)
        pickerViewInches.setData(ArrayList(listHeightInches.toList()))
        val convertCentimeterToOnlyFeet = StaticData.convertCentimeterToOnlyFeet(mActivity.userProfile.personal_details.height)
        val convertCentimeterToOnlyInch = StaticData.convertCentimeterToOnlyInch(mActivity.userProfile.personal_details.height)
        // Pickers start at the stored height split into feet and inches; the label shows the
        // stored centimetre value as is.
        dHeightPvFeet.setSelected(convertCentimeterToOnlyFeet)
        pickerViewInches.setSelected(convertCentimeterToOnlyInch)
        dHeightTvHeight.text = this.getString(R.string.lbl_metric, mActivity.userProfile.personal_details.height)
        // No height stored yet: start from a default of 182.88 cm
        if (mActivity.userProfile.personal_details.height == "0") {
            dHeightPvFeet.setSelected(3)
            dHeightTvHeight.text = this.getString(R.string.lbl_metric, "182.88")
            // Without this default, saving without touching a picker would keep the empty pending
            // height set above.
            mStringHeight.element = "182.88"
        }
        val heightFeetRef = mStringHeightFeet
        val heightTextView = dHeightTvHeight
        val heightRef = mStringHeight
        // Each picker listener recomputes the centimetre height from both pickers, reading the
        // other picker's current text.
        dHeightPvFeet.setOnSelectListener { s -> onHeightFeetSelected(heightFeetRef, mStringHeightInches, pickerViewInches, mStringHeight, dHeightTvHeight, this, s) }
        pickerViewInches.setOnSelectListener { s -> showHeightDialog_lambda_52(heightFeetRef, dHeightPvFeet, mStringHeightInches, heightRef, heightTextView, this, s) }
        dHeightTvSave.setOnClickListener { view -> showHeightDialog_lambda_53(heightRef, this, dialog, view) }
        tvClose.setOnClickListener { view -> showHeightDialog_lambda_54(dialog, view) }
        dialog.showDialog()
    }

    private fun onHeightFeetSelected(
        mStringHeightFeet: Ref.ObjectRef<String>,
        mStringHeightInches: Ref.ObjectRef<String>,
        pickerViewInches: PickerView,
        mStringHeight: Ref.ObjectRef<String>,
        dHeightTvHeight: TextView,
        fragment: EditProfileFragment,
        s: String
    ) {
        // Picker items carry unit marks (' for feet, " for inches), which are stripped before
        // conversion, e.g. 5' and 7" become "5" and "7".
        mStringHeightFeet.element = s.replace("'", "")
        mStringHeightInches.element = pickerViewInches.text.replace("\"", "")
        mStringHeight.element = StaticData.convertFeetAndInchesToCentimeter(
            mStringHeightFeet.element,
            mStringHeightInches.element
        )
        // The converted value is shown with two decimals, e.g. 5 ft 7 in gives 170.18; if the
        // string does not parse as a Double, it is shown unformatted instead of failing.
        try {
            dHeightTvHeight.text = fragment.getString(
                R.string.lbl_metric,
                "%.2f".format(mStringHeight.element.toDouble())
            )
        } catch (e: Exception) {
            dHeightTvHeight.text =
                fragment.getString(R.string.lbl_metric, mStringHeight.element)
        }
    }

}
