/*
 * Maps each deal status to its display label, a text color and a background drawable, so a view
 * shows a deal's state from this single value. EXPIRED and CANCEL share white text and the same
 * drawable.
 */
package jp.co.aldelio.Aldelio1.profile.paykeshare

import android.content.Context
import jp.co.aldelio.Aldelio1.R

enum class DealStatus(val text: String) {
    SHIPPING("出品中"), DEALING("取引中"), EXPIRED("期限切れ"), FINISH("取引終了"), CANCEL("キャンセル");

    /**
     * Needs a Context because colors are resolved from resources at call time.
     */
    fun textColor(context: Context) = when (this) {
        SHIPPING -> context.getColor(R.color.colorPrimary)
        DEALING -> context.getColor(R.color.colorBlue)
        EXPIRED -> context.getColor(R.color.colorWhite)
        FINISH -> context.getColor(R.color.colorDarkerGray)
        CANCEL -> context.getColor(R.color.colorWhite)
    }

    fun backgroundResource() = when (this) {
        SHIPPING -> R.drawable.bg_deal_shipping
        DEALING -> R.drawable.bg_deal_dealing
        EXPIRED -> R.drawable.bg_deal_expired_cancel
        FINISH -> R.drawable.bg_deal_finish
        CANCEL -> R.drawable.bg_deal_expired_cancel
    }
}
