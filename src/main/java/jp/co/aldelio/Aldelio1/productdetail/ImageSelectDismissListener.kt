/*
 * Stateless dialog-button handler that closes whichever dialog reports the click.
 */
package jp.co.aldelio.Aldelio1.productdetail

import android.content.DialogInterface

object ImageSelectDismissListener : DialogInterface.OnClickListener {

    override fun onClick(p0: DialogInterface, p1: Int) {
        p0.dismiss()
    }
}
