/*
 * Hosts the home screen: a three-tab ViewPager for columns, top and coupons, bound to a TabLayout,
 * plus search and share buttons that hand off to mainFragment. The newInstance factories store
 * "page" and "recommend" in the arguments. These pick the starting tab and which ColumnFragment
 * variant the pager adapter builds for the first tab. Each time the view is created, a VIEW event
 * is logged, then the adapter, the tabs and the start page are wired in that order. getAdapter
 * exposes the same lazily created pager adapter to callers.
 */
package jp.co.aldelio.Aldelio1.home.main

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.utils.Translates
import jp.co.aldelio.Aldelio1.coupon.CouponListFragment
import jp.co.aldelio.Aldelio1.eventlogger.EventLogger
import jp.co.aldelio.Aldelio1.home.column.ColumnFragment
import jp.co.aldelio.Aldelio1.home.top.TopFragment
import jp.co.aldelio.Aldelio1.main.MainContract

class HomeFragment : BaseFragment() {

    override val logTag = HomeFragment::class.java.simpleName

    private var isFirst = true
    private val menuButton by lazy { requireView().findViewById<ImageButton>(R.id.image_button_menu) }

    private val aldelioShareButton by lazy { requireView().findViewById<ImageButton>(R.id.image_button_aldelio_share) }

    private val imageAldelioMenu by lazy { requireView().findViewById<ImageView>(R.id.image_aldelio_menu) }

    private val tab by lazy { requireView().findViewById<TabLayout>(R.id.tab_fragment_home) }

    private val pager by lazy { requireView().findViewById<ViewPager>(R.id.pager_fragment_home) }

    /**
     * Without arguments the pager starts on index 1, the top tab; if arguments exist but lack
     * "page", Bundle.getInt yields 0.
     */
    private val page by lazy {
        if (arguments == null) {
            1
        } else {
            arguments!!.getInt("page")
        }
    }

    /**
     * Bundle.getBoolean returns false when the key is absent, so the one-argument newInstance also
     * leaves this false.
     */
    private val openRecommend by lazy {
        if (arguments == null) {
            false
        } else {
            arguments!!.getBoolean("recommend")
        }
    }

    private val searchButton by lazy { requireView().findViewById<ImageButton>(R.id.image_button_search) }

    /**
     * openRecommend is read only once here, when the adapter is first created.
     */
    private val pagerAdapter by lazy { PagerHomeAdapter(childFragmentManager, cTranslates, openRecommend) }

    override fun getLayout(): Int {
        return R.layout.fragment_home
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventLogger(mContext).log("ホーム", hashMapOf("type" to "VIEW"))

        pager.adapter = pagerAdapter
        // setupWithViewPager fills the tabs from the adapter's getPageTitle, so the adapter must
        // be set first.
        tab.setupWithViewPager(pager)
        pager.currentItem = page
        // With only 3 pages, a limit of 3 keeps every page alive, so switching tabs does not
        // rebuild them.
        pager.offscreenPageLimit = 3

        setClickListener()
    }

    private fun setClickListener() {

        searchButton.setOnClickListener {
            mainFragment?.showSearchFragment()
        }
        aldelioShareButton.setOnClickListener {
            mainFragment?.showAldelioShareFragment()
        }

        imageAldelioMenu.setImageResource(R.drawable.ic_nav_logo_china)
    }

    fun getAdapter(): PagerHomeAdapter {
        return pagerAdapter
    }

    companion object {
        fun newInstance(initPage: Int): HomeFragment {
            val fragment = HomeFragment()
            val bundle = Bundle()
            bundle.putInt("page", initPage)
            fragment.arguments = bundle
            return fragment
        }

        fun newInstance(initPage: Int, recommend: Boolean): HomeFragment {
            val fragment = HomeFragment()
            val bundle = Bundle()
            bundle.putInt("page", initPage)
            bundle.putBoolean("recommend", recommend)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * isRecommend only changes how the first page's ColumnFragment is created; any index of 2 or
     * more maps to the coupon list.
     */
    class PagerHomeAdapter(fm: FragmentManager, var ctr: Translates, var isRecommend: Boolean) : FragmentStatePagerAdapter(fm) {

        override fun getItem(i: Int): Fragment {
            if (isRecommend) {
                return when (i) {
                    0 -> ColumnFragment.newInstance(0)
                    1 -> TopFragment()
                    else -> CouponListFragment()
                }
            } else {
                return when (i) {
                    0 -> ColumnFragment()
                    1 -> TopFragment()
                    else -> CouponListFragment()
                }
            }
        }

        /**
         * Titles come from Translates keys, in the same position order as getItem.
         */
        override fun getPageTitle(position: Int): CharSequence {
            return when (position) {
                0 -> ctr.print("nav_column")
                1 -> ctr.print("nav_home")
                else -> ctr.print("coupon")
            }
        }

        /**
         * Must stay in step with the branches in getItem and getPageTitle, which treat every index
         * from 2 up as the coupon tab.
         */
        override fun getCount(): Int {
            return 3
        }
    }
}
