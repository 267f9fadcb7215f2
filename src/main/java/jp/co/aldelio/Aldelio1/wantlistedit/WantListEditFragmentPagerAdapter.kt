/*
 * Supplies a view pager with two WantListEditChildFragment pages, one built for the want tab and
 * one for the bought tab, with fixed titles. getItem and getPageTitle split on the same position
 * test, so each page and its title always agree.
 */
package jp.co.aldelio.Aldelio1.wantlistedit

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import jp.co.aldelio.Aldelio1.wantlist.WantListChildTab

/**
 * Two editing pages: position 0 is the want tab, every other position the bought tab.
 */
class WantListEditFragmentPagerAdapter(
    fm: FragmentManager
) : FragmentPagerAdapter(fm) {

    override fun getCount() = 2

    override fun getItem(position: Int): Fragment =
        if (position == 0)
            WantListEditChildFragment.newInstance(WantListChildTab.WANT)
        else
            WantListEditChildFragment.newInstance(WantListChildTab.BOUGHT)

    override fun getPageTitle(position: Int): CharSequence? {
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
