/*
 * A Gson-mapped user record; picture is typed Any, so Gson fills it with untyped maps, lists or
 * primitives.
 */
package jp.co.aldelio.Aldelio1.common.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class FacebookUserInfo : Serializable {
    var id: String? = null
    @SerializedName("first_name")
    var firstName: String? = null
    @SerializedName("last_name")
    var lastName: String? = null
    var email: String? = null
    var picture: Any? = null
}
