/*
 * Models one column review whose mutable fields Gson fills from JSON, with snake_case keys mapped
 * through SerializedName. Unlike the other models, it is not Serializable.
 */
package jp.co.aldelio.Aldelio1.common.model

import com.google.gson.annotations.SerializedName

class ColumnReviews() {
    @SerializedName("column_review_id")
    var columnReviewId: Long? = null

    @SerializedName("image_profile")
    var imageProfile: String? = null

    var age: Long? = null

    var gender: Long? = null

    @SerializedName("post_lang")
    var postLang: Long? = null

    @SerializedName("like_comment")
    var likeComment: Long? = null

    @SerializedName("user_country")
    var userCountry: String? = null

    var username: String? = null

    var review: String? = null

    @SerializedName("review_date")
    var reviewDate: Long? = null

    var star: Long? = null

    @SerializedName("user_id")
    var userId: String? = null

    /**
     * Being a nullable Boolean, a missing key stays null rather than false.
     */
    @SerializedName("still_like_comment")
    var stillLikeComment: Boolean? = null
}
