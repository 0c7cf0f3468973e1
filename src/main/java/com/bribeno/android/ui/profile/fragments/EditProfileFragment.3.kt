package com.bribeno.android.ui.profile.fragments

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.extensions.setRequiredAgeString
import com.bribeno.android.extensions.setRequiredString
import com.bribeno.android.extensions.textColor
import com.bribeno.android.interfaces.InterfacePermissionRequestAllow
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.profile.models.BasicProfileInfo
import com.bribeno.android.ui.profile.models.ProfileCompleteModel
import com.bribeno.android.utils.StaticData
import com.bribeno.android.views.player.CustomAudioPlayerView

class EditProfileFragment : Fragment(), InterfacePermissionRequestAllow {

    private lateinit var mActivity: BaseActivity

    private fun setAnthem() {
        // The anthem counts as set only when song_id is non-empty; a URL alone does not make the
        // player visible.
        if (mActivity.userProfile.anthem_song.song_id.isNotEmpty()) {
            // Every lookup uses view!!, so these methods must only run while the fragment's view
            // exists, between onCreateView and onDestroyView.
            view!!.findViewById<CustomAudioPlayerView>(R.id.audioPlay).apply {
                setAudioTarget(mActivity.userProfile.anthem_song.song_url)
            }
            view!!.findViewById<RelativeLayout>(R.id.rlAnthem).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvAddAnthem).visibility = View.GONE
            view!!.findViewById<CustomAudioPlayerView>(R.id.audioPlay).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvAnthemName).text = mActivity.userProfile.anthem_song.song_name
            view!!.findViewById<TextView>(R.id.tvAnthemTrack).text = mActivity.userProfile.anthem_song.artist_name
            view!!.findViewById<TextView>(R.id.tvAnthemName).isSelected = true
        } else {
            // INVISIBLE rather than GONE keeps the anthem row's space in the layout while the add
            // prompt is shown.
            view!!.findViewById<RelativeLayout>(R.id.rlAnthem).visibility = View.INVISIBLE
            view!!.findViewById<TextView>(R.id.tvAddAnthem).visibility = View.VISIBLE
            view!!.findViewById<CustomAudioPlayerView>(R.id.audioPlay).visibility = View.GONE
        }
    }

    private fun setAboutMe() {
        val aboutMePath = mActivity.userProfile.personal_details.about_audio_full_path
        val aboutMeOriginalAudioName = mActivity.userProfile.personal_details.about_audio_original_name
        val aboutAudioDuration = mActivity.userProfile.personal_details.about_audio_duration
        if (aboutMePath.isNotEmpty()) {
            view!!.findViewById<RelativeLayout>(R.id.rlAboutMe).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvAddAboutMe).visibility = View.GONE
            view!!.findViewById<CustomAudioPlayerView>(R.id.audioPlayerAboutMe)
                .apply {
                    hideTotalDurationLabel(true)
                    // Only the relative path is stored on the profile; the media host is added
                    // here before playback.
                    setAudioTarget("https://media.service.example/$aboutMePath", aboutMeOriginalAudioName)
                    // The duration is converted to Long with toLong(), which throws if
                    // about_audio_duration is not a valid number.
                    setTotalDuration(aboutAudioDuration.toLong())
                }
        } else {
            view!!.findViewById<RelativeLayout>(R.id.rlAboutMe).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.tvAddAboutMe).visibility = View.VISIBLE
        }
    }

    // Images and icebreakers are expected to match in count; the hints show how many of each are missing.
    private fun setIceBreakersRequire(profileCompleteModel: ProfileCompleteModel) {
        val totalImages = profileCompleteModel.total_images
        val totalTextAnswers = profileCompleteModel.total_text_answers
        val totalVoiceAnswers = profileCompleteModel.total_voice_answers
        val totalIceBreakers = totalTextAnswers + totalVoiceAnswers
        // Only one of these differences can be positive at a time; e.g. 5 images and 3 icebreakers
        // give iceImagesRequired = -2 and iceBreakersRequired = 2, so each is read only in the
        // branch where it is positive.
        val iceImagesRequired = totalIceBreakers - totalImages
        val iceBreakersRequired = totalImages - totalIceBreakers
        // The three-image minimum takes priority over the count mismatch, so with 2 images and 4
        // icebreakers only the minimum hint is shown.
        if (totalImages < 3) {
            view!!.findViewById<TextView>(R.id.tvImageRequire).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvImageRequire).text =
                getString(R.string.lbl_minimum_3image_required)
        } else if (totalImages < totalIceBreakers) {
            view!!.findViewById<TextView>(R.id.tvImageRequire).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvImageRequire).text =
                getString(if (iceImagesRequired > 1) R.string.lbl_ice_images_required else R.string.lbl_ice_image_required,
                    iceImagesRequired.toString())
        } else {
            view!!.findViewById<TextView>(R.id.tvImageRequire).visibility = View.GONE
        }

        // Checked independently of the image hint, so both hints can be visible at once, e.g. 2
        // images and 1 icebreaker show both minimum messages.
        if (totalIceBreakers < 3) {
            view!!.findViewById<TextView>(R.id.tvIcebreakersRequire).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvIcebreakersRequire).text =
                getString(R.string.lbl_minimum_icebreakers_required)
        } else if (totalImages > totalIceBreakers) {
            view!!.findViewById<TextView>(R.id.tvIcebreakersRequire).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvIcebreakersRequire).text =
                getString(if (iceBreakersRequired > 1) R.string.lbl_ice_breakers_required else R.string.lbl_ice_breaker_required,
                    iceBreakersRequired.toString())
        } else {
            view!!.findViewById<TextView>(R.id.tvIcebreakersRequire).visibility = View.GONE
        }

        // Voice answers also count toward totalIceBreakers, but at least one voice answer is
        // needed regardless of the text answer count.
        if (totalVoiceAnswers < 1) {
            view!!.findViewById<TextView>(R.id.tvVoiceRequire).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvVoiceRequire).text =
                getString(R.string.lbl_1_voice_icebreaker_required)
        } else
            view!!.findViewById<TextView>(R.id.tvVoiceRequire).visibility = View.GONE

        // Runs after every hint is updated, so the percentage is refreshed each time the counts
        // change.
        mActivity.setProfilePercentage()

    }

    private fun setBasicInfo(basicInfo: BasicProfileInfo) {
        view!!.findViewById<TextView>(R.id.tvName).text = basicInfo.name
        view!!.findViewById<TextView>(R.id.tvNameLabel).setRequiredString(basicInfo.name.isNotEmpty())
        // Age arrives as a string and "0" means unset; a known age is greyed out and disabled so
        // it cannot be edited here.
        if (basicInfo.age != "0") {
            view!!.findViewById<TextView>(R.id.tvAge).textColor(R.color.colorGrayText)
            view!!.findViewById<TextView>(R.id.tvAgeLabel).textColor(R.color.colorGrayText)
            view!!.findViewById<TextView>(R.id.tvAge).isEnabled = false
        } else {
            // The required-age marker is applied only while age is unset; the set branch leaves
            // the label's marker as it was.
            view!!.findViewById<TextView>(R.id.tvAgeLabel).setRequiredAgeString(false)
            view!!.findViewById<TextView>(R.id.tvAge).textColor(R.color.colorText)
            view!!.findViewById<TextView>(R.id.tvAge).isEnabled = true
        }

        view!!.findViewById<TextView>(R.id.tvAge).text = basicInfo.age

        // A custom gender is shown only when both its id and name are present; otherwise the
        // standard gender value is used.
        if (basicInfo.other_gender_id.isNotEmpty() && basicInfo.other_gender_name.isNotEmpty()) {
            view!!.findViewById<TextView>(R.id.tvGender).text = basicInfo.other_gender_name
            view!!.findViewById<TextView>(R.id.tvGenderLabel)
                .setRequiredString(basicInfo.other_gender_name.isNotEmpty())
        } else {
            view!!.findViewById<TextView>(R.id.tvGender).text = basicInfo.gender
            view!!.findViewById<TextView>(R.id.tvGenderLabel).setRequiredString(basicInfo.gender.isNotEmpty())
        }

        view!!.findViewById<TextView>(R.id.tvHeight).text =
            StaticData.convertCentimeterToFeet(basicInfo.height)
        // Height is also a string with "0" meaning unset, so the required marker checks for "0"
        // rather than for an empty value.
        view!!.findViewById<TextView>(R.id.tvHeightLabel).setRequiredString(!basicInfo.height.equals("0"))
        view!!.findViewById<TextView>(R.id.tvCity).text = basicInfo.city_name
        view!!.findViewById<TextView>(R.id.tvCityLabel).setRequiredString(basicInfo.city_name.isNotEmpty())

        view!!.findViewById<TextView>(R.id.tvEducation).text = basicInfo.education_name
        view!!.findViewById<TextView>(R.id.tvOccupation).text = basicInfo.occupation
        view!!.findViewById<TextView>(R.id.tvReligion).text = basicInfo.religion_name
        view!!.findViewById<TextView>(R.id.tvExercise).text = basicInfo.excercise_name
        view!!.findViewById<TextView>(R.id.tvDrinking).text = basicInfo.drinking_name
        view!!.findViewById<TextView>(R.id.tvSmoking).text = basicInfo.smoking_name
        view!!.findViewById<TextView>(R.id.tvPets).text = basicInfo.pets_name
        view!!.findViewById<TextView>(R.id.tvCannabis).text = basicInfo.cannabis_name
        view!!.findViewById<TextView>(R.id.tvKids).text = basicInfo.kids_name
        view!!.findViewById<TextView>(R.id.tvStarSign).text = basicInfo.star_sign_name
        view!!.findViewById<TextView>(R.id.tvPolitics).text = basicInfo.politics_name
        view!!.findViewById<TextView>(R.id.tvLookingFor).text =
            basicInfo.looking_for.joinToString(", ", transform = { it.name })
        view!!.findViewById<TextView>(R.id.tvEthnicity).text =
            basicInfo.ethnicity.joinToString(", ", transform = { it.name })
        // Stores the default picture in preferences as a side effect of filling the form, so other
        // screens read the same value.
        PreferenceHelper.setProfilePicture(basicInfo.default_profile_picture)
    }

}
