/*
 * Exercises the edit-profile fields, each through its own dialog, and the first-run forms. After
 * each save, the test waits until the backend user's info map and the screen's text agree with
 * what was entered. Dialogs are reached through ProfileKit.dialog and clickIn, lists are waited on
 * until they fill, and PickerView values are set by pick. The city test installs AustinGeocoder,
 * so the device-location lookup resolves without a real geocoder. The first-run test sets the age
 * to "0" before the edit screen opens.
 */
package com.bribeno.android.profile

import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.widget.Spinner
import org.robolectric.shadows.ShadowDialog
import android.location.Geocoder
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import android.view.View
import android.widget.DatePicker
import com.bribeno.android.ui.profile.activities.BasicInfoActivity
import com.bribeno.android.ui.profile.activities.ExtraInfoActivity
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import android.view.MotionEvent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bribeno.android.R
import com.bribeno.android.TestSupport
import com.bribeno.android.TestSupport.idleUntil
import com.bribeno.android.profile.ProfileKit.clickIn
import com.bribeno.android.profile.ProfileKit.dialog
import com.bribeno.android.views.PickerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Settings → edit profile, each field through its own dialog, saved on the backend; the first-run forms. */
@RunWith(RobolectricTestRunner::class)
class EditProfileTest {

    /**
     * Sets the picker's value, then dispatches a down and an up event at the same instant at its
     * origin, so whatever the picker does on a finished touch follows the new selection.
     */
    private fun pick(picker: PickerView, text: String) {
        picker.setSelected(text)
        val t = SystemClock.uptimeMillis()
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0f, 0f, 0))
    }

    @Test
    fun editBasicFields() {
        val (id, edit) = ProfileKit.openEditProfile()
        val info = { TestSupport.server.user(id).info }
        val shownText = { v: Int -> edit.findViewById<TextView>(v).text.toString() }

        // Each field is opened from the edit screen, edited in its dialog and saved, and the
        // backend is awaited before the next field starts.
        edit.findViewById<TextView>(R.id.tvName).performClick()
        dialog().findViewById<EditText>(R.id.etName).setText("Sam")
        clickIn(R.id.tvSave)
        idleUntil { info()["name"] == "Sam" }

        edit.findViewById<TextView>(R.id.tvOccupation).performClick()
        dialog().findViewById<EditText>(R.id.etOccupation).setText("Chef")
        // Tapping the visibility check before saving turns the occupation's visibility off, stored
        // as the string "false".
        clickIn(R.id.tvCheckVisible)
        clickIn(R.id.tvSave)
        idleUntil { info()["occupation"] == "Chef" }
        assertEquals("false", info()["occupation_visibility"])

        edit.findViewById<TextView>(R.id.tvReligion).performClick()
        val list = dialog().findViewById<RecyclerView>(R.id.d_common_list_recycler_view)
        idleUntil { (list.adapter?.itemCount ?: 0) > 1 }
        ProfileKit.row(list, 1).findViewById<TextView>(R.id.r_common_list_tv_title).performClick()
        clickIn(R.id.d_common_list_tv_save)
        idleUntil { info()["religion_id"] == "2" }

        edit.findViewById<TextView>(R.id.tvHeight).performClick()
        pick(dialog().findViewById(R.id.d_height_pv_feet), "6'")
        pick(dialog().findViewById(R.id.d_height_pv_inches), "0\"")
        clickIn(R.id.d_height_tv_save)
        // 6 feet 0 inches is 72 inches, and 72 × 2.54 gives the stored 182.88; the screen shows it
        // as 6' 0.
        idleUntil { info()["height"] == "182.88" }
        // The screen is checked only after the last save, so every earlier field must still show
        // its saved value.
        idleUntil { shownText(R.id.tvHeight) == "6' 0" && shownText(R.id.tvName) == "Sam" }
        assertEquals("Chef", shownText(R.id.tvOccupation))
        assertEquals(true, shownText(R.id.tvReligion).isNotEmpty())
    }

    /** An other gender from the list, then the city by zip code and by the device's location. */
    @Test
    @Config(shadows = [AustinGeocoder::class])
    fun genderAndCityByZipAndLocation() {
        val (id, edit) = ProfileKit.openEditProfile()
        val info = { TestSupport.server.user(id).info }

        edit.findViewById<TextView>(R.id.tvGender).performClick()
        val gender = dialog()
        // Choosing other opens a second dialog with the gender list; the first dialog is kept as
        // gender so its own save button can be pressed after the inner choice is confirmed.
        gender.findViewById<View>(R.id.tvOther).performClick()
        val genders = dialog().findViewById<RecyclerView>(R.id.recyclerViewGender)
        idleUntil { (genders.adapter?.itemCount ?: 0) > 1 }
        ProfileKit.row(genders, 1).performClick()
        clickIn(R.id.tvFemale)
        clickIn(R.id.tvConfirm)
        gender.findViewById<View>(R.id.d_gender_tv_save).performClick()
        // Row 1 of the list is expected to be saved as other_gender_id 2, named Genderfluid, with
        // Female as the base gender picked in the inner dialog.
        idleUntil { info()["other_gender_id"] == "2" }
        assertEquals(listOf("Female", "Genderfluid"), listOf(info()["gender"], info()["other_gender_name"]))

        edit.findViewById<TextView>(R.id.tvCity).performClick()
        clickIn(R.id.d_close)
        // Tapping the city field shows a dialog that d_close dismisses; the city dialog is then
        // found as the newest showing one that holds the zip field.
        val city = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(R.id.d_city_et_zip_code) != null }
        // The country spinner gets its adapter asynchronously, and the zip lookup is started only
        // once it is set.
        idleUntil { city.findViewById<Spinner>(R.id.d_city_sp_country).adapter != null }
        city.findViewById<EditText>(R.id.d_city_et_zip_code).setText("94103")
        city.findViewById<View>(R.id.d_city_tv_get_city).performClick()
        idleUntil { city.findViewById<TextView>(R.id.d_city_tv_city_name).text.toString() == "San Francisco" }
        city.findViewById<View>(R.id.d_city_tv_save).performClick()
        idleUntil { info()["city_name"] == "San Francisco" }
        assertEquals("94103", info()["zipcode"])

        // The GPS provider is enabled with a last known fix. The coordinates themselves don't
        // matter, since AustinGeocoder answers Austin, 73301 for any location.
        val manager = edit.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.27; longitude = -97.74; time = 1 })
        edit.findViewById<TextView>(R.id.tvCity).performClick()
        clickIn(R.id.d_close)
        // No save button is pressed after the current-location tap; the test waits for the backend
        // and the screen to show Austin.
        ShadowDialog.getShownDialogs().last { it.isShowing }.findViewById<View>(R.id.d_city_tv_current_location).performClick()
        idleUntil { info()["city_name"] == "Austin" && edit.findViewById<TextView>(R.id.tvCity).text.toString() == "Austin" }
        assertEquals("73301", info()["zipcode"])
    }

    /** A profile without an age opens the first-run forms (basic, then extra info); back on the edit screen the age is set. */
    @Test
    fun firstRunFormThenAge() {
        // Setting the backend age to "0" before the screen opens makes it start the basic-info
        // form, which is checked as the next started activity.
        val (id, edit) = ProfileKit.openEditProfile { TestSupport.server.user(it).info["age"] = "0" }
        val formIntent = shadowOf(edit).nextStartedActivity
        assertEquals(BasicInfoActivity::class.java.name, formIntent.component!!.className)
        val form = TestSupport.launch(formIntent)
        // The form is ready once its name field shows Alex.
        idleUntil { form.findViewById<EditText>(R.id.etName).text.toString() == "Alex" }
        // Gender and height saved without a tap or a picker move stay as they were.
        val shown = { listOf(R.id.tvGender, R.id.tvHeight).map { form.findViewById<TextView>(it).text.toString() } }
        val before = shown()
        form.findViewById<View>(R.id.tvGender).performClick()
        clickIn(R.id.d_gender_tv_save)
        form.findViewById<View>(R.id.tvHeight).performClick()
        clickIn(R.id.d_height_tv_save)
        assertEquals(before, shown())
        form.findViewById<View>(R.id.ivBack).performClick()
        ProfileKit.giveBack(form, edit, formIntent)

        // The saved basic form leads on to the extra-info form, whose choices are saved too.
        val extraIntent = shadowOf(edit).nextStartedActivity
        assertEquals(ExtraInfoActivity::class.java.name, extraIntent.component!!.className)
        val extra = TestSupport.launch(extraIntent)
        idleUntil { extra.findViewById<View>(R.id.a_basic_info_scrollview).visibility == View.VISIBLE }
        // The star sign starts empty, showing only its hint.
        assertEquals(listOf("", "Star sign"), extra.findViewById<TextView>(R.id.tvStarSign).let { listOf(it.text.toString(), it.hint) })
        extra.findViewById<View>(R.id.tvStarSign).performClick()
        val list = dialog().findViewById<RecyclerView>(R.id.d_common_list_recycler_view)
        idleUntil { list.adapter!!.itemCount > 0 }
        ProfileKit.row(list, 0).findViewById<View>(R.id.r_common_list_tv_title).performClick()
        clickIn(R.id.d_common_list_tv_save)
        // Any star sign id is accepted; the test only needs the choice to reach the backend.
        idleUntil { TestSupport.server.user(id).info["star_sign_id"] != null }
        extra.findViewById<View>(R.id.ivBack).performClick()
        ProfileKit.giveBack(extra, edit, extraIntent)

        // Born 25 years and 20 days ago: the birthday has passed this year, so the age is 25.
        val born = Calendar.getInstance().apply { add(Calendar.YEAR, -25); add(Calendar.DAY_OF_MONTH, -20) }
        // The age field is tapped only once it is enabled.
        idleUntil { edit.findViewById<TextView>(R.id.tvAge).isEnabled }
        edit.findViewById<TextView>(R.id.tvAge).performClick()
        dialog().findViewById<DatePicker>(R.id.d_age_dp_calendar).updateDate(born[Calendar.YEAR], born[Calendar.MONTH], born[Calendar.DAY_OF_MONTH])
        clickIn(R.id.d_age_tv_save)
        // Waiting for the age to leave "0" before asserting avoids reading the value before the
        // save lands.
        idleUntil { TestSupport.server.user(id).info["age"] != "0" }
        assertEquals("25", TestSupport.server.user(id).info["age"])
        // The stored birth date must be the picked date written day first, with dashes between
        // parts.
        assertEquals(SimpleDateFormat("dd-MM-yyyy", Locale.US).format(born.time), TestSupport.server.user(id).info["date_of_birth"])
    }
}

/** The device's geocoder (a network service): every place it is asked about is in Austin, 73301. */
@Implements(Geocoder::class)
class AustinGeocoder {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int) =
        listOf(Address(Locale.US).apply { locality = "Austin"; postalCode = "73301" })
}
