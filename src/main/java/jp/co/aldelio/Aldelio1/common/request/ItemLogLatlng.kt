/*
 * Logs an action on an item, optionally with a position. itemId and action come from the
 * constructor, while callers must set longtitude, latitude and locationPermission before load
 * builds the map, or no location is sent.
 */
package jp.co.aldelio.Aldelio1.common.request

class ItemLogLatlng(itemId: String, action: String) : Request() {
    var itemId: String? = null
    var action: String? = null
    var longtitude: Double? = null
    var latitude: Double? = null
    var locationPermission: Int = 0
    override fun load(): Map<String, Any?> {
        val map = super.load() as MutableMap
        map.put("item_id", itemId ?: "")
        map.put("action", action ?: "")
        // Location is only sent when both coordinates are known
        if (longtitude != null && latitude != null) {
            // Coordinates are sent as strings, so 35.0 becomes "35.0", while location_permission
            // stays an Int.
            map.put("longtitude", longtitude.toString())
            map.put("latitude", latitude.toString())
            map.put("location_permission", locationPermission)
        }
        return map
    }

    init {
        apiUrl = "/v2/customer/item/log_latlng"
        this.itemId = itemId
        this.action = action
    }
}
