// Part of the stand-in backend (StubServer.kt): the endpoints of the share market (browse, item detail, buy, sell, my deals, share profiles),
// working on the lists of seed-share.json. A share item list is on sale in sales state 1; 0 is being prepared, 2 cancelled, 3 sales
// closed with deals under way, 4 finished.
package jp.co.aldelio.stub

import jp.co.aldelio.stub.StubServer.Call
import jp.co.aldelio.stub.StubServer.Refused
import jp.co.aldelio.stub.StubServer.item
import jp.co.aldelio.stub.StubServer.likers
import jp.co.aldelio.stub.StubServer.list
import jp.co.aldelio.stub.StubServer.members
import jp.co.aldelio.stub.StubServer.route
import jp.co.aldelio.stub.StubServer.rows
import jp.co.aldelio.stub.StubServer.seed
import jp.co.aldelio.stub.StubServer.strings
import org.json.JSONArray
import org.json.JSONObject

object ShareRoutes {
    private val feedKeys = listOf("id", "title", "price", "concept", "fee", "unit", "stock", "rest_stock", "delivery_area", "deadline",
        "delivery_method", "min_request_count", "shipment_date", "created_at", "user_id")
    private val dealStatus = mapOf(1 to "SHIPPING", 2 to "CANCEL", 3 to "DEALING", 4 to "FINISH")

    fun install() {
        route("/v2/customer/shareitem/feed/gettab") { call ->
            call.member()
            JSONObject().put("categories", seed.getJSONArray("share_categories"))
        }
        route("/v2/customer/shareitem/feed/search") { call ->
            call.member()
            val category = call["category_id"] ?: "all"
            val query = call["q"]?.lowercase()
            val found = rows("shareitemlists").filter {
                it.getInt("sales_state") == 1 && (category == "all" || it.optString("category_id") == category) &&
                    (query == null || "${it.optString("title")} ${it.optString("concept")}".lowercase().contains(query)) &&
                    (call["onstock"] != "1" || it.optInt("rest_stock") > 0)
            }
            val ordered = when (call["order"]) {
                "1" -> found.sortedByDescending { likers(it).size }
                "2" -> found.sortedBy { priceOf(it) }
                "3" -> found.sortedByDescending { priceOf(it) }
                else -> found.sortedByDescending { it.getLong("created_at") }
            }
            val page = ordered.drop(call["offset"]?.toInt() ?: 0).take(call["limit"]?.toInt() ?: 20)
            JSONObject().put("shareitemlist", list(page.map { feedView(it) }))
        }
        route("/v2/customer/shareitem/prepare/create") { call ->
            val member = call.signedIn()
            val lists = seed.getJSONArray("shareitemlists")
            val id = nextId(rows("shareitemlists"), "id")
            lists.put(JSONObject().put("id", id).put("user_id", member.getString("user_id")).put("title", call["title"] ?: "")
                .put("concept", call["concept"] ?: "").put("unit", call["unit"]).put("created_at", StubServer.now()).put("sales_state", 0)
                .put("liked_by", JSONArray()).put("items", JSONArray()).put("messages", JSONArray()))
            JSONObject().put("shareitemlist", JSONObject().put("id", id))
        }
        detailRoutes()
        sellRoutes()
        dealRoutes()
        profileRoutes()
    }

    private fun detailRoutes() {
        route("/v2/customer/shareitem/detail") { call ->
            val viewer = call.member().getString("user_id")
            val row = shareList(call.need("shareitemlist_id"))
            val seller = user(row.getString("user_id"))
            JSONObject().put("req", JSONObject().put("user_id", viewer).put("action", call["action"]))
                .put("user_id", row.getString("user_id")).put("username", seller.optString("username"))
                .put("image_profile", seller.optString("image_profile")).put("items", row.getJSONArray("items"))
                .put("shareitemlist", detailView(row))
        }
        route("/v2/customer/shareitem/like/get_liked") { call ->
            val userId = call.member().getString("user_id")
            JSONObject().put("sharelists", list(rows("shareitemlists").filter { userId in likers(it) }.map { JSONObject().put("id", it.getString("id")) }))
        }
        route("/v2/customer/shareitem/like") { call ->
            val userId = call.member().getString("user_id")
            val row = shareList(call.need("shareitemlist_id"))
            JSONObject().put("status", "ok").put("like_count", HomeRoutes.like(row, userId, call["detach"] != "true"))
        }
        route("/v2/customer/shareitem/detail/messages") { call ->
            call.member()
            val row = shareList(call.need("shareitemlist_id"))
            JSONObject().put("messages", list(entries(row, "messages").map { message ->
                val author = message.getString("user_id")
                writer(author).put("message", message.getString("message")).put("created_at", message.getLong("created_at"))
                    .put("shareitemlist_id", row.getLong("id")).put("user_type", if (author == row.getString("user_id")) "seller" else "buyer")
            }))
        }
        route("/v2/customer/shareitem/detail/post_message") { call ->
            val userId = call.member().getString("user_id")
            val message = call.need("message").ifBlank { throw Refused(400, "empty message") }
            shareList(call.need("shareitemlist_id")).getJSONArray("messages")
                .put(JSONObject().put("user_id", userId).put("message", message).put("created_at", StubServer.now()))
            JSONObject().put("status", "ok")
        }
        // Sales close ends the sale of a list with some stock sold (its deals go on); cancel takes it off sale
        route("/v2/customer/me/shareitemlist/sales_close") { call -> setSalesState(ownList(call), 3) }
        route("/v2/customer/me/shareitemlist/sales_cancel") { call -> setSalesState(ownList(call), 2) }
        // A new list in preparation with the items of an old one, to be put on sale again
        route("/v2/customer/shareitem/prepare/re_sales") { call ->
            val member = call.signedIn()
            val itemIds = strings(JSONArray(call.need("list_item_id")))
            val originalIds = strings(JSONArray(call.need("original_list_id")))
            val id = nextId(rows("shareitemlists"), "id")
            val items = rows("shareitemlists").filter { it.getString("user_id") == member.getString("user_id") }
                .flatMap { entries(it, "items") }.filter { it.optString("item_id") in itemIds || it.optString("original_item_id") in originalIds }
                .distinctBy { it.optString("item_id") + it.optString("original_item_id") }
            seed.getJSONArray("shareitemlists").put(JSONObject().put("id", id).put("user_id", member.getString("user_id"))
                .put("title", call["title"] ?: "").put("concept", call["concept"] ?: "").put("unit", call["unit"])
                .put("created_at", StubServer.now()).put("sales_state", 0).put("liked_by", JSONArray()).put("messages", JSONArray())
                .put("items", list(items.map { JSONObject(it.toString()).put("shareitem_id", nextShareItemId()) })))
            JSONObject().put("shareitemlist", JSONObject().put("id", id))
        }
        route("/v2/customer/originalitem/detail") { call ->
            call.member()
            val original = original(call.need("original_item_id"))
            JSONObject().put("item", JSONObject().put("name", original.optString("name")).put("category", original.optString("category"))
                .put("detail", original.optString("detail")).put("images", original.getJSONArray("images")))
        }
    }

    private fun sellRoutes() {
        route("/v2/customer/item/check_banned_list") { call ->
            call.member()
            JSONObject().put("banned", isBanned(call.need("item_id")))
        }
        route("/v2/customer/shareitem/prepare/add_item") { call ->
            val row = ownList(call)
            val itemId = call.need("item_id")
            val product = item(itemId)
            if (isBanned(itemId)) throw Refused(403, "banned item")
            if (!row.has("category_id")) row.put("category_id", product.getString("category"))
            row.getJSONArray("items").put(JSONObject().put("shareitem_id", nextShareItemId()).put("item_id", itemId)
                .put("image", product.getString("thumbnail_url")))
            prepared(row)
        }
        route("/v2/customer/shareitem/prepare/delete_item") { call ->
            val row = ownList(call)
            val shareItemId = call.need("shareitem_id")
            row.put("items", list(entries(row, "items").filter { it.getString("shareitem_id") != shareItemId }))
            prepared(row)
        }
        route("/v2/customer/shareitem/prepare/update_basicinfo") { call ->
            prepared(ownList(call).put("title", call.need("title")).put("concept", call.need("concept")))
        }
        route("/v2/customer/shareitem/prepare/update_price_and_stock") { call ->
            val stock = call.need("stock").toInt()
            prepared(ownList(call).put("price", call.need("price").toInt()).put("fee", call.need("fee").toInt()).put("unit", call["unit"])
                .put("stock", stock).put("rest_stock", stock).put("min_request_count", call.need("min_request_count").toInt()))
        }
        route("/v2/customer/shareitem/prepare/update_shippinginfo") { call ->
            prepared(ownList(call).put("delivery_method", call.need("delivery_method")).put("delivery_area", call.need("delivery_area").toInt())
                .put("deadline", call.need("deadline_date") + " 23:59:59").put("shipment_date", call.need("shipment_date") + " 00:00:00"))
        }
        // Only a list with items, a price and shipping info goes on sale
        route("/v2/customer/shareitem/prepare/update_on_sales") { call ->
            val row = ownList(call)
            if (entries(row, "items").isEmpty() || !row.has("price") || !row.has("deadline")) throw Refused(400, "the list is not complete")
            setSalesState(row, 1)
        }
        route("/v2/customer/originalitem/prepare/create") { call ->
            val id = nextId(rows("original_items"), "id")
            seed.getJSONArray("original_items").put(JSONObject().put("id", id).put("user_id", call.signedIn().getString("user_id")).put("images", JSONArray()))
            JSONObject().put("originalitem", JSONObject().put("id", id))
        }
        route("/v2/customer/originalitem/prepare/update") { call ->
            val original = ownOriginal(call).put("name", call.need("name")).put("detail", call.need("detail")).put("category", call.need("category"))
            JSONObject().put("originalitem", original)
        }
        route("/v2/customer/originalitem/prepare/addimage") { call ->
            val original = ownOriginal(call)
            original.getJSONArray("images").put("/img/original/" + call.need("image").substringAfterLast("/"))
            JSONObject().put("originalitem", original)
        }
        route("/v2/customer/shareitem/prepare/add_original_item") { call ->
            val row = ownList(call)
            val original = ownOriginal(call)
            row.getJSONArray("items").put(JSONObject().put("shareitem_id", nextShareItemId()).put("original_item_id", original.getString("id"))
                .put("original_item", true).put("image", original.getJSONArray("images").optString(0)))
            prepared(row)
        }
    }

    private fun dealRoutes() {
        route("/v2/customer/me/shareitemlist/current_transaction") { call -> deals(call.signedIn(), setOf(1, 3)) }
        route("/v2/customer/me/shareitemlist/past_transaction") { call -> deals(call.signedIn(), setOf(2, 4)) }
        // The seller's view of a list: its buyers, and those whose deal waits for the seller's review
        route("/v2/customer/shareitem/detail/seller") { call ->
            val row = ownList(call)
            val buyers = requestsOf(row).map { request ->
                val buyer = user(request.getString("user_id"))
                JSONObject().put("profileImage", buyer.optString("image_profile")).put("username", buyer.optString("username"))
                    .put("status", request.getString("status")).put("request_id", request.getString("request_id"))
            }
            JSONObject().put("shareitemlist", detailView(row)).put("buyers", list(buyers))
                .put("reviews", list(buyers.filter { it.getString("status") == "REVIEW" }))
        }
        route("/v2/customer/me/shareitemlist/request") { call ->
            val (request, _) = party(call, call.signedIn())
            JSONObject().put("request", request)
        }
        route("/v2/customer/request/transaction_detail") { call ->
            val (request, row) = party(call, call.member())
            JSONObject().put("request", JSONObject().put("shareitemlist_id", row.getString("id")).put("request_id", request.getString("request_id"))
                .put("deadline", row.optString("deadline")).put("shipment_date", row.optString("shipment_date"))
                .put("already", JSONObject().put("received", request.getBoolean("received"))))
        }
        route("/v2/customer/transaction/change_status_received") { call ->
            val request = asBuyer(call)
            request.put("received", true).put("status", "REVIEW")
            JSONObject().put("request_id", request.getString("request_id"))
        }
        route("/v2/customer/transaction/message/create") { call ->
            val member = call.member()
            val (request, _) = party(call, member)
            val message = call.need("message").ifBlank { throw Refused(400, "empty message") }
            request.getJSONArray("messages").put(JSONObject().put("user_id", member.getString("user_id")).put("message", message)
                .put("created_at", StubServer.now()))
            JSONObject().put("status", "ok").put("request_id", request.getString("request_id"))
        }
        route("/v2/customer/transaction/review_by_buyer") { call ->
            val request = asBuyer(call)
            if (!request.getBoolean("received")) throw Refused(409, "not received yet")
            review(call, request.getString("user_id"), shareList(request.getString("shareitemlist_id")).getString("user_id"), "buyer")
        }
        route("/v2/customer/transaction/review_by_seller") { call ->
            val member = call.member()
            val (request, row) = party(call, member)
            if (row.getString("user_id") != member.getString("user_id")) throw Refused(403, "not the seller")
            request.put("status", "REVIEW_COMPLETE")
            review(call, member.getString("user_id"), request.getString("user_id"), "seller")
        }
    }

    private fun profileRoutes() {
        route("/v2/customer/user/profile") { call ->
            call.member()
            val id = call.need("profile_user_id")
            val profile = user(id)
            if (!profile.has("username")) throw Refused(404, "no such user")
            val received = reviewsOf(id)
            val lists = rows("shareitemlists").filter { it.getString("user_id") == id }
            val deals = rows("share_requests").count { request ->
                request.getString("user_id") == id || lists.any { it.getString("id") == request.getString("shareitemlist_id") }
            }
            JSONObject().put("username", profile.getString("username")).put("image_profile", profile.optString("image_profile"))
                .put("gender", profile.opt("gender")).put("country", profile.opt("country"))
                .put("count", JSONObject().put("shareitemlist", lists.size).put("transaction", deals).put("review", received.size))
                .put("evaluate", JSONObject().put("good", received.count { it.getInt("rank") == 1 })
                    .put("normal", received.count { it.getInt("rank") == 2 }).put("bad", received.count { it.getInt("rank") == 3 }))
        }
        route("/v2/customer/user/profile/selling") { call ->
            call.member()
            val id = call.need("profile_user_id")
            JSONObject().put("shareitemlist", list(rows("shareitemlists").filter { it.getString("user_id") == id && it.getInt("sales_state") == 1 }
                .map { JSONObject().put("id", it.getString("id")).put("title", it.optString("title")).put("image", imageOf(it)) }))
        }
        route("/v2/customer/user/profile/reviews") { call ->
            call.member()
            JSONObject().put("reviews", list(reviewsOf(call.need("profile_user_id")).map { review ->
                writer(review.getString("reviewer")).put("message", review.getString("comment")).put("star", review.getInt("rank"))
                    .put("created_at", review.getLong("created_at")).put("user_type", review.getString("user_type"))
            }))
        }
    }

    private fun shareList(id: String) =
        rows("shareitemlists").firstOrNull { it.getString("id") == id } ?: throw Refused(404, "no such share item list")

    private fun entries(row: JSONObject, key: String): List<JSONObject> = row.getJSONArray(key).let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    private fun nextId(rows: List<JSONObject>, key: String) = ((rows.maxOfOrNull { it.getString(key).toLong() } ?: 500L) + 1).toString()

    private fun nextShareItemId() = nextId(rows("shareitemlists").flatMap { entries(it, "items") }, "shareitem_id")

    private fun priceOf(row: JSONObject) = row.optInt("price") + row.optInt("fee")

    private fun imageOf(row: JSONObject) = row.getJSONArray("items").optJSONObject(0)?.optString("image") ?: ""

    private fun isBanned(itemId: String) = itemId in strings(seed.getJSONArray("share_banned_items"))

    /** A user's share profile: what share_users and member_profiles hold, under what the member's own record holds. */
    private fun user(id: String): JSONObject {
        val profile = JSONObject()
        for (part in listOf(seed.getJSONObject("share_users").optJSONObject(id), seed.optJSONObject("member_profiles")?.optJSONObject(id), members[id])) {
            part?.keys()?.forEach { profile.put(it, part.get(it)) }
        }
        return profile
    }

    /** The author of a message or a review, as the message and review rows show them. */
    private fun writer(id: String): JSONObject {
        val author = user(id)
        return JSONObject().put("user_id", id).put("username", author.optString("username")).put("image_profile", author.optString("image_profile"))
            .put("gender", author.opt("gender")).put("user_country", author.optString("country"))
    }

    /** The list the request names, which must be the signed-in member's own. */
    private fun ownList(call: Call): JSONObject {
        val member = if (call["access_token"] == null) call.member() else call.signedIn()
        val row = shareList(call.need("shareitemlist_id"))
        if (row.getString("user_id") != member.getString("user_id")) throw Refused(403, "not your share item list")
        return row
    }

    private fun original(id: String) = rows("original_items").firstOrNull { it.getString("id") == id } ?: throw Refused(404, "no such original item")

    private fun ownOriginal(call: Call): JSONObject {
        val original = original(call.need("original_item_id"))
        if (original.getString("user_id") != call.signedIn().getString("user_id")) throw Refused(403, "not your original item")
        return original
    }

    private fun feedView(row: JSONObject) = JSONObject().also { view ->
        feedKeys.forEach { if (row.has(it)) view.put(it, row.get(it)) }
        view.put("image", imageOf(row))
    }

    private fun detailView(row: JSONObject) = feedView(row).put("sales_state", row.getInt("sales_state")).put("sales_price", priceOf(row))

    private fun setSalesState(row: JSONObject, state: Int): JSONObject {
        if (row.getInt("sales_state") != if (state == 1) 0 else 1) throw Refused(409, "not possible in sales state ${row.getInt("sales_state")}")
        row.put("sales_state", state)
        return JSONObject().put("status", "ok").put("shareitemlist_id", row.getString("id")).put("sales_state", state)
    }

    /** A list in preparation as the sell screens read it: its share items, the newest first. */
    private fun prepared(row: JSONObject) = JSONObject().put("shareitemlist", JSONObject().put("id", row.getString("id"))
        .put("title", row.optString("title")).put("concept", row.optString("concept"))
        .put("shareitems", list(entries(row, "items").reversed().map {
            JSONObject().put("shareitem_id", it.getString("shareitem_id")).put("item_id", it.optString("item_id"))
                .put("original_item_id", it.optString("original_item_id")).put("image_1", it.optString("image"))
        })))

    private fun deals(member: JSONObject, states: Set<Int>) = JSONObject().put("shareitemlists", list(rows("shareitemlists")
        .filter { it.getString("user_id") == member.getString("user_id") && it.getInt("sales_state") in states }
        .map { row ->
            JSONObject().put("id", row.getString("id")).put("image", imageOf(row)).put("title", row.optString("title"))
                .put("status", dealStatus[row.getInt("sales_state")]).put("sales_state", row.getInt("sales_state"))
                .put("request_count", requestsOf(row).size).put("value", (row.optInt("stock") - row.optInt("rest_stock")).toString())
        }))

    private fun requestsOf(row: JSONObject) = rows("share_requests").filter { it.getString("shareitemlist_id") == row.getString("id") }

    /** The deal the request names, with its list; the member must be its buyer or the list's seller. */
    private fun party(call: Call, member: JSONObject): Pair<JSONObject, JSONObject> {
        val request = rows("share_requests").firstOrNull { it.getString("request_id") == call.need("request_id") }
            ?: throw Refused(404, "no such request")
        val row = shareList(request.getString("shareitemlist_id"))
        if (member.getString("user_id") !in listOf(request.getString("user_id"), row.getString("user_id"))) throw Refused(403, "not your deal")
        return request to row
    }

    private fun asBuyer(call: Call): JSONObject {
        val member = call.member()
        val (request, _) = party(call, member)
        if (request.getString("user_id") != member.getString("user_id")) throw Refused(403, "not the buyer")
        return request
    }

    private fun review(call: Call, reviewer: String, reviewee: String, side: String): JSONObject {
        val rank = call.need("rank").toInt()
        seed.getJSONArray("share_reviews").put(JSONObject().put("reviewer", reviewer).put("reviewee", reviewee).put("rank", rank)
            .put("comment", call["comment"] ?: "").put("created_at", StubServer.now()).put("user_type", side))
        return JSONObject().put("status", "ok").put("request_id", call.need("request_id"))
    }

    private fun reviewsOf(id: String) = rows("share_reviews").filter { it.getString("reviewee") == id }.sortedByDescending { it.getLong("created_at") }
}
