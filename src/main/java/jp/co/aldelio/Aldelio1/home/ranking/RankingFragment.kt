/*
 * Shows the ranking screen as a swipeable pager of fifteen category tabs. onViewCreated logs a
 * view event and binds the views, then init builds the tab list and adapter, which setupView
 * needs, so init must run first.
 */
package jp.co.aldelio.Aldelio1.home.ranking

import android.os.Bundle
import android.view.View

import com.google.android.material.tabs.TabLayout

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.model.RankingTabItem
import jp.co.aldelio.Aldelio1.eventlogger.EventLogger

class RankingFragment : BaseFragment() {


    override val logTag: String = RankingFragment::class.java.simpleName
    override fun getLayout(): Int = R.layout.fragment_ranking

    /**
     * Looked up again from each new view in onViewCreated, so touch these only after
     * onViewCreated.
     */
    private lateinit var viewPager: CustomViewPager
    private lateinit var tab: TabLayout

    private lateinit var pagerAdapter: RankingFragmentPagerAdapter
    /**
     * Empty until init replaces it; the adapter holds the list it was given, so reassigning this
     * later would not reach its pages.
     */
    private var tabItemList = listOf<RankingTabItem>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ログ
        EventLogger(mContext).log("人気ランキング画面", hashMapOf("type" to "VIEW"))

        viewPager = view.findViewById(R.id.pager_fragment_ranking)
        tab = view.findViewById(R.id.tab_fragment_ranking)
        init()
        setupView()
    }

    /**
     * Each entry pairs a numeric category id, passed as a string, with a translated title, in tab
     * order; entry 0 supplies only its title, since the adapter gives position 0 its own fragment.
     */
    private fun init() {
        tabItemList = listOf(
            RankingTabItem(1002.toString(), cTranslates.print("tab_near_location")),
            RankingTabItem(1001.toString(), cTranslates.print("tab_fit_for_you")),
            RankingTabItem(1.toString(), cTranslates.print("tab_all_ranking")),
            RankingTabItem(3.toString(), cTranslates.print("tab_food")),
            RankingTabItem(5.toString(), cTranslates.print("tab_diet_and_health")),
            RankingTabItem(6.toString(), cTranslates.print("tab_cosmetics_perfume")),
            RankingTabItem(7.toString(), cTranslates.print("rnk_item_category_4")),
            RankingTabItem(8.toString(), cTranslates.print("rnk_item_category_3")),
            RankingTabItem(9.toString(), cTranslates.print("rnk_item_category_2")),
            RankingTabItem(12.toString(), cTranslates.print("daily_goods")),
            RankingTabItem(15.toString(), cTranslates.print("rnk_item_category_12")),
            RankingTabItem(16.toString(), cTranslates.print("rnk_item_category_7")),
            RankingTabItem(23.toString(), cTranslates.print("tab_beauty_cosmetics")),
            RankingTabItem(24.toString(), cTranslates.print("rnk_item_category_5")),
            RankingTabItem(25.toString(), cTranslates.print("tab_pet_and_cre"))
        )
        // Using childFragmentManager nests the pages in this fragment; context!! throws if the
        // fragment is detached.
        pagerAdapter = RankingFragmentPagerAdapter(childFragmentManager, context!!, tabItemList)

    }

    /**
     * The adapter is set first because setupWithViewPager fills the tabs from its page titles.
     */
    private fun setupView() {
        viewPager.apply {
            adapter = pagerAdapter
        }
        tab.setupWithViewPager(viewPager)
        // Opens on index 2, the all-ranking tab with id 1, without the scroll animation.
        viewPager.setCurrentItem(2, false)

        // With 15 pages, this limit creates every page and keeps all of them alive.
        viewPager.offscreenPageLimit = 15

    }

    /**
     * Throws if called before onViewCreated, since viewPager is lateinit.
     */
    fun setSlideState(state: Boolean) {
        viewPager.setPagingEnabled(state)
    }
}
