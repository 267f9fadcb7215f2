/*
 * Shows wish-list items on an edit screen and deletes one when its row is tapped and the popup
 * confirms. Each row is bound with the item's fields and a click listener that holds its position.
 * Confirming shows a blocking progress dialog and then posts to the like endpoint for the want
 * tab, or to the have endpoint and then the like endpoint for the bought tab. A successful like
 * post removes the item from this adapter's list. The shared completion callback then closes the
 * progress dialog and, on success, tells the owning wish-list fragment.
 */
package jp.co.aldelio.Aldelio1.wishlistedit

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.extension.load
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.model.WishListItem
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.common.utils.Translates
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder
import jp.co.aldelio.Aldelio1.main.MainActivity
import jp.co.aldelio.Aldelio1.main.MainFragment
import jp.co.aldelio.Aldelio1.wishlist.WishListChildTab
import jp.co.aldelio.Aldelio1.wishlist.WishListContract
import jp.co.aldelio.Aldelio1.wishlist.WishListFragment

import kotlinx.android.synthetic.main.popup_want_list_edit_remove.view.*
import kotlinx.android.synthetic.main.recyclerview_want_list_edit_child.view.*

import org.json.JSONObject

class WishListEditChildRecyclerAdapter(private val context: Context, private val type: WishListChildTab)
    : BaseRecyclerAdapter<WishListItem>() {

    override val logTag: String = this::class.java.simpleName
    override val getLayout = R.layout.recyclerview_want_list_edit_child

    /**
     * Created on first use, so the language loaded then stays fixed for this adapter; a missing
     * stored "lang" value falls back to "1".
     */
    private val cTranslates by lazy { Translates(context).apply { load(AldelioStorage(context).getValueString("lang") ?: "1") } }

    @SuppressLint("InflateParams")
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = itemList[position]

        holder.itemView.apply {

            // bind
            bind(this, item)

            // add click listener
            setClickListener(this, position)
        }
    }

    private fun bind(itemView: View, item: WishListItem?) {
        // With starAvg 4.5 and reviewCount 12 this reads "4.5 (12)"; a null item or field prints
        // as "null" in the template, while the rating bar falls back to 0.
        val rating = "${item?.starAvg} (${item?.reviewCount})"
        itemView.text_rating_recyclerview_want_list_child.text = rating
        itemView.text_like_count_recyclerview_want_list_child.text = item?.likeCount?.toString()
        itemView.rating_bar_recyclerview_want_list_child.rating = item?.starAvg?.toFloat() ?: 0f
        itemView.image_item_recyclerview_want_list_child.load(itemView.context, item?.image)
        itemView.text_item_recyclerview_want_list_child.text = item?.name
        itemView.text_item_caption_recyclerview_want_list_child.text = item?.title
    }

    private fun setClickListener(view: View, position: Int) {
        // The position is captured when the row is bound, so deletes depend on the rebinding in
        // removeFromWant to keep later rows pointing at their shifted index.
        view.setOnClickListener {
            showDeletePopup(position)
        }
    }

    @SuppressLint("InflateParams")
    private fun showDeletePopup(position: Int) {
        val builder = AlertDialog.Builder(context)
        val layoutInflater = LayoutInflater.from(context)
        val popupView = layoutInflater.inflate(R.layout.popup_want_list_edit_remove, null)
        builder.setView(popupView)
        val dialog = builder.create()
        popupView.text_delete_last_fragment_want_list_edit.setOnClickListener { handleDelete(position, dialog) }
        popupView.text_not_delete_last_fragment_want_list_edit.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private fun handleDelete(position: Int, dialog: AlertDialog) {
        dialog.dismiss()
        // Not cancelable, so the screen stays blocked until the completion callback dismisses it.
        val progressDialog = ProgressDialog(context).apply {
            setMessage(cTranslates.print("select_list_delete_success"))
            setCancelable(false)
            show()
        }
        // Requires the context to be a MainActivity; if either fragment lookup misses, owner is
        // null and the callback only closes the progress dialog.
        val fragment = (context as MainActivity).supportFragmentManager.findFragmentByTag(MainFragment::class.java.simpleName) as? MainFragment
        val owner = fragment?.childFragmentManager?.findFragmentByTag(WishListFragment::class.java.simpleName) as? WishListContract.AdapterOutput
        // The owning WishListFragment is told about the deletion once the server accepts it, so a
        // failed post leaves both lists as they are.
        val done: (Boolean) -> Unit = { removed -> progressDialog.dismiss(); if (removed) owner?.onItemDeleted(position, type) }
        if (type == WishListChildTab.WANT) removeFromWant(position, done)
        else removeFromBought(position, done)
    }

    internal fun removeFromWant(position: Int, callback: (result: Boolean) -> Unit) {
        val dataObject = itemList[position]
        // The body carries auth, user id, the item id (null when the entry is null) and like_sw
        // set to 0; removeFromBought sends the same fields with have_sw instead, to the have URL.
        val reqJson = JSONObject(hashMapOf("auth" to Api.auth, "user_id" to Api.userId, "item_id" to dataObject?.id, "like_sw" to 0)).toString()
        Api.getLikeUrl()
                .httpPost()
                .body(reqJson)
                .responseJson { _, _, result ->
                    when (result) {
                        is Result.Success -> {
                            itemList.removeAt(position)
                            // Removing index 2 from five rows leaves itemCount at 4, so the range
                            // change rebinds rows 2 and 3 and their listeners pick up their new
                            // positions.
                            notifyItemRemoved(position)
                            notifyItemRangeChanged(position, itemCount)
                            callback(true)
                        }
                        is Result.Failure -> showLog("can't post").also {
                            // On failure itemList is left as it was, and false closes the progress
                            // dialog without notifying the owner.
                            callback(false)
                        }
                    }
                }
    }

    private fun removeFromBought(position: Int, callback: (result: Boolean) -> Unit) {
        val dataObject = itemList[position]
        val reqJson = JSONObject(hashMapOf("auth" to Api.auth, "user_id" to Api.userId, "item_id" to dataObject?.id, "have_sw" to 0)).toString()
        Api.getHaveUrl()
                .httpPost()
                .body(reqJson)
                .responseJson { _, _, result ->
                    when (result) {
                        // a bought item is also removed from the want list
                        is Result.Success -> removeFromWant(position) {
                            // The lambda ignores the like post's result, so callback(true) runs
                            // once that second post finishes, whether it succeeds or fails.
                            callback(true)
                        }
                        is Result.Failure -> showLog("can't post").also {
                            callback(false)
                        }
                    }
                }
    }

}
