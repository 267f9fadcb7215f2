/*
 * Holds one item review parsed by Gson. Most numeric fields are Long, so any of them may be null
 * when the JSON omits them.
 */
package jp.co.aldelio.Aldelio1.common.model

import com.google.gson.annotations.SerializedName

class Review {

    @SerializedName("item_review_id")
    var itemReviewId: Long? = null

    /**
     * Numeric here, whereas the SEX lookups take a String, so convert the value with toString
     * before passing it.
     */
    var gender: Long? = null

    var age: Long? = null

    @SerializedName("review_date")
    var reviewDate: Long? = null

    var review: String? = null

    var star: Long? = null

    @SerializedName("image_profile")
    var imageProfile: String? = null

    var username: String? = null

    @SerializedName("like_comment")
    var likeComment: Long? = null

    @SerializedName("user_id")
    var userId: String? = null

    /**
     * Nullable Boolean, so an absent key stays null, as distinct from false.
     */
    @SerializedName("still_like_comment")
    var stillLikeComment: Boolean? = null

    @SerializedName("user_country")
    var userCountry: String? = null
}
