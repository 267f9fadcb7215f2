// Part of the stand-in backend (StubServer.kt): the endpoints of the sales proceeds screens (bank transfer, buying points, usage fee).
package jp.co.aldelio.stub

import jp.co.aldelio.stub.StubServer.Refused
import jp.co.aldelio.stub.StubServer.route
import org.json.JSONObject

object ProceedsRoutes {
    fun install() {
        // The points one unit of sales proceeds buys (seed-proceeds.json's point_rates)
        route("/v2/customer/master/pointrate") { call ->
            call.member()
            JSONObject().put("unit", call.need("unit")).put("rate", rateOf(call.need("unit")))
        }
        // Exchanges part of the member's sales proceeds (the profile's sales_proceeds) for points
        route("/v2/customer/me/exchange/salesproceeds_to_point") { call ->
            val member = ProfileRoutes.profileOf(call.signedIn())
            val rate = rateOf(call.need("unit"))
            val price = call.need("price").toIntOrNull()?.takeIf { it > 0 } ?: throw Refused(400, "bad price")
            val proceeds = member.optString("sales_proceeds", "0").toInt()
            if (price > proceeds) throw Refused(400, "more than the sales proceeds")
            member.put("sales_proceeds", (proceeds - price).toString())
                .put("aldelio_point", member.optInt("aldelio_point") + (price * rate).toInt())
            JSONObject().put("status", "ok").put("sales_proceeds", member.getString("sales_proceeds"))
                .put("aldelio_point", member.getInt("aldelio_point"))
        }
    }

    private fun rateOf(unit: String): Double =
        StubServer.seed.getJSONObject("point_rates").optDouble(unit).takeUnless { it.isNaN() } ?: throw Refused(404, "no rate for $unit")
}
