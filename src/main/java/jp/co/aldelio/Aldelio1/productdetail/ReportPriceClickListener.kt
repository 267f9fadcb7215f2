/*
 * Sends the user's chosen price range for the product to the server when clicked. The checked
 * RadioButton's label text becomes report_price. On success a two-line translated Toast thanks the
 * user and the fragment's dialog closes; on failure an error Toast shows and the error is logged.
 */
package jp.co.aldelio.Aldelio1.productdetail

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import org.json.JSONObject

class ReportPriceClickListener(
    private val fragment: ProductDetailMiddleInfoFragment,
    private val radioGroupPriceRange: RadioGroup
) : View.OnClickListener {

    override fun onClick(p0: View?) {
        // With no button checked the click does nothing: no request is sent and no Toast appears.
        val radioButtonId = radioGroupPriceRange.checkedRadioButtonId
        // -1 means no price range is selected
        if (radioButtonId != -1) {
            // Reported price
            val radioButton: RadioButton = radioGroupPriceRange.findViewById(radioButtonId)
            radioGroupPriceRange.indexOfChild(radioButton)
            // The displayed label itself is sent, so changing a button's text changes the value
            // the server receives.
            val mReportPrice = radioButton.text.toString()

            val params = hashMapOf(
                "auth" to Api.auth,
                "user_id" to Api.userId,
                "item_id" to fragment.product.id,
                "report_price" to mReportPrice
            )

            Api.postReportPrice().httpPost()
                .body(JSONObject(params).toString())
                .responseJson { _, _, result ->
                    if (!fragment.isAdded) {
                        // Replies that arrive after the fragment is detached are ignored, and the
                        // dialog is left as it is.
                        return@responseJson
                    }
                    when (result) {
                        is Result.Success -> {
                            Toast.makeText(
                                fragment.mContext,
                                "${fragment.cTranslates.print("suggest_price_6")}\n${fragment.cTranslates.print("suggest_price_7")}",
                                Toast.LENGTH_SHORT
                            ).show()
                            // The dialog closes only on success; after a failure it stays open, so
                            // the user can send again.
                            fragment.dialog.dismiss()
                        }
                        is Result.Failure -> {
                            Toast.makeText(
                                fragment.mContext,
                                fragment.cTranslates.print("confirm_share_error"),
                                Toast.LENGTH_SHORT
                            ).show()
                            fragment.showLog("Report Fail")
                            fragment.showLog(result.error)
                        }
                    }
                }
        }
    }
}
