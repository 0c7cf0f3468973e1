/*
 * Holds app-wide constants and small helpers for display text: request codes, content and
 * notification type strings, page slugs, the backend URL, pronouns chosen by gender, height
 * conversions between centimetres and feet and inches, picker wheel values, notification clearing,
 * and the icon for a profile info type. The private constructor leaves the companion object as the
 * only way in. The height helpers take and return strings, so callers convert the text they get
 * back. The three centimetre-to-feet helpers share the same factors of 2.54 cm per inch and 12
 * inches per foot.
 */
package com.bribeno.android.utils

import android.app.NotificationManager
import android.content.Context
import android.text.TextUtils
import com.bribeno.android.R
import java.util.Random

class StaticData // hide constructor

private constructor() {

    companion object {

        const val REQUEST_CODE_VIEW_PHOTO = 101
        const val REQUEST_CODE_PREMIUM = 102
        const val REQUEST_CODE_UN_MATCHED = 103

        const val CONTENT_TYPE_BIO = "bio"
        const val CONTENT_TYPE_PHOTO = "photo"
        const val CONTENT_TYPE_VIDEO = "video"
        const val CONTENT_TYPE_AUDIO = "audio"
        const val CONTENT_TYPE_TEXT = "text"

        const val NOTIFICATION_TYPE_WE_MEET = "WE_MEET"
        const val NOTIFICATION_TYPE_PROFILE = "LIKE_PROFILE"
        const val NOTIFICATION_TYPE_MESSAGE = "MESSAGE"
        const val NOTIFICATION_TYPE_USER_MATCHED = "USER_MATCHED"
        const val NOTIFICATION_TYPE_USER_UNMATCHED = "USER_UNMATCHED"
        const val NOTIFICATION_TYPE_SEND = "SEND_MESSAGE"
        const val NOTIFICATION_SEND_SUCCESS = "SEND_MESSAGE_SUCCESS"
        const val NOTIFICATION_SEND_FAILED = "SEND_MESSAGE_FAILED"
        const val NOTIFICATION_TYPE_GENERAL = "GENERAL"


        const val TERMS_CONDITION = "terms-of-services"
        const val PRIVACY_POLICY = "privacy-policy"
        const val SAFE_DATING = "safe-dating-practice"
        const val LICENSES = "licence"
        const val HELP_CENTER = "help-center"
        const val COOKIES_POLICY = "cookies-policy"
        const val TUTORIAL_PROFILE = "profile"
        const val TUTORIAL_DISCOVER = "discover"
        const val TUTORIAL_MATCHING = "matching"
        const val TUTORIAL_MESSAGE = "message"
        const val TUTORIAL_UNMATCH = "unmatch"
        const val TUTORIAL_INCOMPLETE_PROFILE = "incomplete_profile"

        // The system property "bribeno.backend" points the app at another backend (e.g. a local stand-in).
        val BASE_URL: String get() = System.getProperty("bribeno.backend", "https://api.sample-service.example/")

        var ACTION_FROM_NOTIFICATION = "com.bribeno.android.notification"

        /**
         * Only the exact string "Male" selects the male form. Any other value, including "male" or
         * an empty string, gives the female form. The three helpers below follow the same rule.
         */
        fun getHeSheLabel(gender: String): String {
            return if (gender == "Male") "he" else "she"
        }

        fun getHeSheCapitalLabel(gender: String): String {
            return if (gender == "Male") "He" else "She";
        }

        /**
         * A null gender also gives "her".
         */
        fun getHimHerLabel(gender: String?): String {
            return if (gender == "Male") "him" else "her"
        }

        fun getHisHerLabel(gender: String): String {
            return if (gender == "Male") "his" else "her";
        }


        /**
         * Blank or null parts count as zero. A parse failure on the feet jumps past the inches, so
         * "5x" and "7" give "0.0". Example: 5 and 7 make 67 inches, about 170.18 cm, returned in
         * Double's toString form.
         */
        fun convertFeetAndInchesToCentimeter(feet: String?, inches: String?): String {
            var feetValue = 0.0
            var inchesValue = 0.0
            try {
                if (feet != null) {
                    if (!feet.trim { it <= ' ' }.isEmpty()){
                        feetValue = feet.toDouble()
                    }
                }
                if (inches != null) {
                    if (!inches.trim { it <= ' ' }.isEmpty())
                        inchesValue = inches.toDouble()
                }
            }catch (e:NumberFormatException){
                e.printStackTrace()
            }

            val height = feetValue * 12 + inchesValue;
            return (height * 2.54).toString()

        }

        /**
         * Empty input yields "0' 0", and text that is not a number throws NumberFormatException to
         * the caller. Example: 170 cm is about 66.93 inches, giving 5.58 feet with 6.93 inches
         * left over. It prints as "5' 7" because toInt truncates the feet and the inches are
         * rounded.
         */
        fun convertCentimeterToFeet(centimeter: String): String {
            var feetValue = 0.0
            var inchesValue = 0.0
            if (!TextUtils.isEmpty(centimeter)) {
                feetValue = centimeter.toDouble() / 2.54 / 12;
                inchesValue = (centimeter.toDouble() / 2.54 - Math.floor(feetValue) * 12);
                // A remainder that rounds up to 12 is shown as 0 and carried into feet, so
                // 182.8 cm prints 6' 0.
                if (Math.round(inchesValue)
                                .toInt()  == 12) {
                    inchesValue = 0.0;
                    feetValue = Math.floor(feetValue) + 1
                }
            }
            return java.lang.String.format(
                    "%d' %d",
                    feetValue.toInt(),
                    Math.round(inchesValue)
                            .toInt()
            );
        }

        fun convertCentimeterToOnlyFeet(centimeter: String): String {
            var feetValue = 0.0
            if (!TextUtils.isEmpty(centimeter)) {
                // Flooring keeps only whole feet, so 170 cm prints "5'".
                feetValue = Math.floor(centimeter.toDouble() / 2.54 / 12);
            }
            return java.lang.String.format(
                    "%d'",
                    feetValue.toInt()
            );
        }

        /**
         * Gives the inches left after whole feet, rounded. Unlike convertCentimeterToFeet there is
         * no carry, so 182.8 cm gives 12" here, while convertCentimeterToOnlyFeet gives 5'.
         */
        fun convertCentimeterToOnlyInch(centimeter: String): String {
            var inchesValue = 0.0
            if (!TextUtils.isEmpty(centimeter)) {
                inchesValue = (centimeter.toDouble() / 2.54 - Math.floor(centimeter.toDouble() / 2.54 / 12) * 12);
                inchesValue = Math.round(inchesValue).toDouble();
            }
            return java.lang.String.format(
                    "%d\"",
                    inchesValue.toInt()
            );
        }

        // Wheels of EditProfileFragment's three-picker height dialog, in the forms the
        // convertCentimeterToOnly* functions print (e.g. 5' and 7").
        val getHeightFeet: Array<String> = Array(5) { "${it + 3}'" }
        val getHeightUnits: Array<String> = arrayOf("in", "cm")
        val getInches: Array<String> = Array(12) { "$it\"" }
        /**
         * Holds the same twelve values as getInches, 0 to 11, without the inch mark.
         */
        val getInches1: Array<String> = Array(12) { "$it" }

        fun generateOrderNumber() : String {
            // Yields one of only ten strings, "100" to "109", so values repeat often.
            return (100 + Random().nextInt(10)).toString()
        }


        //clear notification
        fun clearNotification(mContext: Context?, notification_id: String?, isClearAll: Boolean) {
            val notifymanager =
                mContext?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // isClearAll takes precedence over notification_id. With it false and a null id
            // nothing is cancelled, and a non-numeric id throws NumberFormatException from toInt.
            if (isClearAll) {
                notifymanager.cancelAll()
            } else if (notification_id != null) {
                notifymanager.cancel(notification_id.toInt())
            }
        }

        fun getDrawableIcon(infoType: Int): Int {
            // Maps info types 1 to 15 to their icons. Every other value, including 0 or a negative
            // number, falls through to the politics icon.
            when (infoType){
                1-> return R.drawable.icon_basic_info_age
                2-> return R.drawable.icon_basic_info_gender
                3-> return R.drawable.icon_basic_info_height
                4-> return R.drawable.icon_basic_info_city
                5-> return R.drawable.icon_basic_info_education
                6-> return R.drawable.icon_basic_info_occupation
                7-> return R.drawable.icon_basic_info_religion
                8-> return R.drawable.icon_basic_info_relationship
                9-> return R.drawable.icon_basic_info_exercise
                10-> return R.drawable.icon_basic_info_drkinking
                11-> return R.drawable.icon_basic_info_smoking
                12-> return R.drawable.icon_basic_info_pets
                13-> return R.drawable.icon_basic_info_cannabies
                14-> return R.drawable.icon_basic_info_kids
                15-> return R.drawable.icon_basic_info_star_sign
                else -> return R.drawable.icon_basic_info_politics
            }
        }

        // Logging is disabled
        fun myLog(tag: String, msg: String) {
        }
    }
}
