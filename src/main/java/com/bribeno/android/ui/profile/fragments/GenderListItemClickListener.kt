/*
 * Handles a tap in a gender list by storing the tapped GenderDetails in a shared Ref holder and
 * putting its name into the search field.
 */
package com.bribeno.android.ui.profile.fragments

import android.widget.EditText

import com.bribeno.android.interfaces.InterfaceGenderListItemClick
import com.bribeno.android.ui.profile.models.GenderDetails

import kotlin.jvm.internal.Ref

class GenderListItemClickListener(
    private val selectedGender: Ref.ObjectRef<GenderDetails>,
    private val etSearch: EditText
) : InterfaceGenderListItemClick {

    override fun onItemClick(position: Int, objects: Any) {

        selectedGender.element = objects as GenderDetails
        etSearch.setText(selectedGender.element.gender_name)
        // Puts the cursor after the inserted name.
        etSearch.setSelection(selectedGender.element.gender_name.length)
    }
}
