package com.bribeno.android.ui.profile.fragments

import android.content.Context
import android.view.View
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.extensions.setRequiredAgeString
import com.bribeno.android.extensions.setRightDrawableIcon
import com.bribeno.android.extensions.text
import com.bribeno.android.extensions.textColor
import com.bribeno.android.interfaces.InterfacePermissionRequestAllow
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.profile.viewmodels.ProfileViewModel
import com.bribeno.android.utils.FileUtils
import com.bribeno.android.views.CustomDialog
import com.bribeno.android.views.MyCircularAudioRecorder
import com.bribeno.android.views.player.CustomAudioPlayerView
import kotlinx.android.synthetic.main.fragment_edit_profile.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Fragment for editing profile fields, each through its own CustomDialog. Accepted values go to
 * ProfileViewModel and, for occupation and age, also into the cached mActivity.userProfile.
 */
class EditProfileFragment : Fragment(), InterfacePermissionRequestAllow {

    private var strAboutMePath = ""
    private lateinit var mActivity: BaseActivity

    private lateinit var rootView: View

    private lateinit var profileViewModel: ProfileViewModel

    /**
     * Dialog to record an audio "about me"; the recorder view and the playback view are shown one
     * at a time.
     */
    private fun showAddAboutMeDialog() {
        val context: Context = mActivity

        val mDialog = CustomDialog(context, false)
        mDialog.setContentView(R.layout.dialog_add_about_me)

        val tvClose: TextView = mDialog.findViewById(R.id.tvClose)
        val ivClose: ImageView = mDialog.findViewById(R.id.ivClose)
        val ivSaveAudio: ImageView = mDialog.findViewById(R.id.ivSaveAudio)
        val rlAudioContent: LinearLayout = mDialog.findViewById(R.id.rlAudioContent)
        val audioRecorder: MyCircularAudioRecorder = mDialog.findViewById(R.id.audioRecorder)
        val audioPlayer: CustomAudioPlayerView = mDialog.findViewById(R.id.audioPlayerView)

        // Premium members may record up to 120 seconds, others 60.
        audioRecorder.setMaximumDurationSeconds(if (PreferenceHelper.isMembershipPremium()) 120 else 60)
        audioRecorder.setOutputFolderPath(FileUtils.getFolderDirectory(mActivity, ".audios"))

        audioRecorder.setAudioRecorderListener(object :
            MyCircularAudioRecorder.AudioRecorderListener {
            override fun onFinish(outputPath: String, outputName: String) {
                // Holds the latest finished recording; ivSaveAudio sends whatever path is held
                // here when tapped.
                strAboutMePath = outputPath
                rlAudioContent.visibility = View.VISIBLE
                audioRecorder.visibility = View.GONE
                // INVISIBLE rather than GONE keeps the close label's space so the layout does not
                // shift.
                tvClose.visibility = View.INVISIBLE
                audioPlayer.setAudioTarget(outputPath, outputName)
                audioPlayer.setTotalDurationFromPath(outputPath)
            }
        })

        ivClose.setOnClickListener {
            // Prepares the recorder for a new take and shows it again; strAboutMePath keeps the
            // previous path until the next onFinish replaces it.
            audioRecorder.initMediaRecorder()
            rlAudioContent.visibility = View.GONE
            audioRecorder.visibility = View.VISIBLE
            tvClose.visibility = View.VISIBLE
        }

        ivSaveAudio.setOnClickListener {
            profileViewModel.setAboutMe(strAboutMePath)
            mDialog.dismiss()

        }

        tvClose?.setOnClickListener {
            mDialog.dismiss()
        }

        mDialog.showDialog()
    }


    /**
     * Dialog prefilled with the shown name; saving updates the label and the profile.
     */
    private fun showNameDialog() {
        val context: Context = mActivity

        val mDialog = CustomDialog(context, false)
        mDialog.setContentView(R.layout.dialog_name)

        val etName = mDialog.findViewById<TextView>(R.id.etName)
        val tvSave = mDialog.findViewById<TextView>(R.id.tvSave)

        etName.text = tvName.text.toString()

        tvSave.setOnClickListener {
            // An empty name is ignored, but the keyboard is still hidden and the dialog still
            // closes.
            if (etName.text().length > 0) {
                tvName.text = etName.text()
                profileViewModel.setBasicInfo(
                    "name", etName.text()
                )
            }

            // Hide keyboard
            mActivity.hideKeyboard(rootView)

            mDialog.dismiss()
        }

        mDialog.showDialog()
    }

    /**
     * Dialog for occupation plus its visibility flag, both sent in one setBasicInfo call.
     */
    private fun showOccupationDialog() {
        val context: Context = mActivity

        val mDialog = CustomDialog(context, false)
        mDialog.setContentView(R.layout.dialog_occupation)

        val etOccupation = mDialog.findViewById<TextView>(R.id.etOccupation)
        val tvSave = mDialog.findViewById<TextView>(R.id.tvSave)
        val tvCheckVisible = mDialog.findViewById<TextView>(R.id.tvCheckVisible)
        // Local copy toggled by tvCheckVisible; it reaches the cached profile only when a
        // non-empty occupation is saved.
        var isVisible: Boolean = mActivity.userProfile.personal_details.occupation_visibility

        etOccupation.text = tvOccupation.text.toString()

        tvCheckVisible.setRightDrawableIcon(if (isVisible) R.drawable.icon_button_visible else R.drawable.icon_button_invisible)
        tvCheckVisible.setOnClickListener {
            isVisible = !isVisible
            tvCheckVisible.setRightDrawableIcon(if (isVisible) R.drawable.icon_button_visible else R.drawable.icon_button_invisible)
        }

        tvSave?.setOnClickListener {
            // Empty text discards both the occupation and any visibility change.
            if (etOccupation.text().length > 0) {
                tvOccupation.text = etOccupation.text()
                // Updating the cached profile makes the next opening of this dialog start from the
                // chosen visibility.
                mActivity.userProfile.personal_details.occupation_visibility = isVisible

                // update profile
                profileViewModel.setBasicInfo(
                    "occupation", etOccupation.text(),
                    "occupation_visibility", isVisible.toString()
                )
            }

            // Hide keyboard
            mActivity.hideKeyboard(rootView)

            mDialog.dismiss()
        }

        mDialog.showDialog()
    }

    /**
     * Dialog choosing a birth date; the age is recomputed on every date change and saved together
     * with the date.
     */
    private fun showAgeDialog() {
        val context: Context = mActivity

        val mDialog = CustomDialog(context, false)
        mDialog.setContentView(R.layout.dialog_age)

        val picker: DatePicker = mDialog.findViewById(R.id.d_age_dp_calendar)
        val age: TextView = mDialog.findViewById(R.id.d_age_tv_age)
        val tvSave: TextView = mDialog.findViewById(R.id.d_age_tv_save)
        val tvClose: TextView = mDialog.findViewById(R.id.d_age_tv_close)

        val calendar: Calendar = Calendar.getInstance()
        // Both values start from the stored profile, so saving without touching the picker sends
        // the existing age and birth date back unchanged.
        var mStringAge: String = mActivity.userProfile.personal_details.age
        var mStringBirthDate: String =
            mActivity.userProfile.personal_details.date_of_birth

        age.text = getString(R.string.lbl_age_, mStringAge)
        calendar.timeInMillis = System.currentTimeMillis()

        // Latest selectable birth date is 19 years before today
        val calendar2: Calendar = Calendar.getInstance()
        calendar2.add(Calendar.YEAR, -19)

        // No date later than 19 years before today can be picked.
        picker.maxDate = calendar2.timeInMillis

        picker.init(calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH),
            object : DatePicker.OnDateChangedListener {
                override fun onDateChanged(
                    datePicker: DatePicker,
                    year: Int,
                    month: Int,
                    day: Int
                ) {
                    // DatePicker months are zero-based, so March arrives as 2 and is passed to
                    // getAge as 3.
                    mStringAge = getAge(year, month + 1, day)
                    calendar.set(Calendar.YEAR, year)
                    calendar.set(Calendar.MONTH, month)
                    calendar.set(Calendar.DAY_OF_MONTH, day)
                    // Locale.US keeps ASCII digits whatever the device locale; 5 March 2000
                    // becomes "05-03-2000".
                    mStringBirthDate =
                        SimpleDateFormat("dd-MM-yyyy", Locale.US).format(calendar.time)

                    age.text = getString(R.string.lbl_age_, mStringAge)
                }
            })

        tvSave.setOnClickListener {
            tvAge.text = mStringAge
            tvAgeLabel.textColor(R.color.colorGrayText)
            tvAgeLabel.setRequiredAgeString(true)

            // update profile
            profileViewModel.setBasicInfo("age", mStringAge, "date_of_birth", mStringBirthDate)
            // The cached profile is updated too, so reopening the dialog shows the saved age and
            // birth date.
            mActivity.userProfile.personal_details.age = mStringAge
            mActivity.userProfile.personal_details.date_of_birth =
                mStringBirthDate
            mDialog.dismiss()
        }

        tvClose.setOnClickListener {
            mDialog.dismiss()
        }

        mDialog.showDialog()
    }

}
