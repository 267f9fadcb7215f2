/*
 * Closes the dialog passed in whenever the view it is attached to is clicked.
 */
package jp.co.aldelio.Aldelio1.paykeshare.buy

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class CommentPopupDismissListener(private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
