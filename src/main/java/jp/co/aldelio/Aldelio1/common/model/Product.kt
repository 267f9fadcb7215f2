/*
 * Describes one product as parsed by Gson, with each JSON key named explicitly through
 * @SerializedName. Values keep mixed types: Boolean flags, Long counts, a Double average and
 * Strings for prices and text. Most properties start null, so a key absent from the JSON stays
 * null. The class is Serializable, so an instance can also travel through Java serialization.
 */
package jp.co.aldelio.Aldelio1.common.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**
 * Every property type here, including String, Long, Boolean, Double and ArrayList, is itself
 * Serializable, which Java serialization of the whole object requires.
 */
class Product : Serializable {
    @SerializedName("already_lottery_flg")
    var alreadyLotteryFlg: Boolean? = null

    /**
     * This is the only flag that defaults to false, so a missing key reads as false here while the
     * other flags stay null.
     */
    @SerializedName("can_lottery")
    var canLottery: Boolean? = false

    @SerializedName("category")
    var category: String? = null

    @SerializedName("count")
    var count: Long? = null

    @SerializedName("country_price")
    var countryPrice: String? = null

    @SerializedName("detail")
    var detail: String? = null

    @SerializedName("event_name")
    var eventName: String? = null

    @SerializedName("has_lottery")
    var hasLottery: Boolean? = null

    @SerializedName("has_price")
    var hasPrice: Boolean? = null

    @SerializedName("hide_category")
    var hideCategory: Boolean? = null

    @SerializedName("id")
    var id: String? = null

    @SerializedName("is_official")
    var isOfficial: Boolean? = null

    @SerializedName("is_translated")
    var isTranslated: Boolean? = null

    @SerializedName("jpy_price")
    var jpyPrice: String? = null

    @SerializedName("like_count")
    var likeCount: Long? = null

    @SerializedName("like_sw")
    var likeSw: Long? = null

    @SerializedName("lottery_event_id")
    var lotteryEventId: String? = null

    @SerializedName("made_in_japan")
    var madeInJapan: Long? = null

    @SerializedName("maker")
    var maker: String? = null

    @SerializedName("maker_romaji")
    var makerRomaji: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("ranking")
    var ranking: String? = null

    @SerializedName("ranking_id")
    var rankingId: Long? = null

    @SerializedName("review_count")
    var reviewCount: Long? = null

    @SerializedName("spec")
    var spec: String? = null

    @SerializedName("spec_title")
    var specTitle: String? = null

    @SerializedName("star_avg")
    var starAvg: Double? = null

    @SerializedName("start_day")
    var startDay: String? = null

    @SerializedName("thumbnail_url")
    var thumbnailUrl: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("unit")
    var unit: String? = null

    @SerializedName("win_flg")
    var winFlg: Boolean? = null
    val imageUrlList: MutableList<String> = ArrayList()
}
