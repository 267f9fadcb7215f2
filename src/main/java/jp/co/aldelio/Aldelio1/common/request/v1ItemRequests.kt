/*
 * Builds the v1 item requests call: load adds item_id to the base parameters from Request, as an
 * empty string when it is null.
 */
package jp.co.aldelio.Aldelio1.common.request

class v1ItemRequests(itemId:String):Request() {

    var itemId:String? = null

    init {
        apiUrl = "/v1/item/requests"
        this.itemId = itemId
    }

    override fun load(): Map<String, Any?> {
        val loadArr = super.load() as MutableMap<String, Any>
        loadArr["item_id"] = this.itemId ?: ""
        return loadArr
    }
}
