/*
 * Binds share items into rows of a RecyclerView list, showing title, concept, a combined price
 * with its unit and a Glide-loaded image. Tapping a row passes the item's id to the supplied
 * listener. The layout and log tag reach BaseRecyclerAdapter through the overrides.
 */
package jp.co.aldelio.Aldelio1.paykeshare.main

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.model.AldelioShareItem
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder
import jp.co.aldelio.Aldelio1.main.MainActivity

import timber.log.Timber

class PSChildAdapter(
    private val context: Context,
    private val listener: OnItemClickListener
) : BaseRecyclerAdapter<AldelioShareItem>() {

    override val logTag: String = PSChildAdapter::class.java.simpleName
    override val getLayout: Int = R.layout.recyclerview_aldelio_share_child
    private val screenWidth by lazy {
        Utils.Size.getScreenWidth(context as MainActivity)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = itemList[position]
        val itemView: View = holder.itemView

        try {
            itemView.findViewById<TextView>(R.id.text_item_name).text =  item?.title
            itemView.findViewById<TextView>(R.id.text_item_description).text =  item?.concept
            // Price and fee are each read as a float and truncated to an integer, with null
            // counting as 0. For example, 1200.5 and 100 give 1300.
            val price = (item?.price?.toFloat()?.toInt() ?: 0) + ((item?.fee?.toFloat()?.toInt() ?: 0))
            // A total below 1 clears the price text.
            if (price >= 1) {
                itemView.findViewById<TextView>(R.id.text_item_price).text = item?.unit.toString() + " " + price.toString()
            } else {
                itemView.findViewById<TextView>(R.id.text_item_price).text = ""
            }
            Glide.with(itemView.findViewById<ImageView>(R.id.image_aldelio_share_item).context).load(item?.image).into(itemView.findViewById<ImageView>(R.id.image_aldelio_share_item))

            itemView.setOnClickListener {
                // The click reads itemList at the position captured when the row was bound.
                showLog("shareitemlist id = ${itemList[position]?.id}")
                // A null id is sent as an empty string.
                listener.onItemClick(itemList[position]?.id ?: "")
            }
        } catch (e: Exception) {
            // Any failure while binding is logged as a warning, and the row stays partly filled.
            Timber.w(e)
        }
    }


    interface OnItemClickListener {
        fun onItemClick(what: Any)
    }
}
