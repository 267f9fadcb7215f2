/*
 * Queries the Payker status endpoint. accessToken must be set after construction, or load sends an
 * empty string for it.
 */
package jp.co.aldelio.Aldelio1.common.request

class PaykerStatus : Request() {
    var accessToken : String? = null

    override fun load(): Map<String, Any?> {
        val map = super.load() as MutableMap
        map.put("access_token", accessToken ?: "")
        return map
    }

    init {
        apiUrl = "/v2/customer/payker/status"
    }
}
