/*
 * Sends the given refresh token to the paykerapi refresh_token endpoint along with the common
 * fields. If it is later set to null, an empty string is sent.
 */
package jp.co.aldelio.Aldelio1.common.request

class PaykerapiRefreshToken(refreshToken: String) : Request() {
    var refreshToken: String? = null

    override fun load(): Map<String, Any?> {
        val map = super.load() as MutableMap
        map.put("refresh_token", refreshToken ?: "")
        return map
    }

    init {
        apiUrl = "/v2/customer/paykerapi/refresh_token"
        this.refreshToken = refreshToken
    }
}
