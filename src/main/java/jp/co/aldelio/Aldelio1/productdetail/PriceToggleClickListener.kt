/*
 * Click listener that hides the first price panel and shows the second. Both panels arrive as Lazy
 * values, so each is resolved on the first click and reused on later ones.
 */
package jp.co.aldelio.Aldelio1.productdetail

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible

class PriceToggleClickListener(
    private val pagesDetailPrice1: Lazy<ConstraintLayout>,
    private val pagesDetailPrice2: Lazy<ConstraintLayout>
) : View.OnClickListener {

    override fun onClick(p0: View?) {
        pagesDetailPrice1.value.setInvisible()
        pagesDetailPrice2.value.setVisible()
    }
}
