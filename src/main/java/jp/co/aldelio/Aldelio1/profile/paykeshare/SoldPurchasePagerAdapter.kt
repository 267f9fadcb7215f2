/*
 * Pages between current and past transaction tabs, creating a child fragment for this adapter's
 * list type and each tab's type.
 */
package jp.co.aldelio.Aldelio1.profile.paykeshare

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class SoldPurchasePagerAdapter(
    fm: FragmentManager,
    private val listType: ListType
) : FragmentStatePagerAdapter(fm) {
    /**
     * Both lists are indexed by page position, so index 0 is the current tab and index 1 is the
     * past tab.
     */
    private val dateList = listOf(ListType.TabType.CURRENT, ListType.TabType.PAST)
    private val titleList = listOf(ListType.TabType.CURRENT.text, ListType.TabType.PAST.text)

    override fun getItem(position: Int): Fragment =
        SoldPurchasedChildFragment.newInstance(listType, dateList[position])

    override fun getPageTitle(position: Int): CharSequence? = titleList[position]

    /**
     * Must equal the two lists' length, because any position of 2 or more would be out of bounds
     * in getItem and getPageTitle.
     */
    override fun getCount(): Int = 2
}
