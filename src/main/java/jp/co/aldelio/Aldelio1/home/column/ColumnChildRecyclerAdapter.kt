/*
 * Shows a list of Column entries in a RecyclerView. Position 0 is drawn as a wide header card
 * unless noHeader is set, and every other position is a half-width child card. Items arrive one at
 * a time through add and are removed all together through clear. getItemViewType uses isHeader to
 * pick the layout that onCreateViewHolder inflates, and onBindViewHolder sizes the views from the
 * screen metrics and scale, loads the images and sets each click to open the column detail through
 * MainFragment. The context is cast without checks: to AppCompatActivity for the sizes and to
 * MainActivity when an item is clicked.
 */
package jp.co.aldelio.Aldelio1.home.column

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.squareup.picasso.Picasso

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.extension.load
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.common.model.Column
import jp.co.aldelio.Aldelio1.common.utils.Translates
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder
import jp.co.aldelio.Aldelio1.main.MainActivity
import jp.co.aldelio.Aldelio1.main.MainContract
import jp.co.aldelio.Aldelio1.main.MainFragment

import timber.log.Timber

class ColumnChildRecyclerAdapter(
    private val context: Context
) : RecyclerView.Adapter<ItemViewHolder>() {

    companion object {
        private val TAG = ColumnChildRecyclerAdapter::class.java.simpleName

        private const val ITEM_VIEW_TYPE_HEADER = 0
        private const val ITEM_VIEW_TYPE_ITEM = 1
    }

    var noHeader = false
    var landscape = false

    /**
     * These are computed on first use and then cached, while the header reads the screen width and
     * height again on every bind.
     */
    private val scale: Int by lazy { Utils.Size.getScale(context as AppCompatActivity) }
    private val screenWidth: Int by lazy { Utils.Size.getScreenWidth(context as AppCompatActivity) }
    private val screenHeight: Int by lazy { Utils.Size.getScreenHeight(context as AppCompatActivity) }

    private val cTranslates: Translates by lazy { Translates(context) }

    /**
     * When noHeader is true, every position is a child card, position 0 included.
     */
    fun isHeader(position: Int): Boolean {
        return position == 0 && !noHeader
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return when(viewType) {
            ITEM_VIEW_TYPE_HEADER -> {
                ItemViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.recyclerview_column_header, parent, false
                    )
                )
            }

            else -> {
                ItemViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.recyclerview_column_child, parent, false
                    )
                )
            }
        }
    }

    override fun getItemCount() = itemList.size

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        if (isHeader(position)) {
            // Any exception while the header is bound is caught, shown as a toast and logged, so
            // the header may stay only partly bound.
            try {
                val item = itemList[position]

                val windowWidth = Utils.Size.getScreenWidth(context as AppCompatActivity)
                val windowHeight = Utils.Size.getScreenHeight(context)

                holder.itemView.requestLayout()
                // The header spans the screen minus 16 * scale on each side. For example, width
                // 1080 and scale 3 give 1080 - 96 = 984, and the height is a third of the screen.
                holder.itemView.layoutParams.width = windowWidth - 16 * scale * 2
                holder.itemView.layoutParams.height = windowHeight / 3

                val imageHeader = holder.itemView.findViewById<ImageView>(R.id.image_header_fragment_column_child)
                imageHeader.requestLayout()
                imageHeader.layoutParams.width = windowWidth - 16 * scale * 2
                imageHeader.layoutParams.height = windowHeight / 3

                Glide.with(context as FragmentActivity)
                    .load(item?.url)
                    .into(holder.itemView.findViewById<ImageView>(R.id.image_header_fragment_column_child))

                holder.itemView.findViewById<TextView>(R.id.text_column_title_fragment_column_child).text = item?.title
                holder.itemView.findViewById<TextView>(R.id.text_author_header_fragment_column_child).text = item?.author
                holder.itemView.findViewById<TextView>(R.id.text_want_count_header_fragment_column_child).text = item?.likeCount


                // The ad label is shown for an ad item and hidden otherwise, so a recycled holder
                // does not keep it for later non-ad items.
                if (item?.ad == 1) {
                    holder.itemView.findViewById<TextView>(R.id.text_ad_header_fragment_column_child).setVisible()
                } else {
                    holder.itemView.findViewById<TextView>(R.id.text_ad_header_fragment_column_child).visibility = View.GONE
                }

                // The listener looks up MainFragment by its class-name tag and opens the detail
                // with the item id as a string, or with an empty string when the item or its id is
                // null.
                holder.itemView.setOnClickListener {
                    ((context as MainActivity).supportFragmentManager.findFragmentByTag(MainFragment::class.java.simpleName) as MainContract.View).showColumnDetailFragment(item?.id?.toString() ?: "")
                }
            } catch (e: Exception) {
                Toast.makeText(context, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                Timber.tag(TAG).w(e)
            }
        } else {
            val item = itemList[position]

            // Each child card gets half the screen minus 1.5 * 16 * scale. For example, width 1080
            // and scale 3 give 540 - (48 + 24) = 468, and the height is a sixth of the screen.
            val width = (screenWidth / 2) - (16 * scale + (16 * scale/2))
            val height = screenHeight / 6

            val card = holder.itemView.findViewById<CardView>(R.id.card_recyclerview_column_child)
            card.requestLayout()
            card.layoutParams.width = width
            card.layoutParams.height = height

            val imageItem = holder.itemView.findViewById<ImageView>(R.id.image_recyclerview_column_child)
            // The load extension passes a Boolean to this callback. When it is false, the same url
            // is loaded again with Picasso, resized and centre-cropped to the card size.
            imageItem.load(context, item?.url, width, height) {
                // Load again with Picasso when the extension reports false
                if (it.not()) {
                    Picasso.get()
                        .load(item?.url)
                        .resize(width, height)
                        .centerCrop()
                        .into(
                            holder.itemView.findViewById<ImageView>(R.id.image_recyclerview_column_child)
                        )
                }
            }

            holder.itemView.findViewById<TextView>(R.id.text_column_title_recyclerview_column_child).text = item?.title
            holder.itemView.findViewById<TextView>(R.id.text_author_recyclerview_column_child).text = item?.author
            holder.itemView.findViewById<TextView>(R.id.text_like_count_recyclerview_column_child).text = item?.likeCount
            holder.itemView.findViewById<TextView>(R.id.text_column_title_recyclerview_column_child).text = item?.title

            if (item?.ad == 1) {
                holder.itemView.findViewById<TextView>(R.id.text_ad_recyclerview_column_child).setVisible()
            } else {
                holder.itemView.findViewById<TextView>(R.id.text_ad_recyclerview_column_child).visibility = View.GONE
            }

            // Same navigation as the header click, using this position's item.
            holder.itemView.setOnClickListener {
                ((context as MainActivity).supportFragmentManager.findFragmentByTag(MainFragment::class.java.simpleName) as MainContract.View).showColumnDetailFragment(item?.id?.toString() ?: "")
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (isHeader(position)) {
            ITEM_VIEW_TYPE_HEADER
        } else {
            ITEM_VIEW_TYPE_ITEM
        }

    }

    /**
     * Entries may be null, and such an entry binds with empty texts and opens the detail with an
     * empty id.
     */
    private val itemList: MutableList<Column?> = mutableListOf()

    /**
     * Only appends and does no duplicate check, so the same Column can be shown twice.
     */
    fun add(item: Column?) {
        itemList.add(item)
        // The notify index is the new item's index, which is itemCount - 1 after the add.
        notifyItemInserted(itemCount - 1)
    }

    /**
     * notifyDataSetChanged makes the RecyclerView rebind every row it shows.
     */
    fun clear() {
        itemList.clear()
        notifyDataSetChanged()
    }
}
