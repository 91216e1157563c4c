// Stand-in for the com.google.android.gms sign-in. getSignInIntent opens SignInFormActivity; the
// account travels back through the activity result: extras "id", "email", "displayName" and
// "photoUrl". A result with a non-empty id is a successful sign-in, anything else (e.g. a
// cancelled form) a failed one.
package com.google.android.gms.auth.api

import android.content.Intent
import android.net.Uri
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.auth.api.signin.SignInFormActivity
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApiClient

object Auth {

    @JvmField
    val GOOGLE_SIGN_IN_API = Api<GoogleSignInOptions>("Auth.GOOGLE_SIGN_IN_API")

    object GoogleSignInApi {

        fun getSignInIntent(client: GoogleApiClient?): Intent = Intent(client!!.context, SignInFormActivity::class.java)

        fun getSignInResultFromIntent(data: Intent?): GoogleSignInResult {
            val id = data?.getStringExtra("id")
            if (id.isNullOrEmpty()) return GoogleSignInResult(null)
            val photoUrl = data!!.getStringExtra("photoUrl")
            val account = GoogleSignInAccount(id, data.getStringExtra("email"), data.getStringExtra("displayName"),
                    if (photoUrl.isNullOrEmpty()) null else Uri.parse(photoUrl))
            return GoogleSignInResult(account)
        }
    }
}
