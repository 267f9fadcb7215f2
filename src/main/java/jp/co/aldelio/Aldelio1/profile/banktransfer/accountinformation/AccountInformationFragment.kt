/*
 * Collects account details into one AccountInformation, shown as one RecyclerView row per
 * AccountInformationType. The adapter gets that object and this fragment as its
 * OnInfoChangeListener. onInfoChange re-runs the hasNull check that decides whether Next is
 * enabled. Next hands the object to BankTransferActivity.showSwiftCodeFragment. onViewCreated sets
 * listeners, then the initial button state, then the rows.
 */
package jp.co.aldelio.Aldelio1.profile.banktransfer.accountinformation

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.itemdecoration.LinearItemDecoration
import jp.co.aldelio.Aldelio1.profile.banktransfer.BankTransferActivity

class AccountInformationFragment : BaseFragment(), OnInfoChangeListener {

    override val logTag: String = AccountInformationFragment::class.java.simpleName

    override fun getLayout(): Int = R.layout.fragment_account_information

    /**
     * The same instance goes to the adapter, to every AdapterItem and to Next, so edits made
     * through the rows are what hasNull checks here.
     */
    private var accountInfo = AccountInformation()

    private val backButton by lazy {
        view!!.findViewById<ImageButton>(R.id.image_back_fragment_account_information)
    }

    private val nextButton by lazy {
        view!!.findViewById<Button>(R.id.button_next_fragment_account_information)
    }

    private val recyclerView by lazy {
        view!!.findViewById<RecyclerView>(R.id.recycler_fragment_account_information)
    }

    /**
     * Uses mContext, so it must first be read once the fragment is attached, as setupRecyclerView
     * does.
     */
    private val recyclerAdapter by lazy {
        AccountInformationRecyclerAdapter(mContext, accountInfo, this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListener()
        setNextButtonState()
        setupRecyclerView()
    }

    private fun setListener() {
        backButton.setOnClickListener {
            mActivity.onBackPressed()
        }
        nextButton.setOnClickListener {
            (mActivity as BankTransferActivity).showSwiftCodeFragment(accountInfo)
        }
    }

    private fun setNextButtonState() {
        // A fresh object has every field null, so hasNull is true and Next starts disabled.
        nextButton.isEnabled = !accountInfo.hasNull()
    }

    private fun setupRecyclerView() {
        recyclerView.apply {
            adapter = recyclerAdapter.apply {
                // Appends one row per type index from 0 to counts() - 1 to the adapter; calling
                // this again would append a second set.
                repeat(AccountInformationType.counts()) {
                    add(AdapterItem(accountInfo, AccountInformationType.typeAt(it)))
                }
            }
            addItemDecoration(LinearItemDecoration(scale, 16))
        }
    }

    /**
     * Only recomputes the Next button state; the data itself is already updated in the shared
     * object.
     */
    override fun onInfoChange() {
        setNextButtonState()
    }
}
