/*
 * Lets the user enter the amount for a transfer whose account details arrive as an
 * AccountInformation in the fragment's arguments. newInstance stores that object under "info", and
 * info reads it back once, on first use. Each edit writes the raw text into info.amount and sets
 * whether Next is enabled. Next hides the keyboard and passes the same object to
 * BankTransferActivity.showIdentificationFragment. The view lookups use view!!, so they must first
 * be read after the view exists, as setListener does from onViewCreated.
 */
package jp.co.aldelio.Aldelio1.profile.banktransfer

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.profile.banktransfer.accountinformation.AccountInformation

class TransferAmountFragment : BaseFragment() {

    companion object {
        /**
         * A null information is accepted; info is then null, no amount is stored, and Next still
         * navigates with null.
         */
        fun newInstance(information: AccountInformation?) = TransferAmountFragment().apply {
            arguments = Bundle().apply { putSerializable("info", information) }
        }
    }

    override val logTag: String = TransferAmountFragment::class.java.simpleName

    override fun getLayout(): Int = R.layout.fragment_transfer_amount

    private val backButton by lazy {
        view!!.findViewById<ImageButton>(R.id.image_back_fragment_transfer_amount)
    }

    private val nextButton by lazy {
        view!!.findViewById<Button>(R.id.button_next_fragment_transfer_amount)
    }

    private val amountEditText by lazy {
        view!!.findViewById<EditText>(R.id.edit_amount_fragment_transfer_amount)
    }

    /**
     * The as? cast gives null when the argument is missing or of another type, and lazy keeps that
     * first result.
     */
    private val info by lazy {
        arguments?.getSerializable("info") as? AccountInformation
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListener()
    }

    private fun setListener() {
        backButton.setOnClickListener {
            mActivity.onBackPressed()
        }
        // The cast assumes the host is BankTransferActivity; any other host throws
        // ClassCastException on tap.
        nextButton.setOnClickListener {
            hideKeyboard(amountEditText)
            (mActivity as BankTransferActivity).showIdentificationFragment(info)
        }
        amountEditText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString()
                // Next stays disabled for empty text, zero, or text that is not a whole Int, e.g.
                // "1.5" or a value above 2147483647.
                nextButton.isEnabled = (text?.toIntOrNull() ?: 0) > 0
                // The text is stored even when Next is disabled, so "" or "0" still reach
                // info.amount.
                info?.amount = amountEditText.text.toString()
            }

        })
    }
}
