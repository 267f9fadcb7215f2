/*
 * Binds log items to rows of a RecyclerView list and turns a row tap into navigation to that
 * item's detail screen. onBindViewHolder fills the row through bind, then sets a click listener.
 * That listener logs the tap and hands the item id to the MainFragment found in the hosting
 * activity's fragment manager. Rows come from BaseRecyclerAdapter's itemList, which LogFragment
 * fills page by page through add and clear.
 */
package jp.co.aldelio.Aldelio1.profile.log

import android.content.Context
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.extension.loadWithCenterCrop
import jp.co.aldelio.Aldelio1.common.model.ActionType
import jp.co.aldelio.Aldelio1.common.model.LogItem
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.eventlogger.EventLogger
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder
import jp.co.aldelio.Aldelio1.main.MainActivity
import jp.co.aldelio.Aldelio1.main.MainContract
import jp.co.aldelio.Aldelio1.main.MainFragment

class LogRecyclerAdapter(private val context: Context) : BaseRecyclerAdapter<LogItem>() {
    override val logTag: String = LogRecyclerAdapter::class.java.simpleName
    override val getLayout: Int = R.layout.recyclerview_log_item

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // bind accepts a null item, and every field of the item is read with ?. so that a null
        // item still binds.
        val item = itemList[position]

        val itemView = holder.itemView
        bind(itemView, item)

        /****************************************
         * Click
         ****************************************/
        itemView.setOnClickListener {
            /****************************************
             * Log
             ****************************************/
            val eventLogger = EventLogger(itemView.context)
            // After logging, the tap looks up MainFragment by its class-name tag. If that fragment
            // is absent or is not a MainContract.View, the as? cast gives null and nothing
            // navigates. A null item sends an empty id.
            eventLogger.log("閲覧履歴_商品", hashMapOf("type" to "VIEW"))

            /****************************************
             * Transition
             ****************************************/
            (itemView.context as MainActivity).supportFragmentManager.findFragmentByTag(MainFragment::class.java.simpleName).let {
                (it as? MainContract.View)?.showProductDetailFragment(item?.itemId ?: "", ActionType.HISTORY.toString())
            }
        }
    }

    private fun bind(itemView: View, item: LogItem?) {

        itemView.findViewById<TextView>(R.id.text_item_recyclerview_log).apply {
            // fromHtml turns the markup into plain text, dropping tags and decoding entities,
            // before it is shown.
            text = Html.fromHtml(item?.itemName ?: "").toString()
        }

        itemView.findViewById<ImageView>(R.id.image_item_recyclerview_log).apply {
            // The thumbnail is requested at 100 by 100 and center-cropped.
            loadWithCenterCrop(itemView.context, item?.thumbnailUrl, 100, 100)
        }

        itemView.findViewById<TextView>(R.id.text_item_caption_recyclerview_log).apply {
            text = Html.fromHtml(item?.itemDetail ?: "").toString()
        }

        itemView.findViewById<TextView>(R.id.text_like_count_recyclerview_log).apply {
            text = item?.likeCount
        }

        itemView.findViewById<RatingBar>(R.id.rating_bar_recyclerview_log).apply {
            // A missing average is shown as zero stars.
            rating = item?.starAvg?.toFloat() ?: 0F
        }

        itemView.findViewById<TextView>(R.id.text_rating_recyclerview_log).apply {
            text =
                StringBuilder().let {
                    // Builds text such as "4.5 (12)" from the average rating and the review count.
                    it.append(item?.starAvg)
                    it.append(" (")
                    it.append(item?.reviewCount)
                    it.append(')')
                    it.toString()
                }
        }

        itemView.findViewById<TextView>(R.id.text_date_recyclerview_log).apply {
            // Passes the current time together with showDate to produce the date text. A missing
            // showDate is passed as 0.
            text = Utils.Time.getTimestampText(itemView.context, System.currentTimeMillis(), item?.showDate?.toLong() ?: 0L)
        }
    }
}
