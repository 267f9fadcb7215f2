/*
 * Shows a read-only strip of image cells. Each bound position loads its string into the image view
 * through the load extension, or hides the view when the entry is null, and the delete icon is
 * always hidden. Width and height are recomputed on every bind so that cells stay square. The
 * context must be an AppCompatActivity, because sizing casts it to one.
 */
package jp.co.aldelio.Aldelio1.paykeshare.ship

import android.content.Context
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.extension.load
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder

class PSShipConfirmImageRecyclerAdapter(private val context: Context) : BaseRecyclerAdapter<String?>() {
    override val logTag: String = PSShipConfirmImageRecyclerAdapter::class.java.simpleName

    override val getLayout: Int = R.layout.recyclerview_ps_ship_image

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.itemView.setItemWidth()
        itemList[position]?.let {
            holder.itemView.findViewById<ImageView>(R.id.image_ps_ship_image)
                .load(context, it)
        } ?: holder.itemView.findViewById<ImageView>(R.id.image_ps_ship_image)
            .setInvisible()

        holder.itemView.findViewById<ImageView>(R.id.image_delete_ps_ship_image)
            .setInvisible()
    }

    /**
     * Shared by all cells and overwritten on each bind, not stored per position.
     */
    private var itemWidth = 0

    // Square cells: three per row, with four 16-unit margins taken from the screen width
    private fun View.setItemWidth() {
        // Example: a screen width of 1080 and a scale of 3 give (1080 - 3*16*4) / 3 = (1080 - 192)
        // / 3 = 296.
        itemWidth =
            (Utils.Size.getScreenWidth(context as AppCompatActivity) - Utils.Size.getScale(context as AppCompatActivity) * 16 * 4) / 3
        this.requestLayout()
        this.layoutParams.apply {
            width = itemWidth
            height = itemWidth
        }
    }

}
