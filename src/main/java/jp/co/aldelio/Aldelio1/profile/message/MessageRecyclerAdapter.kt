/*
 * Shows MessageInfo items in a RecyclerView with two layouts, chosen per item by its pos flag.
 * getItemViewType maps pos == true to LEFT, and onCreateViewHolder inflates the right-hand contact
 * layout for that type and the left-hand one otherwise. onBindViewHolder then fills the text views
 * through the View.bind extension. The binding branch repeats the same pos test, so the layout
 * inflated for a type must hold the view IDs bind looks up for that item.
 */
package jp.co.aldelio.Aldelio1.profile.message

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder

class MessageRecyclerAdapter : BaseRecyclerAdapter<MessageInfo>() {

    companion object {
        private const val LEFT = 0
        private const val RIGHT = 1
    }

    override val logTag: String = ""

    override val getLayout: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // View type LEFT (0) is used for items with pos == true, which are shown on the right
        return when (viewType) {
            LEFT -> inflater.inflate(R.layout.recyclerview_contact_right, parent, false).let { ItemViewHolder(it) }
            else -> inflater.inflate(R.layout.recyclerview_contact_left, parent, false).let { ItemViewHolder(it) }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // A null item gives null here, which is not true, so it gets RIGHT and the left-hand
        // layout.
        return if (itemList[position]?.pos == true) LEFT else RIGHT
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.itemView.bind(itemList[position])
    }

    private fun View.bind(item: MessageInfo?) {
        // Null items fall to the else branch, where item?. sets both left texts to null.
        if (item != null && item.pos){
            findViewById<TextView>(R.id.text_message_contact_right).apply {
                text = item.message
            }
            findViewById<TextView>(R.id.text_date_contact_right).apply {
                text = item.date
            }
        } else {
            findViewById<TextView>(R.id.text_message_contact_left).apply {
                text = item?.message
            }
            findViewById<TextView>(R.id.text_date_contact_left).apply {
                text = item?.date
            }
        }
    }
}
