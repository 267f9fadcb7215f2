/*
 * Builds the v1 adid request: load adds adid to the base parameters from Request, sending an empty
 * string when it is null.
 */
package jp.co.aldelio.Aldelio1.common.request

class v1UserAdid(adid:String):Request() {

    var adid:String? = ""

    init {
        apiUrl = "/v1/user/adid"
        this.adid = adid
    }

    override fun load(): Map<String, Any?> {
        val loadArr = super.load() as MutableMap<String, Any>
        loadArr["adid"] = this.adid ?: ""
        return loadArr
    }
}
