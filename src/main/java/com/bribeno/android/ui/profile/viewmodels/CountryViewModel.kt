/*
 * Keeps the country list and city lookup results for profile editing as LiveData that the UI
 * observes. getCountryList and getCityDetails both set isLoading, pass the user id, the token and
 * the shared countryList to WebMethod, and handle the reply in a callback. The callback replaces
 * countryList with the returned object, then sends either its data or its message to countryData,
 * cityData or errorMessage. getCityAPICall stores the country and zip code before it starts the
 * lookup, so setCityInfo can later send them with the chosen city name through
 * ProfileViewModel.setBasicInfo.
 */
package com.bribeno.android.ui.profile.viewmodels

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.bribeno.android.interfaces.InterfaceWebResponse
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.services.WebMethod
import com.bribeno.android.ui.commons.models.CommonStatus
import com.bribeno.android.ui.profile.models.CountryItemDetails
import com.bribeno.android.ui.profile.models.CountryList
import java.util.ArrayList

class CountryViewModel(application: Application) : AndroidViewModel(application) {
    //variables
    private var webMethod: WebMethod
    /**
     * Both requests reassign this in their success and token-expired callbacks, so it holds the
     * last reply from either one, and it is also passed into the next request.
     */
    var countryList: CountryList

    private var commonStatus: CommonStatus

    var isLoading = MutableLiveData<Boolean>()
    val errorMessage = MutableLiveData<String>()
    val countryData = MutableLiveData<ArrayList<CountryItemDetails>>()
    val cityData = MutableLiveData<CountryList>()
    var tokenExpired = MutableLiveData<String>()
    /**
     * These stay empty until getCityAPICall runs, and setCityInfo checks whether cityCountryId is
     * empty to choose which setBasicInfo call to make.
     */
    private var cityCountryId = ""
    private var cityZipCode = ""

    init {
        webMethod = WebMethod(application)
        countryList = CountryList()
        commonStatus = CommonStatus()

        countryList = CountryList()
        commonStatus = CommonStatus()

        // Gives observers a non-null empty list and an empty CountryList before any request
        // returns.
        countryData.value = ArrayList()
        cityData.value = CountryList()
    }

    /**
     * Method Used for getting country list
     */
    fun getCountryList() {
        isLoading.value = true

        webMethod.getCountryList(
            PreferenceHelper.userId,
            PreferenceHelper.userToken,
            countryList,
            object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {

                    // Casts the callback object to CountryList, so any other type would throw
                    // ClassCastException.
                    countryList = mObject as CountryList
                    isLoading.value = false
                    // When a reply has success false, only its message goes to errorMessage and
                    // countryData keeps its previous list.
                    if (countryList.success) {
                        countryData.value = countryList.country_list
                    } else {
                        errorMessage.value = countryList.message
                    }
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.value = message
                    isLoading.value = false
                }

                // On token expiry the reply's message goes to tokenExpired, and isLoading is not
                // changed here.
                override fun onTokenExpired(mObject: Any) {
                    countryList = mObject as CountryList
                    tokenExpired.value = countryList.message
                }

            })
    }


    /**
     * Method Used for getting city details for the selected country and zip code
     */
    fun getCityDetails(countryId: String, zipCode: String) {
        isLoading.value = true

        webMethod.getCityDetails(
            PreferenceHelper.userId,
            PreferenceHelper.userToken,
            countryId,
            zipCode,
            countryList,
            object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {

                    countryList = mObject as CountryList
                    isLoading.value = false
                    if (countryList.success) {
                        // Posts the whole reply rather than a sub-list, so observers read the city
                        // fields from the CountryList itself.
                        cityData.value = countryList
                    } else {
                        errorMessage.value = countryList.message
                    }
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.value = message
                    isLoading.value = false
                }

                override fun onTokenExpired(mObject: Any) {
                    countryList = mObject as CountryList
                    tokenExpired.value = countryList.message
                }

            })
    }

    /**
     * City lookup from EditProfileFragment's city dialog; the country and zip code are kept for
     * setCityInfo.
     */
    fun getCityAPICall(context: Context, countryId: String, zipCode: String) {
        // These are stored before the request and whatever its result, so setCityInfo sends them
        // even if the lookup fails.
        cityCountryId = countryId
        cityZipCode = zipCode
        getCityDetails(countryId, zipCode)
    }

    /**
     * Saves the city with the country and zip code of the last lookup, or the city alone when no
     * lookup was made.
     */
    fun setCityInfo(cityName: String, profileViewModel: ProfileViewModel) {
        // For example, after getCityAPICall(ctx, "5", "10001"), setCityInfo("X", vm) sends
        // city_name "X", country_id "5" and zipcode "10001", but with no earlier lookup it sends
        // only city_name.
        if (cityCountryId.isEmpty()) profileViewModel.setBasicInfo("city_name", cityName)
        else profileViewModel.setBasicInfo("city_name", cityName, "country_id", cityCountryId, "zipcode", cityZipCode)
    }

}
