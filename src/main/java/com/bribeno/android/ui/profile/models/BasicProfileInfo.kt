/*
 * Holds one user's basic profile as a flat, serializable set of mutable fields. Most values are
 * strings that default to empty, and each optional attribute has a boolean visibility flag. The
 * two lists hold EthnicityModel entries. Height is stored once as a string, and the body getters
 * derive feet, inches and a country name from the stored fields each time they are read.
 */
package com.bribeno.android.ui.profile.models

import com.bribeno.android.utils.StaticData
import java.io.Serializable

/**
 * As a data class, equals, hashCode, toString and copy cover only the constructor properties, so
 * the body getters are left out. copy is shallow: both ArrayLists stay shared between copies. Java
 * serialization of an instance also requires EthnicityModel to be Serializable, or writing it
 * throws NotSerializableException.
 */
data class BasicProfileInfo (
        var user_id : String = "",
        var role_id : String = "",
        var role_name : String = "",
        var membership_status : String = "",
        var name: String = "",
        var email_id: String = "",
        var mobile_number: String ="",
        var gender : String = "",
        var other_gender_name : String = "",
        var other_gender_id : String = "",
        var age: String = "" ,
        var date_of_birth: String = "",
        var height: String ="",
        var city_name : String = "",
        var zipcode : String = "",
        var country_id: String = "",
        var country_code : String = "",
        var country_name: String = "",
        var education_name : String = "",
        var occupation: String = "",
        var religion_name : String = "",
        var excercise_name : String = "",
        var drinking_name : String = "",
        var smoking_name : String = "",
        var pets_name : String = "",
        var cannabis_name : String = "",
        var kids_name : String = "",
        var star_sign_name : String = "",
        var politics_name : String = "",
        var gender_visibility : Boolean = false,
        var occupation_visibility : Boolean = false,
        var education_visibility : Boolean = false,
        var religion_visibility : Boolean = false,
        var looking_for_visibility : Boolean = false,
        var ethnicity_visibility : Boolean = false,
        var excercise_visibility : Boolean = false,
        var drinking_visibility : Boolean = false,
        var smoking_visibility : Boolean = false,
        var pets_visibility : Boolean = false,
        var cannabis_visibility : Boolean = false,
        var kids_visibility : Boolean = false,
        var star_sign_visibility : Boolean = false,
        var politics_visibility : Boolean = false,
        var ethnicity_all : Boolean = false,
        var looking_for_all : Boolean = false,
        var fb_linked: String  = "",
        var facebook_profile_id : String = "",
        var profile_visibility : String = "",
        var push_notification:  String = "",
        var email_notification:  String = "",
        var default_profile_picture:  String = "",
        var about_audio_original_name: String = "",
        var about_audio_full_path : String = "",
        var about_audio_duration: String = "",
        var start_conversation : String = "",
        var recently_active: String = "",
        var responce_time: String = "",
        val looking_for : ArrayList<EthnicityModel> = ArrayList(),
        val ethnicity : ArrayList<EthnicityModel> = ArrayList()
)  : Serializable{
        // Height split for the height pickers, in StaticData's forms (e.g. 5' and 7").
        val feet: String get() = StaticData.convertCentimeterToOnlyFeet(height)
        // Recomputed from height on every access with no caching, so it reflects later assignments
        // to height. The feet and inch getters each convert the same string on their own.
        val inches: String get() = StaticData.convertCentimeterToOnlyInch(height)
        // Read-only alias of country_name that always returns its current value.
        val countryName: String get() = country_name
}
