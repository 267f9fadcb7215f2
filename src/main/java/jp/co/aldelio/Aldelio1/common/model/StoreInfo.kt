/*
 * Serializable store record mapped by Gson, with all values kept as nullable strings.
 */
package jp.co.aldelio.Aldelio1.common.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class StoreInfo : Serializable {
    @SerializedName("category_id")
    var categoryId: String? = null
    var couponId: String? = null
    @SerializedName("coupon_text")
    var couponText: String? = null
    var name: String? = null
    var address: String? = null
    /**
     * Coordinates are strings and must be parsed before use.
     */
    var lat: String? = null
    var lng: String? = null
    var distance: String? = null
}
