/*
 * Holds one user's profile and token data in nullable properties filled from JSON by Gson. The
 * @SerializedName keys map snake_case fields such as user_id onto these names, and Serializable
 * lets Java serialization write the whole object.
 */
package jp.co.aldelio.Aldelio1.common.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class UserInfo : Serializable {
    @SerializedName("user_id")
    var id: String? = null
    var age: Int? = null
    var gender: Int? = null
    var country: Int? = null
    @SerializedName("username")
    var userName: String? = null
    var email: String? = null
    var unit: String? = null
    @SerializedName("image_profile")
    var imageProfile: String? = null
    @SerializedName("access_token")
    var accessToken: String? = null
    @SerializedName("refresh_token")
    var refreshToken: String? = null
    @SerializedName("access_token_expires_on")
    var accessTokenExpiresOn: String? = null
    @SerializedName("refresh_token_expires_on")
    var refreshTokenExpiresOn: String? = null
}
