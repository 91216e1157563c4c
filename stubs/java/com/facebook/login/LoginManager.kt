// Stand-in for the com.facebook login SDK. logInWithReadPermissions opens LoginFormActivity for a
// result; the result reaches the registered FacebookCallback through CallbackManager.onActivityResult:
// RESULT_OK with a non-empty "id" extra (and "name", "email") -> onSuccess with a token carrying
// that profile; RESULT_OK without an id -> onError; anything else -> onCancel.
package com.facebook.login

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import org.json.JSONObject

class LoginManager private constructor() {

    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) {
        val intent = Intent(activity, LoginFormActivity::class.java)
                .putStringArrayListExtra("permissions", ArrayList(permissions))
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE)
    }

    fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<LoginResult>) {
        callbackManager?.register(LOGIN_REQUEST_CODE) { resultCode, data ->
            val id = data?.getStringExtra("id")
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel()
            } else if (id.isNullOrEmpty()) {
                callback.onError(FacebookException("The login result has no user id"))
            } else {
                val profile = JSONObject().put("id", id)
                        .put("name", data!!.getStringExtra("name"))
                        .put("email", data.getStringExtra("email"))
                callback.onSuccess(LoginResult(AccessToken(id, profile)))
            }
        }
    }

    companion object {
        private const val LOGIN_REQUEST_CODE = 0xFB01
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance(): LoginManager = instance
    }
}
