/*
 * Returns the pages_popup_detail_lottery_3rd_lose layout found in popupView, searching anew per
 * invoke; usable as a lazy initializer through its function type.
 */
package jp.co.aldelio.Aldelio1.productdetail

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import jp.co.aldelio.Aldelio1.R

class PopupDetailLottery3rdLoseLookup(private val popupView: View) : () -> ConstraintLayout {
    override fun invoke(): ConstraintLayout {
        return popupView.findViewById(R.id.pages_popup_detail_lottery_3rd_lose)
    }
}
