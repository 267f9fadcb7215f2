/*
 * Handles a click on the sales cancel button by posting the user's credentials and the item id as
 * JSON to the sales cancel endpoint. The reply goes to SalesCancelResponseHandler with the same
 * fragment.
 */
package jp.co.aldelio.Aldelio1.paykeshare.buy

import android.view.View
import com.github.kittinunf.fuel.httpPost
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import org.json.JSONObject

internal class SalesCancelClickListener(private val fragment: PSDetailFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
                    // Unlike the comment post, this body also carries the access token. The item
                    // id is read from the fragment at the moment of the click.
                    val param = hashMapOf("auth" to Api.auth,
                            "user_id" to Api.userId,
                            "access_token" to Api.accessToken,
                            "shareitemlist_id" to fragment.shareitemListId)

                    Api.updateSalesCancel()
                            .httpPost()
                            .body(JSONObject(param).toString())
                            .responseJson(SalesCancelResponseHandler(fragment))
    }

}
