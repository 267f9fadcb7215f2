/*
 * Describes one related item, mapped by Gson. Like and review counts and the star average stay
 * strings, and the two count URLs are carried as given, with null wherever a key is missing.
 */
package jp.co.aldelio.Aldelio1.common.model

import com.google.gson.annotations.SerializedName

class RelatedItem {

    @SerializedName("item_id")
    var itemId: String? = null
    var name: String? = null
    var thumbnail: String? = null
    @SerializedName("like_count")
    var likeCount: String? = null
    @SerializedName("review_count")
    var reviewCount: String? = null
    @SerializedName("star_avg")
    var starAvg: String? = null
    @SerializedName("imp_count_url")
    var impCountUrl: String? = null
    @SerializedName("click_count_url")
    var clickCountUrl: String? = null

    @SerializedName("made_in_japan")
    var madeInJapan: String? = null
}
