/*
 * Fills one tab of a seller's deal detail with buyer rows and opens a follow-up screen when a row
 * is tapped. It requests the seller details for the share item id in its arguments. Depending on
 * the ChildTabType argument, it reads either the "buyers" or the "reviews" array into
 * BuyerInfoItem rows. The fragment is the adapter's click listener, and the same tab type decides
 * whether a tap opens messaging or a seller review. Create it through newInstance so that both
 * arguments are present.
 */
package jp.co.aldelio.Aldelio1.profile.paykeshare.sold

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.itemdecoration.LinearItemDecoration
import jp.co.aldelio.Aldelio1.common.request.ShareitemDetailSeller
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.profile.message.MessageActivity
import jp.co.aldelio.Aldelio1.profile.message.MessageType
import jp.co.aldelio.Aldelio1.profile.paykeshare.purchased.ReviewActivity
import jp.co.aldelio.Aldelio1.profile.paykeshare.purchased.ReviewType
import org.json.JSONObject

class DealProductDetailChildFragment : BaseFragment(), DealProductDetailChildRecyclerAdapter.OnItemClickLister {

    companion object {

        private const val TAB_TYPE = "tabType"
        private const val SHARE_ITEM_LIST_ID = "shareitemlistId"

        /**
         * A null id is allowed; the request then sends an empty string.
         */
        fun newInstance(tabType: ChildTabType, shareitemlistId: String?): DealProductDetailChildFragment {
            val fragment = DealProductDetailChildFragment()
            val bundle = Bundle()
            bundle.putSerializable(TAB_TYPE, tabType)
            bundle.putString(SHARE_ITEM_LIST_ID, shareitemlistId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override val logTag = DealProductDetailChildFragment::class.java.simpleName

    override fun getLayout(): Int = R.layout.fragment_deal_product_detail_child

    private val recyclerView: RecyclerView by lazy {
        view!!.findViewById<RecyclerView>(R.id.recycler_deal_product_detail_child)
    }

    private val tabType: ChildTabType by lazy {
        // The cast is to a non-null type, so it throws if the argument is missing, as it is when
        // the fragment is not made by newInstance.
        arguments?.getSerializable(TAB_TYPE) as ChildTabType
    }

    private val recyclerAdapter: DealProductDetailChildRecyclerAdapter by lazy {
        DealProductDetailChildRecyclerAdapter(mContext, this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        val adapter = recyclerAdapter
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(LinearItemDecoration(scale, 16))
        // The seller's view of the list holds its buyers and those waiting for the seller's review
        Api.request(ShareitemDetailSeller(arguments?.getString(SHARE_ITEM_LIST_ID) ?: "")) {
            // A reply that arrives after the fragment is detached, or that has "error" set to
            // true, leaves the list unchanged.
            if (!isAdded || it.getBoolean("error")) return@request
            adapter.addAll(getData(it))
            // A null entry goes after the rows, so the adapter and onItemClick must accept null
            // items.
            adapter.add(null)
        }
    }

    /**
     * Picks the array by tab and converts each index from 0 until length. mapNotNull drops rows
     * that toClassObject returns null for, so 3 rows with one failing give 2 items. getJSONArray
     * throws if the key is absent.
     */
    private fun getData(seller: JSONObject): List<BuyerInfoItem> = when (tabType) {
        ChildTabType.BUYER_LIST -> seller.getJSONArray("buyers")
        else -> seller.getJSONArray("reviews")
    }.let { rows -> (0 until rows.length()).mapNotNull { Utils.Object.toClassObject(rows.getJSONObject(it), BuyerInfoItem::class) } }

    override fun onItemClick(item: BuyerInfoItem?) {
        when (tabType) {
            ChildTabType.BUYER_LIST -> toMessageActivity(item)
            else -> toReviewActivity(item)
        }
    }

    private fun toMessageActivity(item: BuyerInfoItem?)  {
        val intent = Intent(mContext, MessageActivity::class.java)
        intent.putExtra("type", MessageType.BUYER)
        intent.putExtra("item", item)
        intent.putExtra("requestId", "108")
        mActivity.startActivity(intent)
        mActivity.overridePendingTransition(R.anim.enter_from_bottom, R.anim.fade_out)
    }

    private fun toReviewActivity(item: BuyerInfoItem?) {
        val intent = Intent(mContext, ReviewActivity::class.java)
        // SELLER matches this list, which is the seller's view of the people waiting for a review.
        intent.putExtra(ReviewActivity.REVIEW_TYPE, ReviewType.SELLER)
        intent.putExtra("item", item)
        intent.putExtra("shareitemId", "406")
        intent.putExtra("requestId", "108")
        mActivity.startActivity(intent)
        // The transition is overridden after startActivity so that it applies to this launch.
        mActivity.overridePendingTransition(R.anim.enter_from_bottom, R.anim.fade_out)
    }
}
