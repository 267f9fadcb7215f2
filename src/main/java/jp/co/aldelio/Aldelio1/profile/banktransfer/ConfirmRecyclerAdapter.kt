/*
 * Binds each ConfirmItem from the base adapter's itemList into a recyclerview_fragment_confirm
 * row, showing its label and detail.
 */
package jp.co.aldelio.Aldelio1.profile.banktransfer

import android.widget.TextView

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder

class ConfirmRecyclerAdapter : BaseRecyclerAdapter<ConfirmFragment.ConfirmItem>() {

    override val logTag: String = ""

    override val getLayout: Int = R.layout.recyclerview_fragment_confirm

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = itemList[position]
        // The views are looked up again on every bind. A null item or detail leaves the TextView
        // empty.
        holder.itemView.findViewById<TextView>(R.id.text_label_recyclerview_fragment_confirm).text = item?.label
        holder.itemView.findViewById<TextView>(R.id.text_recyclerview_fragment_confirm).text = item?.detail
    }
}
