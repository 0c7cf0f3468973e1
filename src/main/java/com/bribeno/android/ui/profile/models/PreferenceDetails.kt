/*
 * Groups match preferences: age and height bounds and distance kept as strings, plus one list of
 * EthnicityModel entries per category, all empty by default.
 */
package com.bribeno.android.ui.profile.models

import java.io.Serializable

/**
 * As a java.io.Serializable it can travel in a Bundle, but writing it succeeds only if held
 * EthnicityModel elements are serializable too; empty lists always write.
 */
data class PreferenceDetails(
    var min_age_range: String = "",
    var max_age_range: String = "",
    var min_height_range: String = "",
    var max_height_range: String = "",
    var distance: String = "",
    var i_want_to_meet_name: String = "",
    var education: ArrayList<EthnicityModel> = ArrayList(),
    var religion: ArrayList<EthnicityModel> = ArrayList(),
    var looking_for: ArrayList<EthnicityModel> = ArrayList(),
    var excercise: ArrayList<EthnicityModel> = ArrayList(),
    var drinking: ArrayList<EthnicityModel> = ArrayList(),
    var smoking: ArrayList<EthnicityModel> = ArrayList(),
    var pets: ArrayList<EthnicityModel> = ArrayList(),
    var cannabis: ArrayList<EthnicityModel> = ArrayList(),
    var kids: ArrayList<EthnicityModel> = ArrayList(),
    var star_sign: ArrayList<EthnicityModel> = ArrayList(),
    var politics: ArrayList<EthnicityModel> = ArrayList(),
    val ethnicity: ArrayList<EthnicityModel> = ArrayList()
) : Serializable
