// Part of the stand-in backend (StubServer.kt): the endpoint of the product's store map (the stores
// selling an item around a place), working on the items, stores and coupons of seed-home.json.
package jp.co.aldelio.stub

import jp.co.aldelio.stub.StubServer.Refused
import jp.co.aldelio.stub.StubServer.item
import jp.co.aldelio.stub.StubServer.list
import jp.co.aldelio.stub.StubServer.route
import jp.co.aldelio.stub.StubServer.rows
import jp.co.aldelio.stub.StubServer.strings
import org.json.JSONObject

object MapRoutes {
    /** How far from the place a store is "around" it. */
    private const val AROUND_METRES = 30000.0
    private const val METRES_PER_MILE = 1609.344

    fun install() {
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
                val coupon = HomeRoutes.validCoupons().firstOrNull { store.getString("store_id") in strings(it.getJSONArray("coupon_store_id")) }
                JSONObject().put("category_id", item.getString("category")).put("name", store.getString("name"))
                    .put("address", store.optString("address")).put("lat", store.get("lat").toString())
                    .put("lng", store.get("lng").toString()).put("distance", "%.3f".format(metres / METRES_PER_MILE))
                    .put("couponId", coupon?.getString("coupon_id")).put("coupon_text", coupon?.getString("detail_event"))
            }))
        }
    }
}
