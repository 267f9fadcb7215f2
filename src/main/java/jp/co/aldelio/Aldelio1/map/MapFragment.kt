/*
 * Hosts a three-page tabbed pager whose start page comes from the arguments that newInstance sets.
 * onViewCreated binds the adapter to the pager, links the tabs to it, selects the start page and
 * reports each later tab choice to Utils.WantMapStat. Hiding or showing the fragment switches
 * WantMapStat's active flag. The nested adapter maps each position to a page fragment and a
 * translated title.
 */
package jp.co.aldelio.Aldelio1.map

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.utils.Translates
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.coupon.CouponListFragment
import jp.co.aldelio.Aldelio1.eventlogger.EventLogger
import jp.co.aldelio.Aldelio1.home.timeline.TimelineFragment

class MapFragment : BaseFragment() {
    override val logTag: String = MapFragment::class.java.simpleName
    override fun getLayout(): Int = R.layout.fragment_map

    private var isFirst = true

    /**
     * Each lookup runs through view!!, so it must first be read after the view exists. The lazy
     * delegate then keeps the first result it found.
     */
    private val tab by lazy { view!!.findViewById<TabLayout>(R.id.tab_fragment_map) }
    private val pager by lazy { view!!.findViewById<ViewPager>(R.id.pager_fragment_map) }
    /**
     * If there are no arguments, or no page key, this gives 0, which is the first tab.
     */
    private val page: Int by lazy { arguments?.getInt(PAGE) ?: 0 }
    private val menuButton by lazy {
        view!!.findViewById<ImageButton>(R.id.image_button_menu_fragment_map)
    }

    /**
     * The adapter uses childFragmentManager, so its pages are nested under this fragment rather
     * than the activity.
     */
    private val pagerAdapter: PagerAdapter by lazy {
        PagerAdapter(childFragmentManager, cTranslates)
    }

    val adapter: PagerAdapter
        get() = pagerAdapter


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventLogger(mContext).log("クーポン地図", hashMapOf("type" to "VIEW"))

        pager.adapter = pagerAdapter
        tab.setupWithViewPager(pager)
        // This is set only after the adapter is attached, because before that the pager has no
        // pages to select.
        pager.currentItem = page
        // There are only 3 pages, so a limit of 3 keeps every page alive while tabs change.
        pager.offscreenPageLimit = 3
        menuButton.setOnClickListener {
            mainFragment?.showProfileFragment()
        }
        // The listener is added after the start page is chosen, so that first selection is not
        // reported to WantMapStat.
        tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {}

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabSelected(tab: TabLayout.Tab) {
                Utils.WantMapStat.setOpenTabPage(tab.position)
            }
        })
    }

    /**
     * This is called on show and hide transactions, so WantMapStat is active only while this
     * fragment is visible.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            Utils.WantMapStat.setActive(false)
        } else {
            Utils.WantMapStat.setActive(true)
        }
    }


    class PagerAdapter(fm: FragmentManager, ct: Translates) :
        FragmentStatePagerAdapter(fm) {
        var ctr: Translates = ct
        /**
         * Position 2, or any larger value, falls through to TimelineFragment. A new fragment is
         * built each time the pager has no saved state for that page.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> WantListMapFragment()
                1 -> CouponListFragment()
                else -> TimelineFragment()
            }
        }

        /**
         * Titles come from the Translates instance given to the constructor, and use the same
         * position-to-page mapping as getItem.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                0 -> ctr.print("top_map")
                1 -> ctr.print("coupon")
                else -> ctr.print("timeline")
            }
        }

        override fun getCount(): Int {
            return 3
        }
    }

    companion object {
        private const val PAGE = "page"
        /**
         * The page index is stored unchecked. An out-of-range index is left for ViewPager to
         * handle.
         */
        fun newInstance(initPage: Int): MapFragment {
            val fragment = MapFragment()
            val bundle = Bundle()
            bundle.putInt(PAGE, initPage)
            fragment.arguments = bundle
            return fragment
        }
    }
}
