/*
 * Drives a grid of image slots for a listing: each slot holds an uploaded image, a GRAY or RED
 * placeholder that opens the camera, or an empty cell. Binding sizes each cell to a third of the
 * usable screen width and styles it by its ImageItemType. Two indices drive the flow:
 * nextImagePosition marks the slot that takes the next new image, and selectedPosition marks the
 * slot last tapped. setImage fills one of these slots, and addNextItem then moves the placeholder
 * forward. Deleting posts the removal to the server, then reshapes the list and steps
 * nextImagePosition back.
 */
package jp.co.aldelio.Aldelio1.paykeshare.ship

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.extension.loadWithCenterCrop
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder

import org.jetbrains.anko.find
import org.json.JSONObject

/**
 * The context must be a PSShipActivity, because sizing, click handling and the fragment lookup all
 * cast it. shareItemListId is sent with every delete request.
 */
class PSShipImageRecyclerAdapter(private val context: Context, private val shareItemListId: String?) : BaseRecyclerAdapter<ImageItem>() {

    override val logTag: String = PSShipImageRecyclerAdapter::class.java.simpleName
    override val getLayout: Int = R.layout.recyclerview_ps_ship_image

    /**
     * Cell side in pixels. It is recomputed on each bind and reused as the target size when
     * loading images, so setItemWidth must run before setBackground.
     */
    private var itemWidth = 0

    /**
     * Resolved once, on first use, by class-name tag. If no PSShipInfoFragment is found then, it
     * stays null and the delete callback skips its update.
     */
    private val shipInfoFragment by lazy {
        (context as PSShipActivity).supportFragmentManager.findFragmentByTag(PSShipInfoFragment::class.java.simpleName) as? PSShipInfoFragment
    }

    /**
     * Slot last tapped. setImage writes to it when it differs from nextImagePosition.
     */
    private var selectedPosition = 0
    /**
     * Slot waiting for the next new image. addNextItem advances it and deleteItem steps it back.
     */
    private var nextImagePosition = 0

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {

        val item = itemList[position]

        holder.itemView.apply {

            // Must come before setBackground so that images load at the current cell size.
            setItemWidth()

            setBackground(item)

            setDeleteButtonVisibility(item)

            setClickListener(item, position)

            setText(item?.text)
        }
    }

    /**
     * Example: a 1080px screen at scale 3 gives (1080 - 3*16*4) / 3 = 888 / 3 = 296px, used for
     * both width and height.
     */
    private fun View.setItemWidth() {
        // three square cells per row, leaving four 16dp margins
        itemWidth = (Utils.Size.getScreenWidth(this@PSShipImageRecyclerAdapter.context as AppCompatActivity) -
                Utils.Size.getScale(this@PSShipImageRecyclerAdapter.context as AppCompatActivity) * 16 * 4) / 3
        requestLayout()
        layoutParams.width = itemWidth
        layoutParams.height = itemWidth
    }

    private fun View.setBackground(item: ImageItem?) {
        val adapterContext = this@PSShipImageRecyclerAdapter.context
        val grayColor = adapterContext.resources.getColor(R.color.colorPrimary, null)
        val redColor = adapterContext.resources.getColor(R.color.colorLightGray, null)
        // A null item falls to the else branch, which uses the light background, hides the icon
        // and text, and leaves the image view as it was.
        when (item?.type) {
            ImageItemType.IMAGE -> {
                find<ImageView>(R.id.image_ps_ship_image)
                    .setVisible()
                // A URL takes priority. A camera bitmap stored by setImage(Bitmap) has no URL, so
                // it is drawn from bitmap instead.
                if (item.imageUrl != null) {
                    find<ImageView>(R.id.image_ps_ship_image)
                        .loadWithCenterCrop(adapterContext, item.imageUrl, itemWidth, itemWidth)
                } else {
                    find<ImageView>(R.id.image_ps_ship_image)
                        .loadWithCenterCrop(adapterContext, item.bitmap, itemWidth, itemWidth)
                }
                setBackgroundColor(redColor)
                setIconAndTextInVisibility(View.GONE)
            }
            // GRAY and RED swap the two colors: GRAY draws grayColor icon and text on redColor,
            // and RED does the reverse.
            ImageItemType.GRAY -> {
                setBackgroundColor(redColor)
                find<ImageView>(R.id.image_ps_ship_image)
                    .setInvisible()
                setIconAndTextInVisibility(View.VISIBLE)
                setIconAndTextColor(grayColor)
            }
            ImageItemType.RED -> {
                setBackgroundColor(grayColor)
                setIconAndTextInVisibility(View.VISIBLE)
                setIconAndTextColor(redColor)
                find<ImageView>(R.id.image_ps_ship_image)
                    .setInvisible()
            }
            else -> {
                setBackgroundColor(redColor)
                setIconAndTextInVisibility(View.GONE)
            }
        }
    }

    private fun View.setIconAndTextColor(color: Int) {
        find<ImageView>(R.id.icon_ps_ship_image)
            .setColorFilter(color)
        find<TextView>(R.id.text_ps_ship_image)
            .setTextColor(color)
    }

    private fun View.setIconAndTextInVisibility(visibility: Int) {
        find<ImageView>(R.id.icon_ps_ship_image).visibility = visibility
        find<TextView>(R.id.text_ps_ship_image).visibility = visibility
    }

    private fun View.setDeleteButtonVisibility(item: ImageItem?) {
        // Only real images can be deleted, so placeholders and empty cells hide the button.
        find<ImageView>(R.id.image_delete_ps_ship_image).visibility = when (item?.type) {
            ImageItemType.IMAGE -> View.VISIBLE
            else -> View.GONE
        }
    }

    private fun View.setClickListener(item: ImageItem?, position: Int) {
        setOnClickListener {
            // Recorded before acting, so that the setImage call following the camera or edit step
            // writes to the tapped slot.
            selectedPosition = position
            when (item?.type) {
                ImageItemType.IMAGE -> item.let {
                    (this@PSShipImageRecyclerAdapter.context as PSShipActivity).showEditPopup(it)
                }
                ImageItemType.RED, ImageItemType.GRAY -> {
                    (this@PSShipImageRecyclerAdapter.context as PSShipActivity).showCameraActivity(true)
                }
                else -> {}
            }
        }
        // The delete button uses the position captured at bind time.
        find<ImageView>(R.id.image_delete_ps_ship_image)
            .setOnClickListener {
                deleteItem(item, position)
            }
    }

    private fun View.setText(text: String?) {
        find<TextView>(R.id.text_ps_ship_image).text = text
    }

    fun setImage(imageUrl: String?, isOriginal: Boolean = false, originalData: PSShipOriginalFragment.OriginalData? = null, shareItemId: String?) {
        showLog("setImage: original: $isOriginal shareItemId: ${originalData?.shareItemId}")
        // For original items, a selection beyond the open slot is pulled back to it. For example,
        // selected 4 with next 2 becomes 2, so the image fills the open slot and a new placeholder
        // follows.
        if (isOriginal) {
            if (selectedPosition > nextImagePosition) selectedPosition = nextImagePosition
        }
        showLog("select: $selectedPosition next: $nextImagePosition")
        // A differing selection replaces an existing slot in place. Otherwise the open slot is
        // filled and the placeholder advances.
        if (selectedPosition != nextImagePosition) {
            itemList[selectedPosition]?.apply {
                this.imageUrl = imageUrl
                type = ImageItemType.IMAGE
                this.isOriginal = isOriginal
                this.originalData = originalData
                this.shareItemId = shareItemId
            }
            notifyItemChanged(selectedPosition)
        } else {
            itemList[nextImagePosition]?.apply {
                this.imageUrl = imageUrl
                type = ImageItemType.IMAGE
                this.isOriginal = isOriginal
                this.originalData = originalData
                this.shareItemId = shareItemId
            }
            notifyItemChanged(nextImagePosition)
            addNextItem()
        }
        for (item in itemList) {
            showLog(item)
        }
    }

    /**
     * Camera bitmaps always go to the open slot, ignore selectedPosition, and set isOriginal to
     * false.
     */
    fun setImage(bitmap: Bitmap?) {
        itemList[nextImagePosition]?.apply {
            this.bitmap = bitmap
            type = ImageItemType.IMAGE
            this.isOriginal = false
        }
        notifyItemChanged(nextImagePosition)
        addNextItem()
    }

    /**
     * Turns the cell after the open slot into a GRAY placeholder, either by reusing an existing
     * cell or by appending one, then advances both indices. For example, with next 2 in a
     * three-cell list, a fourth GRAY cell is appended and next and selected become 3.
     */
    private fun addNextItem() {
        if (nextImagePosition + 1 < itemList.size) {
            itemList[nextImagePosition + 1]?.apply {
                type = ImageItemType.GRAY
                text = "セットで出品する\n商品を登録 (任意)"
            }
            notifyItemChanged(nextImagePosition + 1)
        } else add(ImageItem(null, null, ImageItemType.GRAY, "セットで出品する\n商品を登録 (任意)", null))
        nextImagePosition++
        selectedPosition = nextImagePosition
    }

    /**
     * The server request goes out first, independent of the local change that follows.
     */
    private fun deleteItem(item: ImageItem?, position: Int) {
        postDeleteItem(item)
        // If a real image follows, removing this cell shifts the later cells up, and the list is
        // padded back to three cells with an EMPTY one.
        if (isNextItemImage(position)) {
            itemList.removeAt(position)
            if (itemCount < 3) add(ImageItem(null, null, ImageItemType.EMPTY, null, null))
            notifyDataSetChanged()
        } else {
            when (position) {
                // Deleting the image at slot 0 turns it into the RED placeholder and blanks the
                // cell after it.
                0 -> {
                    item?.apply {
                        imageUrl = null
                        type = ImageItemType.RED
                        isOriginal = null
                        originalData = null
                    }
                    notifyItemChanged(position)
                    itemList[position + 1]?.apply {
                        type = ImageItemType.EMPTY
                        text = null
                    }
                    notifyItemChanged(position + 1)
                }
                // Slot 1 becomes GRAY and the cell after it turns EMPTY. For example, with images
                // at 0 and 1, GRAY at 2 and next 2, deleting 1 leaves slot 1 GRAY, slot 2 EMPTY,
                // and next 1.
                1 -> {
                    item?.apply {
                        imageUrl = null
                        type = ImageItemType.GRAY
                        isOriginal = null
                        originalData = null
                    }
                    notifyItemChanged(position)
                    itemList[position + 1]?.apply {
                        type = ImageItemType.EMPTY
                        text = null
                        isOriginal = null
                        originalData = null
                    }
                    notifyItemChanged(position + 1)
                }
                else -> {
                    // From slot 2 onward, the cell becomes GRAY and the trailing placeholder is
                    // removed, so the grid shrinks by one.
                    item?.apply {
                        imageUrl = null
                        type = ImageItemType.GRAY
                        isOriginal = null
                        originalData = null
                        shareItemId = null
                    }
                    notifyItemChanged(position)
                    itemList.removeAt(position + 1)
                    notifyItemRemoved(position + 1)
                    notifyItemRangeChanged(position + 1, 1)
                }
            }
        }
        // Each delete frees one image slot, so the open slot moves back by one.
        nextImagePosition--
        showLog(itemCount)
        showLog("next: $nextImagePosition")
        for (i in itemList) {
            showLog(i)
        }
        // Selection returns to the next open slot, which is 0 when no image is left.
        selectedPosition = nextImagePosition
        showLog("after deleting, select: $selectedPosition next: $nextImagePosition")
    }

    private fun postDeleteItem(item: ImageItem?) {
        // Originals are identified by the id in their originalData; other items use their own
        // shareItemId.
        val shareItemId = if (item?.isOriginal == true) item.originalData?.shareItemId else item?.shareItemId
        val params = hashMapOf("user_id" to Api.userId, "auth" to Api.auth,
            "access_token" to Api.accessToken, "shareitem_id" to shareItemId,
            "shareitemlist_id" to shareItemListId)
        showLog(params)
        Api.deleteItem()
            .httpPost()
            .jsonBody(JSONObject(params).toString())
            .responseJson { _, _, result ->
                when (result) {
                    is Result.Success -> {
                        showLog(result.value.obj())
                        // items up to the last one that still has an image
                        val itemListNow = itemList
                            .dropLastWhile { it?.imageUrl == null }
                        // True when any cell in itemList at callback time still has an imageUrl.
                        // Cells holding only a bitmap are not counted.
                        shipInfoFragment?.didAddImage = itemListNow.isNotEmpty()
                    }
                    is Result.Failure -> showLog("delete error: ${result.error}")
                }
            }
    }

    /**
     * Requires a cell at position + 1; the list access fails for the last index. addNextItem
     * places such a cell after each slot it fills.
     */
    private fun isNextItemImage(position: Int): Boolean = itemList[position + 1]?.type == ImageItemType.IMAGE

    /**
     * Returns one entry per cell, in order, with null for placeholders, empty cells and
     * bitmap-only images.
     */
    fun getImages(): List<String?> {
        val newList = mutableListOf<String?>()
        for (item in itemList) newList.add(item?.imageUrl)
        return newList
    }
}
