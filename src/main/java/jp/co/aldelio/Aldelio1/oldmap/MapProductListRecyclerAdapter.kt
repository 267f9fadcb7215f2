/*
 * Fills each row of a map bottom-sheet list from a WishListItem and keeps each item's checked flag
 * in step with its check icon. Each bind sets the row's views, then installs a check-icon click
 * handler that flips the item's flag, redraws the row and tells the OnItemCheckClickListener
 * whether all items are now checked. onCheckImageClick sets one flag on every item instead. Both
 * paths write the flags held in itemList, and bind reads them back.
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
import jp.co.aldelio.Aldelio1.common.model.WishListItem
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder

class MapProductListRecyclerAdapter(private val context: Context) :
    BaseRecyclerAdapter<WishListItem>(), OnCheckImageClickListener {

    override val logTag: String = MapProductListRecyclerAdapter::class.java.simpleName
    override val getLayout = R.layout.recyclerview_bottom_sheet_fragment_map

    private var onItemCheckClickListener: OnItemCheckClickListener? = null

    /**
     * The click handler is reinstalled on every bind, so it holds the row's current position and
     * item.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = itemList[position]
        val rootView = holder.itemView
        bind(rootView, item)
        setClickListener(rootView, position, item)
    }

    private fun bind(root: View, item: WishListItem?) {
        // Joins the average and the count: starAvg 4.5 and reviewCount 12 give "4.5 (12)".
        val review = "${item?.starAvg} (${item?.reviewCount})"

        // 商品画像
        root.findViewById<ImageView>(R.id.image_item_recyclerview_bottom_sheet_fragment_map).apply {
            load(root.context, item?.image)
        }

        // 商品名
        root.findViewById<TextView>(R.id.text_item_recyclerview_bottom_sheet_fragment_map).text =
            item?.name

        // カテゴリ名
        root.findViewById<TextView>(R.id.text_item_category_recyclerview_bottom_sheet_fragment_map).text =
            item?.category

        // 評価(★)
        root.findViewById<RatingBar>(R.id.rating_bar_recyclerview_bottom_sheet_fragment_map).rating =
            item?.starAvg?.toFloat() ?: 0f

        // 評価とレビュー数
        root.findViewById<TextView>(R.id.text_rating_recyclerview_bottom_sheet_fragment_map).text =
            review

        // 気になるスコア
        root.findViewById<TextView>(R.id.text_want_count_recyclerview_bottom_sheet_fragment_map).text =
            if (item?.likeCount == null) "0" else item.likeCount.toString()

        // カテゴリ画像
        root.findViewById<ImageView>(R.id.image_category_recyclerview_bottom_sheet_fragment_map).apply {
            // A missing categoryId falls back to the "others" key for the category image.
            load(root.context,
                Utils.Map.getCategoryImage(item?.categoryId ?: "others")
            )
        }

        // チェックアイコン
        root.findViewById<ImageView>(R.id.image_check_recyclerview_bottom_sheet_fragment_map).apply {
            // Selection state sets the check icon's look, and a null flag shows as unchecked.
            this.isSelected = item?.isChecked ?: false
        }

    }

    private fun setClickListener(root: View, position: Int, item: WishListItem?) {
        root.findViewById<ImageView>(R.id.image_check_recyclerview_bottom_sheet_fragment_map)
            .setOnClickListener {

                item?.isChecked = !item?.isChecked!!
                // Rebinding the row makes bind set the icon from the new flag.
                notifyItemChanged(position)

                // flag stays true unless some item reports false, and null entries do not clear
                // it. With three items, two checked, tapping the third gives true.
                var flag = true
                for (i in itemList) {
                    if (i?.isChecked == false) {
                        flag = false
                        break
                    }
                }

                onItemCheckClickListener?.onItemCheckClick(position, item, flag)
            }
    }

    /**
     * Notifies each index so every row redraws its icon with the shared state.
     */
    override fun onCheckImageClick(isChecked: Boolean) {
        itemList?.forEachIndexed { index, item ->

            item?.isChecked = isChecked
            notifyItemChanged(index)

        }
    }

    /**
     * Replaces any earlier listener. Without one, taps still toggle and redraw.
     */
    fun setListener(listener: OnItemCheckClickListener) {
        onItemCheckClickListener = listener
    }

}
