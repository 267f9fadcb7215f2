/*
 * Hosts the purchase screens of a share item in one container. The detail screen is placed first,
 * and each later step is added over it on the back stack, so back walks the steps in reverse.
 * Fragments drive the flow through the PSBuyContract.View methods. showPrevFragment closes the
 * activity once only the detail screen is left.
 */
package jp.co.aldelio.Aldelio1.paykeshare.buy

import android.os.Bundle

import androidx.fragment.app.Fragment

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseActivity
import jp.co.aldelio.Aldelio1.common.extension.transact
import jp.co.aldelio.Aldelio1.paykeshare.PSOriginalProductFragment

/**
 * Share item detail and the buy flow after it. The id of the share item list comes in the extra
 * "shareitemListID"; without it the detail screen loads nothing.
 */
class PSDetailActivity : BaseActivity(), PSBuyContract.View {

    private val logTag = PSDetailActivity::class.java.simpleName

    override fun getLogTag(): String = logTag

    override fun getLayout(): Int = R.layout.activity_ps_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the screens itself, so the detail screen is
        // built only on first creation.
        if (savedInstanceState == null) showPSDetailFragment()
    }

    /**
     * The detail screen is the bottom of the stack; the following screens are added over it with
     * their class name as tag, so each keeps its view while another is on top.
     */
    override fun showPSDetailFragment() {
        // A missing extra becomes an empty id.
        val shareitemListId = intent.getStringExtra("shareitemListID") ?: ""
        supportFragmentManager.transact {
            // replace is not put on the back stack, so popping never removes the detail screen.
            replace(
                R.id.container_activity_ps_detail,
                PSDetailFragment.newInstance(shareitemListId, "31"),
                PSDetailFragment::class.java.simpleName
            )
        }
    }

    override fun showPSRequestDetailFragment() {
        addFragment(PSRequestDetailFragment(), PSRequestDetailFragment::class.java.simpleName)
    }

    override fun showPSConfirmationFragment() {
        addFragment(PSConfirmationFragment(), PSConfirmationFragment::class.java.simpleName)
    }

    override fun showPSCompleteFragment() {
        addFragment(PSCompleteFragment(), PSCompleteFragment::class.java.simpleName)
    }

    override fun showPSRegisterCardFragment() {
        addFragment(PSRegisterCardFragment(), PSRegisterCardFragment::class.java.simpleName)
    }

    /**
     * A null id opens the screen with nothing to load.
     */
    override fun showOriginalProductFragment(originalProductID: String?) {
        addFragment(
            PSOriginalProductFragment.newInstance(originalProductID ?: ""),
            PSOriginalProductFragment::class.java.simpleName
        )
    }

    override fun popCurrentFragment() {
        // popBackStack is asynchronous, so the top screen goes away after this call returns.
        supportFragmentManager.popBackStack()
    }

    /**
     * Goes back one screen; from the detail screen itself that closes the activity.
     */
    fun showPrevFragment() {
        // Only the added steps are on the back stack, so a count of zero means the detail screen
        // is on top.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            finish()
        }
    }

    private fun addFragment(fragment: Fragment, tag: String) {
        supportFragmentManager.transact {
            // add keeps the screen below alive. The same tag names the back stack entry, so each
            // step can be found by its class name.
            add(R.id.container_activity_ps_detail, fragment, tag)
            addToBackStack(tag)
        }
    }
}
