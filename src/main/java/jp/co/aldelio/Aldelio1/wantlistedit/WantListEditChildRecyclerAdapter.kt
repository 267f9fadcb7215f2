/*
 * Shows the items of one want-list tab as rows and, when a row is tapped, asks in a popup whether
 * to remove it. Confirming shows a progress dialog and posts to the server: the WANT tab clears
 * the like flag, and any other tab clears the have flag before running the same like removal. The
 * row leaves itemList only inside a success response. The shared done callback then closes the
 * progress dialog and, on success, notifies the WantListFragment found under MainFragment, so
 * context must be a MainActivity.
 */
package jp.co.aldelio.Aldelio1.wantlistedit

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.extension.load
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.model.WantListItem
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.common.utils.Translates
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder
import jp.co.aldelio.Aldelio1.main.MainActivity
import jp.co.aldelio.Aldelio1.main.MainFragment
import jp.co.aldelio.Aldelio1.wantlist.WantListChildTab
import jp.co.aldelio.Aldelio1.wantlist.WantListContract
import jp.co.aldelio.Aldelio1.wantlist.WantListFragment

import org.json.JSONObject

class WantListEditChildRecyclerAdapter(
    private val context: Context,
    private val type: WantListChildTab
) : BaseRecyclerAdapter<WantListItem>() {

    override val logTag = WantListEditChildRecyclerAdapter::class.java.simpleName

    override val getLayout = R.layout.recyclerview_want_list_edit_child

    /**
     * Built on first use from the language stored under "lang", falling back to "1" when nothing
     * is stored.
     */
    private val cTranslates: Translates by lazy { Translates(context).apply { load(AldelioStorage(context).getValueString("lang") ?: "1") } }

    @SuppressLint("InflateParams")
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = itemList[position]
        val itemView = holder.itemView

        bind(itemView, item)
        // The listener keeps the position it was bound with; after a removal,
        // notifyItemRangeChanged rebinds the rows that follow so their listeners take their new,
        // lower positions.
        setClickListener(itemView, position)
    }

    /**
     * Every field is read null-safely, so a null item leaves the texts null and the rating bar at
     * 0. The rating text joins the average and the count, for example 4.5 and 12 give "4.5 (12)".
     */
    private fun bind(itemView: View, item: WantListItem?) {
        // レーティング
        val rating = "${item?.starAvg} (${item?.reviewCount})"
        itemView.findViewById<TextView>(R.id.text_rating_recyclerview_want_list_child).text = rating

        // いいね数
        itemView.findViewById<TextView>(R.id.text_like_count_recyclerview_want_list_child).text =
            item?.likeCount?.toString()

        // レーティングバー
        itemView.findViewById<RatingBar>(R.id.rating_bar_recyclerview_want_list_child).rating =
            item?.starAvg?.toFloat() ?: 0.toFloat()

        // 画像
        itemView.findViewById<ImageView>(R.id.image_item_recyclerview_want_list_child)
            .load(itemView.context, item?.image)

        // タイトル
        itemView.findViewById<TextView>(R.id.text_item_recyclerview_want_list_child).text =
            item?.name

        // サブタイトル
        itemView.findViewById<TextView>(R.id.text_item_caption_recyclerview_want_list_child).text =
            item?.title
    }

    private fun setClickListener(view: View, position: Int) {
        view.setOnClickListener {
            showDeletePopup(position)
        }
    }

    @SuppressLint("InflateParams")
    private fun showDeletePopup(position: Int) {
        val builder = AlertDialog.Builder(context)
        val inflater = LayoutInflater.from(context)
        // The view is inflated with no parent because the dialog supplies its own, which is why
        // InflateParams is suppressed.
        val popUpView = inflater.inflate(R.layout.popup_want_list_edit_remove, null)
        builder.setView(popUpView)
        // The dialog is created before the button listeners are set because both listeners capture
        // it to dismiss it.
        val popup = builder.create()

        // 「削除する」ボタンクリックイベント
        popUpView.findViewById<TextView>(R.id.text_delete_last_fragment_want_list_edit)
            .setOnClickListener { handleDelete(position, popup) }

        // 「残す」ボタンクリックイベント
        popUpView.findViewById<TextView>(R.id.text_not_delete_last_fragment_want_list_edit)
            .setOnClickListener { popup.dismiss() }

        popup.show()
    }

    /**
     * The confirmation closes first; the progress dialog is not cancelable, so the back key cannot
     * close it while the request is pending, and only done closes it.
     */
    private fun handleDelete(position: Int, dialog: AlertDialog) {
        dialog.dismiss()
        val pDialog = ProgressDialog(context)
        pDialog.setMessage(cTranslates.print("select_list_delete_success"))
        pDialog.setCancelable(false)
        pDialog.show()

        // This cast throws if the adapter was built with a Context that is not a MainActivity.
        val fragment = (context as MainActivity)
            .supportFragmentManager
            .findFragmentByTag(MainFragment::class.java.simpleName)
            // Both lookups use safe casts, so a missing or different fragment gives null and the
            // notification in done is skipped.
            as? MainFragment

        val childFragment = fragment
            ?.childFragmentManager
            ?.findFragmentByTag(WantListFragment::class.java.simpleName)
            as? WantListContract.AdapterOutput

        // The fragment is told about the deletion once the server accepts it, so a failed request
        // leaves both lists as they are.
        val done: (Boolean) -> Unit = { removed -> pDialog.dismiss(); if (removed) childFragment?.onItemDeleted(position, type) }
        if (type == WantListChildTab.WANT) {
            removeFromWant(position, done)
        } else {
            removeFromBought(position, done)
        }
    }

    /**
     * The like flag is set to 0 for the row's item; the id is sent as null if the item is null.
     */
    private fun removeFromWant(position: Int, callback: (Boolean) -> Unit) {
        val item = itemList[position]
        val params = hashMapOf(
            "auth" to Api.auth,
            "user_id" to Api.userId,
            "item_id" to item?.id,
            "like_sw" to 0
        )

        // Each pair becomes a top-level key, for example {"like_sw":0,...}.
        val jsonObject = JSONObject(params)
        Api.getLikeUrl()
            .httpPost()
            .body(jsonObject.toString())
            .responseJson { _, _, result ->
                when (result) {
                    is Result.Success -> {
                        // The row is removed only after the server accepts the request, using the
                        // position captured when the row was tapped.
                        itemList.removeAt(position)
                        notifyItemRemoved(position)
                        // This rebinds every row from the removed position to the end, for example
                        // removing row 2 of 5 rebinds the rows that are now at 2 to 4.
                        notifyItemRangeChanged(position, itemCount)
                        callback(true)
                    }
                    is Result.Failure -> {
                        // On failure itemList and the view stay unchanged and done receives false.
                        showLog("can't post")
                        callback(false)
                    }
                }
            }
    }

    /**
     * Clears the have flag first, then passes the same position to removeFromWant, so in this tab
     * the row leaves the list only in that second request.
     */
    private fun removeFromBought(position: Int, callback: (Boolean) -> Unit) {
        val item = itemList[position]
        val params = hashMapOf(
            "auth" to Api.auth,
            "user_id" to Api.userId,
            "item_id" to item?.id,
            "have_sw" to 0
        )

        val jsonObject = JSONObject(params)
        Api.getHaveUrl()
            .httpPost()
            .body(jsonObject.toString())
            .responseJson { _, _, result ->
                when (result) {
                    is Result.Success -> removeFromWant(position) { callback(true) }
                    is Result.Failure -> {
                        // A failed have request skips the like request entirely and leaves the
                        // list untouched.
                        showLog("can't post")
                        callback(false)
                    }
                }
            }
    }
}
