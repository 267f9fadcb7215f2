/*
 * Describes one wish-list entry with the same fields and JSON keys as the want-list entry, also
 * extending Item. Gson fills it, and unannotated properties use their own names.
 */
package jp.co.aldelio.Aldelio1.common.model

import com.google.gson.annotations.SerializedName

class WishListItem: Item() {
    @SerializedName("category_id")
    var categoryId: String? = null
    var category: String? = null
    var image: String? = null
    @SerializedName("like_count")
    var likeCount: Long? = null
    @SerializedName("review_count")
    var reviewCount: Long? = null
    @SerializedName("star_avg")
    var starAvg: Double? = null
    var name: String?  = null
    var id: String? = null
    var isChecked : Boolean = false
    var title : String? = null

}
