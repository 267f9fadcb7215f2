/*
 * Requests transaction details by adding the constructor's requestId as request_id to the common
 * fields.
 */
package jp.co.aldelio.Aldelio1.common.request

class RequestTransactionDetail(var requestId: String) : Request() {
    override fun load(): Map<String, String> {
        val map = super.load() as MutableMap<String, String>
        map.put("request_id", requestId)
        return map
    }

    init {
        apiUrl = "/v2/customer/request/transaction_detail"
    }
}
