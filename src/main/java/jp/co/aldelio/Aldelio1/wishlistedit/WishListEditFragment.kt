/*
 * Hosts the wish-list edit screen by inflating its layout, attaching a pager adapter to the
 * ViewPager and linking the tab strip to that pager. Both the end button and the close button
 * route to the main fragment's back handling.
 */
package jp.co.aldelio.Aldelio1.wishlistedit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.main.MainActivity
import jp.co.aldelio.Aldelio1.main.MainFragment

import kotlinx.android.synthetic.main.fragment_want_list_edit.view.*

class WishListEditFragment : Fragment() {

    private lateinit var pagerAdapter: WishListEditFragmentPagerAdapter
    private var mainFragment: MainFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_want_list_edit, container, false)
        setupView(view)
        return view
    }

    private fun setupView(view: View) {
        // The child fragment manager keeps the pager's pages nested inside this fragment's
        // lifecycle.
        pagerAdapter = WishListEditFragmentPagerAdapter(childFragmentManager)
        view.pager_fragment_want_list_edit.adapter = pagerAdapter
        view.tab_fragment_want_list_edit.setupWithViewPager(view.pager_fragment_want_list_edit)
        // Looked up once by tag during setup, which requires a MainActivity context; if the lookup
        // misses, both buttons do nothing.
        mainFragment = (context as MainActivity).supportFragmentManager.findFragmentByTag(MainFragment::class.java.simpleName) as? MainFragment
        view.button_end_fragment_want_list_edit.setOnClickListener { mainFragment?.onBackButtonClicked() }
        view.image_button_close_fragment_want_list_edit.setOnClickListener { mainFragment?.onBackButtonClicked() }
    }

    companion object {
        private val TAG = WishListEditFragment::class.java.simpleName
    }

}
