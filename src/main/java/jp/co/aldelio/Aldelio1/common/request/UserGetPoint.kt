/*
 * Builds the point request: load sends only the base parameters from Request, unchanged.
 */
package jp.co.aldelio.Aldelio1.common.request

class UserGetPoint():Request() {

    init {
        apiUrl = "/v2/customer/user/get_point"
    }

    override fun load(): Map<String, Any?> {
        return super.load()
    }
}
