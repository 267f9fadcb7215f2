/*
 * Collects a code in a text field and checks it on each edit: it must be non-empty and made only
 * of digits and upper case letters. Valid text is copied into the shared AccountInformation's
 * swiftCode, hides the warning and enables Next. Empty or invalid text sets swiftCode to null,
 * shows the warning and disables Next. The screen starts in the disabled state, and Next hands the
 * info to BankTransferActivity.showTransferAmountFragment.
 */
package jp.co.aldelio.Aldelio1.profile.banktransfer

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.profile.banktransfer.accountinformation.AccountInformation

class SwiftCodeFragment : BaseFragment() {

    override val logTag: String = SwiftCodeFragment::class.java.simpleName
    override fun getLayout(): Int = R.layout.fragment_swift_code

    companion object {
        fun newInstance(information: AccountInformation?): SwiftCodeFragment {
            val fragment = SwiftCodeFragment()
            val bundle = Bundle()
            bundle.putSerializable("info", information)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val backButton: ImageButton by lazy { requireView().findViewById<ImageButton>(R.id.image_back_fragment_swift_code) }
    private val nextButton: Button by lazy { requireView().findViewById<Button>(R.id.button_next_fragment_swift_code) }
    private val codeEditText: EditText by lazy { requireView().findViewById<EditText>(R.id.edit_recyclerview_swift_code_other) }
    private val warningTextView: TextView by lazy { requireView().findViewById<TextView>(R.id.text_warning_recyclerview_swift_code_other) }
    private val info: AccountInformation? by lazy { arguments?.getSerializable("info") as? AccountInformation }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListener()
        // Starts disabled, which also clears any swiftCode the info already held, so the field has
        // to be edited before Next can be used.
        setDisable()
    }

    private fun setDisable() {
        warningTextView.setVisible()
        // Clearing on every rejection keeps the info from holding text that failed the check.
        info?.swiftCode = null
        nextButton.isEnabled = false
    }

    private fun setEnable() {
        warningTextView.setInvisible()
        // Is called after each valid edit, so swiftCode always holds the latest accepted text.
        info?.swiftCode = codeEditText.text.toString()
        nextButton.isEnabled = true
    }

    private fun setListener() {
        backButton.setOnClickListener { mActivity.onBackPressed() }
        nextButton.setOnClickListener { (mActivity as BankTransferActivity).showTransferAmountFragment(info) }
        codeEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                if (editable == null) return
                val editString = editable.toString()
                if (editString.isEmpty()) { // little check for no text
                    setDisable()
                    return
                }
                // number of characters that are neither digits nor upper case letters
                var count = editString.length - editString.filter { (it.toString().matches("\\d".toRegex()) || it.isUpperCase()) }.count()
                if (count == 0) {
                    setEnable()
                } else {
                    setDisable()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }
}
