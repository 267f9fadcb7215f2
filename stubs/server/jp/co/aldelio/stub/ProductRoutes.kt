// Part of the stand-in backend (StubServer.kt): the endpoints of the product detail and price screens
// (reviews and their reports, related-item clicks, the not-found page's country, random item,
// registration request and travel date, price requests and reports, the lottery; want is ListRoutes',
// review likes HomeRoutes' and the nearby stores MapRoutes'),
// working on the items, stores and reviews of seed-home.json and seed-link.json and the translations,
// lotteries and reports of seed-product.json. LinkRoutes serves the detail itself and what it loads on open.
package jp.co.aldelio.stub

import jp.co.aldelio.stub.StubServer.Call
import jp.co.aldelio.stub.StubServer.Refused
import jp.co.aldelio.stub.StubServer.item
import jp.co.aldelio.stub.StubServer.route
import jp.co.aldelio.stub.StubServer.rows
import jp.co.aldelio.stub.StubServer.seed
import jp.co.aldelio.stub.StubServer.strings
import org.json.JSONArray
import org.json.JSONObject

object ProductRoutes {
    fun install() {
        // A review of 1 to 5 stars with text, in the item's reviews and its average
        route("/v2/customer/item/post_review") { call ->
            val member = call.member()
            val item = item(call.need("item_id"))
            val star = call.need("star").toIntOrNull()?.takeIf { it in 1..5 } ?: throw Refused(400, "star must be 1 to 5")
            val text = call.need("review").takeIf { it.isNotBlank() } ?: throw Refused(400, "empty review")
            val reviews = seed.getJSONArray("item_reviews")
            val id = (rows("item_reviews").maxOfOrNull { it.getLong("item_review_id") } ?: 7000L) + 1
            reviews.put(JSONObject().put("item_review_id", id).put("item_id", item.getString("item_id"))
                .put("user_id", member.getString("user_id")).put("username", member.optString("username"))
                .put("gender", member.optInt("gender")).put("age", member.optInt("age"))
                .put("user_country", member.opt("country")?.toString() ?: "").put("star", star).put("review", text)
                .put("review_date", StubServer.now()).put("image_profile", member.optString("image_profile")).put("liked_by", JSONArray()))
            val count = item.getString("review_count").toInt()
            item.put("star_avg", "%.1f".format((item.getString("star_avg").toDouble() * count + star) / (count + 1)))
                .put("review_count", (count + 1).toString())
            JSONObject().put("status", "ok").put("item_review_id", id)
        }
        // A review reported as bad, once a member
        route("/v1/item/post_review_bad") { call ->
            val userId = call.member().getString("user_id")
            val review = HomeRoutes.itemReview(call.need("item_review_id"))
            if (!review.has("reported_by")) review.put("reported_by", JSONArray())
            if (userId !in strings(review.getJSONArray("reported_by"))) review.getJSONArray("reported_by").put(userId)
            JSONObject().put("status", "ok").put("report_count", review.getJSONArray("reported_by").length())
        }
        // The click on a related item's advertising, counted for its click url
        route("/v2/customer/item/sendadvertising") { call ->
            val member = call.member()
            if (!member.has("ad_clicks")) member.put("ad_clicks", JSONArray())
            member.getJSONArray("ad_clicks").put(JSONObject().put("url", call["url"] ?: "").put("at", StubServer.now()))
            JSONObject().put("status", "ok")
        }
        // The country of the given location (JP inside Japan), or without one the member's own country
        route("/v2/customer/user/getlocation") { call ->
            val member = call.member()
            val lat = call["latitude"]?.toDoubleOrNull()
            val lng = call["longtitude"]?.toDoubleOrNull()
            val country = if (lat == null || lng == null) member.optString("isocode")
                else if (lat in 24.0..46.0 && lng in 122.0..146.0) "JP" else "other"
            JSONObject().put("country", country)
        }
        route("/v2/customer/item/randomitem") { call ->
            call.member()
            JSONObject().put("item_id", rows("items").random().getString("item_id"))
        }
        // A member in Japan asks for a product that is not registered yet
        route("/v1/item/requests") { call -> record("item_requests", call, call.need("item_id")) }
        // The day the member comes to Japan, from the not-found page's calendar
        route("/v2/customer/user/set_travel_date") { call ->
            val member = call.member()
            val date = call.need("travel_start_unix_time").toLong()
            if (date < StubServer.now() - 24 * 3600) throw Refused(400, "travel date in the past")
            member.put("travel_start_unix_time", date)
            JSONObject().put("status", "ok").put("travel_start_unix_time", date)
        }
        route("/v2/customer/item/request_item_price") { call -> record("price_requests", call, item(call.need("item_id")).getString("item_id")) }
        // A price range the member saw, as the range's label
        route("/v2/customer/item/report_price") { call ->
            record("price_reports", call, item(call.need("item_id")).getString("item_id")).also {
                rows("price_reports").last().put("report_price", call.need("report_price"))
            }
        }
        // A photo of the price tag, as a multipart upload
        route("/v2/customer/item/report_price_by_image") { call ->
            val bytes = call["image_report:bytes"]?.toInt()?.takeIf { it > 0 } ?: throw Refused(400, "no image")
            record("price_reports", call, item(call.need("item_id")).getString("item_id")).also {
                rows("price_reports").last().put("image", call.need("image_report")).put("image_bytes", bytes)
            }
        }
        // One draw a member once the event has started: a win while prizes are left, else a loss
        route("/v2/customer/item/lottery") { call ->
            val userId = call.member().getString("user_id")
            val lottery = rows("lotteries").firstOrNull { it.getString("lottery_events_id") == call.need("lottery_events_id") }
                ?: throw Refused(404, "no such lottery")
            val (hours, minutes) = lottery.getString("start_time").split(":").map { it.toLong() }
            if (StubServer.now() < lottery.getLong("start_day") + hours * 3600 + minutes * 60) throw Refused(403, "lottery not started")
            val entries = lottery.getJSONObject("entries")
            if (entries.has(userId)) throw Refused(409, "already drawn")
            val win = lottery.getInt("prizes") > 0
            if (win) lottery.put("prizes", lottery.getInt("prizes") - 1)
            entries.put(userId, if (win) "1" else "0")
            JSONObject().put("is_win", win)
        }
    }

    /** The item's lottery as the detail shows it to the member (win_flg once drawn), or false. */
    fun lotteryOf(itemId: String, userId: String): Any {
        val lottery = rows("lotteries").firstOrNull { it.getString("item_id") == itemId } ?: return false
        val shown = JSONObject().put("lottery_events_id", lottery.getString("lottery_events_id"))
            .put("event_name", lottery.getString("event_name")).put("start_day", lottery.get("start_day").toString())
            .put("start_time", lottery.getString("start_time"))
        return lottery.getJSONObject("entries").optString(userId, null)?.let { shown.put("win_flg", it) } ?: shown
    }

    /** The item's name, title and detail in the app's language where a translation exists. */
    fun translate(item: JSONObject, lang: String?): JSONObject {
        val text = seed.getJSONObject("item_translations").optJSONObject(item.getString("id"))?.optJSONObject(lang ?: "")
        text?.keys()?.forEach { item.put(it, text.getString(it)) }
        return item.put("is_translated", text != null)
    }

    /** A member's request or report about an item, kept in the seed's list [key]. */
    private fun record(key: String, call: Call, itemId: String): JSONObject {
        seed.getJSONArray(key).put(JSONObject().put("item_id", itemId).put("user_id", call.member().getString("user_id"))
            .put("at", StubServer.now()))
        return JSONObject().put("status", "ok").put("count", rows(key).count { it.getString("item_id") == itemId })
    }
}
