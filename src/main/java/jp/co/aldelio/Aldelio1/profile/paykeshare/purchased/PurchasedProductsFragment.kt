/*
 * Shows the screen of purchased items. The ViewPager gets a SoldPurchasePagerAdapter in PURCHASED
 * mode, and the TabLayout follows the pager's pages. The back button hands navigation to
 * mainFragment. The three views are looked up lazily through view!!, so they must first be touched
 * only after the view exists, which onViewCreated ensures.
 */
package jp.co.aldelio.Aldelio1.profile.paykeshare.purchased

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import com.google.android.material.tabs.TabLayout
import androidx.viewpager.widget.ViewPager
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.profile.paykeshare.ListType
import jp.co.aldelio.Aldelio1.profile.paykeshare.SoldPurchasePagerAdapter

class PurchasedProductsFragment : BaseFragment() {

    override val logTag = PurchasedProductsFragment::class.java.simpleName

    override fun getLayout(): Int = R.layout.fragment_purchased_products

    private val backButton: ImageButton by lazy {
        view!!.findViewById<ImageButton>(R.id.image_back_fragment_purchased_products)
    }

    private val tab: TabLayout by lazy {
        view!!.findViewById<TabLayout>(R.id.tab_fragment_purchased_products)
    }

    private val viewPager: ViewPager by lazy {
        view!!.findViewById<ViewPager>(R.id.pager_fragment_purchased_products)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        backButton.setOnClickListener { mainFragment?.onBackButtonClicked() }
        viewPager.adapter = SoldPurchasePagerAdapter(childFragmentManager, ListType.PURCHASED)
        // The adapter is set first so that setupWithViewPager can build one tab per page from the
        // adapter's page titles and keep the selected tab in step with swipes.
        tab.setupWithViewPager(viewPager)
    }
}
