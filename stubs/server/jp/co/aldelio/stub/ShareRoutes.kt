// Part of the stand-in backend (StubServer.kt): the endpoints of the share market (browse, item detail, buy, sell),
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
}
