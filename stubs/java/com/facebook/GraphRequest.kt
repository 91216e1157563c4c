// Stand-in for the com.facebook login SDK: the "me" request answers, on the main thread, with the
// token's profile, limited to the fields named in the "fields" parameter (id always included).
package com.facebook

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class GraphRequest private constructor(private val accessToken: AccessToken, private val callback: GraphJSONObjectCallback) {

    var parameters = Bundle()

    fun executeAsync() {
        val profile = accessToken.profile
        val fields = parameters.getString("fields")?.split(",")?.map { it.trim() } ?: profile.keys().asSequence().toList()
        val me = JSONObject().put("id", accessToken.userId)
        fields.filter { profile.has(it) }.forEach { me.put(it, profile.get(it)) }
        Handler(Looper.getMainLooper()).post { callback.onCompleted(me, GraphResponse(me, null)) }
    }

    fun interface GraphJSONObjectCallback {
        fun onCompleted(me: JSONObject?, response: GraphResponse)
    }

    companion object {
        @JvmStatic
        fun newMeRequest(accessToken: AccessToken, callback: GraphJSONObjectCallback): GraphRequest =
                GraphRequest(accessToken, callback)
    }
}

class GraphResponse(val jsonObject: JSONObject, val error: FacebookException?)
