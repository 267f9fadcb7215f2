/*
 * Holds one review in a shared item list, parsed by Gson. Timestamps and ids are Long and the
 * average is Double.
 */
package jp.co.aldelio.Aldelio1.common.model

import com.google.gson.annotations.SerializedName

class ShareItemReviews {

    @SerializedName("image_profile")
    var imageProfile: String? = null

    @SerializedName("star_avg")
    var starAvg: Double? = null

    var gender: Long? = null

    @SerializedName("created_at")
    var createdAt: Long? = null

    @SerializedName("user_id")
    var userId: String? = null

    var message: String? = null

    @SerializedName("user_country")
    var userCountry: String? = null

    @SerializedName("shareitemlist_id")
    var shareitemlistId: Long? = null

    @SerializedName("user_type")
    var userType: String? = null

    var username: String? = null

    /**
     * Typed Any, so Gson stores whatever JSON type arrives, with numbers as Double and text as
     * String, and readers must check the type first.
     */
    var star: Any? = null
}
