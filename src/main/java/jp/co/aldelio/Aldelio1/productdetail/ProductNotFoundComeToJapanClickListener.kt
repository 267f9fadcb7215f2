/*
 * The click handler for the travel date popup, built with the owning ProductDetailFragment and the
 * DateTime being picked. On click it puts auth, user id and the chosen time into a JSON body and
 * posts it asynchronously to Api.postTravelDate. The reply is applied to the fragment's dialog,
 * toast and log, so the fragment must expose dialog, mContext, cTranslates and showLog.
 */
package jp.co.aldelio.Aldelio1.productdetail

import android.view.View
import android.widget.Toast
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.model.DateTime
import org.json.JSONObject

/**
 * Posts the chosen travel start time for the current user, and ignores the response if the
 * fragment is no longer added.
 */
internal class ProductNotFoundComeToJapanClickListener(private val fragment: ProductDetailFragment, private val selDate: DateTime) : View.OnClickListener {

    override fun onClick(view: View?) {
        // A dateTime of zero means no date was picked, and then nothing is sent.
        if(selDate.dateTime != 0){
            // The time is sent exactly as the value stored in selDate.dateTime, with no
            // conversion.
            val params: HashMap<String, Any?> = hashMapOf(
                    "auth" to Api.auth,
                    "user_id" to Api.userId,
                    "travel_start_unix_time" to selDate.dateTime
            )

            // The request is asynchronous and onClick returns at once. Each tap with a date picked
            // sends another post.
            Api.postTravelDate()
                    .httpPost()
                    .body(JSONObject(params).toString())
                    .responseJson { _, _, result ->

                        if (!fragment.isAdded) return@responseJson

                        // The popup stays open on failure so the user can retry; only a successful
                        // post dismisses it.
                        when(result){
                            is Result.Success -> {
                                // dismiss popup if api is success
                                fragment.dialog.dismiss()
                            }
                            is Result.Failure -> {
                                // Shows the shared error text and logs both a marker and the
                                // failure itself.
                                Toast.makeText(fragment.mContext, fragment.cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                                fragment.showLog("Report Fail")
                                fragment.showLog(result.error)
                            }
                        }
                    }
        }
    }

}
