/*
 * Gson model of one transaction that also implements Serializable, so the whole object can be
 * written out and restored by Java serialization.
 */
package jp.co.aldelio.Aldelio1.common.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class TransactionDetail : Serializable {

    @SerializedName("shareitemlist_id")
    var shareItemListId: String? = null

    @SerializedName("request_id")
    var requestId: String? = null

    @SerializedName("deadline")
    var deadline: String? = null

    @SerializedName("shipment_date")
    var shipmentDate: String? = null

    /**
     * This nullable Boolean is null when the key is absent, which is different from false.
     */
    @SerializedName("already_received")
    var received: Boolean? = null

}
