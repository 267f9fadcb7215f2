/*
 * Holds one shared listing parsed from JSON by Gson. Every value is a nullable String, so numbers
 * and dates arrive as text and a missing key leaves its field null.
 */
package jp.co.aldelio.Aldelio1.common.model

import com.google.gson.annotations.SerializedName

class AldelioShareItem {
    var id: String? = null
    var image: String? = null
    var title: String? = null
    var price: String? = null
    var concept: String? = null
    var fee: String? = null
    var unit: String? = null
    var stock: String? = null
    @SerializedName("delivery_area") var deliveryArea: String? = null
    var deadline: String? = null
    @SerializedName("delivery_method") var deliveryMethod: String? = null
    @SerializedName("min_request_count") var minRequestCount: String? = null
    @SerializedName("shipment_date") var shipmentDate: String? = null
    @SerializedName("created_at") var createdAt: String? = null
    @SerializedName("user_id") var userId: String? = null
}
