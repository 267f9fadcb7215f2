/*
 * Sends a click-count URL under the key url, with the common fields. A null URL is sent as an
 * empty string.
 */
package jp.co.aldelio.Aldelio1.common.request

class ItemSendadvertising(clickCountUrl: String): Request() {
    var clickCountUrl: String? = null

    override fun load(): Map<String, Any?> {
        val map = super.load() as MutableMap
        map.put("url", clickCountUrl ?: "")
        return map
    }
    init{
        apiUrl = "/v2/customer/item/sendadvertising"
        this.clickCountUrl = clickCountUrl
    }

}
