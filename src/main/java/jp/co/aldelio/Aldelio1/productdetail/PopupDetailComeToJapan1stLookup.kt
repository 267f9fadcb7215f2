/*
 * A function object that searches the popup view for the ConstraintLayout with id
 * pages_popup_detail_cometojapan_1st every time it is invoked. Nothing is cached, so each call
 * sees the view tree as it is at that moment.
 */
package jp.co.aldelio.Aldelio1.productdetail

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import jp.co.aldelio.Aldelio1.R

internal class PopupDetailComeToJapan1stLookup(private val popupView: View) : () -> ConstraintLayout? {

    /**
     * Returns null when the popup view holds no matching layout.
     */
    override fun invoke(): ConstraintLayout? {
        return this.popupView.findViewById<ConstraintLayout>(R.id.pages_popup_detail_cometojapan_1st)
    }
}
