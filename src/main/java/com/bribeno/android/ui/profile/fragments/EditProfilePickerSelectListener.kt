package com.bribeno.android.ui.profile.fragments

import android.widget.TextView

import com.bribeno.android.views.PickerView

import kotlin.jvm.internal.Ref

// Forwards picker selections to EditProfileFragment.
class EditProfilePickerSelectListener(
    val heightFeet: Ref.ObjectRef<*>,
    val heightInches: Ref.ObjectRef<*>,
    val pickerView: PickerView,
    val height: Ref.ObjectRef<*>,
    val textView: TextView,
    val fragment: EditProfileFragment
) : PickerView.onSelectListener {

    /**
     * Passes the selected text with every captured reference to
     * EditProfileFragment.onHeightPickerSelected, which holds the selection logic.
     */
    override fun onSelect(text: String) {
        EditProfileFragment.onHeightPickerSelected(heightFeet, heightInches, pickerView, height, textView, fragment, text)
    }
}
