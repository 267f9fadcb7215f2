/*
 * Searches popupView for pages_popup_detail_price_2nd per invoke; as a () -> ConstraintLayout it
 * fits lazy(), which defers the lookup until first use.
 */
package jp.co.aldelio.Aldelio1.productdetail

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import jp.co.aldelio.Aldelio1.R

class PopupDetailPrice2ndLookup(private val popupView: View) : () -> ConstraintLayout {
    override fun invoke(): ConstraintLayout {
        return popupView.findViewById(R.id.pages_popup_detail_price_2nd)
    }
}
