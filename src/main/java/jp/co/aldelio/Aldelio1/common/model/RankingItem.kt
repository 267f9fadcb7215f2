/*
 * Holds one ranked entry, filled by Gson from JSON. Keys named in @SerializedName map snake_case
 * fields, and the rest use the property name itself. Counts, ratings and flags all arrive as
 * nullable strings, so callers must parse them and handle null when a key is absent.
 */
package jp.co.aldelio.Aldelio1.common.model

import com.google.gson.annotations.SerializedName

class RankingItem : Item() {

    /**
     * Read from the JSON key "order", separately from rank below.
     */
    var order: String? = null

    @SerializedName("ranking_advertising_id")
    var rankingAdvertisingId: String? = null

    @SerializedName("item_id")
    var itemId: String? = null

    @SerializedName("item_category")
    var itemCategory: String? = null
    @SerializedName("item_category_name")
    var itemCategoryName: String? = null
    var name: String? = null
    var title: String? = null
    @SerializedName("star_avg")
    var starAvg: String? = null
    @SerializedName("review_count")
    var reviewCount: String? = null
    @SerializedName("like_count")
    var likeCount: String? = null
    @SerializedName("thumbnail_url")
    var thumbnailUrl: String? = null
    @SerializedName("image_1")
    var image1: String? = null
    @SerializedName("is_translated")
    var isTranslated: String? = null

    @SerializedName("is_updated")
    var isUpdated: String? = null

    @SerializedName("made_in_japan")
    var madeInJapan: String? = null

    @SerializedName("last_filter_at")
    var lastFilterAt: String? = null

    /**
     * 順位を表示します
     */
    var rank: String? = null

    /**
     * Has no snake_case key, keeps its false default unless set, and is meant for local selection
     * state.
     */
    var isChecked: Boolean = false

}
