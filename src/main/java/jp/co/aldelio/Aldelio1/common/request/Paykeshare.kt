/*
 * Calls the paykeshare endpoint with only the common Request fields.
 */
package jp.co.aldelio.Aldelio1.common.request

class Paykeshare: Request() {
    override fun load(): Map<String, Any?> {
        return super.load()
    }
    init{
        apiUrl = "/v2/customer/paykeshare"
    }
}
