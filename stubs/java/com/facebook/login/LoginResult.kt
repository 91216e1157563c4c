// Stand-in for the com.facebook login SDK: a successful login (see LoginManager.kt).
package com.facebook.login

import com.facebook.AccessToken

class LoginResult(val accessToken: AccessToken)
