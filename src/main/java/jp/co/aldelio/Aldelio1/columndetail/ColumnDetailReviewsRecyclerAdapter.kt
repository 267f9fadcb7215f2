/*
 * Binds a list of column reviews into comment rows, and sends each review's like, unlike and
 * report actions to the server. onBindViewHolder fills a row from its ColumnReviews item and wires
 * the row's taps. The like area calls handleLikeComment with the row view and the bound position,
 * and the report text calls reportComment. handleLikeComment picks the like or unlike URL from the
 * item's current stillLikeComment flag and posts the request. Only on success does it flip that
 * flag, move likeComment by one and ask for the row to be rebound, so the items in itemList hold
 * the like state that each bind reads back.
 */
package jp.co.aldelio.Aldelio1.columndetail

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.icu.text.SimpleDateFormat
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Locale
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.common.model.ColumnReviews
import jp.co.aldelio.Aldelio1.common.model.Const
import jp.co.aldelio.Aldelio1.common.utils.Translates
import jp.co.aldelio.Aldelio1.eventlogger.EventLogger
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder
import org.json.JSONObject

/**
 * The context is used for dialogs, toasts, translations and event logging, so it must be one that
 * can show an AlertDialog, such as an activity.
 */
class ColumnDetailReviewsRecyclerAdapter(private val context: Context) : BaseRecyclerAdapter<ColumnReviews>() {

    /**
     * Built on first use, which happens only when a request fails and the error toast needs the
     * translated text for the "confirm_share_error" key.
     */
    private val cTranslates: Translates by lazy {
        Translates(context)
    }

    override val logTag = ColumnDetailReviewsRecyclerAdapter::class.java.simpleName

    /**
     * Every row uses this one comment layout, and all the view IDs looked up below belong to it.
     */
    override val getLayout = R.layout.recyclerview_product_detail_comment

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // The item is handled as nullable throughout; a null item shows "No Name", no stars, "No
        // Review", a like count of "0" and a hidden country flag.
        val item = itemList[position]

        // 最初のいいね表示色
        var likeColor =
            if (item?.stillLikeComment == true) {
                // A liked review starts with the liked color, and anything else, including a null
                // flag, starts with the grey one; handleLikeComment uses the same two values.
                Color.rgb(255,215,0)
            } else {
                Color.rgb(169,169,169)
            }

        holder.itemView.apply {

            // ユーザ名
            findViewById<TextView>(R.id.text_username_recyclerview_product_detail_comment).text = item?.username ?: "No Name"

            // 星
            findViewById<RatingBar>(R.id.rating_bar_recyclerview_product_detail_comment).rating = item?.star?.toFloat() ?: 0.toFloat()


            // A missing review counts as length 0, so it takes the short branch and shows "No
            // Review".
            val commentLength = item?.review?.length ?: 0

            // A review over the limit is cut to its first 63 characters plus "..." and the
            // read-more link is shown, e.g. a 100-character review over the limit shows 63
            // characters and an ellipsis until the link is tapped.
            if (commentLength > Const.MAX_COMMENT_LENGHT) {
                findViewById<TextView>(R.id.text_read_more_comment).setVisible()

                // コメント
                findViewById<TextView>(R.id.text_comment_recyclerview_product_detail_comment).text =
                    item?.review?.substring(0, 63) + "..."
            } else {
                // The link is hidden again on each bind because a recycled row may still show it
                // from an earlier long review.
                findViewById<TextView>(R.id.text_read_more_comment).setInvisible()

                // コメント
                findViewById<TextView>(R.id.text_comment_recyclerview_product_detail_comment).text = item?.review ?: "No Review"
            }

            // Likes數字
            findViewById<TextView>(R.id.text_comment_like_count_recyclerview_product_detail_comment).text = item?.likeComment?.toString() ?: "0"

            // ユーザ名
            findViewById<TextView>(R.id.text_username_recyclerview_product_detail_comment).text = item?.username.let { it -> if (it.isNullOrEmpty()) "No Name" else it }

            // いいねの機能
            findViewById<ConstraintLayout>(R.id.layout_like_recyclerview_product_detail_comment).setOnClickListener {
                // Inside the click lambda, this is still the row view from apply, so
                // handleLikeComment can update this row's icon and count; position is the one
                // captured at this bind.
                handleLikeComment(item, this, position)
            }

            // もつと読む機能
            findViewById<TextView>(R.id.text_read_more_comment).setOnClickListener {

                // もつと読むボタン無くする処理
                findViewById<TextView>(R.id.text_read_more_comment).setInvisible()

                // コメント
                findViewById<TextView>(R.id.text_comment_recyclerview_product_detail_comment).text =
                    item?.review
            }

            // Report機能
            findViewById<TextView>(R.id.text_report_recyclerview_product_detail_comment).setOnClickListener {
                // Reporting goes through a confirmation dialog first, and nothing is sent if the
                // user cancels.
                reportComment(item)
            }

            // コメント外人情報
            when (item?.userCountry) {
                "1" -> findViewById<ImageView>(R.id.image_column_comment_user_country)
                    .setImageResource(R.drawable.ic_kantaiji)
                "2" -> findViewById<ImageView>(R.id.image_column_comment_user_country)
                    .setImageResource(R.drawable.ic_hantaiji)
                "3" -> findViewById<ImageView>(R.id.image_column_comment_user_country)
                    .setImageResource(R.drawable.ic_hongkong)
                "4" -> findViewById<ImageView>(R.id.image_column_comment_user_country)
                    .setImageResource(R.drawable.ic_english)
                "5" -> findViewById<ImageView>(R.id.image_column_comment_user_country)
                    .setImageResource(R.drawable.ic_japan)
                "6" -> findViewById<ImageView>(R.id.image_column_comment_user_country)
                    .setImageResource(R.drawable.ic_hangul)
                "7" -> findViewById<ImageView>(R.id.image_column_comment_user_country)
                    .setImageResource(R.drawable.ic_thai)
                "8" -> findViewById<ImageView>(R.id.image_column_comment_user_country)
                    .setImageResource(R.drawable.ic_vietnam)
                else -> findViewById<ImageView>(R.id.image_column_comment_user_country).setInvisible()
            }

            // 性別アイコン
            if(item?.imageProfile != ""){
                // A null imageProfile is also not equal to the empty string and takes this branch;
                // only an exact empty string falls back to the gender avatar.
                Picasso.get().load(item?.imageProfile).into(findViewById<CircleImageView>(R.id.image_profile_recyclerview_product_detail_comment))
            }else{
                // Cancelling any pending load for this recycled image view keeps an earlier row's
                // photo from arriving after the avatar is set.
                Picasso.get().cancelRequest(findViewById<CircleImageView>(R.id.image_profile_recyclerview_product_detail_comment))
                // A null gender turns into the text "null" and matches no case, so the profile
                // image is cleared.
                val gender = item?.gender.toString()

                // Gender "1" and "2" pick the avatars, and any other value clears the image so a
                // recycled row shows no stale picture.
                when(gender) {
                    "1" -> findViewById<CircleImageView>(R.id.image_profile_recyclerview_product_detail_comment).setImageResource(R.drawable.ic_avatar_male)
                    "2" -> findViewById<CircleImageView>(R.id.image_profile_recyclerview_product_detail_comment).setImageResource(R.drawable.ic_avatar_female)
                    else -> findViewById<CircleImageView>(R.id.image_profile_recyclerview_product_detail_comment).setImageDrawable(null)
                }
            }

            // 最初のいいね色
            findViewById<ImageView>(R.id.image_like_finger_recyclerview_product_detail_comment).setColorFilter(likeColor)

            // 取得する時間をフォーマットして表示する
            val formatter = SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN)
            // reviewDate is read as seconds and multiplied by 1000 for milliseconds, e.g. 86400
            // becomes 86400000; a missing date gives 0, the epoch itself.
            val postDate = item?.reviewDate?.toLong()?.times(1000) ?: 0
            // Only the day is shown, in the device's default time zone, so the same timestamp can
            // show a different day on devices in other zones.
            val formattedDate = formatter.format((postDate))
            findViewById<TextView>(R.id.text_date_recyclerview_product_detail_comment).text = formattedDate
        }
    }

    /**
     * Shows a confirmation dialog and, on OK, posts a report for the item's columnReviewId; the
     * user gets feedback only when the request fails.
     */
    private fun reportComment(item: ColumnReviews?) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage("You will report to Tabimart this review as a problem")

        builder.setPositiveButton(android.R.string.ok) { dialog, _ ->

            val requestJson = hashMapOf(
                "auth" to Api.auth,
                "user_id" to Api.userId,
                "lang" to 2,
                "column_review_id" to item?.columnReviewId
            )

            val reqJson = JSONObject(requestJson)

            // The request runs asynchronously; success is only logged, and failure shows the error
            // toast and logs the error.
            Api.reportReview().httpPost()
                .body(reqJson.toString())
                .responseJson { _, _, result ->
                    when (result) {
                        is Result.Success -> showLog("Report Success")
                        is Result.Failure -> {
                            // The same translated error text is shown when a like request fails.
                            Toast.makeText(context, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                            showLog("Report Fail")
                            showLog(result.error)
                        }
                    }
                }

            // The dialog closes as soon as the request is sent, before any response arrives.
            dialog.dismiss()
        }
        builder.setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }

        // Create the AlertDialog
        builder.create().show()
    }

    /**
     * Sends a like or unlike for the tapped review and, on success, updates the row, the item and
     * the event log. For example, an unliked review with likeComment 5 posts to the like URL with
     * like = 6. On success the row shows 6 in the liked color, the item becomes liked with
     * likeComment 6, and the row is rebound. On failure nothing in the item or the row changes.
     */
    private fun handleLikeComment(item: ColumnReviews?, view: View, position: Int) {

        val url: String
        // Like Color
        var likeColor = Color.rgb(169,169,169)
        // Like数
        val like: Long?
        // リクエストJSON
        val requestJson: HashMap<String,Any?>
        // コメントに「ありがとう」のスタンプを選択した時
        if (item?.stillLikeComment != true){
            // Like
            url = Api.getLikeCommentUrl()
            // Like Color
            likeColor = Color.rgb(255,215,0)
            // API PostBy
            requestJson = hashMapOf(
                "auth" to Api.auth,
                "user_id" to Api.userId,
                "lang" to 2,
                "comment_id" to item?.columnReviewId,
                "is_column" to true
            )
            // Like数
            like = item?.likeComment?.plus(1)
        }

        // コメントに「ありがとう」のスタンプを解くの時
        else {
            // Unliking keeps likeColor at the grey default set above.
            url = Api.getDislikeCommentUrl()

            // API PostBy
            requestJson = hashMapOf(
                "auth" to Api.auth,
                "user_id" to Api.userId,
                "lang" to 2,
                "comment_id" to item?.columnReviewId,
                "is_column" to true
            )
            // Like数
            like = item?.likeComment?.minus(1)
        }

        // Null values such as a missing columnReviewId go into the JSON object as they are.
        val reqJson = JSONObject(requestJson)
        // Postのリクエストを実行する
        url.httpPost()
            .body(reqJson.toString())
            .responseJson { _, _, result ->
                when (result) {
                    is Result.Success -> {
                        // いいね
                        view.findViewById<ImageView>(R.id.image_like_finger_recyclerview_product_detail_comment).setColorFilter(likeColor)
                        // いいね数
                        view.findViewById<TextView>(R.id.text_comment_like_count_recyclerview_product_detail_comment).text = like.toString()
                        // いいね保存する
                        item?.stillLikeComment = item?.stillLikeComment != true
                        // いいねロガー
                        if (item?.stillLikeComment == true) {
                            // Like数増やす
                            EventLogger(context).log("コラム詳細_レビューにいいねボタン_追加", hashMapOf("type" to "タップ"))
                            // The count is worked out again from the item rather than reused from
                            // like, which gives the number just shown because both start from the
                            // same likeComment.
                            item?.likeComment = item?.likeComment?.plus(1)
                        } else {
                            // Like数減らす
                            EventLogger(context).log("コラム詳細_レビューにいいねボタン_解除", hashMapOf("type" to "タップ"))
                            item?.likeComment = item?.likeComment?.minus(1)
                        }
                        // Rebinding the row from the updated item repaints the icon color and
                        // count from its stillLikeComment and likeComment, so the bound state
                        // matches the direct view updates above.
                        notifyItemChanged(position)
                    }
                    is Result.Failure -> {
                        // A failed request leaves the flag and the count untouched, so tapping
                        // again retries the same action.
                        Toast.makeText(context, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                        showLog("can't post")
                    }
                }
            }
    }
}
