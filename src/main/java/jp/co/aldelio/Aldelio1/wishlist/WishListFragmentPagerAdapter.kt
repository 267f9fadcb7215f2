/*
 * Supplies the two wish list pages to a ViewPager, creating child fragments on demand and taking
 * tab titles from the given Translates lookup.
 */
package jp.co.aldelio.Aldelio1.wishlist

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import jp.co.aldelio.Aldelio1.common.utils.Translates

class WishListFragmentPagerAdapter(fm: FragmentManager, ct: Translates) : FragmentStatePagerAdapter(fm) {
    var ctr :  Translates = ct
    override fun getItem(position: Int): Fragment {
        // Only position 0 gives WANT, and every other position, including out-of-range ones, gives
        // BOUGHT.
        return when (position) {
            0 -> WishListChildFragment.newInstance(WishListChildTab.WANT)
            else -> WishListChildFragment.newInstance(WishListChildTab.BOUGHT)
        }
    }

    override fun getCount() = 2

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> ctr.print("app_wishlist")
            else -> ctr.print("app_wishlist_share")
        }
    }



}
