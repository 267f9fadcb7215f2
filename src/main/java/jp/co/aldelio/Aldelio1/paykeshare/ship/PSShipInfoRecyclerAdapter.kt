/*
 * Renders a shipping-information form in a RecyclerView, where each InfoForm row appears as a
 * header, a labelled text input, a choice picker, a date field or a toggleable cost option,
 * depending on its viewType. User edits are checked by text watchers, AlertDialog lists and
 * DatePickerDialogs, then reported through OnShipInfoChangListener, where a null value means the
 * entry is invalid or unset. Picker and date choices are also written back into itemList as new
 * InfoForm rows and rebound with notifyItemChanged, so the checks for those rows run again inside
 * bind. The min and max counts and the picked date timestamps live in adapter fields shared by all
 * rows, so one row's result can depend on what another row set earlier.
 */
package jp.co.aldelio.Aldelio1.paykeshare.ship

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder
import timber.log.Timber

/**
 * Adapter for the shipping form; the host supplies the change listener and a Context that must be
 * an AppCompatActivity for the keyboard handling to work.
 */
class PSShipInfoRecyclerAdapter(
    val listener: OnShipInfoChangListener,
    val context: Context
) :
    BaseRecyclerAdapter<InfoForm>() {
    /**
     * onCreateViewHolder chooses the layout for each view type itself, so this value is not used
     * by this class.
     */
    override val getLayout: Int
        get() = 0

    override val logTag: String
        get() = PSShipInfoRecyclerAdapter::class.java.simpleName

    /**
     * Lazy, so the cast to AppCompatActivity and the service lookup happen only on the first
     * editor action; a Context of another kind fails at that moment with a ClassCastException.
     */
    private val inputMethodManager by lazy { (context as AppCompatActivity).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager }

    /**
     * Receives every accepted or rejected form value; a null value tells the host to treat that
     * field as empty or invalid.
     */
    interface OnShipInfoChangListener {
        fun onShipInfoChange(type: ShipInfoType?, value: String?)
    }

    companion object {
        private const val DEADLINE_ERROR = "Purchase due date is from today30days to be expired"
        private const val DELIVERY_ERROR1 = "Delivery schedule date is from today45days to be expired"
        private const val DELIVERY_ERROR2 = "Please set the estimated delivery date to a date after the purchase expiration date."
        /**
         * Choice lists shown by showPickerSelectDialog; the method entry is sent as its index, so
         * "Hand Carry" is sent as "0" and EMS as "1".
         */
        val areas = arrayOf("Taiwan")
        val methods = arrayOf("Hand Carry", "International mail (EMS)")
        /**
         * Both count pickers offer "1" to "20"; because 0 is not in these lists, min and max stay
         * 0 only until a value is picked.
         */
        private var maxValues = (1..20).map { (it).toString() }.toTypedArray()
        private var minValues = (1..20).map { (it).toString() }.toTypedArray()
    }

    /**
     * These flags, timestamps and min/max belong to each instance of this adapter, so a newly
     * created adapter starts from the defaults.
     * Until a date is picked, the matching flag stays false and no validation or listener call
     * happens for that row.
     */
    private var isDeadlineDateChanged = false
    private var isDeliveryDateChanged = false
    /**
     * Last picked minimum and maximum counts, set inside the picker dialog and compared on every
     * picker bind; both start at 0.
     */
    private var min = 0
    private var max = 0
    /**
     * Picked dates, stored in seconds since the epoch, because bindDate compares them against
     * System.currentTimeMillis() / 1000.
     */
    private var deliveryTimestamp: Long = 0
    private var deadlineTimestamp: Long = 0
    private var currentTimestamp: Long = 0
    /**
     * Upper bounds recomputed on each date bind from the current time.
     */
    private var deliveryExpired: Long = 0
    private var deadlineExpired: Long = 0

    /**
     * Maps each viewType ordinal to a layout; any other value, including the 1000 returned for
     * null items, gets the cost-option layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return when (viewType) {
            InfoViewType.LABEL_AND_INPUT.ordinal -> createView(
                R.layout.recyclerview_ps_ship_info_label_and_input,
                parent
            )
            InfoViewType.HEADER.ordinal -> createView(
                R.layout.recyclerview_ps_ship_info_header,
                parent
            )
            InfoViewType.PICKER.ordinal -> createView(
                R.layout.recyclerview_ps_ship_info_picker,
                parent
            )
            InfoViewType.DATE.ordinal -> createView(
                R.layout.recyclerview_ps_ship_info_date,
                parent
            )
            else -> createView(R.layout.recyclerview_ps_ship_cost_option, parent)
        }
    }

    private fun createView(res: Int, parent: ViewGroup): ItemViewHolder {
        val view: View = LayoutInflater
            .from(parent.context)
            .inflate(res, parent, false)
        return ItemViewHolder(view)
    }

    /**
     * Null entries get 1000 so they fall through to the cost-option layout; a non-null item whose
     * viewType is null gets 0.
     */
    override fun getItemViewType(position: Int): Int {
        return if (itemList[position] == null) {
            1000
        } else {
            itemList[position]?.viewType?.ordinal ?: 0
        }
    }

    /**
     * Each typed row returns after binding; only null items, or items whose viewType is null,
     * reach setListener.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = itemList[position]
        when (item?.viewType) {
            InfoViewType.LABEL_AND_INPUT -> {
                bindLabelAndInput(holder.itemView, item)
                return
            }
            InfoViewType.HEADER -> {
                bindHeader(holder.itemView, item)
                return
            }
            InfoViewType.PICKER -> {
                bindPicker(holder.itemView, item)
                return
            }
            InfoViewType.DATE -> {
                bindDate(holder.itemView, item)
                return
            }
            else -> setListener(holder.itemView)
        }
    }

    /**
     * Amount fields get a numeric keyboard, and every other field gets plain text.
     */
    private fun bindLabelAndInput(view: View, item: InfoForm) {
        if (item.valueType == ShipInfoType.PRICE || item.valueType == ShipInfoType.SHIPPING_COST) {
            view.findViewById<EditText>(R.id.edit_ps_ship_label_and_input).inputType =
                InputType.TYPE_CLASS_NUMBER
        } else {
            view.findViewById<EditText>(R.id.edit_ps_ship_label_and_input).inputType =
                InputType.TYPE_CLASS_TEXT
        }
        view.findViewById<TextView>(R.id.text_ps_ship_label_and_input).text = item.label
        // A recycled view loses the watcher of the row it showed before, which refers to that row's item.
        val input = view.findViewById<EditText>(R.id.edit_ps_ship_label_and_input)
        (input.tag as? TextWatcher)?.let { input.removeTextChangedListener(it) }
        // The new watcher is stored in the tag so the next bind of this view can remove it before
        // adding its own.
        input.tag = object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun afterTextChanged(b: Editable?) {
                    when(item.valueType) {
                        ShipInfoType.PRICE, ShipInfoType.SHIPPING_COST -> {
                            // Amounts with a leading zero and more than one digit are rejected:
                            // "0" and "" pass, while "05" reports null and shows the warning.
                            if (!(b.toString().startsWith("0")
                                        && b.toString().length > 1)
                            ) {
                                listener.onShipInfoChange(
                                    item.valueType,
                                    b?.toString()
                                )
                                view.findViewById<TextView>(R.id.text_warning_ps_ship_label_and_input).setInvisible()
                            } else {
                                listener.onShipInfoChange(
                                    item.valueType,
                                    null
                                )
                                view.findViewById<TextView>(R.id.text_warning_ps_ship_label_and_input).setVisible()
                            }
                        }
                        else -> listener.onShipInfoChange(
                            item.valueType,
                            b?.toString()
                        )
                    }
                }

                override fun onTextChanged(c: CharSequence?, start: Int, before: Int, count: Int) {

                }
            }.also { input.addTextChangedListener(it) }

        // Called after the watcher is attached, so setText fires afterTextChanged and the
        // placeholder is reported to the listener on every bind.
        view.findViewById<EditText>(R.id.edit_ps_ship_label_and_input).setText(item.placeholder)
        view.findViewById<EditText>(R.id.edit_ps_ship_label_and_input)
            .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                // Returning true consumes the action, so the keyboard's done or next key only
                // clears focus and hides the keyboard instead of moving to another field.
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    view.findViewById<EditText>(R.id.edit_ps_ship_label_and_input).clearFocus()
                    inputMethodManager.hideSoftInputFromWindow(view.findViewById<EditText>(R.id.edit_ps_ship_label_and_input).windowToken, 0)

                    return true
                }
            })
    }

    private fun bindHeader(view: View, item: InfoForm) {
        view.findViewById<TextView>(R.id.text_ps_ship_header).text = item.label
    }

    /**
     * Runs on first bind and again after notifyItemChanged, so the warning on the MIN_NUM row
     * follows whatever min and max are at that moment.
     */
    private fun bindPicker(view: View, item: InfoForm) {
        if (min > max) {
            if (item.valueType == ShipInfoType.MIN_NUM) {
                view.findViewById<TextView>(R.id.text_warning_ps_ship_picker).setVisible()
            }
        } else if (item.valueType == ShipInfoType.MIN_NUM) {
            view.findViewById<TextView>(R.id.text_warning_ps_ship_picker).setInvisible()
        }

        view.findViewById<TextView>(R.id.text_ps_ship_picker).text = item.label
        view.findViewById<TextView>(R.id.text_detail_ps_ship_picker).text = item.placeholder
        view.findViewById<ConstraintLayout>(R.id.ps_ship_picker).setOnClickListener {
            // The dialog updates min or max before this callback runs, and the callback receives
            // the shown text (dis) and the value to report (send).
            showPickerSelectDialog(item) { dis, send ->
                view.findViewById<TextView>(R.id.text_detail_ps_ship_picker).text = dis
                // Area and method choices are reported as they are; count choices are checked
                // together below.
                if (item.valueType != ShipInfoType.MAX_NUM && item.valueType != ShipInfoType.MIN_NUM) {
                    listener.onShipInfoChange(
                        item.valueType,
                        send
                    )
                } else {
                    showLog("max: $max")
                    showLog("min: $min")
                    // min and max were just set in showPickerSelectDialog before this callback
                    // runs. When min exceeds max, only MIN_NUM is cleared, and the new MAX_NUM is
                    // reported once min is back within it. A min of 0 means it is not chosen and
                    // is sent as null.
                    if (min > max) {
                        if (item.valueType == ShipInfoType.MIN_NUM) {
                            view.findViewById<TextView>(R.id.text_warning_ps_ship_picker).setVisible()
                        }
                        listener.onShipInfoChange(
                            ShipInfoType.MIN_NUM,
                            null
                        )
                    } else {
                        if (item.valueType == ShipInfoType.MIN_NUM) {
                            view.findViewById<TextView>(R.id.text_warning_ps_ship_picker).setInvisible()
                        }
                        // Both counts are reported together, so the host always gets a matching
                        // pair; for example, max 5 and min 3 sends "5" and "3".
                        listener.onShipInfoChange(
                            ShipInfoType.MAX_NUM,
                            max.toString()
                        )
                        listener.onShipInfoChange(
                            ShipInfoType.MIN_NUM,
                            if (min == 0) null else min.toString()
                        )
                    }

                    // The MIN_NUM row is replaced even when MAX_NUM was picked, so its warning is
                    // rechecked against the new max when the row is rebound.
                    val index = itemList.indexOfFirst {
                        it?.valueType == ShipInfoType.MIN_NUM
                    }
                    // A min of 0 means no minimum was picked, so the row is rebuilt with no value.
                    val infoForm = InfoForm(
                        title = "最低購入件数",
                        value = if (min != 0) min.toString() else null,
                        info = InfoViewType.PICKER,
                        type = ShipInfoType.MIN_NUM
                    )
                    itemList[index] = infoForm
                    this.notifyItemChanged(index)
                }
            }
        }
    }

    /**
     * Shows a single-choice list for the row's type; count types other than MAX_NUM, including
     * MIN_NUM, use the minimum list and title.
     */
    private fun showPickerSelectDialog(
        item: InfoForm,
        callback: (String, String) -> Unit
    ) {
        val title = when (item.valueType) {
            ShipInfoType.AREA -> "Area"
            ShipInfoType.METHOD -> "Method"
            ShipInfoType.MAX_NUM -> "Purchase limit"
            else -> "Minimum number of requests"
        }
        val items = when (item.valueType) {
            ShipInfoType.AREA -> areas
            ShipInfoType.METHOD -> methods
            ShipInfoType.MAX_NUM -> maxValues
            else -> minValues
        }
        AlertDialog
            .Builder(context)
            .setTitle(title)
            .setItems(items) { _, which ->
                val send = when (item.valueType) {
                    ShipInfoType.AREA -> {
                        "2"
                    }
                    ShipInfoType.METHOD -> {
                        (which).toString()
                    }
                    else -> {
                        items[which]
                    }
                }
                when (item.valueType) {
                    ShipInfoType.MAX_NUM -> {
                        // Count text is parsed back to an Int; an unparseable entry would count as
                        // 0, the same as not picked.
                        max = items[which].toIntOrNull() ?: 0
                    }
                    ShipInfoType.MIN_NUM -> {
                        min = items[which].toIntOrNull() ?: 0
                    }
                    else -> {
                        // NOP
                    }
                }
                callback(items[which], send)
            }
            .setNegativeButton("Cancel") { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    /**
     * The checks run during bind, so after a date is picked they take effect only when
     * notifyItemChanged rebinds the row.
     */
    private fun bindDate(view: View, item: InfoForm) {
        currentTimestamp = System.currentTimeMillis() / 1000
        // 31 and 46 days in seconds (86400 per day): 2,678,400 and 3,974,400 seconds after now.
        deadlineExpired = currentTimestamp + 31 * 86400
        deliveryExpired = currentTimestamp + 46 * 86400

        view.findViewById<TextView>(R.id.text_ps_ship_date).text = item.label
        view.findViewById<EditText>(R.id.edit_ps_ship_date).setText(item.placeholder)

        when(item.valueType) {
            ShipInfoType.DEADLINE -> {
                if (isDeadlineDateChanged) {
                    // A deadline is accepted only in the range [now, now + 31 days]; anything
                    // outside that range reports null.
                    if (deadlineTimestamp < currentTimestamp || deadlineTimestamp > deadlineExpired) {
                        view.findViewById<TextView>(R.id.text_warning_ps_ship_date).text = DEADLINE_ERROR
                        view.findViewById<TextView>(R.id.text_warning_ps_ship_date).setVisible()
                        listener.onShipInfoChange(item.valueType, null)
                    } else {
                        view.findViewById<TextView>(R.id.text_warning_ps_ship_date).setInvisible()
                        listener.onShipInfoChange(item.valueType,
                            view.findViewById<EditText>(R.id.edit_ps_ship_date).text.toString()
                        )
                    }
                }
            }
            ShipInfoType.DELIVERY_DATE -> {
                if (isDeliveryDateChanged) {
                    // The delivery date may not be earlier than the deadline; with no deadline
                    // picked, deadlineTimestamp is 0, so this check always passes.
                    if (deliveryTimestamp < deadlineTimestamp) {
                        view.findViewById<TextView>(R.id.text_warning_ps_ship_date).text =
                            DELIVERY_ERROR2
                        view.findViewById<TextView>(R.id.text_warning_ps_ship_date).setVisible()
                        listener.onShipInfoChange(item.valueType, null)
                    } else if (deliveryTimestamp > deliveryExpired) {
                        view.findViewById<TextView>(R.id.text_warning_ps_ship_date).text =
                            DELIVERY_ERROR1
                        view.findViewById<TextView>(R.id.text_warning_ps_ship_date).setVisible()
                        listener.onShipInfoChange(item.valueType, null)
                    } else {
                        view.findViewById<TextView>(R.id.text_warning_ps_ship_date).setInvisible()
                        listener.onShipInfoChange(item.valueType,
                            view.findViewById<EditText>(R.id.edit_ps_ship_date).text.toString()
                        )
                    }
                }
            }
            else -> {}
        }
        view.findViewById<EditText>(R.id.edit_ps_ship_date)
            .setOnClickListener {
                // Any failure while parsing the current text, such as a non-numeric part in toInt,
                // is logged and no dialog appears.
                try {
                    val calendar = Calendar.getInstance()
                    val toDay = Calendar.getInstance()
                    val datePattern = "-"
                    // The field text is read as yyyy-MM-dd; text without a dash leaves the list
                    // empty, so today's date is used for every part.
                    val dateList =
                        if (view.findViewById<EditText>(R.id.edit_ps_ship_date).text.toString()
                                .contains(datePattern.toRegex())
                        ) {
                            view.findViewById<EditText>(R.id.edit_ps_ship_date).text.toString()
                                .split("-")
                        } else {
                            listOf()
                        }
                    val defaultDay = if (dateList.getOrNull(2) == null) {
                        toDay.get(Calendar.DAY_OF_MONTH).toString()
                    } else {
                        dateList[2]
                    }
                    val defaultMonth = if (dateList.getOrNull(1) == null) {
                        toDay.get(Calendar.MONTH)
                    } else {
                        // Calendar months start at 0, so a text month of 07 opens the picker at
                        // index 6.
                        dateList[1].toInt() - 1
                    }
                    val defaultYear = if (dateList.getOrNull(0) == null) {
                        toDay.get(Calendar.YEAR).toString()
                    } else {
                        dateList[0]
                    }
                    // Builds the zero-padded yyyy-MM-dd text; for example, day 5 becomes "05", and
                    // month index 8 becomes "09" while index 9 becomes "10".
                    val dateSetListener =
                        DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                            val dayStringForSetText = if (dayOfMonth < 10) {
                                "0$dayOfMonth"
                            } else {
                                "$dayOfMonth"
                            }
                            val monthStringForSetText = if (month < 9) {
                                "0${month + 1}"
                            } else {
                                "${month + 1}"
                            }

                            val setDate = "$year-$monthStringForSetText-$dayStringForSetText"

                            // Only year, month and day are set, so the calendar keeps the current
                            // time of day when the timestamp is taken.
                            calendar.set(year, month, dayOfMonth)
                            if (item.valueType == ShipInfoType.DEADLINE) {
                                isDeadlineDateChanged = true
                                deadlineTimestamp = calendar.timeInMillis / 1000
                            } else {
                                isDeliveryDateChanged = true
                                deliveryTimestamp = calendar.timeInMillis / 1000
                            }

                            view.findViewById<EditText>(R.id.edit_ps_ship_date).setText(setDate)

                            // The deadline row is rebuilt from deadlineTimestamp, even when the
                            // delivery date was the one picked, once a deadline has been chosen.
                            if (isDeadlineDateChanged) {
                                val indexDeadline = itemList.indexOfFirst {
                                    it?.valueType == ShipInfoType.DEADLINE
                                }
                                val infoFormDeadline = InfoForm(
                                    title = "購入期限日",
                                    value = dateString(deadlineTimestamp),
                                    info = InfoViewType.DATE,
                                    type = ShipInfoType.DEADLINE
                                )
                                itemList[indexDeadline] = infoFormDeadline
                                notifyItemChanged(indexDeadline)
                            }


                            // Any picked delivery row is rebuilt from its stored timestamp so that
                            // bindDate revalidates it, including against a deadline that may have
                            // just changed.
                            if (isDeliveryDateChanged) {
                                val indexDelivery = itemList.indexOfFirst {
                                    it?.valueType == ShipInfoType.DELIVERY_DATE
                                }
                                val infoFormDelivery = InfoForm(
                                    title = "配送予定日",
                                    value = dateString(deliveryTimestamp),
                                    info = InfoViewType.DATE,
                                    type = ShipInfoType.DELIVERY_DATE
                                )
                                itemList[indexDelivery] = infoFormDelivery
                                notifyItemChanged(indexDelivery)
                            }
                        }

                    // Opens at the date from the field text, or today, and the chosen date then
                    // goes through dateSetListener.
                    DatePickerDialog(
                        context, dateSetListener,
                        defaultYear.toInt(),
                        defaultMonth,
                        defaultDay.toInt()
                    ).show()
                } catch (e: Exception) {
                    Timber.w(e)
                }
            }
    }

    /**
     * Turns a seconds timestamp back into yyyy-MM-dd in the device's default time zone, matching
     * the format that the date click handler splits on "-".
     */
    private fun dateString(day: Long): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
        return sdf.format(Date(day * 1000L))
    }

    /**
     * Cost-option rows only toggle their check image's selected state; the change is kept in the
     * view and not reported to the listener.
     */
    private fun setListener(view: View) {
        view.setOnClickListener {
            view.findViewById<ImageView>(R.id.image_check_ps_ship_cost_option).isSelected =
                !view.findViewById<ImageView>(R.id.image_check_ps_ship_cost_option).isSelected
        }
    }

    /**
     * Lets the host set the text shown for a row by position and rebind it; a null item at that
     * position is left unchanged.
     */
    fun updateItem(position: Int, detail: String) {
        itemList[position]?.placeholder = detail
        this.notifyItemChanged(position)
    }
}
