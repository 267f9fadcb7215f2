/*
 * Builds the home screen by placing a ColumnFragment into its child container and wiring three
 * header buttons to open the profile, share and search screens through mainFragment. A click does
 * nothing while mainFragment is null. Setup runs in onViewCreated and again the first time the
 * fragment is shown after being hidden; isFirst guards that second run.
 */
package jp.co.aldelio.Aldelio1.home.main

import android.os.Bundle
import android.view.View
import android.widget.ImageButton

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.transact
import jp.co.aldelio.Aldelio1.home.column.ColumnFragment
import jp.co.aldelio.Aldelio1.main.MainContract

class HomeOldFragment : BaseFragment() {

    override val logTag: String = HomeOldFragment::class.java.simpleName

    /**
     * Looked up from the current view on each access, which only exists after onCreateView; touching
     * these before then throws on the non-null assertion.
     */
    private val menuButton: ImageButton
        get() = view!!.findViewById<ImageButton>(R.id.image_button_menu)
    private val aldelioShareButton: ImageButton
        get() = view!!.findViewById<ImageButton>(R.id.image_button_aldelio_share)
    private val searchButton: ImageButton
        get() = view!!.findViewById<ImageButton>(R.id.image_button_search)
    /**
     * Cleared after the first unhide, so later show/hide toggles don't rebuild the child fragment;
     * onViewCreated neither reads nor resets it.
     */
    private var isFirst = true

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Example: if the fragment is hidden and then shown, setup runs a second time after
        // onViewCreated, and every later show skips it.
        if ((!hidden) && isFirst) {
            setupView()
            setClickListener()
            isFirst = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
        setClickListener()
    }

    private fun setupView() {
        // Because this is a replace, calling it again swaps in a fresh ColumnFragment instead of
        // stacking another one on top.
        childFragmentManager.transact {
            replace(R.id.container_fragment_home, ColumnFragment())
        }

    }

    private fun setClickListener() {
        // Each getter looks up the button again, and setting a listener again overwrites the
        // earlier one, so repeated setup is harmless.
        menuButton.setOnClickListener {
            mainFragment?.showProfileFragment()
        }
        aldelioShareButton.setOnClickListener {
            mainFragment?.showAldelioShareFragment()
        }
        searchButton.setOnClickListener {
            mainFragment?.showSearchFragment()
        }
    }

    override fun getLayout(): Int = R.layout.fragment_homeold
}
