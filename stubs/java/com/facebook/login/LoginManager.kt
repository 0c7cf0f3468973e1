/*
 * Stand-in for the Facebook SDK's login (com.facebook.login, left out of the build: Facebook cannot
 * be reached here). logInWithReadPermissions starts the stand-in's com.facebook.FacebookActivity
 * for a result (request code 64206, as the SDK's login); the result, forwarded by the app to
 * CallbackManager.onActivityResult, reaches the registered callback: onSuccess for the test user,
 * onCancel when no test user is set.
 * Test hook (only tests call it): LoginManager.setTestUser(AccessToken(token, userId), profile) sets
 * the user the login screen signs in and the /me profile the Graph stand-in answers with (an
 * object with at least "id"; by default {"id": userId}); setTestUser(null) removes it.
 */
package com.facebook.login

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.CallbackManagerImpl
import com.facebook.FacebookActivity
import com.facebook.FacebookCallback
import org.json.JSONObject

class LoginResult internal constructor(val accessToken: AccessToken)

class LoginManager private constructor() {

    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>?) {
        // The permissions are ignored in this stub; the SDK asks the user for them.
        activity.startActivityForResult(Intent(activity, FacebookActivity::class.java), LOGIN_REQUEST_CODE)
    }

    fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<LoginResult>?) {
        (callbackManager as CallbackManagerImpl).callbacks[LOGIN_REQUEST_CODE] = { resultCode, data ->
            val token = data?.getStringExtra("token")
            val userId = data?.getStringExtra("user_id")
            if (resultCode == Activity.RESULT_OK && token != null && userId != null) {
                val accessToken = AccessToken(token, userId)
                current = accessToken
                callback?.onSuccess(LoginResult(accessToken))
            } else {
                callback?.onCancel()
            }
        }
    }

    fun logOut() {
        current = null
    }

    companion object {
        private const val LOGIN_REQUEST_CODE = 64206
        private val instance = LoginManager()
        internal var current: AccessToken? = null
        internal var testUser: AccessToken? = null
        internal var testProfile: JSONObject? = null

        @JvmStatic
        fun getInstance() = instance

        /** Test hook: the user the next logins sign in, with their /me profile. Only tests call it. */
        @JvmStatic
        @JvmOverloads
        fun setTestUser(user: AccessToken?, profile: JSONObject? = user?.let { JSONObject().put("id", it.userId) }) {
            testUser = user
            testProfile = profile
        }
    }
}
