/*
 * Requests one column item by adding item_id to the common fields. A null id is sent as an empty
 * string.
 */
package jp.co.aldelio.Aldelio1.common.request

class ColumnItemGet(itemId: String) : Request() {
    var itemId: String? = null

    override fun load(): Map<String, Any?> {
        val map = super.load() as MutableMap
        map.put("item_id", itemId ?: "")
        return map

    }
    init {
        apiUrl = "/v2/customer/column/item/get"
        this.itemId = itemId
    }
}
