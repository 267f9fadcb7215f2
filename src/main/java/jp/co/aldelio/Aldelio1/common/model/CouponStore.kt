/*
 * A store's coordinates, name, address and ids, read from JSON by Gson; latitude and longitude
 * arrive as strings and must be parsed before numeric use.
 */
package jp.co.aldelio.Aldelio1.common.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CouponStore : Serializable {
    @SerializedName("store_lng")
    var storeLng: String? = null
    @SerializedName("store_lat")
    var storeLat: String? = null
    @SerializedName("store_name")
    var storeName: String? = null
    @SerializedName("store_address")
    var storeAddress: String? = null
    @SerializedName("coupon_store_id")
    var couponStoreId: String? = null
    @SerializedName("coupon_shop_id")
    var couponShopId: String? = null
}
