/*
 * Binds ItemInfo rows for the transaction list. Each row shows the item image and title, a
 * coloured sales-state label, and the request count. A tap is passed to the listener, which here
 * is SoldPurchasedChildFragment.
 */
package jp.co.aldelio.Aldelio1.profile.paykeshare

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.extension.load
import jp.co.aldelio.Aldelio1.common.model.Const
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder

class SoldPurchasedChildRecyclerAdapter(private val listType: ListType,
                                        private val tabType: ListType.TabType,
                                        private val listener: OnItemClickListener?):BaseRecyclerAdapter<ItemInfo>() {
    override val logTag: String = SoldPurchasedChildRecyclerAdapter::class.java.simpleName

    override val getLayout: Int = R.layout.recyclerview_sold_purchased_transactions

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // itemList comes from BaseRecyclerAdapter and is filled by the fragment's clear and addAll
        // calls.
        val item = itemList[position]
        with(holder.itemView) {
            setupView(this, item)
        }
    }

    /**
     * item is nullable; a null item sends null to load and to the title text.
     */
    private fun setupView(itemView: View, item: ItemInfo?) {
        itemView.findViewById<ImageView>(R.id.image_recyclerview_sold_purchased_transactions)
                .load(itemView.context, item?.image)


        // 1. set title text
        itemView.findViewById<TextView>(R.id.text_item_recyclerview_sold_purchased_transactions).text =
                item?.title

        // 2. set salesState
        when (item?.salesState) {
            // Each of the four salesState constants sets the label text, background and text
            // colour. Any other value, including null, leaves the label as it was last bound, so a
            // recycled row keeps its earlier label.
            Const.ON_SALES -> {
                itemView.findViewById<TextView>(R.id.text_listed_recyclerview_sold_purchased_transactions).apply {
                    text = "出品中"
                    setBackgroundResource(R.color.colorYellow)
                    setTextColor(Color.parseColor("black"))
                }
            }
            Const.CANCEL -> {
                itemView.findViewById<TextView>(R.id.text_listed_recyclerview_sold_purchased_transactions).apply {
                    text = "キャンセル"
                    setBackgroundResource(R.color.colorDanger)
                    setTextColor(Color.parseColor("white"))
                }
            }
            Const.END_OF_SALES -> {
                itemView.findViewById<TextView>(R.id.text_listed_recyclerview_sold_purchased_transactions).apply {
                    text = "取引中"
                    setBackgroundResource(R.color.colorBlue)
                    setTextColor(Color.parseColor("white"))
                }

            }
            Const.END_OF_TRANSACTION -> {
                itemView.findViewById<TextView>(R.id.text_listed_recyclerview_sold_purchased_transactions).apply {
                    text = "取引終了"
                    setBackgroundResource(R.color.colorLightBlue)
                    setTextColor(Color.parseColor("black"))
                }
            }
        }

        // 3. set value
        itemView.findViewById<TextView>(R.id.text_value_recyclerview_sold_purchased_transactions).apply {
            // The count text always uses the fixed colour RGB (0, 175, 236).
            setTextColor(Color.rgb(0, 175, 236))
            // toString runs on the nullable value, so a missing count shows "null" before the
            // suffix; a count of 5 shows "5 リクエスト".
            text = (item?.requestCount).toString() + " リクエスト"
        }

        // The listener is reset on every bind and captures this row's item, so a recycled view
        // reports its current item.
        itemView.setOnClickListener {
            listener?.onItemClick(item)
        }
    }

    /**
     * The fragment implements this interface to receive the tapped item, which may be null.
     */
    interface OnItemClickListener {
        fun onItemClick(item: ItemInfo?)
    }

}
