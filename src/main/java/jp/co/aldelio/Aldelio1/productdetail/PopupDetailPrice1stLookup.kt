/*
 * Looks up pages_popup_detail_price_1st in popupView on every invoke; its function type lets it
 * serve as a lazy initializer that runs once.
 */
package jp.co.aldelio.Aldelio1.productdetail

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import jp.co.aldelio.Aldelio1.R

class PopupDetailPrice1stLookup(private val popupView: View) : () -> ConstraintLayout {
    override fun invoke(): ConstraintLayout {
        return popupView.findViewById(R.id.pages_popup_detail_price_1st)
    }
}
