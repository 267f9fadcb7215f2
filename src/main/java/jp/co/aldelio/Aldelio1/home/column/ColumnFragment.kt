/*
 * Hosts a pager of column tabs with a tab strip above it. init fills the shared categoryList with
 * ten translated categories. setupView then creates the lazy pager adapter over that same list, so
 * the list must be filled first. The tab strip is bound to the pager, and the pager jumps without
 * animation to the page given to newInstance.
 */
package jp.co.aldelio.Aldelio1.home.column

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.model.Category

class ColumnFragment : BaseFragment() {
    override fun getLayout(): Int = R.layout.fragment_column
    override val logTag: String
        get() = ColumnFragment::class.java.simpleName


    private val page: Int by lazy {
        // The fallback 2 applies only when there are no arguments and selects the third tab,
        // "tab_all". If arguments exist without the key, getInt gives 0.
        arguments?.getInt(PAGE) ?: 2
    }
    /**
     * The adapter keeps a reference to categoryList, and its tab count is that list's size.
     */
    private val mPagerAdapter by lazy { ColumnFragmentPagerAdapter(childFragmentManager, categoryList) }


    private val categoryList: MutableList<Category> = mutableListOf()

    private  val viewPager: ViewPager get() {
        return requireView().findViewById<View>(R.id.pager_fragment_column) as ViewPager
    }
    private  val tab: TabLayout get() {
        return requireView().findViewById<View>(R.id.tab_fragment_column) as TabLayout
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init()
        setupView()
    }

    private fun init(){
        // The list belongs to the fragment instance and outlives its view, so it is cleared to
        // keep a recreated view from doubling the tabs.
        categoryList.clear()
        cTranslates.print("")
        // The first three entries have empty ids. Positions 0 and 1 are served by dedicated
        // fragments, and every later entry is passed whole to ColumnChildFragment.
        categoryList.add( Category( "", cTranslates.print("tab_fit_for_you")))
        categoryList.add( Category( "", cTranslates.print("tab_ranking")))
        categoryList.add( Category( "", cTranslates.print("tab_all")))
        categoryList.add( Category( "66", cTranslates.print("tab_beauty_cosmetics")))
        categoryList.add( Category( "45", cTranslates.print("tab_gourmet")))
        categoryList.add( Category( "80", cTranslates.print("tab_health")))
        categoryList.add( Category( "87", cTranslates.print("tab_seasonal")))
        categoryList.add( Category( "73", cTranslates.print("tab_japan_culture")))
        categoryList.add( Category( "59", cTranslates.print("tab_house_goods")))
        categoryList.add( Category( "52", cTranslates.print("tab_souvenirs")))

    }
    private fun setupView(){
        viewPager.adapter = mPagerAdapter
        tab.setupWithViewPager(viewPager)

        // Passing false selects the page without a smooth scroll.
        viewPager.setCurrentItem(page, false)
        // A limit of 10 pages on each side is enough to keep all ten tabs alive once they are
        // created.
        viewPager.offscreenPageLimit = 10
    }
    companion object {
        private const val PAGE = "page"
        /**
         * Stores the starting tab index in the arguments, which the page property reads later.
         */
        fun newInstance(initPage: Int): ColumnFragment {
            val fragment = ColumnFragment()
            val bundle = Bundle()
            bundle.putInt(PAGE, initPage)
            fragment.arguments = bundle
            return fragment
        }
    }
}
