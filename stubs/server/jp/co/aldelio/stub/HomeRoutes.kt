// Part of the stand-in backend (StubServer.kt): the endpoints of the home screens and the ranking tab
// (campaigns, the column site's admin-ajax, columns for you and column ranking, column reviews,
// coupons, item rankings, ranking ads), working on the lists of
// seed-home.json and the item reviews of seed-link.json.
package jp.co.aldelio.stub

import jp.co.aldelio.stub.StubServer.Call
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
import java.util.Locale
import java.util.TimeZone
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

object HomeRoutes {
    private const val COLUMN_PAGE = 10

    fun install() {
        route("/v2/customer/campaigns") { call ->
            call.member()
            val country = call["country"] ?: ""
            val onHome = call["enabled_show_home"] == "1"
            // A campaign with a country list is shown only to members of those countries
            val shown = rows("campaigns").filter {
                (!onHome || it.optBoolean("show_home")) && (!it.has("countries") || country in strings(it.getJSONArray("countries")))
            }
            JSONObject().put("result", true).put("campaigns", list(shown.map {
                JSONObject().put("id", it.getString("id")).put("image", it.getString("image")).put("uri", it.getString("uri"))
            }))
        }
        route("/column/wp-admin/admin-ajax.php") { call ->
            when (call.need("action")) {
                "list" -> columnList(call)
                "page" -> columnPage(call)
                "columnlike" -> columnLike(call)
                else -> throw Refused(400, "unknown action")
            }
        }
        // Columns not yet liked, those sharing a category with the member's liked columns first
        route("/v2/customer/column/fityou") { call ->
            val userId = call.member().getString("user_id")
            val columns = columnsIn(columnLang[call.need("lang")])
            val likedCategories = columns.filter { userId in likers(it) }.flatMap { strings(it.getJSONArray("category_ids")) }.toSet()
            val picks = columns.filter { userId !in likers(it) }
                .sortedByDescending { column -> strings(column.getJSONArray("category_ids")).any { it in likedCategories } }
            JSONObject().put("articles", list(picks.map { columnSummary(it) }))
        }
        route("/v2/customer/column/ranking") { call ->
            call.member()
            val ranked = columnsIn(columnLang[call.need("lang")]).sortedByDescending { likers(it).size }
            JSONObject().put("articles", list(ranked.map { columnSummary(it) }))
        }
        // The coupons valid today; the server sends false instead of an empty list
        route("/v2/customer/coupon/get_all_coupon") { call ->
            call.member()
            val valid = validCoupons()
            JSONObject().put("coupons", if (valid.isEmpty()) false else list(valid.map { JSONObject(it.toString()) }))
        }
        // A column review (is_column) or an item review
        route("/v2/customer/item/like_comment") { call -> likeComment(call, true) }
        route("/v2/customer/item/dislike_comment") { call -> likeComment(call, false) }
        // A column's reviews, newest first, without those the member reported; the average and count of all
        route("/v2/customer/column/review") { call ->
            val userId = call.member().getString("user_id")
            val all = rows("column_reviews").filter { it.get("tr_id").toString() == call.need("tr_id") }
            val shown = all.filter { userId !in strings(it.getJSONArray("reported_by")) }.sortedByDescending { it.getLong("review_date") }
            JSONObject().put("req", JSONObject().put("star_avg", String.format(Locale.ROOT, "%.1f", if (all.isEmpty()) 0.0 else all.map { it.getInt("star") }.average()))
                .put("review_count", all.size).put("reviews", list(shown.map { review ->
                    JSONObject(review.toString()).apply { remove("liked_by"); remove("reported_by"); remove("tr_id") }
                        .put("like_comment", likers(review).size).put("still_like_comment", userId in likers(review))
                })))
        }
        route("/v2/customer/column/review/post_review") { call ->
            val member = call.member()
            val column = rows("columns").firstOrNull { it.get("trid").toString() == call.need("tr_id") } ?: throw Refused(404, "no such column")
            val star = call.need("star").toInt().takeIf { it in 1..5 } ?: throw Refused(400, "star out of range")
            val text = call.need("review").takeIf { it.isNotBlank() } ?: throw Refused(400, "empty review")
            val id = (rows("column_reviews").maxOfOrNull { it.getLong("column_review_id") } ?: 0L) + 1
            seed.getJSONArray("column_reviews").put(JSONObject().put("column_review_id", id).put("tr_id", column.get("trid"))
                .put("user_id", member.getString("user_id")).put("username", member.optString("username"))
                .put("gender", member.optInt("gender")).put("age", member.optInt("age")).put("user_country", member.opt("country")?.toString() ?: "")
                .put("image_profile", "").put("post_lang", call["lang"]?.toIntOrNull() ?: 0).put("star", star).put("review", text)
                .put("review_date", StubServer.now()).put("liked_by", JSONArray()).put("reported_by", JSONArray()))
            JSONObject().put("status", "ok").put("column_review_id", id)
        }
        route("/v2/customer/column/review/post_review_bad") { call ->
            val userId = call.member().getString("user_id")
            val review = columnReview(call.need("column_review_id"))
            val reporters = review.getJSONArray("reported_by")
            if (userId !in strings(reporters)) reporters.put(userId)
            JSONObject().put("status", "ok").put("column_review_id", review.get("column_review_id"))
        }
        route("/v2/customer/item/ranking_all") { call ->
            val userId = call.member().getString("user_id")
            val items = rows("items")
            val rankings = mutableListOf(ranking("1", byLikes(items)), ranking("1001", itemsForYou(items, userId)))
            for (category in rows("item_categories")) {
                rankings += ranking(category.getString("id"), byLikes(items.filter { it.getString("category") == category.getString("id") }))
            }
            JSONObject().put("all_ranking", list(rankings))
        }
        // The items sold in the stores within distance metres of lat/lng, ranked by likes
        route("/v1/ranking/aroundme") { call ->
            call.member()
            val lat = call.need("lat").toDoubleOrNull() ?: throw Refused(400, "no location")
            val lng = call.need("lng").toDoubleOrNull() ?: throw Refused(400, "no location")
            val distance = call.need("distance").toDouble()
            val near = rows("stores").filter { metres(lat, lng, it.getDouble("lat"), it.getDouble("lng")) <= distance }
                .flatMap { strings(it.getJSONArray("item_ids")) }.toSet()
            JSONObject().put("items", list(byLikes(rows("items").filter { it.getString("item_id") in near }).map { rankingItem(it) }))
        }
        route("/v2/customer/item/ranking_adv_display_times") { call ->
            call.member()
            val ad = rankingAd(call)
            ad.put("display_times", ad.getInt("display_times") + 1)
            JSONObject().put("status", "ok").put("display_times", ad.getInt("display_times"))
        }
        route("/v2/customer/item/ranking_adv_click_log") { call ->
            val member = call.member()
            val clicks = rankingAd(call).getJSONArray("clicks")
            clicks.put(JSONObject().put("user_id", member.getString("user_id")).put("country", call["country"])
                .put("gender", call["gender"]).put("age", call["age"]).put("at", StubServer.now()))
            JSONObject().put("status", "ok").put("click_count", clicks.length())
        }
    }

    /** One page of a language's columns, of one category when cat names one. The app appends the id
     * of every column it has (gatColumns[]); the last one marks where the next page starts. */
    private fun columnList(call: Call): JSONObject {
        val category = call["cat"]?.takeUnless { it == "" || it == "null" }
        var columns = columnsIn(call.need("lang")).filter { category == null || category in strings(it.getJSONArray("category_ids")) }
        call["gatColumns[]"]?.let { last -> columns = columns.dropWhile { it.get("id").toString() != last }.drop(1) }
        return JSONObject().put("data", list(columns.take(COLUMN_PAGE).map { columnSummary(it) }))
    }

    private fun columnPage(call: Call): JSONObject {
        val column = columnsIn(call.need("lang")).firstOrNull { it.get("id").toString() == call.need("id") }
            ?: throw Refused(404, "no such column")
        val likers = likers(column)
        val data = columnSummary(column).put("text", column.getString("text"))
            .put("like_count", likers.size).put("like_sw", if (call["user_id"] in likers) 1 else 0)
            .put("author_id", column.getString("author_id")).put("author_image_url", column.getString("author_image_url"))
        return JSONObject().put("data", data).put("trid", column.get("trid").toString())
    }

    /** like_sw 1 likes the column for user_id, 0 takes the like back. */
    private fun columnLike(call: Call): JSONObject {
        val member = StubServer.members[call.need("user_id")] ?: throw Refused(404, "no such member")
        val column = rows("columns").firstOrNull { it.get("trid").toString() == call.need("tr_id") }
            ?: throw Refused(404, "no such column")
        val liked = call.need("like_sw") == "1"
        return JSONObject().put("result", true).put("like_count", like(column, member.getString("user_id"), liked))
    }

    /** The member's like of a row (an item, a column, a review, a share item) set or taken back; the row's like count. */
    fun like(row: JSONObject, userId: String, liked: Boolean): Int {
        val likers = likers(row).filter { it != userId } + listOfNotNull(userId.takeIf { liked })
        row.put("liked_by", JSONArray(likers))
        return likers.size
    }

    private fun likeComment(call: Call, liked: Boolean): JSONObject {
        val userId = call.member().getString("user_id")
        val id = call.need("comment_id")
        val review = if (call["is_column"] == "true") columnReview(id) else itemReview(id)
        return JSONObject().put("status", "ok").put("like_count", like(review, userId, liked))
    }

    private fun columnReview(id: String): JSONObject =
        rows("column_reviews").firstOrNull { it.get("column_review_id").toString() == id } ?: throw Refused(404, "no such review")

    fun itemReview(id: String): JSONObject =
        rows("item_reviews").firstOrNull { it.get("item_review_id").toString() == id } ?: throw Refused(404, "no such review")

    /** The coupons valid today. */
    fun validCoupons(): List<JSONObject> {
        val now = StubServer.now()
        return rows("coupons").filter { it.getString("start_day").toLong() <= now && now <= it.getString("end_day").toLong() }
    }

    /** A language's columns, newest first. */
    private fun columnsIn(lang: String?): List<JSONObject> =
        rows("columns").filter { lang in strings(it.getJSONArray("langs")) }.sortedByDescending { it.getLong("date_unix") }

    fun columnSummary(column: JSONObject): JSONObject {
        val format = SimpleDateFormat("yyyy.MM.dd").apply { timeZone = TimeZone.getTimeZone("UTC") }
        return JSONObject().put("id", column.getLong("id")).put("trid", column.getLong("trid"))
            .put("title", column.getString("title")).put("author", column.getString("author"))
            .put("date", format.format(Date(column.getLong("date_unix") * 1000))).put("date_unix", column.getLong("date_unix"))
            .put("ad", column.getInt("ad")).put("image", JSONObject(column.getJSONObject("image").toString()))
            .put("like_count", likers(column).size.toString())
    }

    /** Items not yet liked, those sharing a category with the member's liked items first. */
    private fun itemsForYou(items: List<JSONObject>, userId: String): List<JSONObject> {
        val likedCategories = items.filter { userId in likers(it) }.map { it.getString("category") }.toSet()
        return byLikes(items.filter { userId !in likers(it) }).sortedByDescending { it.getString("category") in likedCategories }
    }

    /** A ranking of the items in the order given, with the ads placed in it. */
    private fun ranking(rankingId: String, items: List<JSONObject>): JSONObject {
        val ads = rows("ranking_ads").filter { it.getString("ranking_id") == rankingId }.map {
            rankingItem(item(it.getString("item_id"))).put("ranking_advertising_id", it.getString("ranking_advertising_id"))
                .put("order", it.getString("order"))
        }
        return JSONObject().put("ranking_id", rankingId).put("items", list(items.map { rankingItem(it) })).put("advertisements", list(ads))
    }

    /** Most liked first. */
    private fun byLikes(items: List<JSONObject>): List<JSONObject> = items.sortedByDescending { likers(it).size }

    private fun rankingItem(item: JSONObject): JSONObject {
        val category = categoryOf(item)
        return JSONObject().put("item_id", item.getString("item_id")).put("name", item.getString("name"))
            .put("title", item.getString("title")).put("item_category", item.getString("category"))
            .put("item_category_name", category?.getString("name")).put("thumbnail_url", item.getString("thumbnail_url"))
            .put("star_avg", item.getString("star_avg")).put("review_count", item.getString("review_count"))
            .put("like_count", likers(item).size.toString())
    }

    private fun rankingAd(call: Call): JSONObject =
        rows("ranking_ads").firstOrNull { it.getString("ranking_advertising_id") == call.need("ranking_advertising_id") }
            ?: throw Refused(404, "no such ranking ad")

    fun metres(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
        return 2 * 6371000.0 * asin(sqrt(a))
    }
}
