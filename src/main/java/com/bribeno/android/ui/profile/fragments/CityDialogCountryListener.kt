/*
 * Handles country spinner selections by writing the chosen country's id into a Ref holder shared
 * with the caller and toggling the city and zip-code views. Picking the country already held shows
 * the city layout and hides the city text; picking another records the new id and does the
 * reverse. Both paths enable the zip-code field.
 */
package com.bribeno.android.ui.profile.fragments

import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import kotlin.jvm.internal.Ref

/*----------- Spinner Select Listener -----------*/
class CityDialogCountryListener(
    private val countryId: Ref.ObjectRef<String>,
    private val fragment: EditProfileFragment,
    private val cityLinear: LinearLayout,
    private val cityGet: TextView,
    private val zipCode: EditText
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(
        adapterView: AdapterView<*>?,
        view: View?,
        pos: Int,
        id: Long
    ) {

        // The pos value indexes the loaded country list, and a list that has not loaded makes the
        // !! throw.
        if (countryId.element == fragment.countryViewModel.countryData.value?.get(pos)!!.country_id) {
            countryId.element = fragment.countryViewModel.countryData.value?.get(pos)!!.country_id
            cityLinear.visibility = View.VISIBLE
            cityGet.visibility = View.GONE
            zipCode.isEnabled = true
        } else {
            countryId.element = fragment.countryViewModel.countryData.value?.get(pos)!!.country_id
            cityLinear.visibility = View.GONE
            cityGet.visibility = View.VISIBLE
            zipCode.isEnabled = true
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
