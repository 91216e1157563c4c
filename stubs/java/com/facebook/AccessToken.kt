// Stand-in for the com.facebook login SDK: the logged-in user's token. It carries the profile
// (id, name, email) the login screen returned, which GraphRequest.newMeRequest answers with.
package com.facebook

import org.json.JSONObject

class AccessToken internal constructor(val userId: String, internal val profile: JSONObject)
