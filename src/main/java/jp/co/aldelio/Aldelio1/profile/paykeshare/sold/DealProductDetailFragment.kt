/*
 * Shows the detail screen for one sold item: a header with its title, status badge and price, and
 * tabbed child pages below it. The ItemInfo arrives in the arguments set by newInstance. Views are
 * looked up lazily from the inflated layout, so they can only be read once onViewCreated has run.
 * onViewCreated fills the header and joins a pager, keyed by the item's id, to the tabs. It also
 * wires taps: the header opens PSDetailActivity for the same id, and the back button goes to
 * mainFragment.
 */
package jp.co.aldelio.Aldelio1.profile.paykeshare.sold

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.paykeshare.buy.PSDetailActivity
import jp.co.aldelio.Aldelio1.profile.paykeshare.ItemInfo

class DealProductDetailFragment : BaseFragment() {

    override val logTag: String = DealProductDetailFragment::class.java.simpleName

    /**
     * Each lookup uses view!!, so the first access throws if the fragment has no view at that
     * moment.
     */
    private val productItemLayout by lazy { view!!.findViewById<ConstraintLayout>(R.id.layout_product_item) }
    private val backButton by lazy { view!!.findViewById<ImageButton>(R.id.image_back_fragment_deal_product_detail) }
    private val toolbarTextView by lazy { view!!.findViewById<TextView>(R.id.text_toolbar_fragment_deal_product_detail) }
    private val productImageView by lazy { view!!.findViewById<ImageButton>(R.id.image_back_fragment_deal_product_detail) }
    private val productTitleTextView by lazy { view!!.findViewById<TextView>(R.id.text_item_deal_product_detail) }
    private val statusTextView by lazy { view!!.findViewById<TextView>(R.id.text_status_deal_product_detail) }
    private val valueTextView by lazy { view!!.findViewById<TextView>(R.id.text_value_deal_product_detail) }
    private val tabLayout by lazy { view!!.findViewById<TabLayout>(R.id.tab_deal_product_detail) }
    private val viewPager by lazy { view!!.findViewById<ViewPager>(R.id.pager_deal_product_detail) }
    /**
     * The cast yields null if the argument is missing or not an ItemInfo. The header fields then
     * show null or empty values.
     */
    private val item by lazy { arguments?.getSerializable(ITEM) as? ItemInfo? }

    override fun getLayout(): Int = R.layout.fragment_deal_product_detail

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupView()
        setListener()
    }

    private fun setupView() {
        productTitleTextView.text = item?.title
        statusTextView.text = item?.status?.text
        // A missing status falls back to 0, which clears the background resource.
        statusTextView.setBackgroundResource(item?.status?.backgroundResource() ?: 0)
        statusTextView.setTextColor(item?.status?.textColor(statusTextView.context) ?: 0)
        valueTextView.setTextColor(mContext.getColor(R.color.colorPrimary))
        // When item is null, the template prints the literal text null before the suffix.
        valueTextView.text = "${item?.value} 購入"

        // childFragmentManager makes this fragment own the tab pages. The id is passed on as it
        // is, even when null.
        viewPager.adapter = DealProductDetailPagerAdapter(childFragmentManager, item?.id)
        // setupWithViewPager builds the tabs from the adapter's page titles, so the adapter has to
        // be set first.
        tabLayout.setupWithViewPager(viewPager)
    }

    private fun setListener() {
        productItemLayout.setOnClickListener {
            toAldelioShareProductDetail()
        }

        backButton.setOnClickListener {
            // When mainFragment is null, the tap does nothing.
            mainFragment?.onBackButtonClicked()
        }
    }

    private fun toAldelioShareProductDetail() {
        val intent = Intent(mContext, PSDetailActivity::class.java)
        // The id travels under the key shareitemListID. A null id still puts the key, with a null
        // value.
        intent.putExtra("shareitemListID", item?.id)
        mActivity.startActivity(intent)
        // Called right after startActivity, so the enter and exit animations apply to this
        // transition.
        mActivity.overridePendingTransition(R.anim.enter_from_bottom, R.anim.fade_out)
    }

    companion object {

        private const val ITEM = "item"

        /**
         * The info is stored as a Serializable argument and may be null.
         */
        fun newInstance(info: ItemInfo?): DealProductDetailFragment {
            val fragment = DealProductDetailFragment()
            val args = Bundle()
            args.putSerializable(ITEM, info)
            fragment.arguments = args
            return fragment
        }
    }
}
