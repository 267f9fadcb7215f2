/*
 * Holds the fuller record of one shared listing, parsed by Gson into mutable nullable properties.
 * Most values stay text, while delivery area and sales state are typed Int. Stock and price each
 * appear in more than one form, such as stock and rest_stock or price and sales_price.
 */
package jp.co.aldelio.Aldelio1.common.model

import com.google.gson.annotations.SerializedName

class AldelioShareItemDetail {

    var id: String? = null
    var title: String? = null
    var price: String? = null
    var concept: String? = null
    var fee: String? = null
    @SerializedName("selling_start_date")
    var sellingStartDate: String? = null
    var unit: String? = null
    var stock: String? = null
    @SerializedName("rest_stock") var restStock: String? = null
    @SerializedName("sales_price") var salesPrice: String? = null
    /**
     * Typed Int here while AldelioShareItem keeps it as String, so a non-numeric value in this key
     * makes Gson throw instead of storing text.
     */
    @SerializedName("delivery_area") var deliveryArea: Int? = null
    var deadline: String? = null
    @SerializedName("delivery_method") var deliveryMethod: String? = null
    @SerializedName("min_request_count") var minRequestCount: String? = null
    @SerializedName("shipment_date") var shipmentDate: String? = null
    @SerializedName("user_id") var userId: String? = null
    @SerializedName("required_count") var requiredCount: String? = null
    @SerializedName("show_reference_price") var showReferencePrice: String? = null
    @SerializedName("reference_price") var referencePrice: String? = null
    /**
     * Starts at 1 because the class has a no-argument constructor whose initializers run, so a
     * missing key leaves 1, while an explicit JSON null sets it to null.
     */
    @SerializedName("sales_state") var salesState: Int? = 1
}
