/*
 * Runs a lottery draw on click: it posts the product's lottery event id, plays a win or lose
 * animation, and after five seconds swaps the popup to the matching result page. The fragment
 * supplies the product, context, translations and logging. It also holds lotteryWinFlag, which the
 * delayed step reads back. The four page layouts arrive as Lazy values, so each is looked up only
 * on first use.
 */
package jp.co.aldelio.Aldelio1.productdetail

import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import org.json.JSONObject

class LotteryClickListener(
    private val fragment: ProductDetailMiddleInfoFragment,
    private val imageView: ImageView,
    private val pagesDetailLottery1: Lazy<ConstraintLayout>,
    private val pagesDetailLottery2: Lazy<ConstraintLayout>,
    private val pagesDetailLottery3win: Lazy<ConstraintLayout>,
    private val pagesDetailLottery3lose: Lazy<ConstraintLayout>
) : View.OnClickListener {

    override fun onClick(p0: View?) {
        val mLotteryEventId = fragment.product.lotteryEventId
        val params = hashMapOf(
            "auth" to Api.auth,
            "user_id" to Api.userId,
            "lottery_events_id" to mLotteryEventId
        )

        // The params map is sent as a JSON object body, and the reply is handled in the
        // responseJson callback.
        Api.postLottery().httpPost()
            .body(JSONObject(params).toString())
            .responseJson { _, _, result ->
                if (!fragment.isAdded) {
                    // A reply that arrives after the fragment is detached is dropped, with no
                    // animation, page change or Toast.
                    return@responseJson
                }
                when (result) {
                    is Result.Success -> {
                        val json = result.get().obj()
                        // Only is_win is read from the reply; true picks the win animation now and
                        // the win page five seconds later.
                        val win = json.getBoolean("is_win")
                        val imageViewTarget = DrawableImageViewTarget(imageView)
                        if (win) {
                            fragment.lotteryWinFlag = true
                            Glide.with(fragment)
                                .load(R.raw.lottery_win)
                                .into(imageViewTarget)
                        } else {
                            fragment.lotteryWinFlag = false
                            Glide.with(fragment)
                                .load(R.raw.lottery_lose)
                                .into(imageViewTarget)
                        }
                        // Step 1 hides and step 2 shows at once, while the result page waits for
                        // the delay below.
                        pagesDetailLottery1.value.setInvisible()
                        pagesDetailLottery2.value.setVisible()
                        val handler: Handler = Handler()
                        // Example: a win reply at time t keeps step 2 visible until t+5000 ms,
                        // then hides it and shows the win page.
                        handler.postDelayed({
                            pagesDetailLottery2.value.setInvisible()
                            // This reads lotteryWinFlag when the runnable runs, not the local win,
                            // so a change to that flag within the delay decides which page shows.
                            if (fragment.lotteryWinFlag) {
                                pagesDetailLottery3win.value.setVisible()
                                fragment.product.winFlg = true
                            } else {
                                pagesDetailLottery3lose.value.setVisible()
                                fragment.product.winFlg = false
                            }
                            // The product flags are set before the view check, so they are
                            // recorded even if the fragment's view is gone by then.
                            fragment.product.alreadyLotteryFlg = true
                            // The label is set only while the fragment still has its view.
                            if (fragment.view == null) return@postDelayed
                            if (fragment.product.winFlg == true) {
                                fragment.lotteryText.text = "(当選)"
                            } else {
                                fragment.lotteryText.text = "(落選)"
                            }
                        }, 5000)
                    }
                    is Result.Failure -> {
                        // On failure no page changes: step 1 stays visible, a translated error
                        // Toast shows and the error is logged.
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
