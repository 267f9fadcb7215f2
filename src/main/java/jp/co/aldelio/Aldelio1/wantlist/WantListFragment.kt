/*
 * Hosts a two-page pager whose tabs show the want and bought child lists, wires the edit and
 * refresh buttons, and routes item moves and deletions to the child pages. onViewCreated first
 * runs setupView, which binds the adapter and tab strip, then init, which takes pages 0 and 1 from
 * that adapter as ChildView references. The AdapterOutput callbacks act only through those two
 * references, so they do nothing while either is null.
 */
package jp.co.aldelio.Aldelio1.wantlist

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.common.model.WantListItem

class WantListFragment : BaseFragment(), WantListContract.View, WantListContract.AdapterOutput {

    override val logTag: String = WantListFragment::class.java.simpleName
    override fun getLayout(): Int = R.layout.fragment_want_list

    /**
     * Built on childFragmentManager, so the pages are nested fragments owned by this one.
     */
    private val pagerAdapter by lazy<WantListFragmentPagerAdapter> { WantListFragmentPagerAdapter(childFragmentManager) }

    /**
     * Each lookup uses view!! on first access, so these must not be read before the view exists;
     * the result is then cached.
     */
    private val viewPager by lazy<ViewPager> { view!!.findViewById<ViewPager>(R.id.pager_fragment_want_list) }
    private val tab by lazy<TabLayout> { view!!.findViewById<TabLayout>(R.id.tab_fragment_want_list) }
    private val editButton by lazy<Button> { view!!.findViewById<Button>(R.id.button_edit_fragment_want_list) }
    internal val refreshButton by lazy<ImageButton> { view!!.findViewById<ImageButton>(R.id.image_button_refresh_fragment_want_list) }
    internal val progressBar by lazy<ProgressBar> { view!!.findViewById<ProgressBar>(R.id.progress_fragment_want_list) }

    private var wantFragment: WantListContract.ChildView? = null
    private var boughtFragment: WantListContract.ChildView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
        init()
    }

    internal fun setupView() {
        setClickListener()
        viewPager.adapter = pagerAdapter
        tab.setupWithViewPager(viewPager)
    }

    private fun setClickListener() {
        handleEditButton()
        handleRefreshButton()
    }

    private fun init() {
        // instantiateItem returns the page the adapter holds or creates for that position; the
        // safe cast leaves the field null if the page is not a ChildView.
        wantFragment = pagerAdapter.instantiateItem(viewPager, 0) as? WantListContract.ChildView
        boughtFragment = pagerAdapter.instantiateItem(viewPager, 1) as? WantListContract.ChildView
    }

    private fun handleEditButton() {
        editButton.setOnClickListener {
            mainFragment?.showWantListEditFragment()
        }
    }

    private fun handleRefreshButton() {
        refreshButton.setOnClickListener {
            // Swaps the button for the spinner, rebinds through setupView (init is not run again,
            // so the child references stay as they were), and swaps back after 1000 ms.
            refreshButton.setInvisible()
            progressBar.setVisible()

            setupView()

            Handler().postDelayed( {
                refreshButton.setVisible()
                progressBar.setInvisible()
            }, 1000)

        }
    }

    /*
       WantListContract.AdapterOutput
        When an item is moved to the other tab, this method will be called.
     */
    override fun onItemMoved(item: WantListItem?, to: WantListChildTab) {
        // The call goes to the child that is not the destination tab: a move to WANT notifies the
        // bought child, any other move notifies the want child.
        if (to == WantListChildTab.WANT) {
            boughtFragment?.onItemMoved(item)
        } else {
            wantFragment?.onItemMoved(item)
        }
    }

    /*
        WantListContract.AdapterOutput
        When the item is removed from want list, this method will be called.
     */
    override fun onItemDeleted(position: Int, type: WantListChildTab) {
        // Unlike a move, a deletion goes to the child of the tab named by type, with the position
        // passed unchanged.
        if (type == WantListChildTab.WANT) {
            wantFragment?.onItemRemoved(position)
        } else {
            boughtFragment?.onItemRemoved(position)
        }
    }
}
