/*
 * Supplies the pages of the product-detail pager: each page is a PDetailInfoFragment for the same,
 * possibly null, product, and the title is picked by position.
 */
package jp.co.aldelio.Aldelio1.productdetail

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import jp.co.aldelio.Aldelio1.common.model.Product

class PDetailContentAdapter(fm: FragmentManager, private val product: Product?) :
    FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return PDetailInfoFragment.newInstance(product)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return if (position == 0) "商品詳細" else "販売場所"
    }

    /**
     * Only one page, so the pager asks getItem and getPageTitle for position 0 alone.
     */
    override fun getCount(): Int {
        return 1
    }
}
