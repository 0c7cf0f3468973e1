/*
 * Holds one user's profile record for the discover screens as a single flat value: identity and
 * contact fields, profile attributes stored as strings, a boolean visibility flag for most
 * attributes, and nested lists and models for ethnicity, summary, images, anthem, last message and
 * like details. Every property has a default, so a partially filled instance is usable without
 * null checks, except for date_of_match, the only nullable field. Implementing Serializable allows
 * the whole record, nested objects included, to go through Java serialization. That works only if
 * each nested model and list element is also serializable at runtime.
 */
package com.bribeno.android.ui.discover.models

import com.bribeno.android.ui.profile.models.AnthemModel
import com.bribeno.android.ui.profile.models.EthnicityModel
import com.bribeno.android.ui.profile.models.ImageListModel
import com.bribeno.android.ui.profile.models.SummaryListModel
import java.io.Serializable

/**
 * Because every parameter has a default, Kotlin also generates a no-argument constructor. The data
 * class equals, hashCode and copy cover all the properties listed here. copy is shallow: a copied
 * instance shares the same ArrayList and model objects. Changing ethnicity, summary_details or
 * image_details through one instance is therefore visible through the other, even though those
 * properties are val.
 */
data class DiscoverDetails(
    var user_id: String= "",
    var role_id: String= "",
    var role_name: String= "",
    var membership_status: String= "",
    var name: String= "",
    var email_id: String= "",
    var mobile_number: String= "",
    var gender: String= "",
    var other_gender_name: String= "",
    var other_gender_id: String= "",
    var age: String= "",
    var date_of_birth: String= "",
    var height: String= "",
    var city_name: String= "",
    var zipcode: String= "",
    var country_id: String= "",
    var country_code: String= "",
    var country_name: String= "",
    var education_name: String= "",
    var occupation: String= "",
    var religion_name: String= "",
    var looking_for_name: String= "",
    var excercise_name: String= "",
    var drinking_name: String= "",
    var smoking_name: String= "",
    var pets_name: String= "",
    var cannabis_name: String= "",
    var kids_name: String= "",
    var star_sign_name: String= "",
    var politics_name: String= "",
    var date_of_match: String?= "",
    var gender_visibility: Boolean= false,
    var occupation_visibility: Boolean= false,
    var education_visibility: Boolean= false,
    var religion_visibility: Boolean= false,
    var looking_for_visibility: Boolean= false,
    var ethnicity_visibility: Boolean= false,
    var excercise_visibility: Boolean= false,
    var drinking_visibility: Boolean= false,
    var smoking_visibility: Boolean= false,
    var pets_visibility: Boolean= false,
    var cannabis_visibility: Boolean= false,
    var kids_visibility: Boolean= false,
    var star_sign_visibility: Boolean= false,
    var politics_visibility: Boolean= false,
    var fb_linked: String= "",
    var facebook_profile_id: String= "",
    var profile_visibility: String= "",
    var push_notification: String= "",
    var email_notification: String= "",
    var default_profile_picture: String= "",
    var about_audio_original_name: String= "",
    var about_audio_full_path: String= "",
    var about_audio_duration: String= "",
    var start_conversation: String= "",
    var recently_active: String= "",
    var responce_time: String= "",
    var unmatch_message: String= "",
    var unmatch_date: String= "",
    var last_login_date: String= "",
    var message_id: String= "",
    var slot_id: String= "",
    var slot_name: String= "",
    var total_today_likes: String= "",
    var is_profile_seen: String= "",
    var is_locked: Boolean= false,
    var profile_about_emoji_id: Int= 0,
    var is_profile_about_like: Boolean= false,
    val ethnicity: ArrayList<EthnicityModel> = arrayListOf(),
    val summary_details: ArrayList<SummaryListModel> = arrayListOf(),
    val image_details: ArrayList<ImageListModel> = arrayListOf(),
    val anthem_song: AnthemModel = AnthemModel(),
    val user_last_messages: LastMessageModel = LastMessageModel(),
    val my_profile_like_details: LikeDataModel = LikeDataModel(),
    val about_like_details: AboutLikeModel = AboutLikeModel()
): Serializable
