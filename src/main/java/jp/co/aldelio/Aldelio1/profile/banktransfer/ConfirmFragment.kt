/*
 * Shows a read-only summary of bank transfer details before completion. newInstance puts an
 * AccountInformation into the arguments under "info". onViewCreated reads it back, fills the
 * amount, adds nine label/value rows to ConfirmRecyclerAdapter and loads the image. Apply shows a
 * toast and, one second later, finishes the hosting BankTransferActivity.
 */
package jp.co.aldelio.Aldelio1.profile.banktransfer

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import java.io.Serializable

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.load
import jp.co.aldelio.Aldelio1.profile.banktransfer.accountinformation.AccountInformation

class ConfirmFragment : BaseFragment() {
    override val logTag: String = ConfirmFragment::class.java.simpleName

    companion object {
        /**
         * The key "info" must match the one read by info below. The Serializable? cast throws at
         * runtime for a non-null AccountInformation that is not Serializable; null passes through.
         */
        fun newInstance(information: AccountInformation?) = ConfirmFragment().apply {
            arguments = Bundle().apply {
                putSerializable("info", information as Serializable?)
            }
        }
    }

    /**
     * These lazy lookups dereference view with !!, so they throw if first touched while the
     * fragment has no view; onViewCreated is the earliest point where they work.
     */
    private val backButton by lazy { view!!.findViewById<ImageButton>(R.id.image_back_fragment_confirm) }
    private val nextButton by lazy { view!!.findViewById<Button>(R.id.button_apply_fragment_confirm) }
    private val amountTextView by lazy { view!!.findViewById<TextView>(R.id.text_amount_fragment_confirm) }
    private val imageView by lazy { view!!.findViewById<ImageView>(R.id.image_fragment_confirm) }
    private val recyclerView by lazy { view!!.findViewById<RecyclerView>(R.id.recycler_fragment_confirm) }
    private val recyclerAdapter by lazy { ConfirmRecyclerAdapter() }
    /**
     * This is null when the argument is missing or of another type; then the amount and every row
     * detail are left empty.
     */
    private val info by lazy { arguments?.getSerializable("info") as? AccountInformation }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setListener()
        amountTextView.text = info?.amount
        recyclerAdapter.addAll(
            listOf(
                ConfirmItem("Country", info?.country),
                ConfirmItem("Bank Name", info?.bankName),
                ConfirmItem("Branch Name", info?.branchName),
                ConfirmItem("Bank Routing Number", info?.branchNumber),
                ConfirmItem("Bank Address", info?.bankAddress),
                ConfirmItem("Name of Account", info?.accountHolder),
                ConfirmItem("Account Number", info?.accountNumber),
                ConfirmItem("Account Holder's Address", info?.accountHolderAddress),
                ConfirmItem("SWIFT Code", info?.swiftCode)
            )
        )
        recyclerView.adapter = recyclerAdapter
        imageView.load(mContext, info?.image)
    }

    private fun setListener() {
        backButton.setOnClickListener { mActivity.onBackPressed() }
        // This casts the host to BankTransferActivity, so a click throws ClassCastException under
        // any other activity. Each tap posts another delayed finish.
        nextButton.setOnClickListener {
            Toast.makeText(mContext, "Completed", Toast.LENGTH_SHORT).show()
            // Close the transfer flow shortly after the toast is shown
            Handler().postDelayed({ (mActivity as BankTransferActivity).finishActivity() }, 1000)
        }
    }

    override fun getLayout(): Int = R.layout.fragment_confirm

    data class ConfirmItem(val label: String, val detail: String?)
}
