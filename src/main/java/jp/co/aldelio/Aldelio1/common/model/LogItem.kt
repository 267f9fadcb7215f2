/*
 * One logged item read from JSON by Gson; every value, including counts and averages, is a
 * nullable string that needs parsing before arithmetic.
 */
package jp.co.aldelio.Aldelio1.common.model

import com.google.gson.annotations.SerializedName

class LogItem {
    @SerializedName("item_id")
    var itemId: String? = null
    @SerializedName("user_history_item_id")
    var userHistoryItemId: String? = null
    /**
     * The key name feeds itemName and title feeds itemDetail, so property names differ from JSON
     * keys.
     */
    @SerializedName("name")
    var itemName: String? = null
    @SerializedName("like_count")
    var likeCount: String? = null
    @SerializedName("review_count")
    var reviewCount: String? = null
    @SerializedName("star_avg")
    var starAvg: String? = null
    @SerializedName("thumbnail_url")
    var thumbnailUrl: String? = null
    @SerializedName("title")
    var itemDetail: String? = null
    @SerializedName("made_in_japan")
    var madeInJapan: String? = null
    @SerializedName("show_date")
    var showDate: String? = null

}
