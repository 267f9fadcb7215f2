/*
 * Shows one purchase transaction: the item passed in through the fragment arguments fills the
 * title, status and price, while a transaction-detail request sent once the view is created
 * supplies the deadline, shipment date and received flag. Views are filled and listeners attached
 * only after that response arrives. isReceived is the shared state: it disables the complete
 * button, gates the review screen, and turns true once a receive confirmation comes back with a
 * matching request id. The message, review and product screens all open with the same
 * enter-from-bottom transition.
 */
package jp.co.aldelio.Aldelio1.profile.paykeshare.purchased

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.model.TransactionDetail
import jp.co.aldelio.Aldelio1.common.request.RequestTransactionDetail
import jp.co.aldelio.Aldelio1.common.request.TransactionChangeStatusReceived
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.paykeshare.buy.PSDetailActivity
import jp.co.aldelio.Aldelio1.profile.message.MessageActivity
import jp.co.aldelio.Aldelio1.profile.message.MessageType
import jp.co.aldelio.Aldelio1.profile.paykeshare.ItemInfo

import org.json.JSONObject

/**
 * Display the detail of the status.
 *
 */
class PurchaseTransactionDetailFragment : BaseFragment() {
    /**
     * Starts false, and is set only by the detail response or by a confirmed receive.
     * toReviewActivity and completedReceive both read it.
     */
    var isReceived: Boolean = false
    private var transactionDetailObj: TransactionDetail? = null

    override val logTag = PurchaseTransactionDetailFragment::class.java.simpleName

    override fun getLayout(): Int {
        return R.layout.fragment_purchase_transaction_detail
    }

    /**
     * Read from the arguments on first use. It is null when newInstance got null, or when the
     * stored value is not an ItemInfo, because of the safe cast.
     */
    private val item: ItemInfo? by lazy {
        arguments?.getSerializable(ITEM) as? ItemInfo }
    /**
     * These lookups are lazy and use view!!, so each must first be touched while the fragment has
     * a view; touching one earlier throws.
     */
    private val backButton: ImageButton by lazy { view!!.findViewById<ImageButton>(R.id.image_back_fragment_purchase_transaction_detail) }
    private val toolbarTextView: TextView by lazy { view!!.findViewById<TextView>(R.id.text_toolbar_fragment_purchase_transaction_detail) }
    private val titleTextView: TextView by lazy { view!!.findViewById<TextView>(R.id.text_item_purchase_transaction_detail) }
    private val valueTextView: TextView by lazy { view!!.findViewById<TextView>(R.id.text_value_purchase_transaction_detail) }
    private val statusTextView: TextView by lazy { view!!.findViewById<TextView>(R.id.text_status_purchase_transaction_detail) }
    private val deadlineTextView: TextView by lazy { view!!.findViewById<TextView>(R.id.text_deadline_fragment_purchase_transaction_detail) }
    private val deliverTextView: TextView by lazy { view!!.findViewById<TextView>(R.id.text_deliver_fragment_purchase_transaction_detail) }
    private val messageLayout: ConstraintLayout by lazy { view!!.findViewById<ConstraintLayout>(R.id.layout_message_fragment_purchase_transaction_detail) }
    private val reviewLayout: ConstraintLayout by lazy { view!!.findViewById<ConstraintLayout>(R.id.layout_review_fragment_purchase_transaction_detail) }
    private val itemLayout: ConstraintLayout by lazy { view!!.findViewById<ConstraintLayout>(R.id.layout_product_item) }
    internal val completeButton: Button by lazy { view!!.findViewById<Button>(R.id.button_contact_fragment_purchase_transaction_detail) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //TODO: Need to add ID
        val request = RequestTransactionDetail("742")
        // The response must hold a "request" object whose "already" object carries the boolean
        // "received", or getJSONObject and getBoolean throw. A result that is not a JSONObject is
        // ignored, which leaves the screen unfilled and with no click listeners.
        Api.request(request) {
            if (it is JSONObject) {
                val responseJsonObject = it.getJSONObject("request")
                transactionDetailObj = Utils.Object.toClassObject(responseJsonObject, TransactionDetail::class) as TransactionDetail
                transactionDetailObj?.received = responseJsonObject.getJSONObject("already").getBoolean("received")
                isReceived = transactionDetailObj?.received as Boolean
                if (view == null) return@request
                if (isReceived) {
                    // Disabling the button here stops an already-received transaction from being
                    // confirmed again. completedReceive also checks isReceived.
                    completeButton.isEnabled = false
                }
                showLog(transactionDetailObj)
                showLog(isReceived)

                setupView()
                setListener()

                showLog(item)
            }
        }
    }

    private fun setupView() {
        //TODO: Need to setup response data
        titleTextView.text = item?.title
        toolbarTextView.text = item?.title
        statusTextView.text = item?.status?.text
        // When item or status is null this passes 0. A color of 0 is transparent, and resource 0
        // clears the background.
        statusTextView.setTextColor(item?.status?.textColor(mContext) ?: 0)
        statusTextView.setBackgroundResource(item?.status?.backgroundResource() ?: 0)
        // A value of 1200 gives "1200 購入". A null item yields "null 購入", because the string
        // template prints null.
        valueTextView.text = "${item?.value} 購入"
        deadlineTextView.text = transactionDetailObj?.deadline
        deliverTextView.text =  transactionDetailObj?.shipmentDate
    }

    private fun setListener() {
        messageLayout.setOnClickListener { toMessageActivity() }
        itemLayout.setOnClickListener { toAldelioShareProductDetail() }
        reviewLayout.setOnClickListener { toReviewActivity() }
        completeButton.setOnClickListener { completedReceive() }
        // mainFragment may be null, and then the back button does nothing.
        backButton.setOnClickListener { mainFragment?.onBackButtonClicked() }
    }

    private fun toAldelioShareProductDetail() {
        val intent = Intent(mContext, PSDetailActivity::class.java)
        //TODO: Need to set serialize data
        mActivity.startActivity(intent)
        mActivity.overridePendingTransition(R.anim.enter_from_bottom, R.anim.fade_out)
    }

    private fun toMessageActivity() {
        val intent = Intent(mContext, MessageActivity::class.java)
        intent.putExtra("type", MessageType.SELLER)
        intent.putExtra("item", item)
        intent.putExtra("requestId", "108")
        mActivity.startActivity(intent)
        mActivity.overridePendingTransition(R.anim.enter_from_bottom, R.anim.fade_out)
    }

    private fun toReviewActivity() {
        // The review screen opens only after receipt. Otherwise an alert says that reviews are
        // possible once the item has been received.
        if (isReceived) {
            val intent = Intent(mContext, ReviewActivity::class.java)
            intent.putExtra(ReviewActivity.REVIEW_TYPE, ReviewType.BUYER)
            intent.putExtra("item", item)
            intent.putExtra("shareitemId", "4900")
            intent.putExtra("requestId", "742")
            mActivity.startActivity(intent)
            mActivity.overridePendingTransition(R.anim.enter_from_bottom, R.anim.fade_out)
        } else {
            // mContext!! throws if the fragment is no longer attached.
            val builder: AlertDialog.Builder = AlertDialog.Builder(mContext!!)
            builder.apply {
                setTitle("Error")
                setMessage("レビューは商品の受け取り完了後に可能です。")
                setPositiveButton("OK") { _, _ -> }
            }
            builder.show()
        }
    }

    private fun completedReceive() {
        // Does nothing once the item is received. Pressing "Yes" posts the status change.
        if (!isReceived) {
            val builder: AlertDialog.Builder = AlertDialog.Builder(mContext!!)
            builder.apply {
                setTitle("受け取り確認")
                setMessage("商品を受け取りましたか？")
                setPositiveButton("Yes") { _, _ ->
                    val requestId = "742"
                    val request = TransactionChangeStatusReceived(requestId)
                    Api.requestPost(request) {
                        if (it is JSONObject) {
                            val success = it.getString("request_id")
                            // The state changes only when the response echoes the same id: a
                            // "request_id" of "742" matches, and any other reply leaves the button
                            // enabled so the user can confirm again.
                            if (requestId == success) {
                                showLog("ok")
                                completeButton.isEnabled = false
                                isReceived = true
                            }
                        }
                    }
                }
                setNegativeButton("No") { _, _ -> }
            }
            builder.show()
        }
    }

    companion object {
        private const val ITEM = "item"
        /**
         * Stores item in the arguments bundle under ITEM so it survives fragment recreation. The
         * lazy item property reads it back.
         */
        fun newInstance(item: ItemInfo?): PurchaseTransactionDetailFragment {
            val fragment = PurchaseTransactionDetailFragment()
            val bundle = Bundle()
            bundle.putSerializable(ITEM, item)
            fragment.arguments = bundle

            return fragment
        }
    }
}
