/*
 * Lets the user view and edit discovery preferences. It loads the current values once from
 * PreferenceViewModel and writes each row's text from them. Number rows open an AlertDialog of
 * numeric fields, while list rows open a CustomDialog backed by CommonListViewModel and
 * CommonListAdapter. Each save calls setPreference for that row alone and rewrites only that row's
 * text, without reloading the preferences. The values map is the one shared copy of the number
 * settings: the load fills it and the number dialogs read it and write to it.
 */
package com.bribeno.android.ui.preference.activities

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.ui.commons.adapters.CommonListAdapter
import com.bribeno.android.ui.commons.viewmodels.CommonListViewModel
import com.bribeno.android.ui.preference.viewmodels.PreferenceViewModel
import com.bribeno.android.utils.Validator
import com.bribeno.android.views.CustomDialog

/**
 * Discovery preferences, opened from Settings: who to meet, age and height ranges, distance and
 * the per-topic filters, each saved on its own through PreferenceViewModel.setPreference.
 */
class PreferencesActivity : BaseActivity() {

    private lateinit var preferenceViewModel: PreferenceViewModel
    private lateinit var commonListViewModel: CommonListViewModel
    private var commonListAdapter: CommonListAdapter? = null
    /**
     * Holds the number preferences as strings keyed by their request keys, such as
     * "min_age_range". Until the load arrives it is empty, and a dialog field bound to a missing
     * key starts blank.
     */
    private val values = HashMap<String, String>()

    /** Number rows: view, title and the keys sent (a range sends both of its keys together). */
    private val numberRows = listOf(
        Triple(R.id.tvAgeRange, R.string.lbl_age_range, listOf("min_age_range", "max_age_range")),
        Triple(R.id.tvHeightRange, R.string.lbl_height_range, listOf("min_height_range", "max_height_range")),
        Triple(R.id.tvDistance, R.string.lbl_distance, listOf("distance"))
    )

    /** List rows: view, the getPreferenceList type (saved as type + "_id") and title. */
    private val listRows = listOf(
        Triple(R.id.tvMeet, "i_want_to_meet", R.string.lbl_i_want_to_meet),
        Triple(R.id.tvEducation, "education", R.string.title_education),
        Triple(R.id.tvReligion, "religion", R.string.title_religion),
        Triple(R.id.tvLookingFor, "looking_for", R.string.title_looking_for),
        Triple(R.id.tvEthnicity, "ethnicity", R.string.title_ethnicity),
        Triple(R.id.tvExercise, "excercise", R.string.title_exercise),
        Triple(R.id.tvDrinking, "drinking", R.string.title_drinking),
        Triple(R.id.tvSmoking, "smoking", R.string.title_smoking),
        Triple(R.id.tvPets, "pets", R.string.lbl_pets),
        Triple(R.id.tvCannabis, "cannabis", R.string.lbl_cannabis),
        Triple(R.id.tvKids, "kids", R.string.lbl_kids),
        Triple(R.id.tvStarSign, "star_sign", R.string.lbl_star_sign),
        Triple(R.id.tvPolitics, "politics", R.string.lbl_politics)
    )

    /**
     * Click handlers are set before the load, so a dialog opened early starts from empty values.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preferences)
        preferenceViewModel = ViewModelProvider(this).get(PreferenceViewModel::class.java)
        commonListViewModel = ViewModelProvider(this).get(CommonListViewModel::class.java)
        findViewById<View>(R.id.ivBack).setOnClickListener { finish() }
        for ((viewId, title, keys) in numberRows) {
            findViewById<View>(viewId).setOnClickListener { showNumberDialog(viewId, title, keys) }
        }
        for ((viewId, type, title) in listRows) {
            findViewById<View>(viewId).setOnClickListener { showListDialog(viewId, type, title) }
        }
        // Observers are attached before getPreferenceDetails so its result is shown.
        observeLiveData()
        preferenceViewModel.getPreferenceDetails()
    }

    private fun observeLiveData() {
        preferenceViewModel.isLoading.observe(this) {
            findViewById<ProgressBar>(R.id.progressBar).visibility = if (it) View.VISIBLE else View.GONE
        }
        preferenceViewModel.errorMessage.observe(this) { showError(it) }
        commonListViewModel.errorMessage.observe(this) { showError(it) }
        // A non-empty tokenExpired value from either view model shows the expiry dialog.
        preferenceViewModel.tokenExpired.observe(this) { if (it.isNotEmpty()) showExpiredDialog() }
        commonListViewModel.tokenExpired.observe(this) { if (it.isNotEmpty()) showExpiredDialog() }
        // Refreshes whichever list adapter the last opened dialog created; the list data itself
        // lives in commonListViewModel.
        commonListViewModel.commonListDetails.observe(this) { commonListAdapter?.notifyDataSetChanged() }
        preferenceViewModel.responseData.observe(this) {
            // The five number keys are filled before the rows are drawn, since the rows read them
            // from values.
            values["min_age_range"] = it.min_age_range
            values["max_age_range"] = it.max_age_range
            values["min_height_range"] = it.min_height_range
            values["max_height_range"] = it.max_height_range
            values["distance"] = it.distance
            for ((viewId, title, keys) in numberRows) {
                // A range row shows, for example, "18 - 30", and distance shows its single value;
                // a missing key becomes "".
                setRow(viewId, title, keys.joinToString(" - ") { key -> values[key] ?: "" })
            }
            // "i_want_to_meet" is left out of this map on purpose, so its lookup below is null.
            val lists = mapOf(
                "education" to it.education, "religion" to it.religion, "looking_for" to it.looking_for,
                "ethnicity" to it.ethnicity, "excercise" to it.excercise, "drinking" to it.drinking,
                "smoking" to it.smoking, "pets" to it.pets, "cannabis" to it.cannabis, "kids" to it.kids,
                "star_sign" to it.star_sign, "politics" to it.politics
            )
            // "I want to meet" comes as a name only, not as a list.
            for ((viewId, type, title) in listRows) {
                // Filter rows join item names, for example "Pets: Dog, Cat" if the row format lays
                // them out that way; a null lookup falls back to i_want_to_meet_name.
                setRow(viewId, title, lists[type]?.joinToString(", ") { item -> item.name } ?: it.i_want_to_meet_name)
            }
        }
    }

    private fun setRow(viewId: Int, title: Int, value: String) {
        // The row text comes from the lbl_preference_row format, filled with the title and the
        // value.
        findViewById<TextView>(viewId).text = getString(R.string.lbl_preference_row, getString(title), value)
    }

    private fun showError(message: String?) {
        if (!message.isNullOrEmpty()) {
            // Any view in the layout can anchor the snackbar; the progress bar is used because it
            // is always present.
            Validator.showSnackBarAlert(this, findViewById(R.id.progressBar), message, R.color.colorRed)
        }
    }

    private fun showNumberDialog(viewId: Int, title: Int, keys: List<String>) {
        // One numeric field per key, in key order, each prefilled from values.
        val fields = keys.map { key ->
            EditText(this).apply {
                inputType = InputType.TYPE_CLASS_NUMBER
                setText(values[key])
            }
        }
        val layout = LinearLayout(this)
        // Zero width with weight 1 makes two range fields share the width equally.
        fields.forEach { layout.addView(it, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)) }
        AlertDialog.Builder(this).setTitle(title).setView(layout)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                keys.forEachIndexed { i, key -> values[key] = fields[i].text.toString().trim() }
                // A range sends min and max in a single call, so the two are never saved apart.
                if (keys.size == 2) {
                    preferenceViewModel.setPreference(keys[0], values[keys[0]]!!, keys[1], values[keys[1]]!!)
                } else {
                    preferenceViewModel.setPreference(keys[0], values[keys[0]]!!)
                }
                // The row is redrawn from the new values at once, without waiting for the server.
                setRow(viewId, title, keys.joinToString(" - ") { key -> values[key]!! })
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * Each call builds a new dialog and adapter, while the list data stays in the shared
     * commonListViewModel.
     */
    private fun showListDialog(viewId: Int, type: String, title: Int) {
        val dialog = CustomDialog(this, false)
        dialog.setContentView(R.layout.dialog_common_list)
        dialog.findViewById<TextView>(R.id.d_common_list_tv_title).text = getString(title)
        // Preferences have no public-visibility switch.
        dialog.findViewById<View>(R.id.d_common_list_iv_visible).visibility = View.GONE
        val recyclerView = dialog.findViewById<RecyclerView>(R.id.d_common_list_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Whom to meet is one choice; a filter may hold several.
        commonListAdapter = CommonListAdapter(commonListViewModel, type == "i_want_to_meet")
        recyclerView.adapter = commonListAdapter
        // Loading starts after the adapter is set, and the observer on commonListDetails refreshes
        // the adapter when the list arrives.
        commonListViewModel.getPreferenceList(type)
        dialog.findViewById<TextView>(R.id.d_common_list_tv_save).setOnClickListener {
            // Save requires the list to have loaded, because the !! fails while commonListDetails
            // is still null.
            val selected = commonListViewModel.commonListDetails.value!!.filter { it.is_selected }
            // Selected ids are joined with "," under type + "_id", for example "education_id" =
            // "3,7". With no selection an empty string is sent.
            preferenceViewModel.setPreference(type + "_id", selected.joinToString(",") { it.id })
            setRow(viewId, title, selected.joinToString(", ") { it.name })
            dialog.dismiss()
        }
        // Close dismisses without saving, but selections already made stay in commonListViewModel.
        dialog.findViewById<TextView>(R.id.d_common_list_tv_close).setOnClickListener { dialog.dismiss() }
        dialog.showDialog()
    }
}
