/*
 * Pairs each deal state with a label and an optional badge text, and maps the badge states to a
 * background drawable and a text colour. Only CONTACT and REVIEW give non-null values for
 * statusText and both functions. A caller can therefore test any one of them for null to decide
 * whether to draw a badge. Being Serializable, a value can be put in intents and bundles.
 */
package jp.co.aldelio.Aldelio1.profile.paykeshare.sold

import android.content.Context
import jp.co.aldelio.Aldelio1.R
import java.io.Serializable

/**
 * Where a buyer's deal stands, seen from the seller. text is the plain label; statusText is set
 * only for the states that still wait on the seller (contact the buyer, write the review), and
 * those are drawn as a badge with their own colours. The completed states have no badge.
 */
enum class DealProductStatus(val text: String, val statusText: String?) : Serializable {
    RAISE_COMPLETE("入金完了", null),
    DELIVER_COMPLETE("発送完了", null),
    CONTACT("連絡", "連絡する"),
    REVIEW("レビュー", "レビューする"),
    REVIEW_COMPLETE("レビュー完了", null);

    /**
     * Badge background; null for the states without a badge.
     */
    fun backgroundResource(): Int? = when (this) {
        // These two branches must match the states that have a statusText, or a badge would get
        // text without a background.
        CONTACT -> R.drawable.bg_deal_dealing
        REVIEW -> R.drawable.bg_deal_shipping
        else -> null
    }

    /**
     * Badge text colour; null for the states without a badge.
     */
    fun textColor(context: Context): Int? = when (this) {
        CONTACT -> context.getColor(R.color.colorBlue)
        REVIEW -> context.getColor(R.color.colorPrimary)
        else -> null
    }
}
