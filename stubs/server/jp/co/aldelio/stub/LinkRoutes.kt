// Part of the stand-in backend (StubServer.kt): the endpoints of the screens that deep links open
// (product detail with what it loads on open, coupon detail, contact), working on the items, stores,
// coupons and columns of seed-home.json and the details, reviews, currencies and contacts of seed-link.json.
package jp.co.aldelio.stub

import jp.co.aldelio.stub.StubServer.Refused
import jp.co.aldelio.stub.StubServer.categoryOf
import jp.co.aldelio.stub.StubServer.columnLang
import jp.co.aldelio.stub.StubServer.item
import jp.co.aldelio.stub.StubServer.likers
import jp.co.aldelio.stub.StubServer.list
import jp.co.aldelio.stub.StubServer.route
import jp.co.aldelio.stub.StubServer.rows
import jp.co.aldelio.stub.StubServer.seed
import jp.co.aldelio.stub.StubServer.strings
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import kotlin.math.roundToLong

object LinkRoutes {
    fun install() {
        // An unknown item is item false, which the app shows as its not-found page. Otherwise the
        // item with its details (translated where seed-product.json has the app's language), its rank
        // in its category by likes (false when it has none),
        // its price in JPY and in the currency of the app's language (left out when no price is
        // known) and its lottery (false when none)
        route("/v2/customer/item/detail") { call ->
            val userId = call.member().getString("user_id")
            val item = rows("items").firstOrNull { it.getString("item_id") == call.need("item_id") }
                ?: return@route JSONObject().put("item", false)
            val details = detailsOf(item)
            val category = categoryOf(item)
            val likers = likers(item)
            val reply = JSONObject()
            reply.put("item", JSONObject().put("id", item.getString("item_id")).put("name", item.getString("name"))
                .put("title", item.getString("title")).put("category", category?.getString("name") ?: "")
                .put("hide_category", category == null).put("thumbnail_url", item.getString("thumbnail_url"))
                .put("star_avg", item.getString("star_avg").toDouble()).put("review_count", item.getString("review_count").toLong())
                .put("like_count", likers.size).put("like_sw", if (userId in likers) 1 else 0)
                .put("maker", details.optString("maker")).put("maker_romaji", details.optString("maker_romaji"))
                .put("is_official", details.optBoolean("is_official")).put("made_in_japan", details.optInt("made_in_japan"))
                .put("detail", details.optString("detail")).put("spec_title", details.optString("spec_title"))
                .put("spec", details.optString("spec"))
                .put("images", list(strings(details.optJSONArray("images") ?: JSONArray().put(item.getString("thumbnail_url")))
                    .map { JSONObject().put("url", it) })))
            ProductRoutes.translate(reply.getJSONObject("item"), call["lang"])
            if (category == null) {
                reply.put("ranking", JSONObject().put("ranking", false))
            } else {
                val ranked = rows("items").filter { it.getString("category") == item.getString("category") }
                    .sortedByDescending { likers(it).size }
                reply.put("ranking", JSONObject().put("ranking", (ranked.indexOfFirst { it === item } + 1).toString())
                    .put("count", ranked.size))
            }
            details.optString("jpy_price").takeIf { it != "" }?.let { jpy ->
                val currency = seed.getJSONObject("currencies").optJSONObject(call["lang"] ?: "")
                    ?: seed.getJSONObject("currencies").getJSONObject("1")
                reply.put("item_price", JSONObject().put("jpy_price", jpy)
                    .put("country_price", (jpy.toDouble() * currency.getDouble("per_jpy")).roundToLong().toString())
                    .put("unit", currency.getString("unit")))
            }
            reply.put("lottery", ProductRoutes.lotteryOf(item.getString("item_id"), userId))
        }
        // Where and how the item was looked at, kept on the member
        route("/v2/customer/item/log_latlng") { call ->
            val member = call.member()
            val item = item(call.need("item_id"))
            if (!member.has("item_logs")) member.put("item_logs", JSONArray())
            member.getJSONArray("item_logs").put(JSONObject().put("item_id", item.getString("item_id"))
                .put("action", call["action"]).put("latitude", call["latitude"]).put("longtitude", call["longtitude"])
                .put("location_permission", call["location_permission"]).put("at", StubServer.now()))
            JSONObject().put("status", "ok")
        }
        // The item's reviews, newest first: review_count of them, after item_review_id when it is not 0
        route("/v2/customer/item/reviews") { call ->
            val userId = call.member().getString("user_id")
            val item = item(call.need("item_id"))
            var reviews = rows("item_reviews").filter { it.getString("item_id") == item.getString("item_id") }
                .sortedByDescending { it.getLong("review_date") }
            val after = call["item_review_id"] ?: "0"
            if (after != "0") reviews = reviews.dropWhile { it.get("item_review_id").toString() != after }.drop(1)
            reviews = reviews.take(call["review_count"]?.toInt() ?: reviews.size)
            JSONObject().put("reviews", list(reviews.map { review ->
                val likers = likers(review)
                JSONObject(review.toString()).apply { remove("liked_by"); remove("item_id") }
                    .put("like_comment", likers.size).put("still_like_comment", userId in likers)
            }))
        }
        // Items of the same category, then items sold in the same stores, most liked first
        route("/v2/customer/item/item_recommends") { call ->
            call.member()
            val item = item(call.need("item_id"))
            val itemId = item.getString("item_id")
            val sameStores = rows("stores").filter { itemId in strings(it.getJSONArray("item_ids")) }
                .flatMap { strings(it.getJSONArray("item_ids")) }.toSet()
            val related = rows("items").filter { it.getString("item_id") != itemId }
                .filter { it.getString("category") == item.getString("category") || it.getString("item_id") in sameStores }
                .sortedWith(compareByDescending<JSONObject> { it.getString("category") == item.getString("category") }
                    .thenByDescending { likers(it).size })
            JSONObject().put("recommends", list(related.map {
                JSONObject().put("item_id", it.getString("item_id")).put("name", it.getString("name"))
                    .put("thumbnail", it.getString("thumbnail_url")).put("like_count", likers(it).size.toString())
                    .put("review_count", it.getString("review_count")).put("star_avg", it.getString("star_avg"))
                    .put("made_in_japan", detailsOf(it).optInt("made_in_japan").toString())
            }))
        }
        // The columns written about the item, in the app's language
        route("/v2/customer/column/item/get") { call ->
            call.member()
            val ids = strings(detailsOf(item(call.need("item_id"))).optJSONArray("column_ids") ?: JSONArray())
            val lang = columnLang[call["lang"]]
            val columns = rows("columns").filter { it.get("id").toString() in ids && lang in strings(it.getJSONArray("langs")) }
            JSONObject().put("articles", list(columns.map { HomeRoutes.columnSummary(it) }))
        }
        route("/v2/customer/coupon/coupon_detail") { call ->
            call.member()
            val coupon = rows("coupons").firstOrNull { it.getString("coupon_id") == call.need("coupon_event_id") }
                ?: throw Refused(404, "no such coupon")
            val storeIds = strings(coupon.getJSONArray("coupon_store_id"))
            JSONObject().put("coupon", JSONObject(coupon.toString())
                .put("stores", list(rows("stores").filter { it.getString("store_id") in storeIds }.map {
                    JSONObject().put("store_id", it.getString("store_id")).put("name", it.getString("name"))
                        .put("lat", it.getDouble("lat")).put("lng", it.getDouble("lng"))
                })))
        }
        // The member's messages with the support, oldest first; created_at is the date as the app shows it
        route("/v2/customer/contacts") { call ->
            JSONObject().put("contacts", JSONArray(contactsOf(call.member().getString("user_id")).toString()))
        }
        route("/v2/customer/contacts/send") { call ->
            val userId = call.member().getString("user_id")
            val message = call.need("message").takeIf { it.isNotBlank() } ?: throw Refused(400, "empty message")
            val contacts = contactsOf(userId)
            val contact = JSONObject().put("id", ((0 until contacts.length()).maxOfOrNull {
                contacts.getJSONObject(it).getString("id").toLong()
            } ?: 0L).plus(1).toString()).put("sender", userId).put("message", message)
                .put("created_at", SimpleDateFormat("yyyy-MM-dd HH:mm").apply { timeZone = TimeZone.getTimeZone("Asia/Tokyo") }
                    .format(Date(StubServer.now() * 1000)))
            contacts.put(contact)
            JSONObject().put("status", "ok").put("contact", JSONObject(contact.toString()))
        }
    }

    private fun contactsOf(userId: String): JSONArray {
        val all = seed.optJSONObject("contacts") ?: JSONObject().also { seed.put("contacts", it) }
        return all.optJSONArray(userId) ?: JSONArray().also { all.put(userId, it) }
    }

    private fun detailsOf(item: JSONObject): JSONObject =
        seed.getJSONObject("item_details").optJSONObject(item.getString("item_id")) ?: JSONObject()
}
