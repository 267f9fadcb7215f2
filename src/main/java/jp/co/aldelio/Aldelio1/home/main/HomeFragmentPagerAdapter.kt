/*
 * Supplies a fixed two-page set: page 0 is a ColumnFragment titled コラム, and every other position
 * gets a PSFragment titled 購入. FragmentStatePagerAdapter may destroy and recreate pages, so
 * getItem builds a new instance on each call.
 */
package jp.co.aldelio.Aldelio1.home.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import jp.co.aldelio.Aldelio1.home.column.ColumnFragment
import jp.co.aldelio.Aldelio1.paykeshare.main.PSFragment

class HomeFragmentPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    companion object {
        private const val COLUMN = "コラム"
        private const val BUY = "購入"

    }

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> ColumnFragment()
            else -> PSFragment()
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> COLUMN
            else -> BUY
        }
    }

    override fun getCount(): Int {
        // Positions passed in stay within 0..1, so the else branches serve only position 1.
        return 2
    }
}
