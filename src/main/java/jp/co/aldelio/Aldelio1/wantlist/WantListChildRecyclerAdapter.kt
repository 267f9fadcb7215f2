/*
 * Binds want-list items into the rows of one tab, WANT or BOUGHT, and moves an item to the other
 * tab when its check button is pressed. Tapping a row asks MainFragment, looked up by its
 * class-name tag, to open the product detail. Pressing the check button posts the item to the have
 * endpoint. Only after the server succeeds does the adapter notify WantListFragment, show a
 * translated toast, remove the row and set OldMapFragment.shouldWantListUpdate. The listener is
 * told to show or hide the empty view whenever the list goes between zero and one rows. Both click
 * handlers cast context to MainActivity, so the adapter only works inside it.
 */
package jp.co.aldelio.Aldelio1.wantlist

import android.content.Context
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result

import org.json.JSONObject

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.extension.load
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.model.ActionType
import jp.co.aldelio.Aldelio1.common.model.WantListItem
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.common.utils.Translates
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder
import jp.co.aldelio.Aldelio1.main.MainActivity
import jp.co.aldelio.Aldelio1.main.MainContract
import jp.co.aldelio.Aldelio1.main.MainFragment
import jp.co.aldelio.Aldelio1.oldmap.OldMapFragment

class WantListChildRecyclerAdapter(
        private val context: Context,
        private val type: WantListChildTab
): BaseRecyclerAdapter<WantListItem>() {
    
    override val logTag = WantListChildRecyclerAdapter::class.java.simpleName
    override val getLayout = R.layout.recyclerview_want_list_child
    
    /**
     * Created on first use, which is the first successful move, with the language read from the
     * "lang" storage key, or "1" when none is stored.
     */
    private val cTranslates by lazy { Translates(context).apply { load(AldelioStorage(context).getValueString("lang") ?: "1") } }
    
    /**
     * Toggled by add, remove and handleItemMove when the list crosses between empty and one row.
     */
    var listener: OnItemCountChangeListener? = null
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // A null or non-WantListItem entry leaves item null, and each field below then falls back
        // to null text or a zero rating.
        val item = itemList[position] as? WantListItem
        // The check icon shows which way the item will move: an open check in WANT, a done check
        // in BOUGHT.
        if (type == WantListChildTab.WANT) {
            with(holder.itemView.findViewById(R.id.image_button_check_recyclerview_want_list_child) as ImageButton) {
                load(this@WantListChildRecyclerAdapter.context, R.drawable.ic_icon_check, 24, 24)
            }
        } else {
            with(holder.itemView.findViewById(R.id.image_button_check_recyclerview_want_list_child) as ImageButton) {
                load(this@WantListChildRecyclerAdapter.context, R.drawable.ic_icon_check_done, 24, 24)
            }
        }
    
        holder.itemView.setOnClickListener { v ->
            val producDetailView = (context as MainActivity).supportFragmentManager
                    .findFragmentByTag(MainFragment::class.java.simpleName) as? MainContract.View
            // With a null item, an empty id is passed to the detail screen.
            producDetailView?.showProductDetailFragment(item?.id ?: "", ActionType.OTHER.toString())
        }
    
        holder.itemView.findViewById<ImageButton>(R.id.image_button_check_recyclerview_want_list_child).setOnClickListener {
    
            // This uses the position from this bind, and handleItemMove reads the row at it when
            // the button is pressed.
            handleItemMove(position)
        }
    
        with(holder.itemView.findViewById(R.id.image_item_recyclerview_want_list_child) as ImageView) {
            load(this@WantListChildRecyclerAdapter.context, item?.image)
        }
    
        with(holder.itemView.findViewById(R.id.text_item_recyclerview_want_list_child) as TextView) {
            text = item?.name
        }
    
        with(holder.itemView.findViewById(R.id.text_item_caption_recyclerview_want_list_child) as TextView) {
            text = item?.title
        }
    
        with(holder.itemView.findViewById(R.id.text_rating_recyclerview_want_list_child) as TextView){
            // For example, starAvg 4.5 and reviewCount 12 show as "4.5 (12)".
            text = "${item?.starAvg} (${item?.reviewCount})"
        }
    
        with(holder.itemView.findViewById(R.id.text_like_count_recyclerview_want_list_child) as TextView) {
            text = item?.likeCount?.toString()
        }

        with(holder.itemView.findViewById(R.id.rating_bar_recyclerview_want_list_child) as RatingBar){
            rating = item?.starAvg?.toFloat() ?: 0f
        }

    }
    
    private fun handleItemMove(position: Int) {
        // This cast is not nullable, so MainFragment must be registered under its class-name tag.
        // WantListFragment may be absent, and then no parent is told.
        val mainFragment = (context as MainActivity).supportFragmentManager
                .findFragmentByTag(MainFragment::class.java.simpleName) as MainFragment
        val wantFragment = mainFragment.childFragmentManager
                .findFragmentByTag(WantListFragment::class.java.simpleName) as? WantListContract.View
        // The item object is kept so it can be found again by identity once the asynchronous
        // response arrives, even if rows have shifted.
        val movedItem = itemList[position]
    
        val json = JSONObject(hashMapOf<String, Any?>(
                "auth" to Api.auth,
                "user_id" to Api.userId,
                "item_id" to itemList[position]?.id,
                "have_sw" to if (type == WantListChildTab.WANT) 1 else 0
        )).toString()
        
        Api.getHaveUrl().httpPost().body(json).responseJson { _, _, result ->
            if (result is Result.Success) {
                val index = itemList.indexOf(movedItem)
                // If the item was already removed while the request was in flight, nothing else
                // happens.
                if (index < 0) return@responseJson
                // The parent fragment is told only after the server accepts the move.
                wantFragment?.onItemMoved(movedItem as? WantListItem, type)
    
                // In WANT, an item goes to bought, so that message is shown; in BOUGHT, the item
                // returns to the want list.
                val message = if (type == WantListChildTab.WANT) cTranslates.print("move_item_to_bought") else cTranslates.print("product_details_want_guide_modal_added")
                Toast.makeText(context, message, Toast.LENGTH_SHORT).apply {
                    setGravity(android.view.Gravity.CENTER, 0, 0)
                    show()
                }
                // This is checked before removal, so a count of 1 means this move empties the tab.
                if (itemCount == 1) { listener?.showEmptyView() }
                itemList.removeAt(index)
                notifyItemRemoved(index)
                // Rebinds the rows after the removed one so their stored positions update.
                notifyItemRangeChanged(index, itemCount)
                OldMapFragment.shouldWantListUpdate = true
            } else if (result is Result.Failure) {
                // On failure the item stays in this tab and only a log entry is written.
                showLog("can't post")
            }
        }
    }

    interface OnItemCountChangeListener {
        fun showEmptyView()
        fun hideEmptyView()
    }
    
    /**
     * Adding the first item hides the empty view before the insert.
     */
    override fun add(item: WantListItem?) {
        if (itemList.size == 0) listener?.hideEmptyView()
        super.add(item)
    }
    
    /**
     * Removing the last item shows the empty view before the removal.
     */
    override fun remove(position: Int) {
        if (itemList.size == 1) listener?.showEmptyView()
        super.remove(position)
    }
}
