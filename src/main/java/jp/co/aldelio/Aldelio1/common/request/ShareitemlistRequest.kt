/*
 * Builds the shareitem list request: load adds access_token and request_id to the base parameters.
 * accessToken is not set by the constructor, so an empty token is sent unless it is assigned
 * first.
 */
package jp.co.aldelio.Aldelio1.common.request

class ShareitemlistRequest(requestId:String):Request() {

    var accessToken:String? = null
    var requestId:String?

    init {
        apiUrl = "/v2/customer/me/shareitemlist/request"
        this.requestId = requestId
    }

    override fun load(): Map<String, Any?> {
        val loadArr = super.load() as MutableMap<String, Any>
        loadArr["access_token"] = this.accessToken ?: ""
        loadArr["request_id"] = this.requestId ?: ""
        return loadArr
    }
}
