// Stand-in for the com.google.android.gms sign-in: the outcome of a sign-in (see ../Auth.kt).
package com.google.android.gms.auth.api.signin

import android.net.Uri

class GoogleSignInResult(val signInAccount: GoogleSignInAccount?) {
    val isSuccess: Boolean
        get() = signInAccount != null
}

class GoogleSignInAccount(val id: String?, val email: String?, val displayName: String?, val photoUrl: Uri?)
