/*
 * Builds the campaigns request, adding a country and a home-screen flag to the common fields from
 * Request.
 */
package jp.co.aldelio.Aldelio1.common.request

class Campaigns(country: String, enabledShowHome: Boolean) : Request() {
    var country: String? = null
    var enabledShowHome: Boolean? = false

    override fun load(): Map<String, Any?> {
        val map = super.load() as MutableMap
        map.put("country", country ?: "")
        // The Boolean is sent as 1 or 0, and a null flag counts as false, so it sends 0.
        if (enabledShowHome == true) {
            map.put("enabled_show_home", 1)
        } else {
            map.put("enabled_show_home", 0)
        }
        return map
    }

    init {
        apiUrl = "/v2/customer/campaigns"
        this.country = country
        this.enabledShowHome = enabledShowHome
    }
}
