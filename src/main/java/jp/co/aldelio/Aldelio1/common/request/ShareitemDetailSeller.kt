/*
 * Builds the request for the seller detail endpoint: load takes the base parameters from Request
 * and adds shareitemlist_id, sending an empty string when it is null.
 */
package jp.co.aldelio.Aldelio1.common.request

class ShareitemDetailSeller(shareitemlistId: String):Request() {

    var shareitemlistId:String? = null

    init {
        apiUrl = "/v2/customer/shareitem/detail/seller"
        this.shareitemlistId = shareitemlistId
    }

    override fun load(): Map<String, Any?> {
        val loadArr = super.load() as MutableMap<String, Any>
        loadArr["shareitemlist_id"] = this.shareitemlistId ?: ""
        return loadArr
    }

}
