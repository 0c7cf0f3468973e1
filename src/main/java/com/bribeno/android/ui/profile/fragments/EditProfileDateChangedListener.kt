/*
 * Turns DatePicker date changes into calls to EditProfileFragment.onAgeDateChanged, which receives
 * the age and birth-date references, calendar, text view and fragment captured at construction, so
 * the date logic stays in the fragment.
 */
package com.bribeno.android.ui.profile.fragments

import android.widget.DatePicker
import android.widget.TextView

import java.util.Calendar

import kotlin.jvm.internal.Ref

// Forwards date picker changes to EditProfileFragment.
class EditProfileDateChangedListener(
    val age: Ref.ObjectRef<*>,
    val fragment: EditProfileFragment,
    val calendar: Calendar,
    val birthDate: Ref.ObjectRef<*>,
    val textView: TextView
) : DatePicker.OnDateChangedListener {

    override fun onDateChanged(datePicker: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        EditProfileFragment.onAgeDateChanged(age, fragment, calendar, birthDate, textView, datePicker, year, monthOfYear, dayOfMonth)
    }
}
