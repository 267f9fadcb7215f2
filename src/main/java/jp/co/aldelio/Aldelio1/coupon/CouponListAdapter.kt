/*
 * Adapts a list of coupons for a RecyclerView with two row kinds. Items with a banner image get a
 * banner layout that is left unbound, and all others get a coupon row showing shop image, brand,
 * detail text and an expiry date, which opens the coupon detail on tap. Because getItemViewType
 * returns the position, onCreateViewHolder can look the item up by view type and pick its layout.
 * Translations are loaded from the stored language before rows are built, and bind uses them for
 * the expiry label.
 */
package jp.co.aldelio.Aldelio1.coupon

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.extension.load
import jp.co.aldelio.Aldelio1.common.model.Coupon
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.common.utils.Translates
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder
import jp.co.aldelio.Aldelio1.main.MainContract
import kotlinx.android.synthetic.main.recyclerview_coupon_list.view.*

class CouponListAdapter(private val context: Context,private val mainFragment: MainContract.View?) : BaseRecyclerAdapter<Coupon>() {

    override val logTag: String = CouponListAdapter::class.java.simpleName

    // The base layout id is unused here, since onCreateViewHolder picks a layout per item.
    override val getLayout = 0

    // storage
    private val aldelioStorage by lazy { AldelioStorage(context) }

    // translates
    private val cTranslates by lazy { Translates(context) }

    // Translations are reloaded for each new holder, using stored "lang" or "1" when none is
    // stored.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // translates
        cTranslates.load(aldelioStorage.getValueString("lang") ?: "1")

        // viewType is the row position (see getItemViewType), so this fetches that row's item.
        val item = itemList[viewType]
        val viewHolder:ItemViewHolder
        if (item?.bannerImage != null){
            viewHolder = ItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_coupon_list_banner, parent, false)
            )
        }else{
            viewHolder = ItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_coupon_list, parent, false)
            )
        }

        return viewHolder
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = itemList[position]
        // Banner rows get no binding and no click listener.
        if (item?.bannerImage == null){
            val couponItem = itemList[position]
            holder.itemView.bind(item = couponItem)
            holder.itemView.setOnClickListener { mainFragment?.showCouponDetailFragment(couponItem?.couponId) }
        }

    }

    // Giving every position its own type means holders are never reused across positions, at the
    // cost of one holder per row.
    override fun getItemViewType(position: Int): Int {
        return position
    }

    // 先頭の位置がヘッダー
    fun isHeader(position: Int): Boolean = position == 0

    private fun View.bind(item: Coupon?) {
        image_coupon_recyclerview_coupon.load(context, item?.couponShopImage)

        text_brand_name_recyclerview_coupon.text = item?.brandName

        text_detail_recyclerview_coupon.text = item?.detailEvent

        // endDay is taken as seconds and scaled to milliseconds for Date, e.g. 86400 becomes
        // 86400000; a null item or endDay gives 0, the epoch.
        val endDay = (item?.endDay?.toLong() ?: 0) * 1000

        val date = Date(endDay)
        // The date is printed as year-month-day in the device's default time zone.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
        val due = "${cTranslates.print("coupon_list_valid_until")} ${sdf.format(date)}"

        text_due.text = due
    }

}
