/*
 * Supplies one PSChildFragment per tab. All pages share the search text, filter and order, and
 * each tab's category id comes from its position. addTab and removeTab keep dataSize equal to the
 * size of data, and getCount returns dataSize, so tabs should change only through these two
 * methods.
 */
package jp.co.aldelio.Aldelio1.paykeshare.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import jp.co.aldelio.Aldelio1.common.model.AldelioShareTab

class PSPagerAdapter(fm: FragmentManager, private val searchText: String, private val selectFilterId: Int, private val selectOrderId: Int) : FragmentStatePagerAdapter(fm) {

    var dataSize = 0
    var data: MutableList<AldelioShareTab> = ArrayList()

    override fun getItem(position: Int): Fragment {
        return PSChildFragment.newInstance(getCategoryId(position), searchText, selectFilterId, selectOrderId)
    }

    override fun getCount(): Int {
        return dataSize
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return getCategoryName(position)
    }

    fun addTab(tab: AldelioShareTab) {
        data.add(tab)
        dataSize++
    }

    fun removeTab(position: Int) {
        data.removeAt(position)
        dataSize--
    }

    /**
     * A null categoryId gives 0. A position outside data throws.
     */
    fun getCategoryId(position: Int): Int = data.get(position).categoryId?.toInt() ?: 0

    /**
     * A null name gives an empty title.
     */
    fun getCategoryName(position: Int): String = data.get(position).categoryName ?: ""
}
