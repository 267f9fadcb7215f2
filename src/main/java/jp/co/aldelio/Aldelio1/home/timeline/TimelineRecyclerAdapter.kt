/*
 * Backs a RecyclerView of timeline entries: product likes, scans and comments, shared-item likes
 * and comments, and column likes and comments. Each entry is held as a nullable TimelineItem in
 * itemList. onCreateViewHolder picks one of three layouts from the item's displayType, and
 * onBindViewHolder routes to the matching show method, which fills the same set of fields through
 * helpers keyed on itemType. Tapping a card opens a product or column detail through the
 * MainFragment found by tag. Tapping the like icon updates the stored item in place, rebinds its
 * row and posts the change to an endpoint chosen by getPostUrl and getPostRequest.
 */
package jp.co.aldelio.Aldelio1.home.timeline

import android.content.Context
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result

import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.extension.load
import jp.co.aldelio.Aldelio1.common.extension.loadWithCenterCrop
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.extension.setDisable
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.common.model.ActionType
import jp.co.aldelio.Aldelio1.common.model.SEX
import jp.co.aldelio.Aldelio1.common.model.TimelineItem
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.common.utils.Translates
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.main.MainActivity
import jp.co.aldelio.Aldelio1.main.MainContract
import jp.co.aldelio.Aldelio1.main.MainFragment
import jp.co.aldelio.Aldelio1.oldmap.OldMapFragment

import org.json.JSONObject

import timber.log.Timber

/**
 * The context must be an activity of the right type. It is cast to AppCompatActivity during
 * construction for screen metrics, and to MainActivity the first time mainFragment is read. A
 * context of another type throws ClassCastException at that point.
 */
class TimelineRecyclerAdapter(private val context: Context) : RecyclerView.Adapter<ItemViewHolder>() {

    /**
     * Holds entries in display order, and null entries are allowed. The helpers fall back to
     * defaults for null: the anonymous avatar, "0" counts, an empty title, the large layout and a
     * hidden comment line. Items enter only through add and leave only through clear.
     */
    private val itemList: MutableList<TimelineItem?> = mutableListOf()
    private val scale = Utils.Size.getScale(context as AppCompatActivity)
    private val screenWidth = Utils.Size.getScreenWidth(context as AppCompatActivity)
    /**
     * Lazy, so Translates and AldelioStorage are first built in onCreateViewHolder rather than
     * while the adapter is constructed.
     */
    private val cTranslates: Translates by lazy { Translates(context) }
    private val aldelioStorage: AldelioStorage by lazy { AldelioStorage(context) }
    /**
     * Width and height in pixels for the square large image: the screen width less 48 units
     * multiplied by scale. With a screenWidth of 1080 and a scale of 3 it is 1080 - 144 = 936.
     */
    private val largeImageWidth = screenWidth - (48 * scale)

    /**
     * Resolved on the first card tap by using MainFragment's simple class name as a fragment tag.
     * It is null if no fragment has that tag or that fragment is not a MainContract.View, and
     * showDetailPage then does nothing. Because it is lazy, that first result, null included, is
     * kept for the adapter's lifetime.
     */
    private val mainFragment: MainContract.View? by lazy {
        (context as MainActivity)
            .supportFragmentManager
            .findFragmentByTag(MainFragment::class.java.simpleName) as? MainContract.View
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // Loads the translation table for the stored language before the holder is bound,
        // defaulting to "1" when no "lang" value is stored. This runs on every holder creation, so
        // rows created later print in the current language.
        cTranslates.load(aldelioStorage.getValueString("lang") ?: "1")

        // The view type is the position, so the layout is picked from the item itself
        return when (itemList[viewType]?.displayType) {
            // Any displayType other than these two gets the large layout, including LARGE_IMAGE,
            // an unknown value or a null item.
            MEDIUM_IMAGE -> ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_timeline_medium, parent, false))
            NO_IMAGE -> ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_timeline_no, parent, false))
            else -> ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_timeline_large, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * The item captured here is the list element itself, so the click handlers set in the show
     * methods change the stored TimelineItem, and later rebinds of this position see the change.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = itemList[position]

        Timber.tag("TIMELINE").d("$position: ${item?.itemLikeCount}")

        // This branch must match the layout chosen in onCreateViewHolder, because each show method
        // looks up ids that exist only in its own layout. Both switch on the same displayType.
        when (item?.displayType) {
            NO_IMAGE -> showNoImageType(holder, item, position)
            MEDIUM_IMAGE -> showMediumImageType(holder, item, position)
            else -> showLargeImageType(holder, item, position)
        }

        holder.itemView.setOnClickListener {
            showDetailPage(item)
        }
    }

    /**
     * Product like, scan and comment entries open the product detail keyed by itemId, and column
     * entries open the column detail keyed by elementId. A missing id is passed as an empty
     * string. Shared-item types, unknown types and null items do nothing on tap.
     */
    private fun showDetailPage(item: TimelineItem?) {
        when (item?.itemType) {
            ITEM_LIKE, ITEM_SCAN, ITEM_COMMENT -> mainFragment?.showProductDetailFragment(productId = item.itemId ?: "", actionType = ActionType.TIMELINE.toString())
            COLUMN_COMMENTS, COLUMN_LIKE -> mainFragment?.showColumnDetailFragment(id = item.elementId ?: "")
        }
    }

    /**
     * Builds the name shown before the action text. The username field depends on itemType: like
     * types read likeUsername, comment types read commentUsername, and every other type reads
     * scanUsername. When that field is null, the fallback is "<age>+ <translated sex>", or the
     * translated sex alone when age is null or empty. A null sex is read as "0" before
     * translation. Example: age "30", sex "2" and no username give "30+ " followed by the printed
     * text for sex "2".
     */
    private fun getWillShowUserName(item: TimelineItem?): String {
        return when (item?.itemType) {
            PAYKESHARE_ITEM_LIKE, ITEM_LIKE, COLUMN_LIKE -> {
                item.likeUsername ?: if (item.age != null && item.age != "") "${item.age}+ ${cTranslates.print(SEX.getSexStringTranslate(item.sex ?: 0.toString()))}"
                else cTranslates.print(SEX.getSexStringTranslate(item?.sex ?: 0.toString()))
            }
            COLUMN_COMMENTS, PAYKESHARE_ITEM_COMMENT, ITEM_COMMENT -> {
                item.commentUsername ?: if (item.age != null && item.age != "") "${item.age}+ ${cTranslates.print(SEX.getSexStringTranslate(item.sex ?: 0.toString()))}"
                else cTranslates.print(SEX.getSexStringTranslate(item?.sex ?: 0.toString()))
            }
            else -> {
                item?.scanUsername ?: if (item?.age != null && item.age != "") "${item.age}+ ${cTranslates.print(SEX.getSexStringTranslate(item.sex ?: 0.toString()))}"
                else cTranslates.print((SEX.getSexStringTranslate(item?.sex ?: 0.toString())))
            }
        }
    }

    /**
     * Picks the translated action phrase appended directly after the user name. Every template has
     * ":0" stripped, and the "with others" templates have ":1" replaced by the count. A count that
     * is null or exactly "1" uses the single-actor phrase. Any other string, "0" included, uses
     * the "with others" phrase. Example: an ITEM_LIKE with itemLikeCount "5" fills ":1" with "5".
     */
    private fun getWillShowTextNextToUserName(item: TimelineItem?): String {
        return when (item?.itemType) {
            COLUMN_COMMENTS -> cTranslates.print("timeline_action_article_commented").replace(":0", "")
            PAYKESHARE_ITEM_LIKE, ITEM_LIKE -> {
                when (item.itemLikeCount) {
                    null, 1.toString() -> cTranslates.print("timeline_action_product_liked").replace(":0", "")
                    else -> cTranslates.print("timeline_action_product_liked_with_others")
                        .replace(":0", "")
                        .replace(":1", item.itemLikeCount.toString())
                }
            }
            PAYKESHARE_ITEM_COMMENT, ITEM_COMMENT -> cTranslates.print("timeline_action_product_commented").replace(":0", "")
            COLUMN_LIKE -> {
                when (item.itemLikeCount) {
                    null, 1.toString() -> cTranslates.print("timeline_action_article_liked").replace(":0", "")
                    else -> cTranslates.print("timeline_action_article_liked_with_others")
                        .replace(":0", "")
                        .replace(":1", item.itemLikeCount.toString())
                }
            }
            else -> {
                // Scans, unknown types and a null item land here and are counted by scanCount.
                when (item?.scanCount) {
                    null, 1.toString() -> cTranslates.print("timeline_action_product_scanned").replace(":0", "")
                    else -> cTranslates.print("timeline_action_product_scanned_with_others")
                        .replace(":0", "")
                        .replace(":1", item?.scanCount.toString())
                }
            }
        }
    }

    /**
     * Chooses a bundled avatar by sex code when the entry has no profile image URL. "1" and "2"
     * get their own drawables, and every other code, including null, gets the anonymous one.
     */
    private fun getUserImage(item: TimelineItem?): Int {
        return if (item == null) R.drawable.ic_avatar_anonymous
        else {
            when (item.sex) {
                "0" -> R.drawable.ic_avatar_anonymous
                "1" -> R.drawable.ic_avatar_male
                "2" -> R.drawable.ic_avatar_female
                else -> R.drawable.ic_avatar_anonymous
            }
        }
    }

    /**
     * Fills the large layout, loading the product image as a square of largeImageWidth on each
     * side. The like handler runs in a fixed order: flip the icon, compute the new count from the
     * still unflipped flag, let updateItemLikeCount change the stored count and flip isItemLiked,
     * rebind the row, and post last. Posting last means getPostUrl and getPostRequest read the
     * flipped flag.
     */
    private fun showLargeImageType(holder: ItemViewHolder, item: TimelineItem?, position: Int) {
        holder.itemView.findViewById<CardView>(R.id.card_recyclerview_timeline_large).requestLayout()

        val profileURL = item?.scanUserImage

        // The profile image always comes from scanUserImage, whatever the item type. A null or
        // empty value falls back to the sex-based drawable; otherwise Picasso loads the URL into
        // the round view.
        if (profileURL == "" || profileURL == null) holder.itemView.findViewById<CircleImageView>(R.id.image_profile_recyclerview_timeline_large).setImageResource(getUserImage(item))
        else Picasso.get().load(profileURL).into(holder.itemView.findViewById<CircleImageView>(R.id.image_profile_recyclerview_timeline_large))

        val largeImageView = holder.itemView.findViewById<ImageView>(R.id.image_item_recyclerview_timeline_large)
        largeImageView.loadWithCenterCrop(context = context, imageUrl = item?.itemImage, imageWidth = largeImageWidth, imageHeight = largeImageWidth)

        val userNameText = holder.itemView.findViewById<TextView>(R.id.text_user_recyclerview_timeline_large)
        // No separator is inserted between the name and the action phrase, so any spacing has to
        // come from the translated phrase itself.
        userNameText.text = "${getWillShowUserName(item)}${getWillShowTextNextToUserName(item)}"

        val productTitleText = holder.itemView.findViewById<TextView>(R.id.text_product_title_recyclerview_timeline_large)
        productTitleText.text = getItemTitle(item)

        val descTitle = item?.itemDescTitle

        val productCategoryText = holder.itemView.findViewById<TextView>(R.id.text_product_category_recyclerview_timeline_large)
        if (descTitle != null && descTitle.isNotEmpty()) {
            productCategoryText.setVisible()
            productCategoryText.text = descTitle
        } else {
            productCategoryText.setInvisible()
        }

        val ratingBar = holder.itemView.findViewById<RatingBar>(R.id.rating_bar_recyclerview_timeline_large)
        // Set once here, using 0 for a missing average, and set again below only when an average
        // exists.
        ratingBar.rating = item?.itemStarAvg?.toFloat() ?: 0.0F

        val itemWantCountText = holder.itemView.findViewById<TextView>(R.id.text_want_count_recyclerview_timeline_large)
        itemWantCountText.text = getWantCount(item)

        val itemLikeCountText = holder.itemView.findViewById<TextView>(R.id.text_like_count_recyclerview_timeline_large)
        itemLikeCountText.text = getLikeCount(item)

        // Unlike the medium and no-image layouts, this layout sets the rating text whether or not
        // an average exists. The check below then only toggles the two views.
        val rateStarAvg = "${item?.itemStarAvg} (${item?.itemReviewQty})"
        val rateText = holder.itemView.findViewById<TextView>(R.id.text_rate_recyclerview_timeline_large)
        rateText.text = rateStarAvg

        if (item?.itemStarAvg == null) {
            ratingBar.setDisable()
            rateText.setDisable()
        } else {
            ratingBar.setVisible()
            rateText.setVisible()
            ratingBar.rating = item.itemStarAvg?.toFloat() ?: 0.0F
        }

        val reviewText = item?.reviewText
        val reviewTextView = holder.itemView.findViewById<TextView>(R.id.text_review_recyclerview_timeline_large)
        if (reviewText != null && reviewText.isNotEmpty()) {
            reviewTextView.setVisible()
            reviewTextView.text = reviewText
        } else {
            reviewTextView.setInvisible()
        }

        val likeOrDislike = holder.itemView.findViewById<ImageView>(R.id.image_like_recyclerview_timeline_large)
        // The icon is selected whenever isItemLiked is anything other than "0", null included.
        likeOrDislike.setSelected(item?.isItemLiked != 0.toString())

        likeOrDislike.setOnClickListener {
            // The icon is flipped before the flag. At this point isItemLiked still holds the old
            // value, so "0" selects the icon.
            likeOrDislike.setSelected(item?.isItemLiked == 0.toString())

            // This must run before updateItemLikeCount, because both read the unflipped flag and
            // the stored count. Example: with a count of "4" and a flag of "0" it shows "5". Run
            // afterwards, it would read "5" with a flag of "1" and show "4" again.
            itemWantCountText.text = getWantCountAfterPost(item)

            updateItemLikeCount(item)

            // Rebinds this position from the updated item, which resets the icon and counts from
            // the stored values. position is the value captured when this row was bound.
            notifyItemChanged(position)

            // Runs last so the request URL and body are built from the flipped flag.
            handleWantImageClick(item)
        }

        val commentText = holder.itemView.findViewById<TextView>(R.id.text_comment_recyclerview_timeline_large)
        setCommentTextState(commentText, item)

        val timeText = holder.itemView.findViewById<TextView>(R.id.text_time_recyclerview_timeline_large)
        // Elapsed time is measured from now back to createdAt, which is parsed with toLong. A null
        // createdAt is passed as 0.
        timeText.text = Utils.Time.getTimestampText(context, System.currentTimeMillis(), item?.createdAt?.toLong() ?: 0)
    }

    /**
     * Fills the medium layout much like the large one. The differences are that the image is
     * loaded without a fixed size, and the rating text is set only when an average exists. The
     * like handler follows the same order of steps.
     */
    private fun showMediumImageType(holder: ItemViewHolder, item: TimelineItem?, position: Int) {
        val profileURL = item?.scanUserImage

        if (profileURL == "" || profileURL == null) {
            val profileImage = holder.itemView.findViewById<CircleImageView>(R.id.image_profile_recyclerview_timeline_medium)
            profileImage?.setImageResource(getUserImage(item))
        } else {
            Picasso.get().load(profileURL).into(holder.itemView.findViewById<CircleImageView>(R.id.image_profile_recyclerview_timeline_medium))
        }

        val userName = holder.itemView.findViewById<TextView>(R.id.text_user_recyclerview_timeline_medium)
        userName.text = "${getWillShowUserName(item)}${getWillShowTextNextToUserName(item)}"

        val itemTitleText = holder.itemView.findViewById<TextView>(R.id.text_product_title_recyclerview_timeline_medium)
        itemTitleText.text = getItemTitle(item)

        val descTitle = item?.itemDescTitle

        val itemCategory = holder.itemView.findViewById<TextView>(R.id.text_product_category_recyclerview_timeline_medium)

        if (descTitle != null && descTitle.isNotEmpty()) {
            itemCategory.setVisible()
            itemCategory.text = descTitle
        } else {
            itemCategory.setInvisible()
        }

        val mediumImageView = holder.itemView.findViewById<ImageView>(R.id.image_card_recyclerview_timeline_medium)
        mediumImageView.load(context = context, imageUrl = item?.itemImage)

        val want = holder.itemView.findViewById<TextView>(R.id.text_want_count_recyclerview_timeline_medium)
        want.text = getWantCount(item)

        val likes = holder.itemView.findViewById<TextView>(R.id.text_like_count_recyclerview_timeline_medium)
        likes.text = getLikeCount(item)

        val ratingBar = holder.itemView.findViewById<RatingBar>(R.id.rating_bar_recyclerview_timeline_medium)
        val ratingRate = holder.itemView.findViewById<TextView>(R.id.text_rate_recyclerview_timeline_medium)

        if (item?.itemStarAvg == null) {
            ratingBar.setDisable()
            ratingRate.setDisable()
        } else {
            ratingBar.setVisible()
            ratingRate.setVisible()
            ratingBar.rating = item.itemStarAvg?.toFloat() ?: 0.0F
            ratingRate.text = "${item.itemStarAvg} (${item.itemReviewQty})"
        }

        val reviewText = item?.reviewText
        val reviewTextView = holder.itemView.findViewById<TextView>(R.id.text_review_recyclerview_timeline_medium)
        if (reviewText != null && reviewText.isNotEmpty()) {
            reviewTextView.setVisible()
            reviewTextView.text = reviewText
        } else {
            reviewTextView.setInvisible()
        }

        val likeOrDislike = holder.itemView.findViewById<ImageView>(R.id.image_like_recyclerview_timeline_medium)
        likeOrDislike.setSelected(item?.isItemLiked != 0.toString())

        // Same step order as the large layout. want is the view found in this bind, so the new
        // count appears before notifyItemChanged rebinds the row.
        likeOrDislike.setOnClickListener {
            likeOrDislike.setSelected(item?.isItemLiked == 0.toString())

            want.text = getWantCountAfterPost(item)

            updateItemLikeCount(item)

            notifyItemChanged(position)

            handleWantImageClick(item)
        }

        val commentText = holder.itemView.findViewById<TextView>(R.id.text_comment_recyclerview_timeline_medium)
        setCommentTextState(commentText, item)

        val timeText = holder.itemView.findViewById<TextView>(R.id.text_time_recyclerview_timeline_medium)
        timeText.text = Utils.Time.getTimestampText(context, System.currentTimeMillis(), item?.createdAt?.toLong() ?: 0)
    }

    /**
     * Fills the layout without a product image. Otherwise it matches the medium layout field for
     * field, including the rating rule and the like handler's step order.
     */
    private fun showNoImageType(holder: ItemViewHolder, item: TimelineItem?, position: Int) {
        val profileURL = item?.scanUserImage

        if (profileURL == "" || profileURL == null) {
            holder.itemView.findViewById<CircleImageView>(R.id.image_profile_recyclerview_timeline_no).setImageResource(getUserImage(item))
        } else {
            Picasso.get().load(profileURL).into(holder.itemView.findViewById<CircleImageView>(R.id.image_profile_recyclerview_timeline_no))
        }

        val userName = holder.itemView.findViewById<TextView>(R.id.text_user_recyclerview_timeline_no)
        userName.text = "${getWillShowUserName(item)}${getWillShowTextNextToUserName(item)}"

        val itemTitleText = holder.itemView.findViewById<TextView>(R.id.text_product_title_recyclerview_timeline_no)
        itemTitleText.text = getItemTitle(item)

        val descTitle = item?.itemDescTitle

        val itemCategory = holder.itemView.findViewById<TextView>(R.id.text_product_category_recyclerview_timeline_no)

        if (descTitle != null && descTitle.isNotEmpty()) {
            itemCategory.setVisible()
            itemCategory.text = descTitle
        } else {
            itemCategory.setInvisible()
        }

        val want = holder.itemView.findViewById<TextView>(R.id.text_want_count_recyclerview_timeline_no)
        want.text = getWantCount(item)

        val likes = holder.itemView.findViewById<TextView>(R.id.text_like_count_recyclerview_timeline_no)
        likes.text = getLikeCount(item)

        val ratingBar = holder.itemView.findViewById<RatingBar>(R.id.rating_bar_recyclerview_timeline_no)
        val ratingRate = holder.itemView.findViewById<TextView>(R.id.text_rate_recyclerview_timeline_no)

        if (item?.itemStarAvg == null) {
            ratingBar.setDisable()
            ratingRate.setDisable()
        } else {
            ratingBar.setVisible()
            ratingRate.setVisible()
            ratingBar.rating = item.itemStarAvg?.toFloat() ?: 0.0F
            ratingRate.text = "${item.itemStarAvg} (${item.itemReviewQty})"
        }

        val reviewText = item?.reviewText
        val reviewTextView = holder.itemView.findViewById<TextView>(R.id.text_review_recyclerview_timeline_no)
        if (reviewText != null && reviewText.isNotEmpty()) {
            reviewTextView.setVisible()
            reviewTextView.text = reviewText
        } else {
            reviewTextView.setInvisible()
        }

        val likeOrDislike = holder.itemView.findViewById<ImageView>(R.id.image_like_recyclerview_timeline_no)
        likeOrDislike.setSelected(item?.isItemLiked != 0.toString())

        likeOrDislike.setOnClickListener {
            likeOrDislike.setSelected(item?.isItemLiked == 0.toString())

            want.text = getWantCountAfterPost(item)

            updateItemLikeCount(item)

            notifyItemChanged(position)

            handleWantImageClick(item)
        }

        val commentText = holder.itemView.findViewById<TextView>(R.id.text_comment_recyclerview_timeline_no)
        setCommentTextState(commentText, item)

        val timeText = holder.itemView.findViewById<TextView>(R.id.text_time_recyclerview_timeline_no)
        timeText.text = Utils.Time.getTimestampText(context, System.currentTimeMillis(), item?.createdAt?.toLong() ?: 0)
    }

    /**
     * The view is made visible first so that one hidden by an earlier bind shows again. Column and
     * shared-item comments then show commentMessage, product comments show reviewText, and every
     * other type hides the view.
     */
    private fun setCommentTextState(textView: TextView, item: TimelineItem?) {
        textView.setVisible()
        when (item?.itemType) {
            COLUMN_COMMENTS, PAYKESHARE_ITEM_COMMENT -> textView.text = item.commentMessage
            ITEM_COMMENT -> textView.text = item.reviewText
            else -> textView.setInvisible()
        }
    }

    /**
     * Applies a like toggle to the stored item. Product likes and scans change itemLikeCount, and
     * shared-item types change shareitemLikeCount: +1 when isItemLiked was "0" and -1 otherwise,
     * with a null count read as 0. Column and product-comment types keep their counts. The flag is
     * then flipped and a centred toast reports the change.
     */
    private fun updateItemLikeCount(item: TimelineItem?) {
        var new: Int
        when (item?.itemType) {
            ITEM_LIKE, ITEM_SCAN -> {
                // toInt throws NumberFormatException for a non-numeric count string. Only null
                // maps to 0.
                new = item.itemLikeCount?.toInt() ?: 0

                if (item.isItemLiked == 0.toString()) {
                    new++
                    item.itemLikeCount = new.toString()
                } else {
                    new--
                    item.itemLikeCount = new.toString()
                }
            }
            PAYKESHARE_ITEM_LIKE, PAYKESHARE_ITEM_COMMENT -> {
                new = item.shareitemLikeCount?.toInt() ?: 0

                if (item.isItemLiked == 0.toString()) {
                    new++
                    item.shareitemLikeCount = new.toString()
                } else {
                    new--
                    item.shareitemLikeCount = new.toString()
                }
            }
        }

        val toastText: String

        // The flip comes after the count change because the branches above read the old flag. Any
        // value other than "0", null included, becomes "0".
        if (item?.isItemLiked == 0.toString()) {
            item.isItemLiked = 1.toString()
            toastText = cTranslates.print("prod_detail_add")
        } else {
            item?.isItemLiked = 0.toString()
            toastText = cTranslates.print("prod_detail_remove")
        }

        val toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    /**
     * Returns what the count view should show after a toggle, without changing the item. Product
     * likes, scans and shared-item types use the same +1/-1 rule as updateItemLikeCount. Column
     * and product-comment types return postLikeCount unchanged, and anything else returns "0".
     * Example: shareitemLikeCount "2" with isItemLiked "1" gives "1".
     */
    private fun getWantCountAfterPost(item: TimelineItem?): String {
        var new: Int
        when (item?.itemType) {
            ITEM_LIKE, ITEM_SCAN -> {
                new = item.itemLikeCount?.toInt() ?: 0

                if (item.isItemLiked == 0.toString()) {
                    new++
                    return new.toString()
                } else {
                    new--
                    return new.toString()
                }
            }
            PAYKESHARE_ITEM_LIKE, PAYKESHARE_ITEM_COMMENT -> {
                new = item.shareitemLikeCount?.toInt() ?: 0

                if (item.isItemLiked == 0.toString()) {
                    new++
                    return new.toString()
                } else {
                    new--
                    return new.toString()
                }
            }
            COLUMN_COMMENTS, COLUMN_LIKE, ITEM_COMMENT -> return item.postLikeCount ?: "0"
        }

        return "0"
    }

    /**
     * Initial text of the count view. Product types read itemLikeCount, shared-item types read
     * shareitemLikeCount and column types read postLikeCount, each defaulting to "0".
     */
    private fun getWantCount(item: TimelineItem?): String {
        return when (item?.itemType) {
            ITEM_LIKE, ITEM_SCAN, ITEM_COMMENT -> item.itemLikeCount ?: "0"
            PAYKESHARE_ITEM_LIKE, PAYKESHARE_ITEM_COMMENT -> item.shareitemLikeCount ?: "0"
            COLUMN_COMMENTS, COLUMN_LIKE -> item.postLikeCount ?: "0"
            else -> "0"
        }
    }

    /**
     * Text for the like label. Like and scan types read itemLikeCount, shared-item likes included,
     * and comment types read commentLikeCount. Any other type gets "0" without going through
     * checkLikeCount.
     */
    private fun getLikeCount(item: TimelineItem?): String {
        return when (item?.itemType) {
            PAYKESHARE_ITEM_LIKE, ITEM_LIKE, ITEM_SCAN -> checkLikeCount(item.itemLikeCount)
            COLUMN_LIKE -> checkLikeCount(item.itemLikeCount)
            PAYKESHARE_ITEM_COMMENT, ITEM_COMMENT -> checkLikeCount(item.commentLikeCount)
            COLUMN_COMMENTS -> checkLikeCount(item.commentLikeCount)
            else -> "0"
        }
    }

    /**
     * Returns an untranslated label: null or "0" gives "like", and anything else gives "<value>
     * likes". Example: "1" gives "1 likes" and "12" gives "12 likes".
     */
    private fun checkLikeCount(value: String?): String {
        return if (value == "0" || value == null) "like"
        else "$value likes"
    }

    /**
     * Titles may carry HTML markup or entities, and Html.fromHtml turns them into plain text, so
     * "&amp;" shows as "&". Shared items read shareitemTitle, products read itemName and columns
     * read postTitle. A null field becomes an empty string.
     */
    private fun getItemTitle(item: TimelineItem?): String {
        return when (item?.itemType) {
            PAYKESHARE_ITEM_LIKE -> Html.fromHtml(item.shareitemTitle ?: "").toString()
            PAYKESHARE_ITEM_COMMENT -> Html.fromHtml(item.shareitemTitle ?: "").toString()
            ITEM_LIKE -> Html.fromHtml(item.itemName ?: "").toString()
            ITEM_COMMENT -> Html.fromHtml(item.itemName ?: "").toString()
            ITEM_SCAN -> Html.fromHtml(item.itemName ?: "").toString()
            COLUMN_COMMENTS -> Html.fromHtml(item.postTitle ?: "").toString()
            COLUMN_LIKE -> Html.fromHtml(item.postTitle ?: "").toString()
            else -> ""
        }
    }

    /**
     * Sends the toggle as a JSON body built from the item's already flipped state. On failure, a
     * translated error toast is shown and the item keeps its new local state. On success, the
     * response object is only logged and OldMapFragment.shouldWantListUpdate is set to true.
     */
    private fun handleWantImageClick(item: TimelineItem?) {
        val postURL: String = getPostUrl(item)
        val params: HashMap<String, Any?> = getPostRequest(item)
        val jsonRequest = JSONObject(params)

        postURL
            .httpPost()
            .body(jsonRequest.toString())
            .responseJson { _, _, result ->
                when (result) {
                    is Result.Failure -> {
                        Toast.makeText(context, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                        Timber.tag(TAG).d("can't post, sorry... $result $jsonRequest $postURL")
                    }
                    is Result.Success -> {
                        Timber.tag(TAG).d(result.value.obj().toString())

                        OldMapFragment.shouldWantListUpdate = true
                    }
                }
            }
    }

    /**
     * Picks the endpoint from the item type. COLUMN_LIKE requires trid to be non-null and throws
     * otherwise, and its like switch is read from the already flipped flag. Comment types choose
     * between like and dislike from the same flipped flag. Every other type, including a null item,
     * goes to the share endpoint.
     */
    private fun getPostUrl(item: TimelineItem?): String {
        return when (item?.itemType) {
            ITEM_LIKE, ITEM_SCAN -> Api.getLikeUrl()
            COLUMN_LIKE -> Api.columnDetailLike(
                    tr_id = item.trid!!,
                    like_sw = if (item.isItemLiked != 0.toString()) {
                        "1"
                    } else {
                        "0"
                    }
            )
            COLUMN_COMMENTS, ITEM_COMMENT -> if (item.isItemLiked != 0.toString()) Api.getLikeCommentUrl() else Api.getDislikeCommentUrl()
            else -> Api.getAldelioShareLikeUrl()
        }
    }

    /**
     * Builds the body that matches getPostUrl's choice. Product likes and scans send like_sw as a
     * Long, 1 when the flipped flag is not "0". Column likes send an empty map because their
     * switch is passed to Api.columnDetailLike instead. Shared-item entries send detach as true
     * when the flipped flag is "0". A null item reaches the last branch with a null id and detach
     * set to false.
     */
    private fun getPostRequest(item: TimelineItem?): HashMap<String, Any?> {
        return when (item?.itemType) {
            ITEM_LIKE, ITEM_SCAN -> {
                hashMapOf(
                        "auth" to Api.auth,
                        "user_id" to Api.userId,
                        "item_id" to item.itemId,
                        "like_sw" to if (item.isItemLiked != 0.toString()) 1L
                        else
                            0L
                )
            }
            COLUMN_LIKE -> {
                hashMapOf()
            }
            COLUMN_COMMENTS, ITEM_COMMENT -> {
                hashMapOf(
                        "auth" to Api.auth,
                        "user_id" to Api.userId,
                        "lang" to 2,
                        "comment_id" to item.reviewId,
                        "is_product" to true
                )
            }
            else -> {
                hashMapOf(
                        "auth" to Api.auth,
                        "user_id" to Api.userId,
                        "shareitemlist_id" to item?.shareitemlistId,
                        "detach" to (item?.isItemLiked == 0.toString())
                )
            }
        }
    }

    /**
     * With an index, the item is inserted at that index, which must lie in 0..size or
     * MutableList.add throws IndexOutOfBoundsException. Without one, the item is appended.
     */
    fun add(item: TimelineItem?, index: Int? = null) {
        if (index != null) {
            itemList.add(index, item)
            notifyItemRangeInserted(0, 1)
        } else {
            itemList.add(item)
            // itemCount is read after the add, so the new item sits at itemCount - 1. For example,
            // after adding to a list of 3 the new item sits at index 3.
            notifyItemInserted(itemCount - 1)
        }
    }

    /**
     * notifyDataSetChanged is used because every position disappears at once and there is no
     * single range to report.
     */
    fun clear() {
        itemList.clear()
        notifyDataSetChanged()
    }

    /**
     * Because each position has its own view type, holders are reused only for the same position,
     * and a new holder is inflated the first time each position appears.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * itemType is compared against these strings exactly. Any other value takes the else branches,
     * which treat it like a scan for names and action text and like a shared item for the post URL
     * and body.
     */
    companion object {
        private val TAG = TimelineRecyclerAdapter::class.java.simpleName

        private const val ITEM_SCAN = "ITEM_SCAN"
        private const val ITEM_LIKE = "ITEM_LIKE"
        private const val ITEM_COMMENT = "ITEM_COMMENT"
        private const val PAYKESHARE_ITEM_LIKE = "PAYKESHARE_ITEM_LIKE"
        private const val PAYKESHARE_ITEM_COMMENT = "PAYKESHARE_ITEM_COMMENT"
        private const val COLUMN_COMMENTS = "COLUMN_COMMENTS"
        private const val COLUMN_LIKE = "COLUMN_LIKE"

        /**
         * Only NO_IMAGE and MEDIUM_IMAGE are matched. Every other displayType, LARGE_IMAGE
         * included, gets the large layout.
         */
        private const val NO_IMAGE = "NO_IMAGE"
        private const val MEDIUM_IMAGE = "MEDIUM_IMAGE"
        private const val LARGE_IMAGE = "LARGE_IMAGE"
    }
}
