/*
 * Keeps the app's per-user settings and session data in one private SharedPreferences file, and
 * exposes each stored value as a typed property on a singleton object. init must run once with a
 * Context before any property is touched, because every getter and setter goes through the
 * lateinit preferences field. Each getter returns a fixed default when its key is absent. Each
 * setter writes one value through a small edit helper that ends with apply. The profile picture
 * setter is the only one that changes its input, adding a base address before storing it.
 */
package com.bribeno.android.services

import android.content.Context
import android.content.SharedPreferences

object PreferenceHelper {
    /**
     * Name of the preferences file passed to getSharedPreferences; changing it points the object
     * at a different file, and every property then reads its default until it is written again.
     */
    private const val NAME = "Virtue"

    /**
     * These key strings are what is actually saved on the device, so renaming one loses the value
     * stored under the old string. Reusing a key for a different type makes the typed getter throw
     * ClassCastException. The keys not marked private can be referenced from outside the object,
     * so other code can use the same strings.
     */
    private const val IS_LOGIN = "is_login"
    private const val DEVICE_TOKEN = "device_token"
    private const val USER_ID = "user_id"
    private const val USER_NAME = "user_name"
    private const val USER_TOKEN = "user_token"
    private const val IS_MEMBERSHIP_PREMIUM = "membership_status"
    private const val MY_NOTES = "my_notes"
    const val PROFILE_VISIBILITY = "profile_visibility"
    private const val MOBILE = "mobile"
    const val EMAIL = "email_id"
    private const val PROFILE_PICTURE = "profile_picture"
    private const val IS_REGISTER_FROM_SOCIAL = "is_register_from_social"
    private const val FB_LINK = "fb_link"
    private const val INSTAGRAM_LINK = "instagram_link"
    const val PUSH_NOTIFICATION = "push_notification"
    const val PUSH_MATCH_NOTIFICATION = "matches_notification"
    const val PUSH_ADMIRE_NOTIFICATION = "admires_notification"
    const val PUSH_LIKE_NOTIFICATION = "likes_notification"
    const val PUSH_REMINDER_NOTIFICATION = "reminders_notification"
    const val PUSH_MATCH_EMAIL_NOTIFICATION = "matches_email_notification"
    const val PUSH_ADMIRE_EMAIL_NOTIFICATION = "admires_email_notification"
    const val PUSH_LIKE_EMAIL_NOTIFICATION = "likes_email_notification"
    const val PUSH_REMINDER_EMAIL_NOTIFICATION = "reminders_email_notification"
    const val EMAIL_NOTIFICATION = "email_notification"
    private const val TOTAL_PERCENTAGE = "total_percentage"
    private const val IS_TOTAL_IMAGES = "is_total_images"
    private const val IS_TOTAL_VOICE = "is_total_voices"
    private const val IS_TOTAL_ANSWER = "is_total_answers"
    private const val IS_COMPLETED_PROFILE = "is_completed_profile"
    private const val IS_COMPLETED_PROFILE_REQUIREMENT = "is_completed_profile_requirement"
    private const val IS_UNMATCHED_USER = "is_unmatched_user"
    private const val IS_INTERACTION_NOTIFICATION = "is_interaction_nototificatoin"
    private const val PROFILE_LAST_PAGE = "profile_last_page"
    private const val IS_AGREE_VIDEO_CHAT = "is_agree_video_chat"
    private const val IS_DISCOVER_TUTORIAL = "is_discover_tutorial"
    private const val IS_MATCHING_TUTORIAL = "is_matching_tutorial"
    private const val IS_UNMATCHING_TUTORIAL = "is_unmatching_tutorial"
    private const val IS_MESSAGE_TUTORIAL = "is_message_tutorial"
    private const val IS_PROFILE_TUTORIAL = "is_profile_tutorial"
    private const val IS_COMPLETED_PRESENTATION = "is_completed_presentation"
    private const val FACEBOOK_TOKEN = "facebook_token"
    private const val FACEBOOK_ID = "facebook_id"
    private const val INSTAGRAM_TOKEN = "instagram_token"
    private const val INSTAGRAM_ID = "instagram_id"
    private const val LAST_MESSAGE_DATA = "last_message_data"
    private const val LAST_CHAT_MESSAGE_DATA = "last_chat_message_data"
    private const val IS_ENABLE_LOCATION = "is_enable_location"
    private const val CURRENT_LATITUDE = "latitude"
    private const val CURRENT_LONGITUDE = "longitude"
    private const val IS_MORE_LIKES = "is_likes"

    /**
     * Assigned only by init; reading any property before init throws
     * UninitializedPropertyAccessException. Android returns the same SharedPreferences instance
     * for the same name within a process, so calling init again does not split state.
     */
    private lateinit var preferences: SharedPreferences

    /**
     * MODE_PRIVATE keeps the file readable and writable only by this app.
     */
    fun init(context: Context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
    }


    /**
     * Inside the body, edit() resolves to SharedPreferences' own member method, because members
     * win over extensions, so this helper does not call itself. apply updates the in-memory values
     * at once and writes to disk in the background, so a getter called right after a setter sees
     * the new value. Each setter opens its own editor, so setting two properties makes two
     * separate applies rather than one batch.
     */
    private inline fun SharedPreferences.edit(operation: SharedPreferences.Editor.() -> Unit) {
        val editor = edit()
        operation(editor)
        editor.apply()
    }

    var isLogin: Boolean
        get() {
            // Reads false on a fresh install or after the file is cleared, so code that checks
            // this flag treats an unknown state as logged out.
            return preferences.getBoolean(IS_LOGIN, false)
        }
        set(result) =
            preferences.edit {
                putBoolean(IS_LOGIN, result)
            }


    /**
     * String getters return their default only when the key is absent. Writing null through
     * putString removes the key, so the next read returns "" again rather than null. For example,
     * deviceToken = null followed by deviceToken gives "".
     */
    var deviceToken: String?
        get() {
            return preferences.getString(DEVICE_TOKEN, "")
        }
        set(token) =
            preferences.edit {
                putString(DEVICE_TOKEN, token)
            }
    var userId: String?
        get() {
            // Defaults to "" like the other string values, so callers that need to know whether a
            // value was set must check for empty, not only for null.
            return preferences.getString(USER_ID, "")
        }
        set(id) =
            preferences.edit {
                putString(USER_ID, id)
            }

    var userName: String?
        get() {
            return preferences.getString(USER_NAME, "")
        }
        set(name) =
            preferences.edit {
                putString(USER_NAME, name)
            }
    var userToken: String?
        get() {
            return preferences.getString(USER_TOKEN, "")
        }
        set(token) =
            preferences.edit {
                putString(USER_TOKEN, token)
            }

    /**
     * Stored only on this device; the getter reports false until some code writes true.
     */
    var isMembershipPremium: Boolean
        get() {
            return preferences.getBoolean(IS_MEMBERSHIP_PREMIUM, false)
        }
        set(result) =
            preferences.edit {
                putBoolean(IS_MEMBERSHIP_PREMIUM, result)
            }

    var myNotes: String?
        get() {
            // Unlike the other strings, this one falls back to "00" when the key has never been
            // written.
            return preferences.getString(MY_NOTES, "00")
        }
        set(value) =
            preferences.edit {
                putString(MY_NOTES, value)
            }

    /**
     * The key constant is public, so code outside this object can read or watch the same entry
     * directly.
     */
    var profileVisibility: Boolean
        get() {
            return preferences.getBoolean(PROFILE_VISIBILITY, false)
        }
        set(result) =
            preferences.edit {
                putBoolean(PROFILE_VISIBILITY, result)
            }

    var mobile: String?
        get() {
            return preferences.getString(MOBILE, "")
        }
        set(number) =
            preferences.edit {
                putString(MOBILE, number)
            }

    var email: String?
        get() {
            return preferences.getString(EMAIL, "")
        }
        set(emailId) =
            preferences.edit {
                putString(EMAIL, emailId)
            }

    /**
     * The getter returns the full stored string. The setter expects a path relative to the base:
     * it reads the base from the JVM system property bribeno.backend and falls back to a fixed
     * default, then joins the two with no separator handling. For example, "img/a.png" is stored
     * as the base followed by "img/a.png". Passing back a value that was read from here adds the
     * base a second time, and a null value adds the text "null". The default base ends with a
     * slash, so paths should not start with one.
     */
    var profilePicture: String?
        get() {
            return preferences.getString(PROFILE_PICTURE, "")
        }
        set(value) {
            // The given path is stored as an absolute URL on the backend host.
            val url : String = System.getProperty("bribeno.backend", "https://api.backend.example/") + value
            preferences.edit {
                putString(PROFILE_PICTURE, url)
            }
        }

    var isRegisterFromSocial: Boolean
        get() {
            return preferences.getBoolean(IS_REGISTER_FROM_SOCIAL, false)
        }
        set(result) =
            preferences.edit {
                putBoolean(IS_REGISTER_FROM_SOCIAL, result)
            }

    /**
     * Boolean flags stored separately from the token and id values below; nothing here keeps them
     * in step with facebookToken or instagramToken.
     */
    var fbLink: Boolean
        get() {
            return preferences.getBoolean(FB_LINK, false)
        }
        set(result) =
            preferences.edit {
                putBoolean(FB_LINK, result)
            }

    var instagramLink: Boolean
        get() {
            return preferences.getBoolean(INSTAGRAM_LINK, false)
        }
        set(result) =
            preferences.edit {
                putBoolean(INSTAGRAM_LINK, result)
            }

    /**
     * All push and email-topic toggles default to true, so an install that never saved a choice
     * reads them as enabled. The general emailNotification flag further down defaults to false
     * instead.
     */
    var pushNotification: Boolean
        get() {
            return preferences.getBoolean(PUSH_NOTIFICATION, true)
        }
        set(result) =
            preferences.edit {
                putBoolean(PUSH_NOTIFICATION, result)
            }

    var pushMatchNotification: Boolean
        get() {
            return preferences.getBoolean(PUSH_MATCH_NOTIFICATION, true)
        }
        set(result) =
            preferences.edit {
                putBoolean(PUSH_MATCH_NOTIFICATION, result)
            }

    var pushAdmireNotification: Boolean
        get() {
            return preferences.getBoolean(PUSH_ADMIRE_NOTIFICATION, true)
        }
        set(result) =
            preferences.edit {
                putBoolean(PUSH_ADMIRE_NOTIFICATION, result)
            }

    var pushLikeNotification: Boolean
        get() {
            return preferences.getBoolean(PUSH_LIKE_NOTIFICATION, true)
        }
        set(result) =
            preferences.edit {
                putBoolean(PUSH_LIKE_NOTIFICATION, result)
            }

    var pushReminderNotification: Boolean
        get() {
            return preferences.getBoolean(PUSH_REMINDER_NOTIFICATION, true)
        }
        set(result) =
            preferences.edit {
                putBoolean(PUSH_REMINDER_NOTIFICATION, result)
            }

    /**
     * The email-topic toggles use their own keys, separate from the matching push keys, so turning
     * off a push topic leaves its email topic unchanged.
     */
    var pushMatchEmailNotification: Boolean
        get() {
            return preferences.getBoolean(PUSH_MATCH_EMAIL_NOTIFICATION, true)
        }
        set(result) =
            preferences.edit {
                putBoolean(PUSH_MATCH_EMAIL_NOTIFICATION, result)
            }

    var pushAdmireEmailNotification: Boolean
        get() {
            return preferences.getBoolean(PUSH_ADMIRE_EMAIL_NOTIFICATION, true)
        }
        set(result) =
            preferences.edit {
                putBoolean(PUSH_ADMIRE_EMAIL_NOTIFICATION, result)
            }

    var pushLikeEmailNotification: Boolean
        get() {
            return preferences.getBoolean(PUSH_LIKE_EMAIL_NOTIFICATION, true)
        }
        set(result) =
            preferences.edit {
                putBoolean(PUSH_LIKE_EMAIL_NOTIFICATION, result)
            }

    var pushReminderEmailNotification: Boolean
        get() {
            return preferences.getBoolean(PUSH_REMINDER_EMAIL_NOTIFICATION, true)
        }
        set(result) =
            preferences.edit {
                putBoolean(PUSH_REMINDER_EMAIL_NOTIFICATION, result)
            }

    /**
     * Defaults to false, opposite to the per-topic email toggles above, so a fresh install reads
     * the general email flag as off while each email topic reads as on.
     */
    var emailNotification: Boolean
        get() {
            return preferences.getBoolean(EMAIL_NOTIFICATION, false)
        }
        set(result) =
            preferences.edit {
                putBoolean(EMAIL_NOTIFICATION, result)
            }

    /**
     * Stored as a Float with a default of 0f; writing an Int or Double under this key elsewhere
     * would make getFloat throw.
     */
    var totalPercentage: Float
        get() {
            return preferences.getFloat(TOTAL_PERCENTAGE, 0f)
        }
        set(value) =
            preferences.edit {
                putFloat(TOTAL_PERCENTAGE, value)
            }


    /**
     * These three completeness flags and isProfileCompleted are independent keys; nothing here
     * derives one from the others or from totalPercentage.
     */
    var isTotalImages: Boolean
        get() {
            return preferences.getBoolean(IS_TOTAL_IMAGES, false)
        }
        set(result) =
            preferences.edit {
                putBoolean(IS_TOTAL_IMAGES, result)
            }

    var isTotalVoice: Boolean
        get() {
            return preferences.getBoolean(IS_TOTAL_VOICE, false)
        }
        set(result) =
            preferences.edit {
                putBoolean(IS_TOTAL_VOICE, result)
            }

    var isTotalAnswers: Boolean
        get() {
            return preferences.getBoolean(IS_TOTAL_ANSWER, false)
        }
        set(result) =
            preferences.edit {
                putBoolean(IS_TOTAL_ANSWER, result)
            }

    var isProfileCompleted: Boolean
        get() {
            return preferences.getBoolean(IS_COMPLETED_PROFILE, false)
        }
        set(result) =
            preferences.edit {
                putBoolean(IS_COMPLETED_PROFILE, result)
            }

    var isProfileCompleteRequirement: Boolean
        get() {
            return preferences.getBoolean(IS_COMPLETED_PROFILE_REQUIREMENT, false)
        }
        set(result) =
            preferences.edit {
                putBoolean(IS_COMPLETED_PROFILE_REQUIREMENT, result)
            }

    var isUnmatchedUser: Boolean
        get() {
            return preferences.getBoolean(IS_UNMATCHED_USER, false)
        }
        set(result) =
            preferences.edit {
                putBoolean(IS_UNMATCHED_USER, result)
            }

    var isInteractionNotification: Boolean
        get() {
            return preferences.getBoolean(IS_INTERACTION_NOTIFICATION, false)
        }
        set(result) =
            preferences.edit {
                putBoolean(IS_INTERACTION_NOTIFICATION, result)
            }

    /**
     * An Int defaulting to 0 when no page has been saved.
     */
    var profileLastPage: Int
        get() {
            return preferences.getInt(PROFILE_LAST_PAGE, 0)
        }
        set(result) =
            preferences.edit {
                putInt(PROFILE_LAST_PAGE, result)
            }

    var isAgreeVideoChat: Boolean
        get() {
            return preferences.getBoolean(IS_AGREE_VIDEO_CHAT, false)
        }
        set(result) =
            preferences.edit {
                putBoolean(IS_AGREE_VIDEO_CHAT, result)
            }

    /**
     * Every tutorial flag reads true until some code writes false, so a fresh install or cleared
     * data brings each one back to true.
     */
    var isDiscoverTutorial: Boolean
        get() {
            return preferences.getBoolean(IS_DISCOVER_TUTORIAL, true)
        }
        set(result) =
            preferences.edit {
                putBoolean(IS_DISCOVER_TUTORIAL, result)
            }

    var isMatchingTutorial: Boolean
        get() {
            return preferences.getBoolean(IS_MATCHING_TUTORIAL, true)
        }
        set(result) =
            preferences.edit {
                putBoolean(IS_MATCHING_TUTORIAL, result)
            }

    var isUnMatchingTutorial: Boolean
        get() {
            return preferences.getBoolean(IS_UNMATCHING_TUTORIAL, true)
        }
        set(result) =
            preferences.edit {
                putBoolean(IS_UNMATCHING_TUTORIAL, result)
            }

    var isMessageTutorial: Boolean
        get() {
            return preferences.getBoolean(IS_MESSAGE_TUTORIAL, true)
        }
        set(result) =
            preferences.edit {
                putBoolean(IS_MESSAGE_TUTORIAL, result)
            }

    var isProfileTutorial: Boolean
        get() {
            return preferences.getBoolean(IS_PROFILE_TUTORIAL, true)
        }
        set(result) =
            preferences.edit {
                putBoolean(IS_PROFILE_TUTORIAL, result)
            }

    /**
     * The key is written as a literal in both the getter and the setter and is not among the
     * constants above, so changing it means editing both places identically or reads will miss
     * writes.
     */
    var isProfileInCompeteTutorial: Boolean
        get() {
            return preferences.getBoolean("is_profile_incomplete_tutorial", true)
        }
        set(result) =
            preferences.edit {
                putBoolean("is_profile_incomplete_tutorial", result)
            }

    /**
     * Defaults to false, unlike the tutorial flags just above, which default to true.
     */
    var isCompletedPresentation: Boolean
        get() {
            return preferences.getBoolean(IS_COMPLETED_PRESENTATION, false)
        }
        set(result) =
            preferences.edit {
                putBoolean(IS_COMPLETED_PRESENTATION, result)
            }

    /**
     * Social login tokens and ids are stored as plain strings in the same private file as
     * everything else, with "" as the default.
     */
    var facebookToken: String?
        get() {
            return preferences.getString(FACEBOOK_TOKEN, "")
        }
        set(token) =
            preferences.edit {
                putString(FACEBOOK_TOKEN, token)
            }

    var facebookId: String?
        get() {
            return preferences.getString(FACEBOOK_ID, "")
        }
        set(id) =
            preferences.edit {
                putString(FACEBOOK_ID, id)
            }
    var instagramToken: String?
        get() {
            return preferences.getString(INSTAGRAM_TOKEN, "")
        }
        set(token) =
            preferences.edit {
                putString(INSTAGRAM_TOKEN, token)
            }

    var instagramId: String?
        get() {
            return preferences.getString(INSTAGRAM_ID, "")
        }
        set(id) =
            preferences.edit {
                putString(INSTAGRAM_ID, id)
            }

    /**
     * Holds whatever string the caller supplies; no parsing or checking happens here, and the
     * default is "".
     */
    var lastMessageData: String?
        get() {
            return preferences.getString(LAST_MESSAGE_DATA, "")
        }
        set(data) =
            preferences.edit {
                putString(LAST_MESSAGE_DATA, data)
            }
    var lastChatMessageData: String?
        get() {
            return preferences.getString(LAST_CHAT_MESSAGE_DATA, "")
        }
        set(data) =
            preferences.edit {
                putString(LAST_CHAT_MESSAGE_DATA, data)
            }

    var isEnableLocation: Boolean
        get() {
            return preferences.getBoolean(IS_ENABLE_LOCATION, false)
        }
        set(result) =
            preferences.edit {
                putBoolean(IS_ENABLE_LOCATION, result)
            }

    var currentLatitude: String?
        get() {
            return preferences.getString(CURRENT_LATITUDE, "0.0")
        }
        set(latitude) =
            preferences.edit {
                putString(CURRENT_LATITUDE, latitude)
            }
    /**
     * Stored under its own key and written by a separate apply, so a reader can briefly see a new
     * latitude paired with the old longitude if the two setters are called one after the other.
     */
    var currentLongitude: String?
        get() {
            return preferences.getString(CURRENT_LONGITUDE, "0.0")
        }
        set(longitude) =
            preferences.edit {
                putString(CURRENT_LONGITUDE, longitude)
            }
}
