/*
 * Takes the reply to a posted comment and reports it through the fragment that sent it. On success
 * it logs and shows a centered toast. On failure it only logs the error, so the user sees nothing.
 */
package jp.co.aldelio.Aldelio1.paykeshare.buy

import android.view.Gravity
import android.widget.Toast
import com.github.kittinunf.fuel.android.core.Json
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result

internal class CommentPostResponseHandler(private val fragment: PSDetailFragment) : (Request, Response, Result<Json, FuelError>) -> Unit {

    override fun invoke(req: Request, res: Response, result: Result<Json, FuelError>) {
        // The reply can arrive after the fragment has left its activity. Returning early keeps the
        // code from using the context of a detached fragment.
        if (!fragment.isAdded) {
            return
        }
        when (result) {
            is Result.Success -> {
                fragment.showLog("postShareProductReview Success")
                val toast = Toast.makeText(fragment.mContext, "Send Message Success", Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
            is Result.Failure -> {
                fragment.showLog("postShareProductReview Fail")
                // The FuelError goes to the log as is; nothing is retried or shown on screen.
                fragment.showLog(result.error)
            }
        }
    }
}
