package com.bribeno.android.ui.profile.activities

import android.app.Activity
import android.content.Intent
import android.location.Geocoder
import android.location.Location
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.extensions.isNotEmpty
import com.bribeno.android.interfaces.InterfacePermissionRequestAllow
import com.bribeno.android.ui.commons.adapters.CommonListAdapter
import com.bribeno.android.ui.commons.viewmodels.CommonListViewModel
import com.bribeno.android.ui.profile.adapters.CountryAdapter
import com.bribeno.android.ui.profile.viewmodels.BasicInfoViewModel
import com.bribeno.android.ui.profile.viewmodels.CountryViewModel
import com.bribeno.android.utils.StaticData
import com.bribeno.android.utils.Validator
import com.bribeno.android.views.CustomDialog
import com.bribeno.android.views.PickerView

import kotlinx.android.synthetic.main.activity_basic_info.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

// This class is named "BasicInfoActivity" and it extends the BaseActivity class.
class BasicInfoActivity : BaseActivity(), InterfacePermissionRequestAllow {
    // This is a "late" initialized variable of type "CommonListViewModel".
    private lateinit var commonListViewModel: CommonListViewModel

    // This is a "late" initialized variable of type "CommonListAdapter".
    private lateinit var commonListAdapter: CommonListAdapter

    // This is a "late" initialized variable of type "BaseActivity".
    private lateinit var mActivity: BaseActivity

    // This is a "late" initialized variable of type "Location".
    private lateinit var mLocation: Location

    // This is a "late" initialized variable of type "FusedLocationProviderClient".
    private lateinit var fusedLocationClient: FusedLocationProviderClient

    // This is a "late" initialized variable of type "BasicInfoViewModel".
    private lateinit var basicInfoViewModel: BasicInfoViewModel

    // This is a "var" variable of type "String".
    private var mStringAge = "0"

    // This is a "var" variable of type "String".
    private var mStringBirthDate = "0"

    // This is a "var" variable of type "String".
    private var mStringGender = ""

    // This is a "var" variable of type "String".
    private var mStringHeightFeet = "6"

    // This is a "var" variable of type "String".
    private var mStringHeightInches = "6"

    // This is a "var" variable of type "String".
    private var mStringHeight = "6"

    // This is a "late" initialized variable of type "CountryViewModel".
    internal lateinit var countryViewModel: CountryViewModel

    // This function is called when the activity is first created.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_basic_info)
        mActivity = this
        basicInfoViewModel = ViewModelProvider(this).get(BasicInfoViewModel::class.java)
        commonListViewModel = ViewModelProvider(this).get(CommonListViewModel::class.java)
        countryViewModel = ViewModelProvider(this).get(CountryViewModel::class.java)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        getBasicInfoDetails()
        clickEvent()
    }


    // This function is called to get the basic info details.
    private fun getBasicInfoDetails() {
        basicInfoViewModel.getBasicInfoDetails()
        basicInfoViewModel.isLoading.observe(this, { isLoading ->
            findViewById<NestedScrollView>(R.id.a_basic_info_scrollview)!!.visibility =
                if (isLoading) View.INVISIBLE else View.VISIBLE
        })
        basicInfoViewModel.responseData.observe(this, { basicInfoModel ->
            etName.setText(basicInfoModel.name)
            tvAge.text = basicInfoModel.age
            // Age is editable only while unset: an empty or "0" age leaves the picker open, any
            // other value locks it so a saved age cannot be changed here.
            tvAge.isEnabled = basicInfoModel.age.isEmpty() || basicInfoModel.age == "0"
            tvGender.text = basicInfoModel.gender
            // Height is held in centimetres; only the shown text is converted to feet and inches,
            // while the stored model value stays in centimetres.
            tvHeight.text = StaticData.convertCentimeterToFeet(basicInfoModel.height)
            tvCity.text = basicInfoModel.city_name
            tvEducation.text = basicInfoModel.education_name
            etOccupation.setText(basicInfoModel.occupation)
            tvReligion.text = basicInfoModel.religion_name

        })
        basicInfoViewModel.responseStatus.observe(this, { status ->
            if (status.success) {
                // The result is posted with mActivity.intent, which is this activity's own intent,
                // so after this assignment it is the fresh empty Intent and carries no extras back
                // to the caller.
                intent = Intent()
                setResult(Activity.RESULT_OK, mActivity.intent)
                finish()
            }

        })
    }

    // This function is called to handle click events.
    private fun clickEvent() {
        hideKeyboard(ivBack)

        tvAge.setOnClickListener {
            showAgeDialog()
        }
        tvGender.setOnClickListener {
            showGenderDialog()
        }
        tvHeight.setOnClickListener {
            showHeightDialog()
        }
        tvCity.setOnClickListener {
            if (checkLocationPermissions(this)) {
                showCityDialog()
            }
        }
        tvEducation.setOnClickListener {
            showListDialog(
                getString(R.string.title_education),
                "education",
                true,
                tvEducation,
                basicInfoViewModel.responseData.value!!.education_visibility
            )
        }
        tvReligion.setOnClickListener {
            showListDialog(
                getString(R.string.title_religion), "religion", true, tvReligion,
                basicInfoViewModel.responseData.value!!.religion_visibility
            )

        }
    }

    override fun onAllowPermission() {
        showCityDialog()
    }

    // This function is called to show the age dialog.
    private fun showAgeDialog() {
        val dialog = CustomDialog(this, false)
        dialog.setContentView(R.layout.dialog_age)

        val mDatePicker = dialog.findViewById<View>(R.id.d_age_dp_calendar) as DatePicker
        val mTextViewAge = dialog.findViewById<View>(R.id.d_age_tv_age) as TextView
        val buttonSave = dialog.findViewById<View>(R.id.d_age_tv_save) as TextView
        val buttonClose = dialog.findViewById<View>(R.id.d_age_tv_close) as TextView


        val calendar = Calendar.getInstance()
        mTextViewAge.text = getString(R.string.lbl_age_, mStringAge)
        calendar.timeInMillis = System.currentTimeMillis()
        val latestBirthDate = Calendar.getInstance()
        latestBirthDate.add(Calendar.YEAR, -19)
        // The newest selectable birth date is 19 years before now, so the picker cannot yield an
        // age under about 18 or 19.
        mDatePicker.maxDate = latestBirthDate.timeInMillis
        // The picker opens on today's date, which is later than maxDate, so it shows the clamped
        // latest allowed date instead; the change listener only fires once the user moves it, so
        // saving without touching it sends mStringAge "0" and mStringBirthDate "0".
        mDatePicker.init(
            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ) { view, year, month, day ->
            mStringAge = getAge(year, month, day)
            val cal = Calendar.getInstance()
            cal.set(year, month, day)
            // Locale.US keeps the digits ASCII whatever the device locale, so the stored date is
            // always in dd-MM-yyyy form, e.g. 05-03-2001.
            val dateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.US)
            mStringBirthDate = dateFormat.format(cal.time)
            mTextViewAge.text = getString(R.string.lbl_age_, mStringAge)
        }
        buttonSave.setOnClickListener {
            tvAge.text = mStringAge
            basicInfoViewModel.setBasicInfo("age", mStringAge)
            basicInfoViewModel.setBasicInfo("date_of_birth", mStringBirthDate)
            dialog.dismiss()
        }
        buttonClose.setOnClickListener { dialog.dismiss() }
        dialog.showDialog()
    }


// This function is called to show the gender dialog.
    private fun showGenderDialog() {
        val dialog = CustomDialog(this, false)

// Set the content view for the dialog
        dialog.setContentView(R.layout.dialog_gender)

        val mLayoutMale = dialog.findViewById<View>(R.id.d_gender_lv_male) as LinearLayout
        val mLayoutFemale = dialog.findViewById<View>(R.id.d_gender_lv_female) as LinearLayout
        val buttonSave = dialog.findViewById<View>(R.id.d_gender_tv_save) as TextView
        val buttonClose = dialog.findViewById<View>(R.id.d_gender_tv_close) as TextView

// Set initial state for gender: saving without a tap keeps the gender shown
        mStringGender = tvGender.text.toString()
        if (tvGender.text == getString(R.string.lbl_female)) {
            mLayoutFemale.setBackgroundResource(R.drawable.button_round_green_light_selector)
            mLayoutMale.setBackgroundColor(0)
            mStringGender = getString(R.string.lbl_female)
        }

// Set click listeners for gender options
        mLayoutMale.setOnClickListener {
            mLayoutMale.setBackgroundResource(R.drawable.button_round_green_light_selector)
            mLayoutFemale.setBackgroundColor(0)
            mStringGender = getString(R.string.lbl_male)
        }
        mLayoutFemale.setOnClickListener {
            mLayoutFemale.setBackgroundResource(R.drawable.button_round_green_light_selector)
            mLayoutMale.setBackgroundColor(0)
            mStringGender = getString(R.string.lbl_female)
        }
        buttonSave.setOnClickListener {
            // Without a tap this stores the gender shown when the dialog opened.
            tvGender.text = mStringGender
            basicInfoViewModel.setBasicInfo("gender", mStringGender)
            dialog.dismiss()
        }
        buttonClose.setOnClickListener { dialog.dismiss() }
// Show the dialog
        dialog.showDialog()
    }


// This function is called to show the height dialog.
    private fun showHeightDialog() {
        val dialog = CustomDialog(this, false)

// This sets the content view of the dialog to R.layout.dialog_height
        dialog.setContentView(R.layout.dialog_height)

// This finds the views with IDs d_height_pv_feet, d_height_pv_inches, d_height_tv_save, d_height_tv_height, and d_height_tv_close in the dialog layout
        val mPickerViewFeet = dialog.findViewById<View>(R.id.d_height_pv_feet) as PickerView
        val mPickerViewInches = dialog.findViewById<View>(R.id.d_height_pv_inches) as PickerView
        val mButtonSave = dialog.findViewById<View>(R.id.d_height_tv_save) as TextView
        val mTextViewHeight = dialog.findViewById<View>(R.id.d_height_tv_height) as TextView
        val mButtonClose = dialog.findViewById<View>(R.id.d_height_tv_close) as TextView

// This gets the array of strings with R.array.array_height_feet
        val arrayHeightFeet = resources.getStringArray(R.array.array_height_feet)

// This converts the array of strings to a list of strings
        val listHeightFeet = arrayHeightFeet.toList()
        mPickerViewFeet.setData(ArrayList(listHeightFeet))

// This gets the array of strings with R.array.array_height_inches
        val arrayHeightInches = resources.getStringArray(R.array.array_height_inches)

// This converts the array of strings to a list of strings
        val listHeightInches = arrayHeightInches.toList()
        mPickerViewInches.setData(ArrayList(listHeightInches))

// This sets the selected value of the mPickerViewFeet to the value of the height field in the basicInfoViewModel's response data, converted to feet using the convertCentimeterToOnlyFeet function in the StaticData class
        mPickerViewFeet.setSelected(StaticData.convertCentimeterToOnlyFeet(basicInfoViewModel.responseData.value!!.height))
// This sets the selected value of the mPickerViewInches to the value of the height field in the basicInfoViewModel's response data, converted to inches using the convertCentimeterToOnlyInch function in the StaticData class
        mPickerViewInches.setSelected(StaticData.convertCentimeterToOnlyInch(basicInfoViewModel.responseData.value!!.height))
// Sets the text of mTextViewHeight to the height field of the basicInfoViewModel's response data
        mTextViewHeight.text = getString(
            R.string.lbl_metric,
            basicInfoViewModel.responseData.value?.height
        )
        // Saving without moving a picker keeps the current height
        mStringHeight = basicInfoViewModel.responseData.value!!.height


// This sets the onSelectListener of mPickerViewFeet to a function that sets mStringHeightFeet to the selected value of mPickerViewFeet with the single quotes removed, sets mStringHeightInches to the selected value of mPickerViewInches with the double quotes removed, and sets mStringHeight to the value returned by the convertFeetAndInchesToCentimeter function in the StaticData class, with mStringHeightFeet and mStringHeightInches as arguments.
        mPickerViewFeet.setOnSelectListener { text ->
            mStringHeightFeet = text.replace("'", "")
            // Each listener reads the other picker's current text, so the centimetre value always
            // reflects both pickers; the unit marks ' and " are stripped before conversion.
            mStringHeightInches = mPickerViewInches.text.replace("\"", "")
            mStringHeight =
                StaticData.convertFeetAndInchesToCentimeter(mStringHeightFeet, mStringHeightInches)
            mTextViewHeight.text = getString(R.string.lbl_metric, mStringHeight)
        }

// This sets the onSelectListener of mPickerViewInches to a function that sets mStringHeightInches to the selected value of mPickerViewInches with the double quotes removed, sets mStringHeightFeet to the selected value of mPickerViewFeet with the single quotes removed, and sets mStringHeight to the value returned by the convertFeetAndInchesToCentimeter function in the StaticData class, with mStringHeightFeet and mStringHeightInches as arguments.
        mPickerViewInches.setOnSelectListener { text ->
            mStringHeightFeet = mPickerViewFeet.text.replace("'", "")
            mStringHeightInches = text.replace("\"", "")
            mStringHeight =
                StaticData.convertFeetAndInchesToCentimeter(mStringHeightFeet, mStringHeightInches)
            mTextViewHeight.text = getString(R.string.lbl_metric, mStringHeight)
        }

// This sets the onClickListener of mButtonSave to a function that sets the text of tvHeight in the parent activity to the value returned by the convertCentimeterToFeet function in the StaticData class, with mStringHeight as an argument, sets the value of "height" in the basicInfoViewModel to mStringHeight, sets the height field of the basicInfoViewModel's response data to mStringHeight, and dismisses the dialog.
        mButtonSave.setOnClickListener {
            // If neither picker moved, mStringHeight still holds the height the dialog opened with.
            tvHeight.text = StaticData.convertCentimeterToFeet(mStringHeight)
            basicInfoViewModel.setBasicInfo("height", mStringHeight)
            // The loaded model is patched directly so the next opening of this dialog presets the
            // pickers from the new height without reloading.
            basicInfoViewModel.responseData.value?.height = mStringHeight
            dialog.dismiss()
        }

// This sets the onClickListener of mButtonClose to a function that dismisses the dialog.
        mButtonClose.setOnClickListener { dialog.dismiss() }

        dialog.showDialog()
    }



    // This function creates a dialog box to display city information and allows the user to select their current location.
    private fun showCityDialog() {
        // Request the country list
        countryViewModel.getCountryList()

        // Create a new CustomDialog object
        val dialog = CustomDialog(this, false)

        // Set the layout for the dialog box
        dialog.setContentView(R.layout.dialog_city)

        // Find the various views within the dialog box
        val textViewCurrentLocation =
            dialog.findViewById<View>(R.id.d_city_tv_current_location) as TextView
        val spinnerCountry = dialog.findViewById<View>(R.id.d_city_sp_country) as Spinner
        val editTextZipCode = dialog.findViewById<View>(R.id.d_city_et_zip_code) as EditText
        val buttonSave = dialog.findViewById<View>(R.id.d_city_tv_save) as TextView
        val linearLayoutCity = dialog.findViewById<View>(R.id.d_d_city_ll_city) as LinearLayout
        val textViewGetCity = dialog.findViewById<View>(R.id.d_city_tv_get_city) as TextView
        val textViewCityName = dialog.findViewById<View>(R.id.d_city_tv_city_name) as TextView
        val buttonClose = dialog.findViewById<View>(R.id.d_city_tv_close) as TextView

        // Get the country ID from the basicInfoViewModel and set the text of the editTextZipCode to the zip code
        var countryId = basicInfoViewModel.responseData.value!!.country_id
        editTextZipCode.setText(basicInfoViewModel.responseData.value!!.zipcode)
        textViewCityName.text = basicInfoViewModel.responseData.value!!.city_name

        // Observe the countryViewModel's countryData and cityData
        countryViewModel.countryData.observe(this, {
            // The size check is always true once the list is non-null; the non-null assertion
            // throws if the data is null.
            if (countryViewModel.countryData.value?.size!! >= 0) {
                // Set the adapter for the spinnerCountry using a CountryAdapter
                spinnerCountry.adapter =
                    CountryAdapter(
                        mActivity,
                        countryViewModel.countryList,
                        R.layout.row_spinner_selected_text
                    )

                // Iterate through the countryList and select the country with the matching country ID
                for (i in countryViewModel.countryList.country_list.indices) {
                    // No break, so if ids repeat the last matching row wins the selection.
                    if (countryId == countryViewModel.countryList.country_list[i].country_id) {
                        spinnerCountry.setSelection(i)
                    }
                }
            }
        })

        // These observers are added each time the dialog opens and stay bound to the activity, so
        // repeated openings stack observers that all keep updating older dialog views and tvCity.
        countryViewModel.cityData.observe(this, {
            // Check if the city data returned is successful
            if (it!!.success) {
                // If the city name is not empty, display it in the textViewCityName and hide the textViewGetCity
                if (it.city_name.isNotEmpty()) {
                    linearLayoutCity.visibility = View.VISIBLE
                    textViewGetCity.visibility = View.GONE
                    tvCity.text = it.city_name
                    textViewCityName.text = it.city_name
                } else if (it.city_name.isEmpty()) {
                    // If the city name is empty, show a snack bar with a validation message
                    Validator.showSnackBarAlert(
                        mActivity,
                        textViewGetCity,
                        getString(R.string.validation_city),
                        R.color.colorRed
                    )
                }
            }
        })

        // Set an item selected listener for the spinnerCountry
        spinnerCountry.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                // When an item is selected, check if the country ID is the same as the selected country

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // If the country ID is the same as the selected country
                    if (countryId == countryViewModel.countryData.value?.get(position)!!.country_id) {
                        // Set the country Id to the selected country Id
                        countryId =
                            countryViewModel.countryData.value?.get(position)!!.country_id
                        // Make the linear layout city visible and Get city button gone
                        linearLayoutCity.visibility = View.VISIBLE
                        textViewGetCity.visibility = View.GONE
                        // Disable the zip code entry
                        editTextZipCode.isEnabled = false
                    } else {
                        // Set the country Id to the selected country Id
                        countryId =
                            countryViewModel.countryData.value?.get(position)!!.country_id
                        // Make the linear layout city gone and Get city button visible
                        linearLayoutCity.visibility = View.GONE
                        textViewGetCity.visibility = View.VISIBLE
                        // Enable the zip code entry
                        editTextZipCode.isEnabled = true
                    }
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }

        // The dialog closes right away; the city is filled in later by the async lookup, which
        // also saves city and zip without country_id.
        textViewCurrentLocation.setOnClickListener {
            // Get the last known location
            fusedLocationClient.lastLocation.addOnSuccessListener { location ->
                if (location != null) {
                    // mLocation must be set before the task starts, as doInBackground reads it;
                    // lastLocation may be null, and then nothing happens.
                    mLocation = location
                    // Look up the city of the location using AsyncTask
                    PickLocationAsyncTask(tvCity).execute()
                }
            }
            dialog.dismiss()
        }

        buttonSave.setOnClickListener {
            // Set the basic info with the selected city name, country and zip code
            basicInfoViewModel.setBasicInfo(
                "city_name", textViewCityName.text.toString(),
                "country_id", countryId, "zipcode", editTextZipCode.text.toString()
            )
            dialog.dismiss()
        }

        textViewGetCity.setOnClickListener {
            // A lookup is only sent for a non-empty zip code; an empty field silently does
            // nothing.
            if (editTextZipCode.text.toString().isNotEmpty()) {

                countryViewModel.getCityDetails(countryId, editTextZipCode.text.toString())
            }
        }

        buttonClose.setOnClickListener { dialog.dismiss() }
        dialog.showDialog()
    }

    // This function creates a dialog box to display a list of items and allows the user to select one or more items.
    private fun showListDialog(
        titleString: String,
        type: String,
        isSingleChoice: Boolean,
        mTextView: TextView,
        publicVisible: Boolean
    ) {
        // Create a new CustomDialog object
        val dialog = CustomDialog(this, false)

        // Set the layout for the dialog box
        dialog.setContentView(R.layout.dialog_common_list)

        // Find the various views within the dialog box
        val mTextViewTitle = dialog.findViewById<View>(R.id.d_common_list_tv_title) as TextView
        val mRecyclerView =
            dialog.findViewById<View>(R.id.d_common_list_recycler_view) as RecyclerView
        val mTextViewVisible = dialog.findViewById<View>(R.id.d_common_list_iv_visible) as TextView
        val mTextViewSave = dialog.findViewById<View>(R.id.d_common_list_tv_save) as TextView
        val mTextViewClose = dialog.findViewById<View>(R.id.d_common_list_tv_close) as TextView


        mTextViewTitle.text = titleString
        var isVisible = publicVisible
        mTextViewVisible.setCompoundDrawablesRelativeWithIntrinsicBounds(
            null,
            null,
            ContextCompat.getDrawable(
                mActivity,
                if (isVisible) R.drawable.icon_button_visible else R.drawable.icon_button_invisible
            ),
            null
        )
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        // A new adapter is built per dialog, but the observer added below stays registered for the
        // activity's life, so older adapters are still notified after their dialog closes.
        commonListAdapter = CommonListAdapter(commonListViewModel, isSingleChoice)
        commonListViewModel.getCommonList(type)
        commonListViewModel.commonListDetails.observe(this, {
            commonListAdapter.notifyDataSetChanged()
        })
        mRecyclerView.adapter = commonListAdapter

        mTextViewVisible.setOnClickListener {
            isVisible = !isVisible
            mTextViewVisible.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                ContextCompat.getDrawable(
                    mActivity,
                    if (isVisible) R.drawable.icon_button_visible else R.drawable.icon_button_invisible
                ),
                null
            )
        }

        mTextViewSave.setOnClickListener {
            val buildId = StringBuilder()
            val buildName = StringBuilder()
            // Selected rows are joined in list order, e.g. ids 3 and 7 with names A and B give
            // "3,7" and "A, B"; ids use a bare comma, names a comma and space.
            for (i in 0 until (commonListViewModel.commonListDetails.value!!.size)) {
                if (commonListViewModel.commonListDetails.value!![i].is_selected) {
                    if (buildId.isEmpty()) {
                        buildId.append(commonListViewModel.commonListDetails.value!![i].id)
                        buildName.append(commonListViewModel.commonListDetails.value!![i].name)
                    } else {
                        buildId.append(",").append(commonListViewModel.commonListDetails.value!![i].id)
                        buildName.append(", ").append(commonListViewModel.commonListDetails.value!![i].name)
                    }
                }
            }
            if (buildId.toString().isNotEmpty()) {
                mTextView.text = buildName.toString()
                basicInfoViewModel.setBasicInfo(
                    "${type}_id", buildId.toString(),
                    "${type}_visibility", isVisible.toString(), false
                )
                basicInfoViewModel.setVisibility(
                    "${type}_visibility",
                    isVisible
                )
            } else {
                mTextView.text = ""
                basicInfoViewModel.setBasicInfo(
                    "${type}_id", "0",
                    "${type}_visibility", false.toString(), false
                )
                basicInfoViewModel.setVisibility(
                    "${type}_visibility",
                    false
                )
            }
            dialog.dismiss()
        }

        mTextViewClose.setOnClickListener { dialog.dismiss() }
        dialog.showDialog()
    }

    private fun getAge(year: Int, month: Int, day: Int): String {
        val dob: Calendar = Calendar.getInstance()
        val today: Calendar = Calendar.getInstance()
        dob.set(year, month, day)
        var age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR)
        // Day-of-year comparison decides whether this year's birthday has passed: born 2001 with
        // today in 2024 gives 23, reduced to 22 if today's day-of-year is still before the birth
        // day-of-year. Around 29 February in leap years this can be off by one day.
        if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) {
            age--
        }
        return age.toString()
    }


    // This function is called when the user clicks the back button
    fun onBackClick(view: View) {
        // Save name and occupation when all required fields pass the check, otherwise close the activity
        if (etName.isNotEmpty(true)
            && tvAge.isNotEmpty()
            && tvGender.isNotEmpty()
            && tvHeight.isNotEmpty()
            && tvCity.isNotEmpty()

        ) {
            // Set basic info to be saved in ViewModel
            basicInfoViewModel.setBasicInfo(
                "name", etName.text.toString().trim(), "occupation",
                etOccupation.text.toString().trim(), true
            )
        } else {
            finish()
        }
    }

    // This class extends AsyncTask and looks up the city and zip code of the last known location in the background.
    inner class PickLocationAsyncTask(cityText: TextView) : AsyncTask<Int, String, String>() {

        // This is a TextView that will display the city name.
        private val textCity: TextView = cityText

        // This is a String variable that will store the city name.
        private var city = ""

        // This is a String variable that will store the zip code.
        private var zipCode = ""

        // This function is executed in the background thread
        override fun doInBackground(vararg params: Int?): String? {
            try {
                // Get the city and zip code using the help of geocoding
                val geoCoder = Geocoder(mActivity, Locale.getDefault())
                val address = geoCoder.getFromLocation(
                    mLocation.latitude, mLocation.longitude, 1
                )
                // An empty result list throws here, and a null postalCode throws on assignment;
                // both are caught, leaving city and zip code empty.
                if (address[0].locality != null) {
                    this.city = address[0].locality
                    this.zipCode = address[0].postalCode
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The result is unused; city and zipCode are handed to onPostExecute through fields
            // instead.
            return null
        }

        // This function is executed in the main thread once the background thread has finished
        override fun onPostExecute(result: String?) {
            // A failed lookup (no city found) leaves the stored city and zip code as they are
            if (this.city.isEmpty()) return
            // Set the text of the TextView with the city name
            this.textCity.text = this.city

            // Call the setBasicInfo function of the basicInfoViewModel to update the city and zip code
            basicInfoViewModel.setBasicInfo("city_name", this.city,"zipcode", this.zipCode, false)
        }
    }

}
