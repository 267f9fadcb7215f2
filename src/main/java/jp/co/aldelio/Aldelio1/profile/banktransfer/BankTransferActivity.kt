/*
 * Hosts every bank transfer screen in one container. Each screen calls a public show method on
 * this activity and passes the AccountInformation gathered so far. That method builds the next
 * fragment with newInstance and hands it to addFragment, which hides the current screen and pushes
 * the change onto the back stack. finishActivity ends the whole flow.
 */
package jp.co.aldelio.Aldelio1.profile.banktransfer

import android.os.Bundle

import androidx.fragment.app.Fragment

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseActivity
import jp.co.aldelio.Aldelio1.common.extension.transact
import jp.co.aldelio.Aldelio1.profile.banktransfer.accountinformation.AccountInformation
import jp.co.aldelio.Aldelio1.profile.banktransfer.accountinformation.AccountInformationFragment

/**
 * Transfer of the sales proceeds to a bank account: account information, SWIFT code, amount,
 * identification photo, then confirmation. Each screen is added over the previous one, which is
 * hidden but keeps its view (the screens look their views up once), so the back buttons
 * (onBackPressed) step back to it and the first screen's back closes the flow.
 */
class BankTransferActivity : BaseActivity() {

    private val logTag = BankTransferActivity::class.java.simpleName

    override fun getLogTag(): String = logTag

    override fun getLayout(): Int = R.layout.activity_bank_transfer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the FragmentManager restores the stacked screens, so the first screen is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            // There is no addToBackStack, so this screen is the root of the stack.
            supportFragmentManager.transact {
                replace(
                    R.id.container_activity_bank_transfer,
                    AccountInformationFragment(),
                    AccountInformationFragment::class.java.simpleName
                )
            }
        }
    }

    fun showSwiftCodeFragment(info: AccountInformation?) {
        addFragment(SwiftCodeFragment.newInstance(info))
    }

    fun showTransferAmountFragment(info: AccountInformation?) {
        addFragment(TransferAmountFragment.newInstance(info))
    }

    fun showIdentificationFragment(info: AccountInformation?) {
        addFragment(IdentificationFragment.newInstance(info))
    }

    fun showConfirmFragment(info: AccountInformation?) {
        addFragment(ConfirmFragment.newInstance(info))
    }

    /**
     * Closes the whole flow once the transfer is applied.
     */
    fun finishActivity() {
        finish()
        overridePendingTransition(R.anim.stay, R.anim.exit_to_bottom)
    }

    private fun addFragment(fragment: Fragment) {
        supportFragmentManager.transact {
            // This finds the screen shown in the container right now. Because the hide is in the
            // same transaction that is pushed, popping that entry both removes the new screen and
            // shows the hidden one again.
            supportFragmentManager.findFragmentById(R.id.container_activity_bank_transfer)?.let { hide(it) }
            add(R.id.container_activity_bank_transfer, fragment, fragment::class.java.simpleName)
            // With a null name, each back press pops exactly one screen.
            addToBackStack(null)
        }
    }
}
