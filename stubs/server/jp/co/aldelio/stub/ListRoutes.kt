// Part of the stand-in backend (StubServer.kt): the endpoints of the wish list.
// A member's lists are arrays of item ids on the member object: "want" (the items liked, which the
// product screen marks too) and "have" (the items bought). The items are those of seed-home.json.
package jp.co.aldelio.stub

import jp.co.aldelio.stub.StubServer.Call
import jp.co.aldelio.stub.StubServer.Refused
import jp.co.aldelio.stub.StubServer.categoryOf
import jp.co.aldelio.stub.StubServer.item
import jp.co.aldelio.stub.StubServer.likers
import jp.co.aldelio.stub.StubServer.list
import jp.co.aldelio.stub.StubServer.route
import jp.co.aldelio.stub.StubServer.strings
import org.json.JSONArray
import org.json.JSONObject

object ListRoutes {
    fun install() {
        // The items wanted and not bought yet, in the order they were wanted
        route("/v2/customer/item/like_list") { call ->
            val member = call.member()
            val have = idsOf(member, "have")
            JSONObject().put("items", list(idsOf(member, "want").filter { it !in have }.map { listItem(it) }))
        }
        route("/v2/customer/item/have_list") { call ->
            JSONObject().put("items", list(idsOf(call.member(), "have").map { listItem(it) }))
        }
        // like_sw 1 wants (likes) the item, 0 takes it off the want list; the item's likers follow
        route("/v2/customer/item/like") { call ->
            val member = call.member()
            val item = item(call.need("item_id"))
            val on = mark(member, "want", item.getString("item_id"), call, "like_sw")
            JSONObject().put("status", "ok").put("like_count", HomeRoutes.like(item, member.getString("user_id"), on))
        }
        // have_sw 1 marks the item bought, 0 takes the mark off (a wanted item goes back to the want list)
        route("/v2/customer/item/have") { call ->
            val member = call.member()
            mark(member, "have", item(call.need("item_id")).getString("item_id"), call, "have_sw")
            JSONObject().put("status", "ok")
        }
    }

    /** The item ids of one of the member's lists. */
    private fun idsOf(member: JSONObject, key: String): List<String> = strings(member.optJSONArray(key) ?: JSONArray())

    /** Puts the item on the member's list when the switch is 1, takes it off when 0. */
    private fun mark(member: JSONObject, key: String, itemId: String, call: Call, switch: String): Boolean {
        val on = when (call.need(switch)) {
            "1" -> true
            "0" -> false
            else -> throw Refused(400, "bad $switch")
        }
        val ids = idsOf(member, key)
        member.put(key, JSONArray(if (on) (ids + itemId).distinct() else ids - itemId))
        return on
    }

    /** An item as the list screens read it. */
    private fun listItem(itemId: String): JSONObject {
        val item = item(itemId)
        val category = categoryOf(item)
        return JSONObject().put("id", itemId).put("name", item.getString("name")).put("title", item.getString("title"))
            .put("image", item.getString("thumbnail_url")).put("category_id", item.getString("category"))
            .put("category", category?.getString("name")).put("like_count", likers(item).size)
            .put("review_count", item.getString("review_count").toLong()).put("star_avg", item.getString("star_avg").toDouble())
    }
}
