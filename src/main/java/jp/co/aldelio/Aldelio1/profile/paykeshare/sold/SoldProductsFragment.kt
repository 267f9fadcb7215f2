/*
 * Shows the seller's deals in a tabbed pager whose pages come from SoldPurchasePagerAdapter in
 * ListType.SOLD mode, with a back button that hands control to mainFragment.
 */
package jp.co.aldelio.Aldelio1.profile.paykeshare.sold

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import com.google.android.material.tabs.TabLayout
import androidx.viewpager.widget.ViewPager
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.profile.paykeshare.ListType
import jp.co.aldelio.Aldelio1.profile.paykeshare.SoldPurchasePagerAdapter

/**
 * The seller's deals, in current and past transaction tabs; the sold side of
 * PurchasedProductsFragment.
 */
class SoldProductsFragment : BaseFragment() {

    override val logTag = SoldProductsFragment::class.java.simpleName

    override fun getLayout(): Int = R.layout.fragment_sold_products

    /**
     * Each of the three view getters looks its view up again on every read through view!!, so they
     * may be read only while the fragment's view exists, as it does in onViewCreated.
     */
    private val backButton: ImageButton
        get() = view!!.findViewById<ImageButton>(R.id.image_back_fragment_sold_products)

    private val tab: TabLayout
        get() = view!!.findViewById<TabLayout>(R.id.tab_fragment_sold_products)

    private val viewPager: ViewPager
        get() = view!!.findViewById<ViewPager>(R.id.pager_fragment_sold_products)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        backButton.setOnClickListener { mainFragment?.onBackButtonClicked() }
        // The pages are child fragments of this fragment, and setupWithViewPager then builds the
        // tabs from this adapter's pages.
        viewPager.adapter = SoldPurchasePagerAdapter(childFragmentManager, ListType.SOLD)
        tab.setupWithViewPager(viewPager)
    }
}
