/*
 * Holds the shared part of each request. Subclasses set apiUrl in init, and url joins it to the
 * host and port, so "/v2/customer/paykeshare" goes after "host:port".
 */
package jp.co.aldelio.Aldelio1.common.request

import jp.co.aldelio.Aldelio1.common.api.Api

open class Request {
    var apiUrl: String? = null
    var baseUrl: String? = Api.apiUrl + ":" + Api.apiPort
    var lang: String? = Api.getLocalLang().toString()

    open val url: String
        get() {
            return baseUrl + apiUrl
        }

    open fun load(): Map<String, Any?> {

        // The map is mutable so subclasses can cast load's result and add their own keys.
        val map = mutableMapOf<String, Any>()
        map.put("auth", Api.auth)
        map.put("user_id", Api.userId)
        map.put("lang", lang ?: "2")
        return map
    }
}
