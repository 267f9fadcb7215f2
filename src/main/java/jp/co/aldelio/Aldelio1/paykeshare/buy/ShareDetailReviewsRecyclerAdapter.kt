/*
 * Binds review items from the base adapter's itemList to comment rows. Each row gets the message
 * and username with fallback text, a flag picked from a numeric country code, and a profile
 * picture. The picture is loaded by Picasso or falls back to a gender avatar. The row also shows
 * the creation date as yyyy/MM/dd. Every bind finds its views by id on the row and sets each of
 * them, because rows are recycled. A non-null item with a non-null userCountry is required, or
 * binding throws.
 */
package jp.co.aldelio.Aldelio1.paykeshare.buy

import android.icu.text.SimpleDateFormat
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Locale
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.model.ShareItemReviews
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder

class ShareDetailReviewsRecyclerAdapter : BaseRecyclerAdapter<ShareItemReviews>() {

    override val logTag = ShareDetailReviewsRecyclerAdapter::class.java.simpleName

    override val getLayout = R.layout.recyclerview_aldelio_share_detail_comment

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = itemList[position]

        // A null item or null message shows "No Review"; an empty message is shown as is.
        holder.itemView.findViewById<TextView>(R.id.text_comment_recyclerview_aldelio_share_detail_comment).text = item?.message ?: "No Review"
        // Unlike the message, both null and empty usernames fall back to "No Name".
        holder.itemView.findViewById<TextView>(R.id.text_username_recyclerview_aldelio_share_detail_comment).text = if (!item?.username.isNullOrEmpty()) {
            item?.username
        } else {
            "No Name"
        }

        // The !! throws NullPointerException when the item or its userCountry is null, and it
        // smart-casts item to non-null for the rest of the method. Codes "1" to "8" each map to
        // one flag drawable.
        when (item?.userCountry!!) {
            "1" -> {
                holder.itemView.findViewById<ImageView>(R.id.image_aldelio_share_comment_user_country).setImageResource(R.drawable.ic_kantaiji)
            }
            "2" -> {
                holder.itemView.findViewById<ImageView>(R.id.image_aldelio_share_comment_user_country).setImageResource(R.drawable.ic_hantaiji)
            }
            "3" -> {
                holder.itemView.findViewById<ImageView>(R.id.image_aldelio_share_comment_user_country).setImageResource(R.drawable.ic_hongkong)
            }
            "4" -> {
                holder.itemView.findViewById<ImageView>(R.id.image_aldelio_share_comment_user_country).setImageResource(R.drawable.ic_english)
            }
            "5" -> {
                holder.itemView.findViewById<ImageView>(R.id.image_aldelio_share_comment_user_country).setImageResource(R.drawable.ic_japan)
            }
            "6" -> {
                holder.itemView.findViewById<ImageView>(R.id.image_aldelio_share_comment_user_country).setImageResource(R.drawable.ic_hangul)
            }
            "7" -> {
                holder.itemView.findViewById<ImageView>(R.id.image_aldelio_share_comment_user_country).setImageResource(R.drawable.ic_thai)
            }
            "8" -> {
                holder.itemView.findViewById<ImageView>(R.id.image_aldelio_share_comment_user_country).setImageResource(R.drawable.ic_vietnam)
            }
            else -> {
                // Any code outside "1" to "8" hides the flag with setInvisible instead of setting
                // an image.
                holder.itemView.findViewById<ImageView>(R.id.image_aldelio_share_comment_user_country).setInvisible()
            }
        }

        // ユーザー画像が無い場合、ユーザーの性別アイコンをセットする
        if (item.imageProfile != "") {
            // Only an exactly empty string counts as no picture; any other value, null included,
            // takes this branch and is handed to Picasso.
            Picasso.get().load(item.imageProfile).into(holder.itemView.findViewById<CircleImageView>(R.id.image_profile_recyclerview_aldelio_share_detail_comment))
        } else {
            // Cancels any pending Picasso load into this recycled view, so an earlier row's
            // picture cannot arrive after the avatar is set.
            Picasso.get().cancelRequest(holder.itemView.findViewById<CircleImageView>(R.id.image_profile_recyclerview_aldelio_share_detail_comment))
            // gender is compared through toString, so "1" gives the male avatar, "2" the female
            // one, and any other value clears the image.
            when(item.gender.toString()) {
                "1" -> holder.itemView.findViewById<CircleImageView>(R.id.image_profile_recyclerview_aldelio_share_detail_comment).setImageResource(R.drawable.ic_avatar_male)
                "2" -> holder.itemView.findViewById<CircleImageView>(R.id.image_profile_recyclerview_aldelio_share_detail_comment).setImageResource(R.drawable.ic_avatar_female)
                else -> holder.itemView.findViewById<CircleImageView>(R.id.image_profile_recyclerview_aldelio_share_detail_comment).setImageDrawable(null)
            }
        }

        val formatter = SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN)
        // createdAt is treated as seconds and scaled to milliseconds, for example 86400 becomes
        // 86400000, one day after the epoch. A null value formats 0, the epoch itself. The result
        // uses the device's default time zone, because the formatter is given only a locale.
        val date = formatter.format(item.createdAt?.times(1000) ?: 0)
        holder.itemView.findViewById<TextView>(R.id.text_date_recyclerview_aldelio_share_detail_comment).text = date
    }
}
