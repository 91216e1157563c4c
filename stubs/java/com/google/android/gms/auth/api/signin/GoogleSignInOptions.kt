// Stand-in for the com.google.android.gms sign-in: the sign-in form always asks for the id, email,
// name and photo, so the options hold nothing.
package com.google.android.gms.auth.api.signin

class GoogleSignInOptions private constructor() {

    class Builder(options: GoogleSignInOptions) {
        fun requestEmail(): Builder = this

        fun requestProfile(): Builder = this

        fun requestId(): Builder = this

        fun build(): GoogleSignInOptions = GoogleSignInOptions()
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions()
    }
}
