/*
 * Binds each guide cell to a row, filling a colored square, a description text and an image sized
 * to the screen. The image width is the screen width minus 48 scaled units, and its height keeps
 * the drawable's intrinsic aspect ratio, so the drawable is resolved first only to read its size.
 * Messages from the image loader are passed on to showLog.
 */
package jp.co.aldelio.Aldelio1.profile.guide

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.extension.loadWithCenterCrop
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder

class GuideRecyclerAdapter(
    private val mActivity: AppCompatActivity
) : BaseRecyclerAdapter<GuideFragment.RecyclerCell>() {

    override val logTag = GuideRecyclerAdapter::class.java.simpleName

    override val getLayout = R.layout.recyclerview_fragment_guide

    override fun onBindViewHolder(
        holder: ItemViewHolder,
        position: Int
    ) {
        // item may be null; color then falls back to 0 and description to an empty string.
        val item = itemList[position]
        val image = mActivity.resources.getDrawable(
            item?.drawable ?: 0,
            null
        )
        // Example: screen width 1080 at scale 3 gives 1080 - 144 = 936; a 468x200 drawable then
        // gets height 200 * (936 / 468) = 400.
        val drawableWidth = image.intrinsicWidth
        val drawableHeight = image.intrinsicHeight

        // Image fills the screen width minus the horizontal padding, keeping its aspect ratio
        (Utils.Size.getScreenWidth(mActivity) - 48 * Utils.Size.getScale(mActivity))
            .apply {
                holder.itemView.findViewById<View>(R.id.view_square_recyclerview_guide)
                    .setBackgroundColor(item?.color ?: 0)

                holder.itemView.findViewById<TextView>(R.id.text_recyclerview_guide).text = (item?.description ?: "")

                // The resource id goes in as imageUrl, and the computed width and height are
                // converted to Int.
                holder.itemView.findViewById<ImageView>(R.id.image_recyclerview_guide)
                    .loadWithCenterCrop(
                        context = holder.itemView.context,
                        imageUrl = item?.drawable,
                        imageWidth = this.toInt(),
                        imageHeight = (drawableHeight * (this / drawableWidth)).toInt()
                    ) { msg ->
                        showLog(msg)
                    }
            }
    }
}
