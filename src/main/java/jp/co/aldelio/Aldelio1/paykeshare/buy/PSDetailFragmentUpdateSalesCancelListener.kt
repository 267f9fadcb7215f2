/*
 * Click handler of the sales-cancel button. It posts a JSON body with the credentials held in Api
 * and the listing id read from the fragment when clicked, and hands the reply to a callback built
 * around this listener.
 */
package jp.co.aldelio.Aldelio1.paykeshare.buy

import android.view.View
import com.github.kittinunf.fuel.httpPost
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import org.json.JSONObject

internal class PSDetailFragmentUpdateSalesCancelListener(val fragment: PSDetailFragment) :
    View.OnClickListener {
    /**
     * Sends the credentials and this listing's shareitemlist id. The reply is handled by
     * PSDetailFragmentUpdateSalesCancelCallback.
     */
    override fun onClick(v: View?) {
        // Values are read at click time, so they follow the current login and listing.
        val data = hashMapOf<String, Any?>(
            "auth" to Api.auth,
            "user_id" to Api.userId,
            "access_token" to Api.accessToken,
            "shareitemlist_id" to fragment.shareitemListId
        )
        Api.updateSalesCancel().httpPost().body(JSONObject(data).toString()).responseJson(
            PSDetailFragmentUpdateSalesCancelCallback(
                this
            )
        )
    }
}
