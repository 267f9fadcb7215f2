/*
 * Builds the request that posts a transaction message: load adds request_id and message to the
 * base parameters, putting an empty string in place of either one when it is null.
 */
package jp.co.aldelio.Aldelio1.common.request

class TransactionMessageCreate(requestId:String, message:String):Request() {

    var requestId:String? = null
    var message:String? = null

    init {
        apiUrl = "/v2/customer/transaction/message/create"
        this.requestId = requestId
        this.message = message
    }

    override fun load(): Map<String, Any?> {
        val loadArr = super.load() as MutableMap<String, Any>
        loadArr["request_id"] = this.requestId ?: ""
        loadArr["message"] = this.message ?: ""
        return loadArr
    }
}
