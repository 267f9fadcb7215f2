/*
 * Shows product reviews in a list, each row with name, star rating, text, like count, date and a
 * like button. Rows bind from itemList held by the base adapter. Tapping like posts a like or
 * dislike request, and on success the code updates the row's views and the Review object, then
 * asks the adapter to rebind that row. The Review's stillLikeComment flag decides which request is
 * sent and the button tint: gold when liked, grey otherwise.
 */
package jp.co.aldelio.Aldelio1.productdetail

import android.content.Context
import android.graphics.Color
import android.icu.text.SimpleDateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.model.Review
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder
import kotlinx.android.synthetic.main.recyclerview_product_detail_comment.view.*
import org.json.JSONObject
import java.util.Locale

class PDetailCommentRecyclerAdapter(private val context: Context) :
    BaseRecyclerAdapter<Review>() {
    override val logTag: String =
        PDetailCommentRecyclerAdapter::class.java.simpleName
    override val getLayout: Int =
        R.layout.recyclerview_product_detail_comment


    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.recyclerview_product_detail_comment,
                parent,
                false
            )
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: ItemViewHolder,
        position: Int
    ) {
        val item = itemList[position]
        // A null item or a null flag counts as not liked.
        val stillLike = item?.stillLikeComment == true
        val select =
            if (stillLike) Color.rgb(255, 215, 0) else Color.rgb(169,169,169)
        holder.itemView.text_username_recyclerview_product_detail_comment.text =
            item?.username ?: "No Name"
        holder.itemView.rating_bar_recyclerview_product_detail_comment.rating =
            item?.star?.toFloat() ?: 0F
        holder.itemView.text_comment_recyclerview_product_detail_comment.text =
            item?.review ?: "No Review"
        holder.itemView.text_comment_like_count_recyclerview_product_detail_comment.text =
            item?.likeComment?.toString() ?: "0"
        // This replaces the name set above, so an empty name shows No Name as well as a null one.
        val username:String? =item?.username
        holder.itemView.text_username_recyclerview_product_detail_comment.text=
            when{
                username.isNullOrEmpty() -> "No Name"
                else ->item?.username
            }


        // The listener captures this bind's item and position; handleLikeComment uses the position
        // to refresh the row.
        holder.itemView.layout_like_recyclerview_product_detail_comment.setOnClickListener {
            handleLikeComment(item, holder.itemView, position)
        }
        holder.itemView.image_like_finger_recyclerview_product_detail_comment.setColorFilter(select)
        val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN)
        // reviewDate is multiplied by 1000 before formatting because the formatter takes
        // milliseconds, so a value of 90 becomes 90,000; a null date leaves the text empty.
        val timeStamp: String = item?.reviewDate?.let { sdf.format(it.times(1000)) } ?: ""
        holder.itemView.text_date_recyclerview_product_detail_comment.text =
            timeStamp

    }


    private fun handleLikeComment(item: Review?, view: View, position: Int) {
        val requestBody = hashMapOf<String, Any?>(
            "auth" to Api.auth,
            "user_id" to Api.userId,
            "lang" to 2,
            "comment_id" to item?.itemReviewId,
            "is_product" to true
        )
        // item like => push likeComment url
        val url = if (item?.stillLikeComment != true) {
            Api.getLikeCommentUrl()
        } else {
            // item unlike => push dislikeComment url
            Api.getDislikeCommentUrl()
        }

        // The new tint and count come from the state before the request. With likeComment 4 and
        // not yet liked, the row will show 5 in gold; if already liked, it will show 3 in grey.
        val select =
            if (item?.stillLikeComment != true) Color.rgb(
                255,
                215,
                0
            ) else Color.rgb(169,169,169)
        val count: Long? = if (item?.stillLikeComment != true) {
            (item?.likeComment?.plus(1))
        } else {
            (item?.likeComment?.minus(1))
        }

        val jsonObject = JSONObject(requestBody)
        url.httpPost().body(jsonObject.toString()).responseJson { _, _, result ->
            when (result) {
                is Result.Success -> {
                    // On success the views change first. Then the flag is flipped and likeComment
                    // moves by one in the same direction, so the rebind from notifyItemChanged
                    // shows the same values.
                    showLog(result.value.obj().toString())
                    // Set like count
                    view.image_like_finger_recyclerview_product_detail_comment.setColorFilter(select)
                    view.text_comment_like_count_recyclerview_product_detail_comment.text =
                        "$count"
                    // like or dislike comment
                    // set isLikeComment to send to adapter
                    item?.stillLikeComment = item?.stillLikeComment != true
                    if (item?.stillLikeComment == true) {
                        // vote + 1 when user like
                        item?.likeComment = item?.likeComment?.plus(1)
                    } else {
                        item?.likeComment = item?.likeComment?.minus(1)
                    }
                    notifyItemChanged(position)
                }
                is Result.Failure -> {
                    // On failure the code only logs; the flag, count and tint stay as they were,
                    // so a second tap sends the same request again.
                    showLog("can't post")
                }
            }
        }

    }
}
