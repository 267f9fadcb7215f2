/*
 * Shows a two-tab wish list screen, with WANT and BOUGHT child pages in a ViewPager bound to a
 * TabLayout, and a back button that hands off to mainFragment. Each setup builds a new pager
 * adapter over childFragmentManager and then keeps the pages at positions 0 and 1 as ChildView
 * references. Child pages report moves and deletions through the AdapterOutput callbacks, and the
 * fragment passes each one on to the matching page, so those callbacks do nothing until setupView
 * has run.
 */
package jp.co.aldelio.Aldelio1.wishlist

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.transact
import jp.co.aldelio.Aldelio1.common.model.WishListItem
import jp.co.aldelio.Aldelio1.main.MainContract

class WishListFragment : BaseFragment(), WishListContract.View, WishListContract.AdapterOutput {

    override val logTag: String = WishListFragment::class.java.simpleName
    override fun getLayout() = R.layout.fragment_wish_list
    /**
     * These lazy lookups dereference view with !!, so they must not be read before the view
     * exists; after the first read the found view is cached.
     */
    private val viewPager by lazy { view!!.findViewById<ViewPager>(R.id.pager_fragment_wish_list) }
    private lateinit var pagerAdapter: WishListFragmentPagerAdapter
    private val tab by lazy { view!!.findViewById<TabLayout>(R.id.tab_fragment_wish_list) }
    private val backButton by lazy { view!!.findViewById<ImageButton>(R.id.image_button_menu_fragment_wish_list) }
    private val appWistList by lazy { view!!.findViewById<TextView>(R.id.text_trans_app_wishlist) }
    /**
     * These stay null until init runs, or when a page is not a ChildView, and calls through them
     * are then skipped.
     */
    private var wishFragment: WishListContract.ChildView? = null
    private var boughtFragment: WishListContract.ChildView? = null

    private var isTaiwan: Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupView()
        setClickListener()
    }

    /**
     * Each time the fragment is shown again, the tabs are set up anew with fresh WANT and BOUGHT
     * pages, dropping the pages that were there.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (!hidden) {
            setupView()
        }

    }

    private fun setupView() {
        // Binds the WANT and BOUGHT pages to the tabs once the view exists; onHiddenChanged repeats
        // this on each reshow.
        appWistList.text = cTranslates.print("app_wishlist")
        pagerAdapter = WishListFragmentPagerAdapter(childFragmentManager, cTranslates)
        viewPager.adapter = pagerAdapter
        tab.setupWithViewPager(viewPager)
        init()
    }

    private fun setClickListener() {
        backButton.setOnClickListener {
            mainFragment?.onBackButtonClicked()
        }
    }

    private fun init() {
        // instantiateItem returns the page already held for that position or builds one through
        // the adapter's getItem, so 0 gives the WANT page and 1 the BOUGHT page.
        wishFragment = pagerAdapter.instantiateItem(viewPager, 0) as? WishListContract.ChildView
        boughtFragment = pagerAdapter.instantiateItem(viewPager, 1) as? WishListContract.ChildView
    }

    /**
     * A move whose target is WANT goes to the bought page, and any other target goes to the want
     * page.
     */
    override fun onItemMoved(item: WishListItem?, to: WishListChildTab) {
        if (to == WishListChildTab.WANT) {
            boughtFragment?.onItemMoved(item)
        } else {
            wishFragment?.onItemMoved(item)
        }
    }

    /**
     * A deletion goes to the page matching the given type, by list position.
     */
    override fun onItemDeleted(position: Int, type: WishListChildTab) {
        if (type == WishListChildTab.WANT) {
            wishFragment?.onItemRemoved(position)
        } else {
            boughtFragment?.onItemRemoved(position)
        }
    }

}
