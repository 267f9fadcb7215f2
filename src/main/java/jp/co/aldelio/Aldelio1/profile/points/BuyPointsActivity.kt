/*
 * Shows balances read from CurrentUser without refreshing them, fetches the exchange rate for UNIT
 * on start, and posts a purchase of the typed amount in that unit. Both replies are ignored once
 * the screen is finishing, so a late reply neither writes to a closed screen nor closes it a
 * second time. A successful purchase only closes the screen; CurrentUser's balances are not
 * changed here.
 */
package jp.co.aldelio.Aldelio1.profile.points

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseActivity
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.model.CurrentUser
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.common.utils.Translates

import org.json.JSONObject

/**
 * Buys Aldelio points with the sales proceeds. Shows the proceeds and points the profile screen
 * last loaded and the rate of the proceeds' unit (NT$, as on the profile screen); the amount typed
 * is exchanged with the buy button, which then closes the screen.
 */
class BuyPointsActivity : BaseActivity() {

    companion object {
        /**
         * Unit sent with both the rate query and the purchase; the labels write NT$ to match it.
         */
        private const val UNIT = "twd"
    }

    private val logTag = BuyPointsActivity::class.java.simpleName

    private val backButton: ImageButton by lazy { findViewById<ImageButton>(R.id.image_back_activity_buy_points) }
    private val salesTextView: TextView by lazy { findViewById<TextView>(R.id.text_sales_activity_buy_points) }
    private val pointTextView: TextView by lazy { findViewById<TextView>(R.id.text_point_activity_buy_points) }
    private val rateTextView: TextView by lazy { findViewById<TextView>(R.id.text_rate_activity_buy_points) }
    private val amountEditText: EditText by lazy { findViewById<EditText>(R.id.edit_amount_activity_buy_points) }
    private val buyButton: Button by lazy { findViewById<Button>(R.id.button_buy_activity_buy_points) }

    private val cTranslates: Translates by lazy {
        Translates(this).apply { load(AldelioStorage(this@BuyPointsActivity).getValueString("lang") ?: "1") }
    }

    override fun getLogTag(): String = logTag

    override fun getLayout(): Int = R.layout.activity_buy_points

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These are the values last loaded into CurrentUser; they are not fetched again here.
        salesTextView.text = "NT$ ${CurrentUser.salesProceed}"
        pointTextView.text = "${CurrentUser.aldelioPoint} pt"
        backButton.setOnClickListener { onBackPressed() }
        buyButton.setOnClickListener { purchasePoint() }
        fetchRate()
    }

    private fun fetchRate() {
        // The label shows the reply's "rate" value as text: a rate of 3 shows "NT$ 1 = 3 pt". On
        // failure the label keeps its layout text and the error toast appears.
        Api.getPointRate(UNIT).httpGet().responseJson { _, _, result ->
            if (isFinishing) return@responseJson
            when (result) {
                is Result.Success -> rateTextView.text = "NT$ 1 = ${result.value.obj().get("rate")} pt"
                is Result.Failure -> showFailure()
            }
        }
    }

    private fun purchasePoint() {
        // Empty, non-numeric or out-of-Int-range input, such as "abc" or "3000000000", gives null
        // and nothing is sent; zero and negative amounts also stop here.
        val amount = amountEditText.text.toString().toIntOrNull() ?: return
        if (amount <= 0) return
        val params = hashMapOf(
            "auth" to Api.auth,
            "user_id" to Api.userId,
            "access_token" to Api.accessToken,
            "unit" to UNIT,
            "price" to amount
        )
        // price goes into the body as a JSON number, in the unit UNIT.
        Api.postPurchasePoint().httpPost().body(JSONObject(params as Map<*, *>).toString())
            .responseJson { _, _, result ->
                if (isFinishing) return@responseJson
                when (result) {
                    is Result.Success -> onBackPressed()
                    is Result.Failure -> showFailure()
                }
            }
    }

    /**
     * Shared by the rate and purchase failures; the text is in the stored language, or "1" when
     * none is stored.
     */
    private fun showFailure() {
        Toast.makeText(this, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.stay, R.anim.exit_to_bottom)
    }
}
