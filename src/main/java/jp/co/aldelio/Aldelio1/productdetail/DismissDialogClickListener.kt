/*
 * Click listener that closes the AlertDialog it was built with and ignores the clicked view.
 */
package jp.co.aldelio.Aldelio1.productdetail

import android.app.AlertDialog
import android.view.View

class DismissDialogClickListener(private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(p0: View?) {
        dialog.dismiss()
    }
}
