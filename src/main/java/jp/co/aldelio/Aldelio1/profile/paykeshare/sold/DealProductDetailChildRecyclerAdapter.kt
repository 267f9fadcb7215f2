/*
 * Shows a list of buyer rows in a RecyclerView, where a null entry in the list is drawn as an
 * empty row. getItemViewType picks EMPTY for null entries and ITEM otherwise. onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills only ITEM rows through setupView. A tap
 * on a filled row hands its BuyerInfoItem to the optional listener.
 */
package jp.co.aldelio.Aldelio1.profile.paykeshare.sold

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder

class DealProductDetailChildRecyclerAdapter(
    private val context: Context,
    private val listener: OnItemClickLister?
) : BaseRecyclerAdapter<BuyerInfoItem>() {

    override val logTag: String = this::class.java.simpleName
    override val getLayout: Int = R.layout.recyclerview_deal_product_detail_child

    companion object {
        private const val EMPTY = 0
        private const val ITEM = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = when (viewType) {
            ITEM -> LayoutInflater.from(parent.context).inflate(
                R.layout.recyclerview_deal_product_detail_child,
                parent,
                false
            )
            else -> LayoutInflater.from(parent.context).inflate(R.layout.empty_row, parent, false)
        }
        return ItemViewHolder(view)
    }

    /**
     * For example, a list [a, null] gives view types 1 and 0, so the second row gets the empty_row
     * layout.
     */
    override fun getItemViewType(position: Int): Int = if (itemList[position] == null) EMPTY else ITEM

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        when(getItemViewType(position)) {
            // EMPTY rows are not bound and show the empty layout as inflated. The cast holds
            // because ITEM is returned only for non-null entries.
            ITEM -> setupView(holder.itemView, itemList[position] as BuyerInfoItem)
        }
    }

    private fun setupView(itemView: View, item: BuyerInfoItem?) {
        val statusTextView = itemView.findViewById<TextView>(R.id.text_listed_deal_product_detail_child)
        val completeTextView = itemView.findViewById<TextView>(R.id.text_complete_deal_product_detail_child)
        val usernameTextView = itemView.findViewById<TextView>(R.id.text_item_deal_product_detail_child)
        // Visibility is reset before each bind, because a recycled view may still carry the state
        // left by an earlier row.
        completeTextView.setInvisible()
        statusTextView.setVisible()

        // A status with its own label shows the badge; otherwise the plain completion text is shown
        val status = item?.status
        val statusText = status?.statusText
        if (status != null && statusText != null) {
            statusTextView.text = statusText
            // When the status supplies no background, the value falls back to 0, which clears the
            // background resource.
            statusTextView.setBackgroundResource(status.backgroundResource() ?: 0)
            statusTextView.setTextColor(status.textColor(statusTextView.context) ?: 0)
        } else {
            statusTextView.setInvisible()
            completeTextView.setVisible()
            // Here status may be null, which leaves the completion text empty.
            completeTextView.text = status?.text
        }
        usernameTextView.text = item?.username

        // When listener is null, a tap does nothing.
        itemView.setOnClickListener { listener?.onItemClick(item) }
    }


    /**
     * Callback for row taps. It receives the bound item, which may be null.
     */
    interface OnItemClickLister {
        fun onItemClick(item: BuyerInfoItem?)
    }
}
