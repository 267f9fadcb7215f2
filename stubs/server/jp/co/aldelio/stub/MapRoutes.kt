// Part of the stand-in backend (StubServer.kt): the endpoints of the scan tab and the map screens
// (the member's want list as the map reads it, the stores selling an item around a place, the
// stores of the coupons in an area), working on the members of seed.json and the items, stores and
// coupons of seed-home.json.
package jp.co.aldelio.stub

import jp.co.aldelio.stub.StubServer.Refused
import jp.co.aldelio.stub.StubServer.item
import jp.co.aldelio.stub.StubServer.likers
import jp.co.aldelio.stub.StubServer.list
import jp.co.aldelio.stub.StubServer.route
import jp.co.aldelio.stub.StubServer.rows
import jp.co.aldelio.stub.StubServer.strings
import org.json.JSONArray
import org.json.JSONObject

object MapRoutes {
    /** How far from the place a store is "around" it. */
    private const val AROUND_METRES = 30000.0
    private const val METRES_PER_MILE = 1609.344

    fun install() {
        // The items of the member's want list (the item ids kept as "want" on the member)
        route("/v2/customer/item/like_list") { call ->
            val wanted = strings(call.member().optJSONArray("want") ?: JSONArray())
            JSONObject().put("items", list(wanted.map { item(it) }.map { item ->
                val category = rows("item_categories").firstOrNull { it.getString("id") == item.getString("category") }
                JSONObject().put("id", item.getString("item_id")).put("name", item.getString("name"))
                    .put("title", item.getString("title")).put("image", item.getString("thumbnail_url"))
                    .put("category_id", item.getString("category")).put("category", category?.getString("name"))
                    .put("like_count", likers(item).size).put("review_count", item.getString("review_count").toLong())
                    .put("star_avg", item.getString("star_avg").toDouble())
            }))
        }
        // The stores selling the item around lat/lng, nearest first, with the coupon valid there;
        // distance in miles
        route("/v2/customer/map/jan_and_latlng_nearer") { call ->
            call.member()
            val item = item(call.need("item_id"))
            val lat = call.need("lat").toDoubleOrNull() ?: throw Refused(400, "no location")
            val lng = call.need("lng").toDoubleOrNull() ?: throw Refused(400, "no location")
            val near = rows("stores").filter { item.getString("item_id") in strings(it.getJSONArray("item_ids")) }
                .map { it to HomeRoutes.metres(lat, lng, it.getDouble("lat"), it.getDouble("lng")) }
                .filter { it.second <= AROUND_METRES }.sortedBy { it.second }
            JSONObject().put("store", list(near.map { (store, metres) ->
                val coupon = validCoupons().firstOrNull { store.getString("store_id") in strings(it.getJSONArray("coupon_store_id")) }
                JSONObject().put("category_id", item.getString("category")).put("name", store.getString("name"))
                    .put("address", store.optString("address")).put("lat", store.get("lat").toString())
                    .put("lng", store.get("lng").toString()).put("distance", "%.3f".format(metres / METRES_PER_MILE))
                    .put("couponId", coupon?.getString("coupon_id")).put("coupon_text", coupon?.getString("detail_event"))
            }))
        }
        // Of the stores in list_store_id, those inside the area, each with the shop of its coupon
        route("/v2/customer/coupon/near_store") { call ->
            call.member()
            val ids = strings(JSONArray(call.need("list_store_id")))
            val (south, west) = call.need("south_west_lat").toDouble() to call.need("south_west_lng").toDouble()
            val (north, east) = call.need("north_east_lat").toDouble() to call.need("north_east_lng").toDouble()
            val stores = rows("stores").filter { it.getString("store_id") in ids }
                .filter { it.getDouble("lat") in south..north && it.getDouble("lng") in west..east }
            JSONObject().put("stores", list(stores.map { store ->
                val coupon = validCoupons().firstOrNull { store.getString("store_id") in strings(it.getJSONArray("coupon_store_id")) }
                JSONObject().put("coupon_store_id", store.getString("store_id")).put("store_name", store.getString("name"))
                    .put("store_address", store.optString("address")).put("store_lat", store.get("lat").toString())
                    .put("store_lng", store.get("lng").toString()).put("coupon_shop_id", coupon?.getString("coupon_shop_id"))
            }))
        }
    }

    private fun validCoupons(): List<JSONObject> {
        val now = StubServer.now()
        return rows("coupons").filter { it.getString("start_day").toLong() <= now && now <= it.getString("end_day").toLong() }
    }
}
