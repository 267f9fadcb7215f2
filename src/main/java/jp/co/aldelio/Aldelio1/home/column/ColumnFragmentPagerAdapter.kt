/*
 * Turns the category list into pager pages. Position 0 gets the fit-for-you list, position 1 gets
 * the ranking list, and every later position gets a child fragment built from its category. The
 * page count and the tab titles come straight from the list.
 */
package jp.co.aldelio.Aldelio1.home.column

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import jp.co.aldelio.Aldelio1.common.model.Category

class ColumnFragmentPagerAdapter(fragmentManager: FragmentManager, private val categoryList: List<Category>) :
    FragmentStatePagerAdapter(fragmentManager) {

    override fun getCount(): Int {
        return categoryList.size
    }

    override fun getItem(position: Int): Fragment {
        return when {
            position == 0 -> {
                ColumnFitYouFragment()
            }
            position == 1 -> {
                ColumnRankingFragment()
            }
            else -> {
                ColumnChildFragment.newInstance(categoryList[position])
            }
        }

    }

    override fun getPageTitle(position: Int): CharSequence? {
        val model = categoryList[position]
        // A category with a null name gets an empty tab title.
        return model.name ?: ""
    }
}
