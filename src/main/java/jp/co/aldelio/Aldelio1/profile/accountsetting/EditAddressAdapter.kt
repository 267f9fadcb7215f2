/*
 * Drives an address edit form in a RecyclerView and collects what the user types into one User
 * object held by the adapter. Each form item becomes either a text row or a country row, chosen by
 * isCountry through getItemViewType and onCreateViewHolder. Text rows write their value into the
 * User when bound and on every edit. The country row downloads the country list, shows the name
 * that matches the item's code, and opens a picker dialog built on the nested CountryAdapter.
 * Callers read the result through getUserAddressInfo, which first sets the User's error flag if
 * any of the eight required fields is null or empty.
 */
package jp.co.aldelio.Aldelio1.profile.accountsetting

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.common.model.Country
import jp.co.aldelio.Aldelio1.common.model.User
import jp.co.aldelio.Aldelio1.common.utils.Translates
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder

import org.json.JSONArray

class EditAddressAdapter(private val context: Context) : BaseRecyclerAdapter<EditAddressActivity.FormItem>() {
    /**
     * View type values. Any type other than OTHER inflates the country layout.
     */
    companion object {
        private const val OTHER = 0
        private const val COUNTRY = 1
    }

    override val logTag: String = EditAddressAdapter::class.java.simpleName
    override val getLayout = R.layout.recyclerview_activity_edit_address

    // 編集された住所
    private var userAddressInfo: User? = User()

    /**
     * Built on first use, which happens only in the country fetch's failure branch.
     */
    private val cTranslates by lazy { Translates(context) }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        if (viewType == OTHER) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.recyclerview_activity_edit_address, parent, false)
            return ItemViewHolder(view)
        }

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recyclerview_activity_edit_address_country, parent, false)
        return ItemViewHolder(view)
    }


    override fun getItemViewType(position: Int): Int {
        val item = itemList[position]

        // A null item counts as a text row.
        return if (item?.isCountry == true) COUNTRY else OTHER
    }


    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = itemList[position]
        val viewType = getItemViewType(position)

        if (viewType == OTHER) {
            holder.itemView.findViewById<TextView>(R.id.text_label_recyclerview_edit_address).apply {
                text = item?.title
            }
            // The bound text is recorded into the address immediately, not just on edits. A
            // prefilled field therefore counts as filled even if the user never touches it. A
            // recycled row first drops the watcher of the item it showed before.
            holder.itemView.findViewById<EditText>(R.id.text_edit_recyclerview_edit_address).apply {
                (tag as? TextWatcher)?.let { removeTextChangedListener(it) }
                // setText runs before the new watcher is attached, so it neither changes the
                // warning label nor passes through afterTextChanged. The recording call right
                // after this block covers the bound value instead.
                setText(item?.detail)
                if (item?.keyboardType == "number")
                    // Only "number" changes the input type, mapping it to the phone keypad. Other
                    // values leave the field's input type as it is.
                    inputType = InputType.TYPE_CLASS_PHONE
            }.also { setUserAddressData(item!!, it.text.toString()) }
                .run { tag = object : TextWatcher {
                    override fun afterTextChanged(editable: Editable?) {
                        // An empty field shows the row's warning label and a non-empty one hides
                        // it. Binding a row leaves the label as it was.
                        if (editable?.toString()!!.isNotEmpty())
                            holder.itemView.findViewById<TextView>(R.id.text_warning_recyclerview_edit_address).setInvisible()
                        else
                            holder.itemView.findViewById<TextView>(R.id.text_warning_recyclerview_edit_address).setVisible()

                        // Every change overwrites the matching User field with the whole current
                        // text.
                        setUserAddressData(item!!, editable.toString())
                    }

                    override fun beforeTextChanged(sequence: CharSequence?, i: Int, il: Int, i2: Int) {}

                    override fun onTextChanged(sequence: CharSequence?, i: Int, il: Int, i2: Int) {}
                }.also { addTextChangedListener(it) } }
        } else {
            // The country list is fetched again on every bind of this row. The callback runs
            // later, when the response arrives.
            Api.getArea().httpGet().responseJson { _, _, result ->
                if (result is Result.Success) {
                    // Only the "countries" array of the response is read.
                    result.value.obj().getJSONArray("countries")?.let { data ->
                        (0 until data.length()).forEach {
                            val jsonObject = data.getJSONObject(it)
                            val country = Utils.Object.toClassObject(jsonObject, Country::class)
                            // Each country is compared with the item's detail. When one isoCode
                            // equals the detail, that country's name is shown and its code is
                            // stored. With no match, the label and the stored code stay unchanged.
                            if (country?.isoCode == item?.detail) {
                                holder.itemView.findViewById<TextView>(R.id.text_country_recyclerview_edit_address).apply {
                                    text = country!!.name
                                }.also { userAddressInfo?.countryIsoCode = country!!.isoCode }
                            }
                        }

                        // The picker can open only after a fetch has succeeded, and it reuses the
                        // fetched array instead of requesting it again.
                        holder.itemView.setOnClickListener { showCountriesPopup(data, holder) }
                    }
                } else if (result is Result.Failure) {
                    // On failure the row gets no click listener from this bind. The user sees a
                    // translated message, and the error is logged.
                    Toast.makeText(context, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()

                    showLog("get area fail")
                    showLog(result.error)
                }
            }

            // The label is set right away, without waiting for the fetch.
            holder.itemView.findViewById<TextView>(R.id.text_label_recyclerview_edit_address).also {
                it.text = item?.title
            }
        }
    }


    private fun setUserAddressData(item: EditAddressActivity.FormItem, dataText: String) {
        // Matches item.name against the keys exactly as written. An unknown name changes nothing,
        // so that row's text is neither stored nor checked.
        when (item.name) {
            "fisrtName" -> userAddressInfo?.firstName = dataText
            "lastName" -> userAddressInfo?.lastName = dataText
            "tel" -> userAddressInfo?.tel = dataText
            "countryIsoCode" -> userAddressInfo?.countryIsoCode = dataText
            "postalCode" -> userAddressInfo?.postalCode = dataText
            "state" -> userAddressInfo?.state = dataText
            "city" -> userAddressInfo?.city = dataText
            "addressLine1" -> userAddressInfo?.addressLine1 = dataText
            else -> {
            }
        }
    }


    /**
     * ユーザが入力すべき住所情報は漏れがないか
     */
    private fun checkHaveColumnEmpty(): Boolean {
        // This returns true when any required field is still null or empty, so clearing a field
        // after it was set makes it "empty" again.
        return !(!userAddressInfo?.firstName.isNullOrEmpty() &&
                !userAddressInfo?.lastName.isNullOrEmpty() &&
                !userAddressInfo?.tel.isNullOrEmpty() &&
                !userAddressInfo?.countryIsoCode.isNullOrEmpty() &&
                !userAddressInfo?.postalCode.isNullOrEmpty() &&
                !userAddressInfo?.state.isNullOrEmpty() &&
                !userAddressInfo?.city.isNullOrEmpty() &&
                !userAddressInfo?.addressLine1.isNullOrEmpty())
    }


    @SuppressLint("InflateParams")
    private fun showCountriesPopup(data: JSONArray, holder: ItemViewHolder) {
        val builder = AlertDialog.Builder(context)

        // Inflated with a null parent because the view goes into a dialog, which has no parent
        // view.
        val view = LayoutInflater.from(context).inflate(R.layout.popup_activity_edit_address, null)
        builder.setView(view)

        val dialog = builder.create()

        view.findViewById<RecyclerView>(R.id.recycler_country_edit_address).also { view ->
            val context = view.context

            // Selecting a country updates the same holder's label and the stored code, then closes
            // the dialog.
            val listener = object : OnCountrySelectListener {
                override fun onCountrySelect(country: Country?) {
                    // The list's closing empty row selects nothing.
                    country ?: return
                    holder.itemView.findViewById<TextView>(R.id.text_country_recyclerview_edit_address).apply {
                        text = country!!.name
                    }.also { userAddressInfo?.countryIsoCode = country!!.isoCode }

                    Toast.makeText(view.context, country!!.name, Toast.LENGTH_SHORT).show()

                    dialog.dismiss()
                }
            }

            // Rows follow the array order with one null added at the end, so 3 countries give 4
            // rows. Any entry that converts to null also selects nothing when tapped.
            view.adapter = CountryAdapter(context, listener).also { adapter ->
                (0 until data.length()).forEach {
                    val jsonObject = data.getJSONObject(it)
                    adapter.add(Utils.Object.toClassObject(jsonObject, Country::class))
                }

                adapter.add(null)
            }
        }

        // Cancel closes the dialog and leaves the stored code and label unchanged.
        view.findViewById<TextView>(R.id.text_cancel_country_edit_address).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }


    /**
     * The error flag is recomputed on every call. The returned User is the same object the adapter
     * keeps writing into, so later edits appear in it too.
     */
    fun getUserAddressInfo(): User? {
        userAddressInfo?.error = checkHaveColumnEmpty()
        return userAddressInfo
    }


    interface OnCountrySelectListener {
        fun onCountrySelect(country: Country?)
    }


    /**
     * Shows the countries in the picker and passes the tapped entry, including null for empty
     * rows, to the listener.
     */
    class CountryAdapter(private val context: Context, private val listener: OnCountrySelectListener) : BaseRecyclerAdapter<Country>() {
        override val logTag: String = CountryAdapter::class.java.simpleName
        override val getLayout = R.layout.recyclerview_popup_activity_edit_address_country

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val item = itemList[position]
            val view = holder.itemView

            view.findViewById<TextView>(R.id.text_recyclerview_popup_activity_edit_address).apply {
                text = item?.name
            }

            // The listener receives the item exactly as stored, so the closing null row reports
            // null.
            view.setOnClickListener { listener.onCountrySelect(item) }
        }
    }
}
