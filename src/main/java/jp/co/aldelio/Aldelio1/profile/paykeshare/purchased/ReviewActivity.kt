/*
 * Titles the screen from the "item" extra according to the review direction. On post, it maps the
 * checked radio button to a rank and sends that rank with the comment and the request id. The
 * direction picks the request class. A reply without "error" closes the screen with the slide-out
 * animation. An error keeps the screen open, with the typed review in place, and shows the toast.
 */
package jp.co.aldelio.Aldelio1.profile.paykeshare.purchased

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseActivity
import jp.co.aldelio.Aldelio1.common.request.TransactionReviewByBuyer
import jp.co.aldelio.Aldelio1.common.request.TransactionReviewBySeller
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.common.utils.Translates
import jp.co.aldelio.Aldelio1.profile.paykeshare.ItemInfo
import jp.co.aldelio.Aldelio1.profile.paykeshare.sold.BuyerInfoItem

/**
 * Review of the other side of a deal. Started with REVIEW_TYPE (BUYER: the buyer reviews the
 * seller of the ItemInfo in "item"; SELLER: the seller reviews the BuyerInfoItem in "item") and
 * "requestId" (the deal). The rating is good, normal or bad, sent as rank 0, 1 or 2.
 */
class ReviewActivity : BaseActivity() {

    companion object {
        /**
         * Key under which starters put the ReviewType extra in the intent.
         */
        const val REVIEW_TYPE = "reviewType"
    }

    private val logTag = ReviewActivity::class.java.simpleName

    /**
     * Null when the extra is missing or of another type; postReview sends a null type down the
     * seller branch.
     */
    private val reviewType: ReviewType? by lazy { intent.getSerializableExtra(REVIEW_TYPE) as? ReviewType }
    private val requestId: String by lazy { intent.getStringExtra("requestId") ?: "" }

    private val backButton: ImageButton by lazy { findViewById<ImageButton>(R.id.image_back_activity_review) }
    private val titleTextView: TextView by lazy { findViewById<TextView>(R.id.text_title_activity_review) }
    private val rankGroup: RadioGroup by lazy { findViewById<RadioGroup>(R.id.radio_group_activity_review) }
    private val commentEditText: EditText by lazy { findViewById<EditText>(R.id.edit_comment_activity_review) }
    private val postButton: Button by lazy { findViewById<Button>(R.id.button_post_activity_review) }

    private val cTranslates: Translates by lazy {
        Translates(this).apply { load(AldelioStorage(this@ReviewActivity).getValueString("lang") ?: "1") }
    }

    override fun getLogTag(): String = logTag

    override fun getLayout(): Int = R.layout.activity_review

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val item = intent.getSerializableExtra("item")
        // A mismatch between the type and the extra's class casts to null and leaves the title
        // empty.
        titleTextView.text = when (reviewType) {
            ReviewType.BUYER -> (item as? ItemInfo)?.title
            ReviewType.SELLER -> (item as? BuyerInfoItem)?.username
            else -> null
        }
        backButton.setOnClickListener { onBackPressed() }
        postButton.setOnClickListener { postReview() }
    }

    private fun postReview() {
        // With no button checked, checkedRadioButtonId is -1. That matches none of the ids, so
        // nothing is sent and no message is shown.
        val rank = when (rankGroup.checkedRadioButtonId) {
            R.id.radio_good_activity_review -> 0
            R.id.radio_normal_activity_review -> 1
            R.id.radio_bad_activity_review -> 2
            else -> return
        }
        // Taken as typed; an empty comment is still sent.
        val comment = commentEditText.text.toString()
        // Only BUYER selects the buyer request, so SELLER and a null type both take the seller
        // branch.
        val request = if (reviewType == ReviewType.BUYER) {
            TransactionReviewByBuyer(requestId, rank, comment)
        } else {
            TransactionReviewBySeller(requestId, rank, comment)
        }
        Api.requestPost(request) {
            if (!it.getBoolean("error")) {
                // Success closes the screen through the override below, so the slide-out animation
                // plays.
                onBackPressed()
            } else {
                Toast.makeText(this, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.stay, R.anim.exit_to_bottom)
    }
}
