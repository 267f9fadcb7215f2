/*
 * Builds the re-sale request from the fragment's loaded items and listing, posts it as JSON to the
 * re-sales endpoint with the stored credentials, and passes the reply to the open-for-resale
 * callback. It needs FetchData to have set items first.
 */
package jp.co.aldelio.Aldelio1.paykeshare.buy

import android.view.View
import com.github.kittinunf.fuel.httpPost
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import org.json.JSONObject

internal class PSDetailFragmentOpenForResaleClickListener(val fragment: PSDetailFragment):
    View.OnClickListener {
    override fun onClick(v: View?) {
        val originalListID = arrayListOf<String>()
        val listItemID = arrayListOf<String>()
        if (fragment.items!!.length() > 0)
            for (i in 0..(fragment.items!!.length() - 1)) {
                val item = fragment.items?.getJSONObject(i)
                // Each item lands in exactly one list: items with original_item_id contribute that
                // id, others their item_id; {item_id:1} and {item_id:2, original_item_id:9} give
                // list_item_id [1] and original_list_id [9].
                if(item!!.has("original_item_id"))
                    originalListID += item.get("original_item_id").toString()
                else listItemID += item.get("item_id").toString()
            }
        val data = hashMapOf<String, Any?>(
            "auth" to Api.auth,
            "user_id" to Api.userId,
            "access_token" to Api.accessToken,
            "list_item_id" to listItemID,
            "original_list_id" to originalListID,
            "title" to fragment.shareItemList?.title,
            "concept" to fragment.shareItemList?.concept,
            "unit" to fragment.shareItemList?.unit
            )
        Api.reSalesList().httpPost().body(JSONObject(data).toString()).responseJson(
            PSDetailFragmentOpenForResaleCallback(
                this
            )
        )
    }
}
