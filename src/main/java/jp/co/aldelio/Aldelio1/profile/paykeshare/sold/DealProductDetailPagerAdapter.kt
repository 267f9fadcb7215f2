/*
 * Supplies one page per ChildTabType constant, in declaration order. Each page is a
 * DealProductDetailChildFragment built for that tab and the shared item id. Positions index
 * values(), so the count and titles always match the enum.
 */
package jp.co.aldelio.Aldelio1.profile.paykeshare.sold

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class DealProductDetailPagerAdapter(fm: FragmentManager, private val shareitemlistId: String?) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = DealProductDetailChildFragment.newInstance(ChildTabType.values()[position], shareitemlistId)

    override fun getCount(): Int = ChildTabType.values().count()

    override fun getPageTitle(position: Int): CharSequence? = ChildTabType.values()[position].text
}
