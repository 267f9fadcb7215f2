/*
 * Builds the ranking pager's pages and tab titles from a list, with the first page made
 * differently.
 */
package jp.co.aldelio.Aldelio1.home.ranking

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import jp.co.aldelio.Aldelio1.common.model.RankingTabItem

class RankingFragmentPagerAdapter(fragmentManager: FragmentManager, private val context: Context, private val tabItemList: List<RankingTabItem>) : FragmentStatePagerAdapter(fragmentManager) {
    override fun getItem(position: Int): Fragment {
        // Position 0 ignores its list entry and gets RankingAroundYouFragment.
        return if (position == 0) RankingAroundYouFragment()
        else RankingChildFragment.newInstance(tabItemList[position])
    }

    override fun getPageTitle(position: Int): CharSequence? {
        val item = tabItemList[position]
        return item?.rankingName
    }

    /**
     * Fixed at 15, so the list needs at least 15 entries.
     */
    override fun getCount(): Int {
        return 15
    }
}
