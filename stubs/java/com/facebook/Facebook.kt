/*
 * Stand-in for the Facebook SDK's core (com.facebook.android:facebook-core/-login, left out of the
 * build: Facebook cannot be reached here). Only the members the app calls.
 * - FacebookActivity is the login screen LoginManager starts for a result: it signs in the user a
 *   test has set with LoginManager.setTestUser(...), and otherwise the login is cancelled.
 *   It has to be declared in the app manifest (as with the real SDK).
 * - CallbackManager hands that activity result to the callback registered through LoginManager.
 * - GraphRequest.newMeRequest answers /me from the test user's profile, only for the token of the
 *   signed-in user, keeping the fields asked for in the "fields" parameter; otherwise it answers
 *   with no object (an error response).
 */
package com.facebook

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.facebook.login.LoginManager
import org.json.JSONObject

class AccessToken(val token: String, val userId: String)

class FacebookException(message: String?) : RuntimeException(message)

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}

interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = CallbackManagerImpl()
    }
}

internal class CallbackManagerImpl : CallbackManager {
    internal val callbacks = HashMap<Int, (Int, Intent?) -> Unit>()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val callback = callbacks[requestCode] ?: return false
        callback(resultCode, data)
        return true
    }
}

class FacebookActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val user = LoginManager.testUser
        if (user == null) {
            setResult(RESULT_CANCELED)
        } else {
            setResult(RESULT_OK, Intent().putExtra("token", user.token).putExtra("user_id", user.userId))
        }
        finish()
    }
}

class GraphResponse internal constructor(val jsonObject: JSONObject?)

class GraphRequest private constructor(private val accessToken: AccessToken?, private val callback: GraphJSONObjectCallback?) {
    interface GraphJSONObjectCallback {
        fun onCompleted(obj: JSONObject?, response: GraphResponse?)
    }

    var parameters = Bundle()

    fun executeAsync() {
        val profile = LoginManager.testProfile
        val signedIn = LoginManager.current
        val answer = if (profile != null && signedIn != null && accessToken?.token == signedIn.token) {
            val fields = parameters.getString("fields")?.split(",")?.map { it.trim().substringBefore('.') }
            JSONObject().also { out ->
                profile.keys().forEach { if (fields == null || it in fields) out.put(it, profile.get(it)) }
            }
        } else null
        Handler(Looper.getMainLooper()).post { callback?.onCompleted(answer, GraphResponse(answer)) }
    }

    companion object {
        @JvmStatic
        fun newMeRequest(accessToken: AccessToken?, callback: GraphJSONObjectCallback?) = GraphRequest(accessToken, callback)
    }
}
