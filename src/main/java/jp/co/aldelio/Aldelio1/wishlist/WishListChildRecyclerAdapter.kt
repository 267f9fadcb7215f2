/*
 * Lists the wish-list items of one tab and moves an item to the other tab when its check button is
 * tapped. The check tap posts the item's have flag to the server. Only after a successful reply
 * does it ask the WishListFragment to take the item into the other tab, show a toast, drop the
 * item from this list and mark OldMapFragment for refresh. A row tap instead opens product detail
 * through MainFragment. The listener is told when the list goes from empty to non-empty and back.
 * Context must be a MainActivity that hosts MainFragment under its class name.
 */
package jp.co.aldelio.Aldelio1.wishlist

import android.content.Context
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.Toast

import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result

import org.json.JSONObject

import kotlinx.android.synthetic.main.recyclerview_want_list_child.view.*

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.extension.load
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.model.ActionType
import jp.co.aldelio.Aldelio1.common.model.WishListItem
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.common.utils.Translates
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder
import jp.co.aldelio.Aldelio1.main.MainActivity
import jp.co.aldelio.Aldelio1.main.MainContract
import jp.co.aldelio.Aldelio1.main.MainFragment
import jp.co.aldelio.Aldelio1.oldmap.OldMapFragment

class WishListChildRecyclerAdapter(
    private val context: Context,
    private val type: WishListChildTab
) : BaseRecyclerAdapter<WishListItem>() {

    override val logTag: String = WishListChildRecyclerAdapter::class.java.simpleName

    override val getLayout = R.layout.recyclerview_want_list_child

    var listener: OnItemCountChangeListener? = null

    /**
     * Loaded once, on first use, with the stored "lang" value, or "1" when none is stored.
     */
    private val cTranslates by lazy { Translates(context).apply { load(AldelioStorage(context).getValueString("lang") ?: "1") } }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = itemList[position]

        // The icon shows the tab: WANT rows get the plain check and BOUGHT rows the done check.
        if(type == WishListChildTab.WANT){
            holder.itemView.image_button_check_recyclerview_want_list_child.load(context, R.drawable.ic_icon_check, 24, 24)
        } else{
            holder.itemView.image_button_check_recyclerview_want_list_child.load(context, R.drawable.ic_icon_check_done, 24, 24)
        }

        // If MainFragment isn't found or isn't a MainContract.View, the tap does nothing; a null
        // id is sent as an empty string.
        holder.itemView.setOnClickListener{
            ((context as MainActivity).supportFragmentManager.findFragmentByTag(MainFragment::class.java.simpleName) as? MainContract.View)
                ?.showProductDetailFragment(item?.id ?: "", ActionType.HISTORY.toString())
        }

        holder.itemView.image_button_check_recyclerview_want_list_child.setOnClickListener {
            // Hands over the position bound here; handleItemMove reads the item at it before
            // posting.
            handleItemMove(position, holder.itemView)
        }

        holder.itemView.image_item_recyclerview_want_list_child.load(context, item?.image)
        // Html.fromHtml turns tags and entities into plain text, so the name shows without markup.
        holder.itemView.text_item_recyclerview_want_list_child.text = Html.fromHtml(item?.name ?: "").toString()
        holder.itemView.text_item_caption_recyclerview_want_list_child.text = Html.fromHtml(item?.title ?: "").toString()
        // For example, starAvg 4.5 and reviewCount 12 give "4.5 (12)"; a null value prints as
        // "null" through the string template.
        val rating = "${item?.starAvg} (${item?.reviewCount})"
        holder.itemView.text_rating_recyclerview_want_list_child.text = rating
        holder.itemView.text_like_count_recyclerview_want_list_child.text = item?.likeCount?.toString()
        holder.itemView.rating_bar_recyclerview_want_list_child.rating = item?.starAvg?.toFloat() ?: 0F

    }

    /**
     * Needs MainFragment to be present under its tag, because the cast isn't nullable and throws
     * if the fragment is missing.
     */
    private fun handleItemMove(position: Int, view: View){

        val mainFragment = (context as MainActivity).supportFragmentManager.findFragmentByTag(MainFragment::class.java.simpleName) as MainFragment

        // have_sw is 1 when the item leaves WANT and 0 when it leaves BOUGHT, so the server flag
        // flips toward the other tab.
        val params = JSONObject(hashMapOf("auth" to Api.auth, "user_id" to Api.userId,
            "item_id" to itemList[position]?.id, "have_sw" to if(type == WishListChildTab.WANT) 1 else 0)).toString()

        // This reference lets the reply handler find the item again by identity rather than by
        // position.
        val movedItem = itemList[position]

        Api.getHaveUrl().httpPost().body(params).responseJson{ _, _, result ->
            when (result) {
                is Result.Success -> {
                    //Remove item from adapter
                    // Looks the item up again, since the list may have changed while the request
                    // was running.
                    val currentPosition = itemList.indexOfFirst { it === movedItem }
                    if(currentPosition != -1){
                        // The toast and the move to the other tab wait for the server, so a failed
                        // post leaves the item where it was.
                        (mainFragment.childFragmentManager.findFragmentByTag(WishListFragment::class.java.simpleName) as? WishListContract.View)?.onItemMoved(movedItem, type)
                        val text = if(type == WishListChildTab.WANT) cTranslates.print("move_item_to_bought") else cTranslates.print("product_details_want_guide_modal_added")
                        val toast = Toast.makeText(context, text, Toast.LENGTH_SHORT)
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        toast.show()
                        // itemCount is read before the removal, so 1 means this removal empties
                        // the list; remove() is bypassed here, so the check is repeated.
                        if(itemCount == 1) listener?.showEmptyView()
                        itemList.removeAt(currentPosition)
                        notifyItemRemoved(currentPosition)
                        // Rebinds the rows after the gap so that their click listeners take the
                        // shifted positions.
                        notifyItemRangeChanged(currentPosition, itemCount)
                    }
                    // Set on every successful reply, even when the item was no longer in the list.
                    OldMapFragment.shouldWantListUpdate = true
                }
                is Result.Failure -> {
                    // On failure the item stays in this tab and only an error toast is shown.
                    Toast.makeText(context, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                    showLog("can't post")
                }
            }
        }

    }

    /**
     * Going from zero items to one hides the empty view before the item is added.
     */
    override fun add(item: WishListItem?) {
        if(itemList.size == 0) listener?.hideEmptyView()
        super.add(item)
    }

    override fun remove(position: Int) {
        // Removing the last remaining item shows the empty view.
        if(itemList.size == 1) listener?.showEmptyView()
        super.remove(position)
    }

    interface OnItemCountChangeListener{
        fun showEmptyView()
        fun hideEmptyView()
    }
}
