/*
 * Fills each row of a map bottom-sheet list from a RankingItem, using the same layout and views as
 * the wish-list adapter, and toggles each item's checked flag from its check icon. Each bind sets
 * the row's views and installs a click handler that flips the flag, redraws the row and reports
 * the position and item through the two-argument OnItemCheckClickListener callback. Unlike the
 * wish-list adapter, it does not work out whether all items are checked. onCheckImageClick sets
 * one flag on every item and redraws each row.
 */
package jp.co.aldelio.Aldelio1.oldmap

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.extension.load
import jp.co.aldelio.Aldelio1.common.model.RankingItem
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder

class MapRecommendListRecyclerAdapter(private val context: Context) :
    BaseRecyclerAdapter<RankingItem>(), OnCheckImageClickListener {

    override val logTag: String = MapRecommendListRecyclerAdapter::class.java.simpleName
    override val getLayout = R.layout.recyclerview_bottom_sheet_fragment_map

    private var onItemCheckClickListener: OnItemCheckClickListener? = null

    /**
     * Rebinding replaces the click handler, so it holds the current position and item.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = itemList[position]
        val rootView = holder.itemView
        bind(rootView, item)
        setClickListener(rootView, position, item)
    }

    private fun bind(root: View, item: RankingItem?) {
        // For example, starAvg 3.8 with reviewCount 5 shows "3.8 (5)".
        val review = "${item?.starAvg} (${item?.reviewCount})"

        // 商品画像
        root.findViewById<ImageView>(R.id.image_item_recyclerview_bottom_sheet_fragment_map).apply {
            load(root.context, item?.thumbnailUrl)
        }

        // 商品名
        root.findViewById<TextView>(R.id.text_item_recyclerview_bottom_sheet_fragment_map).text =
            item?.name

        // カテゴリ名
        root.findViewById<TextView>(R.id.text_item_category_recyclerview_bottom_sheet_fragment_map).text =
            item?.itemCategoryName

        // 評価(★)
        root.findViewById<RatingBar>(R.id.rating_bar_recyclerview_bottom_sheet_fragment_map).rating =
            item?.starAvg?.toFloat() ?: 0f

        // 評価とレビュー数
        root.findViewById<TextView>(R.id.text_rating_recyclerview_bottom_sheet_fragment_map).text =
            review

        // 気になるスコア
        root.findViewById<TextView>(R.id.text_want_count_recyclerview_bottom_sheet_fragment_map).text =
            item?.likeCount ?: "0"

        // カテゴリ画像
        root.findViewById<ImageView>(R.id.image_category_recyclerview_bottom_sheet_fragment_map).apply {
            // A null itemCategory falls back to the "others" key.
            load(
                root.context,
                Utils.Map.getCategoryImage(item?.itemCategory ?: "others")
            )
        }

        // チェックアイコン
        root.findViewById<ImageView>(R.id.image_check_recyclerview_bottom_sheet_fragment_map).apply {
            // The icon's selected state mirrors the item's flag, and null counts as unchecked.
            this.isSelected = item?.isChecked ?: false
        }

    }

    private fun setClickListener(root: View, position: Int, item: RankingItem?) {
        root.findViewById<ImageView>(R.id.image_check_recyclerview_bottom_sheet_fragment_map)
            .setOnClickListener {

                item?.isChecked = !item?.isChecked!!
                // The redraw makes bind show the flipped flag on the icon.
                notifyItemChanged(position)
                onItemCheckClickListener?.onItemCheckClick(position, item)
            }
    }

    /**
     * Puts every item in the same state and notifies each index.
     */
    override fun onCheckImageClick(isChecked: Boolean) {
        itemList?.forEachIndexed { index, item ->

            item?.isChecked = isChecked
            notifyItemChanged(index)

        }
    }

    /**
     * Replaces any earlier listener.
     */
    fun setListener(listener: OnItemCheckClickListener) {
        onItemCheckClickListener = listener
    }

}
