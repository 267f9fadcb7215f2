// Part of the stand-in backend (StubServer.kt): the endpoints of the search screens (tags and their
// items, recommended keywords, the category directory and its items), working on the tags and
// categories of seed-search.json and the items of seed-home.json.
package jp.co.aldelio.stub

import jp.co.aldelio.stub.StubServer.Refused
import jp.co.aldelio.stub.StubServer.item
import jp.co.aldelio.stub.StubServer.likers
import jp.co.aldelio.stub.StubServer.list
import jp.co.aldelio.stub.StubServer.route
import jp.co.aldelio.stub.StubServer.rows
import jp.co.aldelio.stub.StubServer.strings
import org.json.JSONObject

object SearchRoutes {
    private const val TAG_PAGE = 20
    private const val RECOMMENDED = 6

    fun install() {
        // With search_key, the tags whose name holds it; with tag_id, that tag, counted as searched
        route("/v2/customer/item/search_tag") { call ->
            call.member()
            val tags = call["tag_id"]?.let { id -> listOf(tag(id).also { it.put("searches", it.getInt("searches") + 1) }) }
                ?: call.need("search_key").let { key -> rows("search_tags").filter { it.getString("name").contains(key, ignoreCase = true) } }
            JSONObject().put("data", list(tags.map { tagSummary(it) }))
        }
        // The most searched tags
        route("/v2/customer/item/recommend_keyword") { call ->
            call.member()
            val tags = rows("search_tags").sortedByDescending { it.getInt("searches") }.take(RECOMMENDED)
            JSONObject().put("data", list(tags.map { tagSummary(it) }))
        }
        // A page of the tag's items, from nextId on (0: the first page)
        route("/v2/customer/item/item_tag") { call ->
            call.member()
            val ids = strings(tag(call.need("tag_id")).getJSONArray("item_ids"))
            val from = (call["nextId"] ?: "0").toInt()
            val page = ids.drop(from).take(TAG_PAGE).map { item(it) }
            JSONObject().put("items", list(page.map {
                JSONObject().put("item_id", it.getString("item_id")).put("title", it.getString("title"))
                    .put("name", it.getString("name")).put("thumbnail_url", it.getString("thumbnail_url"))
                    .put("like_count", likers(it).size.toString()).put("star_avg", it.getString("star_avg"))
                    .put("review_count", it.getString("review_count"))
            })).put("next_id", if (from + TAG_PAGE < ids.size) (from + TAG_PAGE).toString() else "0")
        }
        // Level 1 is the top of the directory; levels 2 and 3 are the children of parent_id
        route("/v2/customer/directorysearch/categories") { call ->
            call.member()
            val level = call.need("level").toInt()
            val parent = if (level == 1) null else call.need("parent_id")
            val categories = rows("search_categories").filter { it.getInt("level") == level && it.optString("parent_id", null) == parent }
            JSONObject().put("categories", list(categories.map { category ->
                JSONObject().put("id", category.getString("id")).put("name", category.getString("name"))
                    .put("hasCategory", if (children(category).isEmpty()) "0" else "1")
            }))
        }
        // The items of the category at that level and of the categories under it
        route("/v2/customer/directorysearch/items") { call ->
            call.member()
            val category = rows("search_categories").firstOrNull {
                it.getString("id") == call.need("category_id") && it.getInt("level").toString() == call.need("level")
            } ?: throw Refused(404, "no such category")
            JSONObject().put("items", list(itemIds(category).distinct().map { item(it) }.map {
                JSONObject().put("id", it.getString("item_id")).put("title", it.getString("title"))
                    .put("name", it.getString("name")).put("itemImage", it.getString("thumbnail_url"))
                    .put("likeCount", likers(it).size.toString()).put("starAvg", it.getString("star_avg"))
                    .put("startQty", it.getString("review_count"))
            }))
        }
    }

    private fun tag(tagId: String): JSONObject =
        rows("search_tags").firstOrNull { it.getString("tag_id") == tagId } ?: throw Refused(404, "no such tag")

    private fun tagSummary(tag: JSONObject) = JSONObject().put("tag_id", tag.getString("tag_id")).put("name", tag.getString("name"))

    private fun children(category: JSONObject) = rows("search_categories").filter { it.optString("parent_id", null) == category.getString("id") }

    private fun itemIds(category: JSONObject): List<String> =
        strings(category.getJSONArray("item_ids")) + children(category).flatMap { itemIds(it) }
}
