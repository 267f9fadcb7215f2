// Stand-in for Facebook's GraphRequest, which needs Facebook's servers: the me request answers from
// the AccessToken handed in (its user id and profile fields, limited to the "fields" parameter).
package com.facebook

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class GraphRequest private constructor(
    private val accessToken: AccessToken?,
    private val callback: GraphJSONObjectCallback?
) {
    var parameters: Bundle = Bundle()

    /**
     * Returns nothing, where the real executeAsync returns a GraphRequestAsyncTask.
     */
    fun executeAsync() {
        // "picture.type(large)" asks for the field "picture"
        val fields = parameters.getString("fields")?.split(",")?.map { it.trim().substringBefore('.') }
        val me = JSONObject()
        accessToken?.let { token ->
            me.put("id", token.userId)
            for ((name, value) in token.profile) {
                if (fields == null || name in fields) {
                    me.put(name, JSONObject.wrap(value))
                }
            }
        }
        Handler(Looper.getMainLooper()).post { callback?.onCompleted(me, GraphResponse(me)) }
    }

    interface GraphJSONObjectCallback {
        fun onCompleted(`object`: JSONObject?, response: GraphResponse)
    }

    companion object {
        fun newMeRequest(accessToken: AccessToken?, callback: GraphJSONObjectCallback?): GraphRequest =
            GraphRequest(accessToken, callback)
    }
}
