/*
 * Supplies the two pages of the want list pager, creating a fresh child for the WANT tab at
 * position 0 and for BOUGHT at any other position, with matching tab titles.
 */
package jp.co.aldelio.Aldelio1.wantlist

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class WantListFragmentPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    companion object {
        private const val WANT = "欲しいもの"
        private const val BOUGHT = "買ったもの"
    }

    override fun getItem(position: Int): Fragment {
        return if (position == 0) WantListChildFragment.newInstance(WantListChildTab.WANT)
        else WantListChildFragment.newInstance(WantListChildTab.BOUGHT)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return if (position == 0) WANT
        else BOUGHT
    }

    /**
     * Fixed at two, which keeps the position checks above to 0 and 1.
     */
    override fun getCount(): Int = 2
}
