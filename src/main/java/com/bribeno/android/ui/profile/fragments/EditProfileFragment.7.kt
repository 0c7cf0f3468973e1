package com.bribeno.android.ui.profile.fragments

import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.AsyncTask
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.gms.location.FusedLocationProviderClient
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.extensions.afterTextChanged
import com.bribeno.android.interfaces.InterfacePermissionRequestAllow
import com.bribeno.android.ui.profile.adapters.CountryAdapter
import com.bribeno.android.ui.profile.models.CountryItemDetails
import com.bribeno.android.ui.profile.viewmodels.CountryViewModel
import com.bribeno.android.ui.profile.viewmodels.ProfileViewModel
import com.bribeno.android.utils.StaticData
import com.bribeno.android.utils.Validator
import com.bribeno.android.views.CustomDialog
import com.bribeno.android.views.PickerView
import java.util.Locale
import kotlin.jvm.internal.Ref

class EditProfileFragment : Fragment(), InterfacePermissionRequestAllow {

    private lateinit var profileViewModel: ProfileViewModel
    private lateinit var mActivity: BaseActivity
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private var mLocation: Location? = null
    lateinit var countryViewModel: CountryViewModel



    private fun showHeightDialog() {
        val mDialog = CustomDialog(mActivity, true)
        mDialog.setContentView(R.layout.dialog_height)

        var mStringHeightFeet: String = mActivity.userProfile.personal_details.feet
        var mStringHeightInches: String = mActivity.userProfile.personal_details.inches
        var mStringHeight: String = mActivity.userProfile.personal_details.height

        val pickerViewFeet: PickerView = mDialog.findViewById(R.id.d_height_pk_feet)
        val pickerViewInches: PickerView = mDialog.findViewById(R.id.d_height_pk_inches)
        val pickerViewInches1: PickerView = mDialog.findViewById(R.id.d_height_pk_inches1)
        val tvSave: TextView = mDialog.findViewById(R.id.d_height_tv_save)
        val tvCancel: TextView = mDialog.findViewById(R.id.d_height_tv_cancel)
        val inchesTextView: TextView = mDialog.findViewById(R.id.d_height_tv_inches)
        val height: TextView = mDialog.findViewById(R.id.d_height_tv_height)


        pickerViewInches1.visibility = View.VISIBLE
        inchesTextView.visibility = View.VISIBLE

        val valuesFeet: Array<String> = StaticData.getHeightFeet
        val heightUnits: Array<String> = StaticData.getHeightUnits
        val inchesFeet: Array<String> = StaticData.getInches
        val inches1Feet: Array<String> = StaticData.getInches1

        pickerViewFeet.setData(valuesFeet)
        pickerViewInches.setData(heightUnits)
        pickerViewInches1.setData(inchesFeet)
        inchesTextView.text = "in"

        // Moving the feet wheel recomputes centimetres from the feet and inches wheels, with the
        // mark symbols stripped first so StaticData receives bare numbers.
        pickerViewFeet.setOnSelectListener{
            pickerViewFeet.setFontColor(android.graphics.Color.BLACK)
            pickerViewInches.setFontColor(android.graphics.Color.WHITE)
            pickerViewInches1.setFontColor(android.graphics.Color.WHITE)

            mStringHeightFeet = pickerViewFeet.text.replace("'", "")
            mStringHeightInches = pickerViewInches1.text?.replace("\"", "").toString()
            mStringHeight = StaticData.convertFeetAndInchesToCentimeter(mStringHeightFeet, mStringHeightInches)
            // Formats to two decimals when the value parses as a number; otherwise the raw string
            // is shown, so a blank or non-numeric height never throws here.
            try {
                height.text = getString(R.string.lbl_metric, "%.2f".format(mStringHeight.toDouble()))
            } catch (e: Exception) {
                height.text = getString(R.string.lbl_metric, mStringHeight)
            }
        }


        // Preselects the wheels from the saved profile. No wheel moves if the stored text matches
        // no entry.
        inchesFeet.indices.toList().forEach { i ->
            if (mStringHeightInches == inchesFeet[i]) {
                pickerViewInches1.setSelectedItemPosition(i)
            }
        }

        // Runs after the inches loop, so a stored value that matches a single-value unit entry
        // (quote marks stripped) switches the dialog to the one-picker layout: feet and the second
        // inches picker are hidden and only pickerViewInches stays visible.
        heightUnits.indices.toList().forEach {i ->
            if (mStringHeightInches == heightUnits[i].replace("\"","")) {
                pickerViewInches.setSelectedItemPosition(i)
                pickerViewFeet.visibility = View.GONE
                pickerViewInches.visibility = View.VISIBLE
                pickerViewInches1.visibility = View.GONE
                inchesTextView.visibility = View.GONE
                pickerViewInches.setFontColor(android.graphics.Color.BLACK)
                pickerViewInches1.setFontColor(android.graphics.Color.WHITE)
                pickerViewFeet.setFontColor(android.graphics.Color.WHITE)
                pickerViewInches1.setFontColor(android.graphics.Color.WHITE)
            }
        }

        valuesFeet.indices.toList().forEach { i ->
            if (mStringHeightFeet == valuesFeet[i]) {
                pickerViewFeet.setSelectedItemPosition(i)
            }
        }

        try {
            height.text = getString(R.string.lbl_metric, "%.2f".format(mStringHeight.toDouble()))
        } catch (e: Exception) {
            height.text = getString(R.string.lbl_metric, mStringHeight)
        }
        pickerViewFeet.setFontColor(android.graphics.Color.BLACK)
        pickerViewInches.setFontColor(android.graphics.Color.WHITE)
        pickerViewInches1.setFontColor(android.graphics.Color.WHITE)

        pickerViewInches.setOnSelectListener{
            pickerViewFeet.setFontColor(android.graphics.Color.WHITE)
            pickerViewFeet.visibility = View.GONE
            pickerViewInches.visibility = View.VISIBLE
            pickerViewInches1.visibility = View.GONE
            inchesTextView.visibility = View.GONE
            pickerViewInches.setFontColor(android.graphics.Color.BLACK)
            pickerViewInches1.setFontColor(android.graphics.Color.WHITE)
            // Reads pickerViewInches1 even though this listener belongs to pickerViewInches, then
            // strips "cm" so the rest can be parsed as a number for the metric label.
            mStringHeightInches = pickerViewInches1.text
            mStringHeight = mStringHeightInches.replace("cm","")
            try {
                height.text = getString(R.string.lbl_metric, "%.2f".format(mStringHeight.toDouble()))
            } catch (e: Exception) {
                height.text = getString(R.string.lbl_metric, mStringHeight)
            }
        }

        // Changing inches uses the current feet wheel, e.g. 5 and 10 give about 177.8 cm if
        // StaticData converts at 2.54 cm per inch.
        pickerViewInches1.setOnSelectListener{ text ->
            mStringHeightFeet = pickerViewFeet.text.replace("'", "")
            mStringHeightInches = text.replace("\"", "")
            mStringHeight = StaticData.convertFeetAndInchesToCentimeter(mStringHeightFeet, mStringHeightInches)
            try {
                height.text = getString(R.string.lbl_metric, "%.2f".format(mStringHeight.toDouble()))
            } catch (e: Exception) {
                height.text = getString(R.string.lbl_metric, mStringHeight)
            }
        }

        tvSave.setOnClickListener {
            // An empty height is not saved, but the dialog still closes.
            if (mStringHeight.isNotEmpty()) {
                // view!! throws if the fragment's view was destroyed while the dialog was open.
                view!!.findViewById<TextView>(R.id.tvHeight).text = StaticData.convertCentimeterToFeet(mStringHeight)
                profileViewModel.setBasicInfo("height", mStringHeight)
                mActivity.userProfile.personal_details.height = mStringHeight
            }
            mDialog.dismiss()
        }
        tvCancel.setOnClickListener {
            mDialog.dismiss()
        }

        mDialog.showDialog()
    }


    private fun showCityDialog() {
        countryViewModel.getCountryList_2()
        val mDialog = CustomDialog(mActivity, true)
        mDialog.setContentView(R.layout.dialog_city)
        val currentLocation: TextView = mDialog.findViewById(R.id.d_city_tv_current_location)
        val spCountry: Spinner = mDialog.findViewById(R.id.d_city_sp_country)
        val zipCode: EditText = mDialog.findViewById(R.id.d_city_et_zip_code)
        val save: TextView = mDialog.findViewById(R.id.d_city_tv_save)
        val cityLinear: LinearLayout = mDialog.findViewById(R.id.d_d_city_ll_city)
        val cityGet: TextView = mDialog.findViewById(R.id.d_city_tv_get_city)
        val cityName: TextView = mDialog.findViewById(R.id.d_city_tv_city_name)
        val cancel: TextView = mDialog.findViewById(R.id.d_city_tv_close)

        // Held in a Ref so the spinner listener and the city-lookup click can both read and
        // reassign the chosen country after this method returns.
        val countryId = Ref.ObjectRef<String>()
        countryId.element = mActivity.userProfile.personal_details.country_id
        zipCode.setText(mActivity.userProfile.personal_details.zipcode)
        cityName.text = mActivity.userProfile.personal_details.city_name
        // The stored city is only valid while the zip code matches the saved one
        zipCode.afterTextChanged { s ->
            if (mActivity.userProfile.personal_details.zipcode == s) {
                cityLinear.visibility = View.VISIBLE
                cityGet.visibility = View.GONE
            } else {
                cityLinear.visibility = View.GONE
                cityGet.visibility = View.VISIBLE
            }
        }
        countryViewModel.countryData.observe(viewLifecycleOwner, { list ->
            if (countryViewModel.countryData.value!!.size >= 0) {
                val countryAdapter = CountryAdapter(mActivity, countryViewModel.countryList, R.layout.row_spinner_selected_text)
                spCountry.adapter = countryAdapter
                countryViewModel.countryList.country_list.indices.toList().forEach { i ->
                    if (countryId.element == countryViewModel.countryList.country_list[i].country_id) {
                        spCountry.setSelection(i)
                    }
                }
            }
        })
        // Observed against the activity rather than the fragment's view lifecycle, so each time
        // the dialog opens another observer is added and stays until the activity is destroyed.
        countryViewModel.isLoading.observe(mActivity) {
            mActivity.showLoadingDialog(it)
        }
        // A successful reply with a city fills the row; a successful reply with an empty name
        // shows the city validation snackbar instead. An unsuccessful reply changes nothing.
        countryViewModel.cityData.observe(mActivity) { list ->
            if (countryViewModel.cityData.value!!.success) {
                if (countryViewModel.cityData.value!!.city_name.isNotEmpty()) {
                    cityLinear.visibility = View.VISIBLE
                    cityGet.visibility = View.GONE
                    cityName.text = list.city_name
                } else if (countryViewModel.cityData.value!!.city_name.isEmpty()) {
                    Validator.showSnackBarAlert(mActivity, cityGet, getString(R.string.validation_city), R.color.colorRed)
                }
            }
        }

        spCountry.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}

            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                countryId.element = (parent.getItemAtPosition(position) as CountryItemDetails).country_id
                // The stored city is shown only when both the country and a non-empty zip still
                // match the saved profile; any mismatch, including an empty zip, asks for a new
                // lookup.
                if (countryId.element == mActivity.userProfile.personal_details.country_id) {
                    cityLinear.visibility = View.VISIBLE
                    cityGet.visibility = View.GONE
                    if (zipCode.text.isNotEmpty()) {
                        if (mActivity.userProfile.personal_details.zipcode != zipCode.text.toString()) {
                            cityLinear.visibility = View.GONE
                            cityGet.visibility = View.VISIBLE
                        }
                    } else {
                        cityLinear.visibility = View.GONE
                        cityGet.visibility = View.VISIBLE
                    }
                } else {
                    cityLinear.visibility = View.GONE
                    cityGet.visibility = View.VISIBLE
                }
            }
        }


        currentLocation.setOnClickListener {
            // lastLocation can deliver null when the device has no cached fix; in that case
            // nothing happens. The dialog is dismissed right away, before the result arrives.
            fusedLocationClient.lastLocation
                .addOnSuccessListener { location: Location? ->
                    if (location != null) {
                        mLocation = location
                        // The geocoded name is written straight into the profile's tvCity view,
                        // not into the dialog.
                        PickLocationAsyncTask(view!!.findViewById(R.id.tvCity)).execute()
                    }
                }
            mDialog.dismiss()
        }

        save.setOnClickListener {
            if (cityName.text.isNotEmpty()) {
                countryViewModel.setCityInfo(cityName.text.toString(), profileViewModel = profileViewModel)

                // Clears the city text whenever the profile holds a non-empty country name.
                if (mActivity.userProfile.personal_details.countryName.isNotEmpty()) {
                    view!!.findViewById<TextView>(R.id.tvCity).text =""
                }
                mDialog.dismiss()
            } else {
                Validator.showSnackBarAlert(mActivity, cancel, getString(R.string.validation_city), R.color.colorRed)
            }
        }
        cityGet.setOnClickListener {
            // A lookup needs both a country id and a zip; with either empty the tap is ignored.
            if (countryId.element.isNotEmpty() && zipCode.text.isNotEmpty()) {
                countryViewModel.getCityAPICall(context = mActivity, _countryId = countryId.element, _zipCode = zipCode.text.toString())
            }
        }
        cancel.setOnClickListener {
            mDialog.dismiss()
        }

        mDialog.showDialog()
        // Called after the dialog is shown, so any location prompt appears on top of it.
        showLocationAlert()
    }




    /**
     * Geocodes mLocation off the main thread and writes the locality into the given TextView, with
     * a loading dialog shown for the duration.
     */
    inner class PickLocationAsyncTask(private val location: TextView) : AsyncTask<Int, String, String>() {
        var countryName: String = ""
        var resultsLatitude: String? = null
        var resultsLongitude: String? = null
        var errorResult: String? = null

        override fun onPreExecute() {
            super.onPreExecute()
            mActivity.showLoadingDialog(true)
        }

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg params: Int?): String? {
            try {
                mLocation?.let {
                    // Asks for at most one address. On an empty list countryName stays "", so the
                    // view is cleared rather than left unchanged.
                    val geocoder = Geocoder(context, Locale.getDefault())
                    val addresses: MutableList<Address> = geocoder.getFromLocation(
                        it.latitude,
                        it.longitude,
                        1
                    )!!
                    if (addresses.isEmpty()) {
                        resultsLatitude = "" + mLocation!!.latitude
                        resultsLongitude = "" + mLocation!!.longitude
                    } else {
                        // Uses the locality (city) of the first address, despite the field name. A
                        // null locality throws, which the catch turns into a null result.
                        countryName = addresses[0].locality
                        resultsLatitude = "" + mLocation!!.latitude
                        resultsLongitude = "" + mLocation!!.longitude
                    }
                }
            } catch (ex: Exception) {
                // Any geocoder failure, such as a missing backend or a network error, yields null,
                // and onPostExecute then clears the text.
                return null
            }
            return countryName
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(countryName: String?) {
            location.text = countryName
            mActivity.showLoadingDialog(false)
        }
    }

    override fun requestAllow(request_code: Int) {
        TODO("Not yet implemented")
    }
}
