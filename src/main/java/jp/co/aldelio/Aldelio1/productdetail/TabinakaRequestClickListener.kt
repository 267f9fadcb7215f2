/*
 * On click, posts an item request for the shown product. If the server reply reports no error, it
 * thanks the user and closes the product detail fragment one second later. Otherwise it shows the
 * translated share-error text and logs the server's error message.
 */
package jp.co.aldelio.Aldelio1.productdetail

import android.os.Handler
import android.view.View
import android.widget.Toast
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.request.v1ItemRequests
import org.json.JSONObject

internal class TabinakaRequestClickListener(private val fragment: ProductDetailFragment, private val productId: String?) : View.OnClickListener {

    override fun onClick(view: View?) {
        // A null product id is sent as an empty string.
        val param = v1ItemRequests(productId ?: "")

        // The callback acts only on a JSONObject reply; any other value is ignored without
        // feedback.
        Api.requestPost(param, { json ->
            when (json) {
                is JSONObject -> {
                    // The reply must contain a boolean "error" field, because org.json's
                    // getBoolean throws if the field is missing.
                    val error = json.getBoolean("error")
                    if (!error) {
                        Toast.makeText(fragment.mContext, "Thanks for your request!!!", Toast.LENGTH_SHORT).show()
                        // Wait 1s then exit
                        Handler().postDelayed({
                            fragment.closeFragment()
                        }, 1000)
                    } else {
                        Toast.makeText(fragment.mContext, fragment.cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                        // Logs the server's error_message, falling back to an empty string.
                        fragment.showLog(json.getString("error_message") ?: "")
                    }
                }
            }
        })
    }

}
