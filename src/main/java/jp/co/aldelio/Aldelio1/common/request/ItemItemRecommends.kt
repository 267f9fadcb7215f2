/*
 * Requests recommendations for one item by adding item_id to the common fields. The constructor
 * value is copied into itemId during init.
 */
package jp.co.aldelio.Aldelio1.common.request

class ItemItemRecommends(itemId: String) : Request() {
    var itemId: String? = null

    override fun load(): Map<String, Any?> {
        val map = super.load() as MutableMap
        map.put("item_id", itemId ?: "")
        return map
    }

    init {
        apiUrl = "/v2/customer/item/item_recommends"
        this.itemId = itemId
    }
}
