/*
 * Builds the seller's review of a transaction: load adds request_id, a rank and comment to the
 * base parameters from Request, with an empty string for a null id or comment.
 */
package jp.co.aldelio.Aldelio1.common.request

class TransactionReviewBySeller(requestId:String, reviewStatus:Int, comment:String):Request() {
    var requestId:String? = null
    var rank: Int? = null
    var comment:String? = null

    init {
        apiUrl = "/v2/customer/transaction/review_by_seller"
        this.requestId = requestId
        this.comment = comment
        this.rank = reviewStatus
    }

    override fun load(): Map<String, Any?> {
        val loadArr = super.load() as MutableMap<String, Any>
        loadArr["request_id"] = this.requestId ?: ""
        // reviewStatus 0, 1 and 2 become rank 1, 2 and 3, so 2 is sent as 3. Any other value, or
        // null, leaves rank out of the map.
        when(rank){
            0 -> loadArr["rank"] = 1
            1 -> loadArr["rank"] = 2
            2 -> loadArr["rank"] = 3
        }
        loadArr["comment"] = this.comment ?: ""
        return loadArr
    }
}
