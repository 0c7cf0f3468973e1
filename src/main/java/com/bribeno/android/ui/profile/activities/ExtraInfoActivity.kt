/*
 * Shows a profile's extra lifestyle details and lets the user edit each one in a list dialog.
 * onCreate gets the ViewModels, then getBasicInfoDetails starts the load and observes its results,
 * and clickEvent attaches a dialog opener to every field. Each dialog asks CommonListViewModel for
 * the options of one type key, lets the user pick one or several and toggle public visibility,
 * then sends the joined ids to BasicInfoViewModel. A successful status or the back action finishes
 * the screen with RESULT_OK.
 */
package com.bribeno.android.ui.profile.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.ui.commons.adapters.CommonListAdapter
import com.bribeno.android.ui.commons.viewmodels.CommonListViewModel
import com.bribeno.android.ui.profile.viewmodels.BasicInfoViewModel
import com.bribeno.android.ui.profile.viewmodels.CountryViewModel
import com.bribeno.android.views.CustomDialog
import kotlinx.android.synthetic.main.activity_extra_info.*

class ExtraInfoActivity() : BaseActivity() {

    private lateinit var basicInfoViewModel: BasicInfoViewModel
    private lateinit var commonListViewModel: CommonListViewModel
    private lateinit var  countryViewModel: CountryViewModel

    private lateinit var  commonListAdapter: CommonListAdapter
     // Set to this activity in onCreate; drawables and the result intent are read through it.
     private lateinit var mActivity : BaseActivity

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_extra_info)
        mActivity=this
        basicInfoViewModel = ViewModelProvider(this).get(BasicInfoViewModel::class.java)
        commonListViewModel = ViewModelProvider(this).get(CommonListViewModel::class.java)
        countryViewModel = ViewModelProvider(this).get(CountryViewModel::class.java)

        // The click handlers registered next read responseData.value with !!, so they rely on this
        // load having delivered data before any field is tapped.
        getBasicInfoDetails()
        clickEvent()
    }

    private fun getBasicInfoDetails() {
        basicInfoViewModel.getBasicInfoDetails()
        // INVISIBLE rather than GONE hides the content while loading but keeps its layout space.
        basicInfoViewModel.isLoading.observe(this) {
            findViewById<NestedScrollView>(R.id.a_basic_info_scrollview).visibility =
                if (it) View.INVISIBLE else View.VISIBLE
        }

        basicInfoViewModel.responseData.observe(this) {

            tvExercise.text = it.excercise_name
            tvDrinking.text = it.drinking_name
            tvSmoking.text = it.smoking_name
            tvPets.text = it.pets_name
            tvCannabis.text = it.cannabis_name
            tvKids.text = it.kids_name
            tvStarSign.text = it.star_sign_name
            tvPolitics.text = it.politics_name
            // Multi-value fields are shown joined with a comma and space, for example names
            // Friends and Dating become "Friends, Dating"; saving writes names with a bare comma
            // instead.
            tvLookingFor.text = it.looking_for.joinToString(", ") { f -> f.name }
            tvEthnicity.text = it.ethnicity.joinToString(", ") { f -> f.name }
        }
        // On success the activity's intent is replaced with an empty Intent and returned with
        // RESULT_OK; mActivity is this activity, so mActivity.intent is that new Intent.
        basicInfoViewModel.responseStatus.observe(this) { status ->
            if (status.success) {
                this.intent = Intent()
                setResult(Activity.RESULT_OK, mActivity.intent)
                finish()
            }
        }

    }


    private fun clickEvent() {

       hideKeyboard(ivBack)

        // Each field passes its title, a type key, whether only one choice is allowed, the view to
        // update, and its current visibility flag from the loaded data. Only looking_for and
        // ethnicity allow several choices. The key is used as written to build the "<type>_id" and
        // "<type>_visibility" names on save.
        findViewById<TextView>(R.id.tvLookingFor).setOnClickListener {
            showListDialog(getString(R.string.title_looking_for), "looking_for", false, findViewById(R.id.tvLookingFor),basicInfoViewModel.responseData.value!!.looking_for_visibility)
        }
        findViewById<TextView>(R.id.tvEthnicity).setOnClickListener {
            showListDialog(getString(R.string.title_ethnicity), "ethnicity", false, findViewById(R.id.tvEthnicity),basicInfoViewModel.responseData.value!!.ethnicity_visibility)
        }
        findViewById<TextView>(R.id.tvExercise).setOnClickListener {
            showListDialog(getString(R.string.title_exercise), "excercise", true, findViewById(R.id.tvExercise),basicInfoViewModel.responseData.value!!.excercise_visibility)
        }
        findViewById<TextView>(R.id.tvDrinking).setOnClickListener {
            showListDialog(getString(R.string.title_drinking), "drinking", true, findViewById(R.id.tvDrinking),basicInfoViewModel.responseData.value!!.drinking_visibility)
        }
        findViewById<TextView>(R.id.tvSmoking).setOnClickListener {
            showListDialog(getString(R.string.title_smoking), "smoking", true, findViewById(R.id.tvSmoking),basicInfoViewModel.responseData.value!!.smoking_visibility)
        }
        findViewById<TextView>(R.id.tvPets).setOnClickListener {
            showListDialog(getString(R.string.lbl_pets), "pets", true, findViewById(R.id.tvPets),basicInfoViewModel.responseData.value!!.pets_visibility)
        }
        findViewById<TextView>(R.id.tvCannabis).setOnClickListener {
            showListDialog(getString(R.string.lbl_cannabis), "cannabis", true, findViewById(R.id.tvCannabis),basicInfoViewModel.responseData.value!!.cannabis_visibility)
        }
        findViewById<TextView>(R.id.tvKids).setOnClickListener {
            showListDialog(getString(R.string.lbl_kids), "kids", true, findViewById(R.id.tvKids),basicInfoViewModel.responseData.value!!.kids_visibility)
        }
        findViewById<TextView>(R.id.tvStarSign).setOnClickListener {
            showListDialog(getString(R.string.lbl_star_sign), "star_sign", true, findViewById(R.id.tvStarSign),basicInfoViewModel.responseData.value!!.star_sign_visibility)
        }
        findViewById<TextView>(R.id.tvPolitics).setOnClickListener {
            showListDialog(getString(R.string.lbl_politics), "politics", true, findViewById(R.id.tvPolitics),basicInfoViewModel.responseData.value!!.politics_visibility)
        }

    }

    private fun showListDialog(
        titleString: String,
        type: String,
        isSingleChoice: Boolean,
        mTextView: TextView, publicVisible : Boolean
    ) {
        // A new dialog is built on every tap, so no selection or visibility state carries over
        // between openings.
        val dialog = CustomDialog(this, false)
        dialog.setContentView(R.layout.dialog_common_list)
        val mTitle = dialog.findViewById<TextView>(R.id.d_common_list_tv_title)
        val mRecyclerView = dialog.findViewById<RecyclerView>(R.id.d_common_list_recycler_view)
        val mVisibility = dialog.findViewById<TextView>(R.id.d_common_list_iv_visible)
        val mSave = dialog.findViewById<TextView>(R.id.d_common_list_tv_save)
        val mClose = dialog.findViewById<TextView>(R.id.d_common_list_tv_close)
        mTitle.text = titleString
        // The eye icon starts from the visibility flag loaded for this field.
        if (publicVisible){
            mVisibility.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
               ContextCompat.getDrawable(mActivity,R.drawable.icon_button_visible),
                null
            )
        }else{
            mVisibility.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                ContextCompat.getDrawable(mActivity,R.drawable.icon_button_invisible),
                null
            )
        }
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        // The field is replaced on each opening. The adapter receives the ViewModel itself, so
        // selections are kept as is_selected on the ViewModel's list items.
        commonListAdapter = CommonListAdapter(commonListViewModel, isSingleChoice)
        commonListViewModel.getCommonList(type)
        // Public visibility toggled in the dialog, saved together with the selection
        var isVisible= publicVisible
        // Registered with the activity as owner each time a dialog opens; every emission refreshes
        // whichever adapter the field currently holds.
        commonListViewModel.commonListDetails.observe(this) {
            commonListAdapter.notifyDataSetChanged()
        }
        mRecyclerView.adapter = commonListAdapter
        mVisibility.setOnClickListener {
            isVisible = !isVisible
            // Redraws the end icon to match the flipped flag.
            mVisibility.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                if (isVisible) ContextCompat.getDrawable(mActivity,R.drawable.icon_button_visible) else ContextCompat.getDrawable(mActivity,R.drawable.icon_button_invisible),
                null
            )
        }
        mSave.setOnClickListener {
            // Collects selected items in list order. If items with ids 3 and 7 and names Often and
            // Never are selected, the ids become "3,7" and the names "Often,Never".
            val commonListId = StringBuilder()
            val commonListName = StringBuilder()
            for (i in 0 until commonListViewModel.commonListDetails.value!!.size) {
                if (commonListViewModel.commonListDetails.value!![i].is_selected) {
                    // The first selected item is appended without a leading comma, so no separator
                    // appears at the start.
                    if (commonListId.isEmpty()) {
                        commonListId.append(commonListViewModel.commonListDetails.value!![i].id)
                        commonListName.append(commonListViewModel.commonListDetails.value!![i].name)
                    } else {
                        commonListId.append(",").append(commonListViewModel.commonListDetails.value!![i].id)
                        commonListName.append(",").append(commonListViewModel.commonListDetails.value!![i].name)
                    }
                }
            }
            // With at least one selection, the ids and the toggled visibility are saved under keys
            // built from the type. For type "pets" these are "pets_id" and "pets_visibility".
            if (commonListId.isNotEmpty()) {
                mTextView.text = commonListName.toString()
                basicInfoViewModel.setBasicInfo(type + "_id", commonListId.toString(), type + "_visibility", isVisible.toString(), false)
                // Also records the same visibility value in BasicInfoViewModel under the same key.
                basicInfoViewModel.setVisibility(type + "_visibility", isVisible)
            } else {
                // With nothing selected, the field text is cleared, the id is sent as "0", and
                // visibility is set to false whatever the toggle shows.
                mTextView.text = ""
                basicInfoViewModel.setBasicInfo(type + "_id", "0", type + "_visibility", "false", false)
                basicInfoViewModel.setVisibility(type + "_visibility", false)
            }
            dialog.dismiss()
        }
        // Closing sends nothing, so any change to the selection or visibility made in this dialog
        // is not saved.
        mClose.setOnClickListener {
            dialog.dismiss()
        }
        dialog.showDialog()
    }

    // Takes a View to match the click-handler signature. It returns RESULT_OK with an empty
    // Intent, as a successful save does, whether or not anything was saved.
    fun onBackClick(view: View) {

        this.intent = Intent()
        setResult(Activity.RESULT_OK, mActivity.intent)
        finish()
    }


}
