package com.bribeno.android.ui.profile.fragments

import android.content.Intent
import android.location.Geocoder
import android.location.Location
import android.os.AsyncTask
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.interfaces.InterfacePermissionRequestAllow
import com.bribeno.android.ui.commons.adapters.CommonListAdapter
import com.bribeno.android.ui.commons.viewmodels.CommonListViewModel
import com.bribeno.android.ui.profile.models.CountryList
import com.bribeno.android.ui.profile.viewmodels.CountryViewModel
import com.bribeno.android.ui.profile.viewmodels.ProfileViewModel
import com.bribeno.android.views.CustomDialog
import java.util.Calendar
import java.util.Locale
import kotlin.jvm.internal.Ref

class EditProfileFragment : Fragment(), InterfacePermissionRequestAllow {

    private lateinit var commonListAdapter: CommonListAdapter
    private lateinit var commonListViewModel: CommonListViewModel
    lateinit var countryViewModel: CountryViewModel
    private lateinit var mActivity: BaseActivity
    private lateinit var mLocation: Location
    private lateinit var profileViewModel: ProfileViewModel
    private lateinit var rootView: View
    private val REQUEST_CODE_BASIC_INFO: Int = 0

    private fun showCityDialog(cityId: String, mTextView: TextView) {

        var countryId = ""
        val cityDialog = CustomDialog(mActivity, false)
        cityDialog.setContentView(R.layout.dialog_local_city)
        val cityText = cityDialog.findViewById<TextView>(R.id.d_local_city_et_city)
        val zipCode = cityDialog.findViewById<EditText>(R.id.d_local_city_et_zip_code)
        val locationButton = cityDialog.findViewById<TextView>(R.id.d_local_city_iv_location)
        val cancel = cityDialog.findViewById<TextView>(R.id.d_local_city_tv_close)
        val save = cityDialog.findViewById<TextView>(R.id.d_local_city_tv_save)
        // Looks up the city details for the entered zip code
        locationButton.setOnClickListener { view1: View? ->
            mActivity.hideKeyboard(rootView)
            // The lookup runs only for a non-empty zip code. countryId stays "" inside this
            // dialog.
            if (zipCode.text.toString().isNotEmpty()) {
                countryViewModel.getCityDetails(countryId, zipCode.text.toString())
            }
        }
        save.setOnClickListener { view12: View? ->
            mActivity.hideKeyboard(rootView)
            // Both the stored profile and the tvCity view take the name from cityData, while the
            // request sends the text typed into the dialog, so the two may differ.
            mActivity.userProfile.personal_details.city_name = countryViewModel.cityData.value!!.city_name
            view!!.findViewById<TextView>(R.id.tvCity).text = countryViewModel.cityData.value!!.city_name
            profileViewModel.setBasicInfo(
                "city_name",
                cityText.text.toString(),
                "country_id",
                countryId,
                "zipcode",
                zipCode.text.toString()
            )
            cityDialog.dismiss()
        }
        cancel.setOnClickListener { view13: View? ->
            countryViewModel.cityData.value = CountryList()
            cityDialog.dismiss()
        }
        cityDialog.showDialog()
    }

    private fun showLocationAlert() {
        val locationDialog = CustomDialog(mActivity, true)
        locationDialog.setContentView(R.layout.dialog_location_info)
        val Ok = locationDialog.findViewById<TextView>(R.id.d_close)
        Ok.setOnClickListener { view: View? -> locationDialog.dismiss() }
        locationDialog.showDialog()
    }

    private fun showListDialog(
        titleString: String,
        type: String,
        isSingleChoice: Boolean,
        mTextView: TextView,
        publicVisible: Boolean
    ) {
        val listDialog = CustomDialog(mActivity, false)
        listDialog.setContentView(R.layout.dialog_common_list)
        //Initialise Dialog views
        val dTitle = listDialog.findViewById<TextView>(R.id.d_common_list_tv_title)
        val dRecyclerView = listDialog.findViewById<RecyclerView>(R.id.d_common_list_recycler_view)
        val visible = listDialog.findViewById<TextView>(R.id.d_common_list_iv_visible)
        val done = listDialog.findViewById<TextView>(R.id.d_common_list_tv_save)
        val close = listDialog.findViewById<TextView>(R.id.d_common_list_tv_close)
        dTitle.text = titleString
        visible.setCompoundDrawablesRelativeWithIntrinsicBounds(
            null,
            null,
            ContextCompat.getDrawable(
                mActivity,
                if (publicVisible) R.drawable.icon_button_visible else R.drawable.icon_button_invisible
            ),
            null
        )
        //Initialise  Adapter
        dRecyclerView.layoutManager =
            LinearLayoutManager(mActivity)
        // Each dialog opening replaces the shared adapter field. Selections are read back from
        // commonListViewModel, not from the adapter.
        commonListAdapter = CommonListAdapter(
            commonListViewModel,
            isSingleChoice
        )
        commonListViewModel.getCommonList(type)
        // A new observer is added each time the dialog opens. Every one of them refreshes
        // whichever adapter commonListAdapter holds at that moment.
        commonListViewModel.commonListDetails
            .observe(viewLifecycleOwner, Observer {
                commonListAdapter.notifyDataSetChanged()
            })
        dRecyclerView.adapter = commonListAdapter
        //Listeners
        val isVisible = Ref.BooleanRef()
        isVisible.element = publicVisible
        visible.setOnClickListener { v: View? ->
            isVisible.element = !isVisible.element
            visible.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null, null, ContextCompat.getDrawable(
                    mActivity, if (isVisible.element) R.drawable.icon_button_visible
                    else R.drawable.icon_button_invisible
                ), null
            )
        }
        done.setOnClickListener { v: View? ->
            val details = commonListViewModel.commonListDetails
            val stringBuilder = StringBuilder()
            val visibleString = StringBuilder()

            //Collect ids and names of the selected items
            details.value!!.indices.forEach {
                if (details.value!![it].is_selected) {
                    if (stringBuilder.isEmpty()) {
                        stringBuilder.append(details.value!![it].id)
                        visibleString.append(details.value!![it].name)
                    } else {
                        stringBuilder.append(",").append(details.value!![it].id)
                        visibleString.append(", ").append(details.value!![it].name)
                    }
                }
            }
            // With nothing selected, the field is sent as id "0" with visibility false, whatever
            // the visibility toggle shows.
            if ((stringBuilder.toString()).isNotEmpty()) {
                mTextView.text = visibleString.toString()
                profileViewModel.setBasicInfo(
                    "${type}_id", stringBuilder.toString(),
                    "${type}_visibility", isVisible.element.toString()
                )
            } else {
                mTextView.text = ""
                profileViewModel.setBasicInfo(
                    "${type}_id", "0",
                    "${type}_visibility", false.toString()
                )
            }
            listDialog.dismiss()
        }
        close.setOnClickListener { v: View? -> listDialog.dismiss() }
        listDialog.showDialog()
    }

    private fun getAge(year: Int, month: Int, day: Int): String {
        val dob: Calendar = Calendar.getInstance()
        val today: Calendar = Calendar.getInstance()
        // Calendar's indexed set with two keys sets YEAR and MONTH, then DAY_OF_MONTH to day;
        // month is zero-based, so 0 means January.
        dob[year, month] = day
        var age: Int = today[Calendar.YEAR] - dob[Calendar.YEAR]
        // Age is the year difference, minus one while today's day of the year is still before the
        // birthday's. For a birthday in December and today in June, 2024 - 1990 gives 34, which
        // becomes 33.
        if (today[Calendar.DAY_OF_YEAR] < dob[Calendar.DAY_OF_YEAR]) {
            age--
        }
        return age.toString()
    }

    inner class PickLocationAsyncTask(cityText: TextView) :
        AsyncTask<Int?, String?, String?>() {
        private val textCity: TextView
        private var zipCode: String = ""
        private var city: String = ""
        override fun doInBackground(vararg params: Int?): String? {
            try {
                val geocoder = Geocoder(
                    mActivity,
                    Locale.getDefault()
                )
                // mLocation must be set before this task runs, because reading an uninitialised
                // lateinit throws. Only the first match is used.
                val addresses = geocoder.getFromLocation(mLocation.latitude, mLocation.longitude, 1)
                // An empty result makes addresses[0] throw. The catch below swallows that, leaving
                // city and zipCode as "".
                if (addresses[0].locality != null) {
                    city = addresses[0].locality
                    // If the address has a locality but no postal code, this assignment throws and
                    // is caught. city keeps the locality and zipCode stays as it was.
                    zipCode = addresses[0].postalCode
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * Runs on the main thread after doInBackground. It always sends city and zipCode, even
         * when they are still "" after a failed lookup.
         */
        override fun onPostExecute(result: String?) {
            textCity.text = city
            profileViewModel.setBasicInfo("city_name", city, "zipcode", zipCode)
        }

        init {
            textCity = cityText
        }
    }

    override fun onAllowPermission() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from the basic info request code reloads the profile details, whatever
        // resultCode is.
        if (requestCode == REQUEST_CODE_BASIC_INFO)
            profileViewModel.getProfileDetails(true)
    }
}
