/*
 * Supplies four search tabs, each one a new SearchChildFragment, titled by position.
 */
package jp.co.aldelio.Aldelio1.search

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class SearchFragmentPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        // Every position gets the same fragment type, so the tabs differ here only in title.
        return SearchChildFragment()
    }

    override fun getCount(): Int {
        return 4
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Positions 0 to 2 have their own titles; every other position, including 3, gets COLUMN.
        return when (position) {
            0 -> ALL
            1 -> PRODUCT
            2 -> BUY
            else -> COLUMN
        }
    }

    companion object {
        private const val ALL = "全て"
        private const val PRODUCT = "製品"
        private const val BUY = "買う"
        private const val COLUMN = "コラム"
    }
}
