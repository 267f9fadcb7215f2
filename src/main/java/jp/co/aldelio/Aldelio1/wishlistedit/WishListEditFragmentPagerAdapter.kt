/*
 * Builds the wish-list edit pager's two pages, giving position 0 the WANT list and its title and
 * every other position the BOUGHT list.
 */
package jp.co.aldelio.Aldelio1.wishlistedit

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import jp.co.aldelio.Aldelio1.wishlist.WishListChildTab

class WishListEditFragmentPagerAdapter(
    fm: FragmentManager
) : FragmentPagerAdapter(fm) {

    override fun getCount() = 2

    /**
     * Any position other than 0 yields BOUGHT, so this mapping and getPageTitle rely on getCount
     * staying 2.
     */
    override fun getItem(position: Int): Fragment =
        if (position == 0)
            WishListEditChildFragment.newInstance(WishListChildTab.WANT)
        else
            WishListEditChildFragment.newInstance(WishListChildTab.BOUGHT)

    override fun getPageTitle(position: Int): CharSequence? {
        // Must match the tab chosen in getItem for each position.
        return if (position == 0) {
            WANT
        } else {
            BOUGHT
        }
    }

    companion object {
        private const val WANT = "欲しいもの"
        private const val BOUGHT = "買ったもの"
    }
}
