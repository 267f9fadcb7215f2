/*
 * Builds the request that marks a transaction as received: load adds the non-null request_id to
 * the base parameters from Request.
 */
package jp.co.aldelio.Aldelio1.common.request

class TransactionChangeStatusReceived(requestId:String):Request() {

    var requestId:String

    init {
        apiUrl = "/v2/customer/transaction/change_status_received"
        this.requestId = requestId
    }

    override fun load(): Map<String, String> {
        val loadArr = super.load() as MutableMap<String, String>
        loadArr["request_id"] = this.requestId
        return loadArr
    }
}
