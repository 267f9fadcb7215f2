/*
 * Shows a product's reviews in a list that grows ten rows at a time, with a like toggle and a
 * report action on each row. onViewCreated attaches the adapter and calls fetchReviews, which
 * downloads the whole review array once, keeps it in reviewsData and adds the first ten rows. Each
 * load-more click raises clickCtr and appends the next slice of that same array, so the server is
 * not asked again. The nested adapter binds each Review and posts likes, unlikes and reports.
 * newInstance stores productId in the arguments, where the lazy productId property reads it.
 */
package jp.co.aldelio.Aldelio1.productdetail

import android.content.Context
import android.graphics.Color
import android.icu.text.SimpleDateFormat
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Locale

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.extension.setDisable
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.common.itemdecoration.LinearItemDecoration
import jp.co.aldelio.Aldelio1.common.model.Const
import jp.co.aldelio.Aldelio1.common.model.Review
import jp.co.aldelio.Aldelio1.common.utils.Translates
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder

import org.json.JSONArray
import org.json.JSONObject

class ProductDetailReviewFragment: BaseFragment() {

    override val logTag: String = ProductDetailFragment::class.java.simpleName

    /**
     * Read once on first use from the arguments that newInstance fills; null when the fragment was
     * built without them.
     */
    private val productId: String? by lazy { arguments?.getString("productId") }

    /**
     * Looked up again on every access and goes through requireView, so it can only be used while
     * the fragment has a view.
     */
    private val recyclerView: RecyclerView get() = requireView().findViewById<RecyclerView>(R.id.recycler_fragment_product_detail_info)

    private val mAdapter by lazy { ReviewRecyclerAdapter(mContext) }

    /**
     * Number of ten-review pages shown so far: page n covers indexes (n - 1) * 10 until n * 10,
     * and page 1 is added by fetchReviews.
     */
    private var clickCtr = 1
    /**
     * Full review array from the last successful fetch; it stays null when the request fails or
     * the response has no "reviews" key.
     */
    private var reviewsData: JSONArray? = null

    override fun getLayout() = R.layout.fragment_product_detail_review

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView.apply {

            adapter = mAdapter

            addItemDecoration(LinearItemDecoration(scale, 16))
        }

        // Fetches only while nothing is held, so a view recreated for the same fragment instance
        // keeps the reviews already in mAdapter instead of requesting them again.
        if (reviewsData == null) fetchReviews(productId)

        requireView().findViewById<TextView>(R.id.recycler_fragment_product_detail_info_load_more).setOnClickListener {

            if (reviewsData != null) {

                // reveal the next page of 10 reviews
                clickCtr++

                var loops = reviewsData!!.length()

                // With 25 reviews, the second click gives clickCtr 2, and 25 > 20 adds indexes 10
                // to 19. The third click gives clickCtr 3, 25 > 30 fails, so loops stays 25,
                // indexes 20 to 24 are added and both controls are disabled. With exactly 20
                // reviews, the second click already disables them.
                if (reviewsData!!.length() > clickCtr * 10) {

                    loops = clickCtr * 10

                } else {

                    requireView().findViewById<TextView>(R.id.recycler_fragment_product_detail_info_load_more).setDisable()

                    requireView().findViewById<TextView>(R.id.recycler_fragment_product_detail_info_load_more_plus_icon).setDisable()
                }

                for (i in (clickCtr - 1) * 10 until loops) {

                    val item = Utils.Object.toClassObject(reviewsData!!.getJSONObject(i), Review::class)

                    mAdapter.add(item)
                }

            } else {

                // Reached when no review array is held, for example before the response arrives or
                // after a failed fetch; the controls stay disabled from then on.
                requireView().findViewById<TextView>(R.id.recycler_fragment_product_detail_info_load_more).setDisable()

                requireView().findViewById<TextView>(R.id.recycler_fragment_product_detail_info_load_more_plus_icon).setDisable()
            }
        }
    }

    private fun fetchReviews(productId: String?) {

        // The callback first returns if the fragment is no longer added, so that requireView and
        // the context are not used after it leaves its activity.
        Api.getReviewUrl(productId.orEmpty()).httpGet().responseJson { request, response, result ->

            if (!isAdded) return@responseJson

            when (result) {

                is Result.Success -> {

                    // The response body is read as a JSON object; without a "reviews" key nothing
                    // is added and the load-more controls stay enabled.
                    val data = result.value.obj()

                    if (data.has("reviews")) {

                        reviewsData = data.getJSONArray("reviews")

                        // More than ten reviews shows the first page and leaves load-more enabled.
                        // Ten or fewer, for example exactly 10, shows them all at once and
                        // disables the controls, since no later page exists.
                        if (reviewsData!!.length() > 10) {

                            for (i in 0..9) {

                                val item = Utils.Object.toClassObject(reviewsData!!.getJSONObject(i), Review::class)

                                mAdapter.add(item)
                            }
                        } else {

                            for (i in 0 until reviewsData!!.length()) {

                                val item = Utils.Object.toClassObject(reviewsData!!.getJSONObject(i), Review::class)

                                mAdapter.add(item)
                            }

                            requireView().findViewById<TextView>(R.id.recycler_fragment_product_detail_info_load_more).setDisable()

                            requireView().findViewById<TextView>(R.id.recycler_fragment_product_detail_info_load_more_plus_icon).setDisable()
                        }
                    }
                }

                is Result.Failure -> {

                    // A failed request shows a translated error toast and logs the request,
                    // response and result; reviewsData stays null.
                    Toast.makeText(mContext, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                    showLog("failed to fetch data $request, $response, $result")
                }
            }

        }
    }

    // adapter
    class ReviewRecyclerAdapter(val mContext: Context): BaseRecyclerAdapter<Review>() {

        override val logTag: String = ReviewRecyclerAdapter::class.java.simpleName
        /**
         * Each row is inflated from the product comment layout.
         */
        override val getLayout: Int = R.layout.recyclerview_product_detail_comment

        /**
         * The translation helper is created on first use from the adapter's context.
         */
        private val cTranslates: Translates by lazy { Translates(mContext) }

        private var dialog: AlertDialog? = null

        /**
         * Loads the strings for the local language the first time the adapter is attached, so the
         * print calls while binding have text to return.
         */
        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)

            if (cTranslates.isLoaded()) return
            else cTranslates.load(Api.getLocalLang())
        }

        /**
         * Binds one row from itemList. The item may be null, and most fields then fall back to
         * placeholder text.
         */
        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {

            val item = itemList[position]

            // Gold marks a comment the user likes; grey marks one that is not liked or whose state
            // is null.
            val commentIsLike = if (item?.stillLikeComment == true) Color.rgb(255,215,0) else Color.rgb(169,169,169)

            holder.itemView.apply {

                findViewById<TextView>(R.id.text_username_recyclerview_product_detail_comment).text = item?.username ?: "No Name"

                findViewById<RatingBar>(R.id.rating_bar_recyclerview_product_detail_comment).rating = item?.star?.toFloat() ?: 0f

                findViewById<TextView>(R.id.text_read_more_comment).text = cTranslates.print("rev_read_more")
                findViewById<TextView>(R.id.text_report_recyclerview_product_detail_comment).text = cTranslates.print("rev_report")

                // A null review counts as length 0. A review longer than Const.MAX_COMMENT_LENGHT
                // shows its first 63 characters plus "..." and the read-more link.
                if ((item?.review?.length ?: 0) > Const.MAX_COMMENT_LENGHT) {

                    findViewById<TextView>(R.id.text_read_more_comment).setVisible()

                    findViewById<TextView>(R.id.text_comment_recyclerview_product_detail_comment).text = item?.review?.substring(0,63) + "..."

                } else {

                    findViewById<TextView>(R.id.text_read_more_comment).setInvisible()

                    findViewById<TextView>(R.id.text_comment_recyclerview_product_detail_comment).text = item?.review ?: "No Review"

                }

                findViewById<TextView>(R.id.text_comment_like_count_recyclerview_product_detail_comment).text = item?.likeComment?.toString() ?: "0"

                val username = item?.username

                // This later assignment replaces the one above: an empty username now also shows
                // "No Name", not just a null one.
                findViewById<TextView>(R.id.text_username_recyclerview_product_detail_comment).text = if (item != null && username != null && !username.isEmpty()) username else "No Name"

                // read more

                findViewById<TextView>(R.id.text_read_more_comment).setOnClickListener {

                     // Shows the full text only until the row is bound again, which truncates it
                     // once more.
                     findViewById<TextView>(R.id.text_read_more_comment).setInvisible()
                     findViewById<TextView>(R.id.text_comment_recyclerview_product_detail_comment).text = item?.review
                }

                // like comment
                holder.itemView.findViewById<ConstraintLayout>(R.id.layout_like_recyclerview_product_detail_comment).setOnClickListener {

                    // The position captured at bind time is passed so the same row can be rebound
                    // after the request.
                    handleLikeComment(item, holder.itemView, position)
                }

                holder.itemView.findViewById<TextView>(R.id.text_report_recyclerview_product_detail_comment).setOnClickListener {

                    handleReportComment(item, holder.itemView, position)
                }

                findViewById<ImageView>(R.id.image_like_finger_recyclerview_product_detail_comment).setColorFilter(commentIsLike)

                // reviewDate is in seconds; times 1_000 gives the milliseconds the formatter
                // needs, so 1600000000 becomes 1600000000000. A missing reviewDate shows no date.
                findViewById<TextView>(R.id.text_date_recyclerview_product_detail_comment).text = item?.reviewDate?.let { SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN).format(it.times(1_000)) } ?: ""

                // A userCountry code from "1" to "8" picks a flag drawable; any other value, or
                // null, hides the image.
                when (item?.userCountry) {

                    "1" -> findViewById<ImageView>(R.id.image_column_comment_user_country).setImageResource(R.drawable.ic_kantaiji)

                    "2" -> findViewById<ImageView>(R.id.image_column_comment_user_country).setImageResource(R.drawable.ic_hantaiji)

                    "3" -> findViewById<ImageView>(R.id.image_column_comment_user_country).setImageResource(R.drawable.ic_hongkong)

                    "4" -> findViewById<ImageView>(R.id.image_column_comment_user_country).setImageResource(R.drawable.ic_english)

                    "5" -> findViewById<ImageView>(R.id.image_column_comment_user_country).setImageResource(R.drawable.ic_japan)

                    "6" -> findViewById<ImageView>(R.id.image_column_comment_user_country).setImageResource(R.drawable.ic_hangul)

                    "7" -> findViewById<ImageView>(R.id.image_column_comment_user_country).setImageResource(R.drawable.ic_thai)

                    "8" -> findViewById<ImageView>(R.id.image_column_comment_user_country).setImageResource(R.drawable.ic_vietnam)

                    else -> findViewById<ImageView>(R.id.image_column_comment_user_country).setInvisible()
                }

                // A null imageProfile also takes this branch, since null does not equal an empty
                // string. Only an empty string falls back to the thumbnail chosen from gender and
                // userId.
                if (item?.imageProfile != "") {

                    Picasso.get().load(item?.imageProfile).into(findViewById<CircleImageView>(R.id.image_profile_recyclerview_product_detail_comment))

                } else {

                    // A null gender becomes the string "null" here before it is passed to the
                    // thumbnail lookup.
                    val sex = item!!.gender.toString()
                    val defaultPhoto = Utils.Thumbnail.showThumbnailByGender(sex, item.userId ?: "")

                    findViewById<CircleImageView>(R.id.image_profile_recyclerview_product_detail_comment).setImageResource(defaultPhoto)
                }

            }

        }

        /**
         * Sends the like toggle for one comment: auth, user id, lang 2, the review id and
         * is_product true go as a JSON body. Colour and count for the new state are worked out
         * before the request.
         */
        private fun handleLikeComment(item: Review?, view: View, position: Int) {

            val commentData = hashMapOf(
                "auth" to Api.auth,
                "user_id" to Api.userId,
                "lang" to 2,
                "comment_id" to item?.itemReviewId,
                "is_product" to true
            )

            // Liked state picks the endpoint: not liked posts to likeCommentUrl, liked posts to
            // dislikeCommentUrl. A null item or a null stillLikeComment counts as not liked, as the
            // row shows it.
            val url = if (item?.stillLikeComment != true) Api.getLikeCommentUrl() else Api.getDislikeCommentUrl()

            // The colour the row should show after the toggle: gold once liked, grey once unliked.
            val color = if (item?.stillLikeComment != true) Color.rgb(255,215,0) else Color.rgb(169,169,169)

            // Worked example: likeComment 5 and not liked gives 6; 5 and liked gives 4.
            val likeTotalCount: Long? = if (item?.stillLikeComment != true) {
                              item?.likeComment?.plus(1)
            } else item?.likeComment?.minus(1)

            val jsonData = JSONObject(commentData)

            url.httpPost().body(jsonData.toString()).responseJson { _, _, response ->

                when(response) {

                    is Result.Success -> {

                        // On success the visible row is updated at once, and then the stored item
                        // is changed to match.
                        view.findViewById<ImageView>(R.id.image_like_finger_recyclerview_product_detail_comment).setColorFilter(color)

                        view.findViewById<TextView>(R.id.text_comment_like_count_recyclerview_product_detail_comment).text = likeTotalCount.toString()

                        // The stored state and count flip exactly as above, so a later bind shows
                        // the same values the views were just given.
                        item?.stillLikeComment = item?.stillLikeComment != true

                        if (item?.stillLikeComment == true) item?.likeComment = item?.likeComment?.plus(1)
                        else item?.likeComment = item?.likeComment?.minus(1)

                        // Rebinding from the updated item keeps the row right when the view is
                        // recycled.
                        notifyItemChanged(position)
                    }

                    is Result.Failure -> {

                        // On failure, neither the item nor the row changes, so the user can tap
                        // again.
                        Toast.makeText(mContext, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                        showLog("can't post")

                    }
                }
            }
        }

        /**
         * Asks for confirmation in a dialog. Only OK posts the report, using the review id; Cancel
         * just closes the dialog.
         */
        private fun handleReportComment(item: Review?, view: View, position: Int) {

            val builder = AlertDialog.Builder(mContext)
            builder.setTitle(cTranslates.print("rev_report"))
            builder.setMessage(cTranslates.print("alt_report_confirm"))

            builder.setPositiveButton("OK") { _, _ ->

                val commentData = hashMapOf(
                    "auth" to Api.auth,
                    "user_id" to Api.userId,
                    "lang" to 2,
                    "item_review_id" to item?.itemReviewId)

                val jsonData = JSONObject(commentData)

                Api.postItemReviewBad().httpPost().body(jsonData.toString()).responseJson { _, _, response ->

                    when(response) {

                        is Result.Success -> {

                            // A successful report only rebinds the row; nothing in the item
                            // changes.
                            notifyItemChanged(position)
                        }

                        is Result.Failure -> {

                            Toast.makeText(mContext, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                            showLog("can't post")
                        }
                    }
                }
            }
            builder.setNegativeButton("Cancel") { dialog, which ->
                // Do nothing
            }
            builder.show()

        }
    }

    companion object {

        /**
         * Builds the fragment with productId under the "productId" key, the key the lazy productId
         * property reads.
         */
        fun newInstance(productId: String): ProductDetailReviewFragment {

            val fragment = ProductDetailReviewFragment()

            val bundle = Bundle().apply {

                putString("productId", productId)
            }

            fragment.arguments = bundle

            return fragment
        }
    }
}
