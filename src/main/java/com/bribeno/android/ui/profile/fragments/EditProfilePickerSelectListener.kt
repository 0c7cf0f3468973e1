package com.bribeno.android.ui.profile.fragments

import android.widget.TextView

import com.bribeno.android.views.PickerView

import kotlin.jvm.internal.Ref

// Forwards picker selections to EditProfileFragment.
class EditProfilePickerSelectListener(
    val objectRef: Ref.ObjectRef<*>,
    val secondObjectRef: Ref.ObjectRef<*>,
    val pickerView: PickerView,
    val thirdObjectRef: Ref.ObjectRef<*>,
    val textView: TextView,
    val fragment: EditProfileFragment
) : PickerView.onSelectListener {

    /**
     * Passes the selected text with every captured reference to EditProfileFragment.lambdaSelect,
     * which holds the selection logic.
     */
    override fun onSelect(text: String) {
        EditProfileFragment.lambdaSelect(objectRef, secondObjectRef, pickerView, thirdObjectRef, textView, fragment, text)
    }
}
