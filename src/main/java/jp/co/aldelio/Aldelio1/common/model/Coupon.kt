/*
 * Holds one coupon parsed from JSON by Gson, with SerializedName mapping snake_case keys onto
 * properties; being Serializable, it can be passed whole wherever Java serialization is used.
 */
package jp.co.aldelio.Aldelio1.common.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Coupon : Serializable {
    var category: String? = null
    @SerializedName("category_name")
    var categoryName: String? = null
    var image: String? = null
    @SerializedName("brand_name")
    var brandName: String? = null
    @SerializedName("coupon_shop_image")
    var couponShopImage: String? = null
    @SerializedName("coupon_shop_id")
    var couponShopId: String? = null
    @SerializedName("coupon_id")
    var couponId: String? = null
    @SerializedName("detail_event")
    var detailEvent: String? = null
    /**
     * Starts as an empty list, so a payload without this key leaves it empty.
     */
    @SerializedName("coupon_store_id")
    var couponStoreId: List<String> = mutableListOf()
    @SerializedName("start_day")
    var startDay: String? = null
    @SerializedName("end_day")
    var endDay: String? = null
    /**
     * Has no SerializedName, so Gson reads it under the key bannerImage.
     */
    var bannerImage: String? = null
}
