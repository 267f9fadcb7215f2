/*
 * Builds a bank-account entry form in a RecyclerView, where each AdapterItem's type picks the row
 * layout, label, warning prompt and keyboard. The country row fills in a fixed value when tapped,
 * and the other rows watch their EditText. Both paths write into the shared AccountInformation
 * from the constructor, which may be null, and then call listener.onInfoChange.
 */
package jp.co.aldelio.Aldelio1.profile.banktransfer.accountinformation

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder

class AccountInformationRecyclerAdapter(private val context: Context, private val info: AccountInformation?, private val listener: OnInfoChangeListener) : BaseRecyclerAdapter<AdapterItem>() {

    override val getLayout: Int = 0

    override val logTag: String = AccountInformationRecyclerAdapter::class.java.simpleName

    /**
     * viewType is the adapter position (see getItemViewType), so the item is looked up by it; only
     * COUNTRY gets the country layout, and every other or null type gets the text-entry layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val item = itemList[viewType]
        return if (item?.type == AccountInformationType.COUNTRY) {
            ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_account_information_country, parent, false))
        } else {
            ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_account_information_other, parent, false))
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = itemList[position]
        // The prompt asks the user to enter the field's label; for IMAGE or a null type the label
        // is empty, so only the suffix remains.
        val warning = "${label(item?.type)}を入力してください"

        if (item?.type == AccountInformationType.COUNTRY) {
            bindCountry(holder.itemView, item, warning, "日本")
        } else {
            bindOther(holder.itemView, item, warning)
        }
    }

    /**
     * Tapping anywhere on the row sets the detail text to the given value, hides the warning and
     * stores the value as info.country before notifying; inputType here comes out as
     * TYPE_CLASS_TEXT because COUNTRY is not a number type.
     */
    private fun bindCountry(root: View, item: AdapterItem?, warning: String, japan: String) {
        root.findViewById<TextView>(R.id.text_account_info_country).text = label(item?.type)
        root.findViewById<TextView>(R.id.text_detail_account_info_country).inputType = keyboardType(item?.type)
        root.findViewById<TextView>(R.id.text_warning_recyclerview_account_information_country).text = warning

        root.setOnClickListener {
            root.findViewById<TextView>(R.id.text_detail_account_info_country).text = japan
            root.findViewById<TextView>(R.id.text_warning_recyclerview_account_information_country).setInvisible()
            info?.country = japan
            listener.onInfoChange()
        }
    }

    private fun bindOther(root: View, item: AdapterItem?, warning: String) {
        root.findViewById<TextView>(R.id.text_recyclerview_account_information_other).text = label(item?.type)
        root.findViewById<EditText>(R.id.edit_recyclerview_account_information_other).inputType = keyboardType(item?.type)
        root.findViewById<TextView>(R.id.text_warning_recyclerview_account_information_other).text = warning

        root.findViewById<EditText>(R.id.edit_recyclerview_account_information_other).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Empty or cleared text shows the warning again, and any text hides it with GONE
                // so it takes no space; the write and the notify run on every change, and the
                // notify still runs when info is null.
                root.findViewById<TextView>(R.id.text_warning_recyclerview_account_information_other).visibility = if (s?.toString().isNullOrEmpty()) View.VISIBLE else View.GONE
                info?.setData(item?.type, s?.toString())
                listener.onInfoChange()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun label(type: AccountInformationType?): String {
        return when (type) {
            AccountInformationType.COUNTRY -> "国"
            AccountInformationType.BANK_NAME -> "銀行名"
            AccountInformationType.BRANCH_NAME -> "支店名"
            AccountInformationType.BANK_ADDRESS -> "銀行の住所"
            AccountInformationType.ACCOUNT_HOLDER -> "口座名義"
            AccountInformationType.BRANCH_NUMBER -> "支店番号"
            AccountInformationType.ACCOUNT_NUMBER -> "口座番号"
            AccountInformationType.ACCOUNT_HOLDER_ADDRESS -> "口座名義人の住所"
            else -> ""
        }
    }

    /**
     * Only BRANCH_NUMBER and ACCOUNT_NUMBER get a digit keyboard, as on the account number row;
     * all other types, including null, get plain text.
     */
    private fun keyboardType(type: AccountInformationType?): Int {
        return when (type) {
            AccountInformationType.BRANCH_NUMBER, AccountInformationType.ACCOUNT_NUMBER -> InputType.TYPE_CLASS_NUMBER
            else -> InputType.TYPE_CLASS_TEXT
        }
    }

    /**
     * Returning the position gives every row its own view type, which onCreateViewHolder relies on
     * to find the item.
     */
    override fun getItemViewType(position: Int): Int = position

}
