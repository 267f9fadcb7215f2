/*
 * Holds one timeline entry as Gson reads it from JSON. Each property is nullable and starts as
 * null, so any key missing from the payload simply stays null. Annotated properties bind to the
 * snake_case key named in their @SerializedName, while unannotated ones bind to a key spelled
 * exactly like the property. Counts, averages and flags are all typed as String, so callers must
 * parse or compare them as text.
 */
package jp.co.aldelio.Aldelio1.common.model

import com.google.gson.annotations.SerializedName

// FOR TIMELINE
class TimelineItem {

    @SerializedName("item_id")
    var itemId: String? = null

    @SerializedName("item_name")
    var itemName: String? = null

    @SerializedName("display_type")
    var displayType: String? = null
    /**
     * This property has no annotation, so it binds to a JSON key named exactly "id", which is
     * separate from item_id, review_id and the other identifiers below.
     */
    var id: String? = null

    @SerializedName("user_id")
    var userId: String? = null

    @SerializedName("shareitem_title")
    var shareitemTitle: String? = null

    @SerializedName("shareitem_concept")
    var shareitemConcept: String? = null

    @SerializedName("user_uploaded_filename")
    var userUploadedFilename: String? = null

    @SerializedName("image_1")
    var image1: String? = null

    @SerializedName("item_image")
    var itemImage: String? = null

    @SerializedName("item_type")
    var itemType: String? = null

    @SerializedName("item_category")
    var itemCategory: String? = null

    @SerializedName("like_user_id")
    var likeUserId: String? = null

    @SerializedName("like_username")
    var likeUsername: String? = null

    @SerializedName("like_user_image")
    var likeUserImage: String? = null

    /**
     * This value is kept as text, because Gson's string handling turns a JSON number such as 4.5
     * into "4.5". Parse it before doing arithmetic or sorting.
     */
    @SerializedName("star_avg")
    var starAvg: String? = null

    @SerializedName("shareitem_like_count")
    var shareitemLikeCount: String? = null

    @SerializedName("item_like_count")
    var itemLikeCount: String? = null

    /**
     * This is a String, not a Boolean, so callers must check its text: a JSON true arrives as
     * "true" and a missing key as null.
     */
    @SerializedName("is_item_liked")
    var isItemLiked: String? = null

    @SerializedName("comment_user_id")
    var commentUserId: String? = null

    @SerializedName("comment_username")
    var commentUsername: String? = null

    @SerializedName("comment_message")
    var commentMessage: String? = null

    @SerializedName("comment_user_image")
    var commentUserImage: String? = null

    @SerializedName("is_comment_liked")
    var isCommentLiked: String? = null

    @SerializedName("comment_like_count")
    var commentLikeCount: String? = null

    @SerializedName("comment_user_message")
    var commentUserMessage: String? = null

    @SerializedName("comment_user_star")
    var commentUserStar: String? = null

    @SerializedName("review_user_id")
    var reviewUserId: String? = null

    @SerializedName("review_username")
    var reviewUsername: String? = null

    @SerializedName("shareitemlist_id")
    var shareitemlistId: String? = null

    @SerializedName("original_item_id")
    var originalItemId: String? = null

    @SerializedName("original_shareitem_filename")
    var originalShareitemFilename: String? = null

    @SerializedName("review_text")
    var reviewText: String? = null

    @SerializedName("review_user_image")
    var reviewUserImage: String? = null

    @SerializedName("review_id")
    var reviewId: String? = null

    @SerializedName("scan_user_image")
    var scanUserImage: String? = null

    @SerializedName("scan_count")
    var scanCount: String? = null

    @SerializedName("scan_username")
    var scanUsername: String? = null

    @SerializedName("element_id")
    var elementId: String? = null

    @SerializedName("url")
    var url: String? = null

    /**
     * Because this is typed as Any, Gson chooses the runtime type from the JSON value itself (a
     * string, a number, a list or a map). Callers must check which type they got before using it.
     */
    var image: Any? = null

    @SerializedName("post_title")
    var postTitle: String? = null

    @SerializedName("post_content")
    var postContent: String? = null

    @SerializedName("item_category_name")
    var itemCategoryName: String? = null


    @SerializedName("item_review_qty")
    var itemReviewQty: String? = null

    @SerializedName("item_star_avg")
    var itemStarAvg: String? = null

    @SerializedName("item_desc_title")
    var itemDescTitle: String? = null

    @SerializedName("created_at")
    var createdAt: String? = null

    /**
     * Like id, these five properties have no annotation and bind to keys named exactly trid,
     * width, height, sex and age.
     */
    var trid: String? = null

    /**
     * Width and height are text as well, so they must be converted before being used as sizes.
     */
    var width: String? = null

    var height: String? = null

    var sex: String? = null

    var age: String? = null

    @SerializedName("post_like_count")
    var postLikeCount: String? = null

    @SerializedName("content_score")
    var contentScore: String? = null

}
