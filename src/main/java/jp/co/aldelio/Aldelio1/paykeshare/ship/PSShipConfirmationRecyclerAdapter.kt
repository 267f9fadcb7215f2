/*
 * Shows shipping confirmation rows in a RecyclerView, each row in one of three layouts: vertical
 * label and detail, horizontal label and detail, or a header. getItemViewType turns each item's
 * type into a view type. onCreateViewHolder inflates the layout for that view type, and
 * onBindViewHolder fills the row's TextViews from the item's title and detail. Any type other than
 * the two item types is created and bound as a header.
 */
package jp.co.aldelio.Aldelio1.paykeshare.ship

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder

class PSShipConfirmationRecyclerAdapter : BaseRecyclerAdapter<ConfirmationItem>() {

    override val logTag: String
        get() = PSShipConfirmationRecyclerAdapter::class.java.simpleName

    override val getLayout: Int
        get() {
            return layout
        }

    private var layout: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return when (viewType) {
            ConfirmationViewType.VERTICAL_ITEM.ordinal -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.recyclerview_ps_ship_confirmation_vertical, parent, false)
                ItemViewHolder(view)
            }
            ConfirmationViewType.HORIZONTAL_ITEM.ordinal -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.recyclerview_ps_ship_confirmation_horizontal, parent, false)
                ItemViewHolder(view)
            }
            else -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.recyclerview_ps_ship_info_header, parent, false)
                ItemViewHolder(view)
            }
        }
    }

    /**
     * The view type is the enum ordinal, so it must match the ordinal comparisons in
     * onCreateViewHolder. A null item or null type gives 0.
     */
    override fun getItemViewType(position: Int): Int {
        val item = itemList[position]
        return item?.type?.ordinal ?: 0
    }

    /**
     * Binding picks its method from the same type that chose the layout, so the view ids looked up
     * here exist in the inflated row.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = itemList[position]
        if (item != null) {
            when (item.type) {
                ConfirmationViewType.VERTICAL_ITEM -> {
                    bindVerticalItem(holder.itemView, item)
                }
                ConfirmationViewType.HORIZONTAL_ITEM -> {
                    bindHorizontalItem(holder.itemView, item)
                }
                else -> {
                    bindHeader(holder.itemView, item)
                }
            }
        } else {
            bindHeader(holder.itemView, item)
        }
    }

    /**
     * The TextViews are looked up again on every bind. Declaring them as non-null TextView means a
     * missing id in the layout throws.
     */
    private fun bindVerticalItem(view: View, item: ConfirmationItem?) {
        val label: TextView =
            view.findViewById(R.id.text_label_ps_ship_confirmation_vertical)
        label.text = item?.title
        val detail: TextView =
            view.findViewById(R.id.text_detail_ps_ship_confirmation_vertical)
        detail.text = item?.detail
    }

    private fun bindHorizontalItem(view: View, item: ConfirmationItem?) {
        val label: TextView =
            view.findViewById(R.id.text_label_ps_ship_confirmation_horizontal)
        label.text = item?.title
        val detail: TextView =
            view.findViewById(R.id.text_detail_ps_ship_confirmation_horizontal)
        detail.text = item?.detail
    }

    /**
     * Headers show only the title; any detail is ignored.
     */
    private fun bindHeader(view: View, item: ConfirmationItem?) {
        val header: TextView = view.findViewById(R.id.text_ps_ship_header)
        header.text = item?.title
    }
}
