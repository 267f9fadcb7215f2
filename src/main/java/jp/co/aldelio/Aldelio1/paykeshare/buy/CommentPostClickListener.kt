/*
 * Handles a click on the comment send button: it reads the comment box and, if there is text,
 * posts it as a JSON body to the share product review endpoint. The reply goes to
 * CommentPostResponseHandler, which talks back to the same fragment.
 */
package jp.co.aldelio.Aldelio1.paykeshare.buy

import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.github.kittinunf.fuel.httpPost
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import org.json.JSONObject

internal class CommentPostClickListener(private val fragment: PSDetailFragment, private val commentEdit: EditText) : View.OnClickListener {

    override fun onClick(v: View?) {
        val message = commentEdit.text

        // Empty input shows a centered toast and sends nothing. Text made only of spaces is not
        // empty, so it is sent.
        if (message.isEmpty()) {
            val toast = Toast.makeText(fragment.mContext, "Please enter some text.", Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
            return
        }

        // The item id is read from the fragment at click time, so it must already be set when the
        // button is pressed.
        val param = hashMapOf("auth" to Api.auth,
                "user_id" to Api.userId,
                "message" to commentEdit.text.toString(),
                "shareitemlist_id" to fragment.shareitemListId)

        Api.postShareProductReview()
                .httpPost()
                .body(JSONObject(param).toString())
                .responseJson(CommentPostResponseHandler(fragment))
    }
}
