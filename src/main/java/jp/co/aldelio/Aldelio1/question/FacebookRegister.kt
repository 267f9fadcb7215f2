/*
 * Posts the Facebook id, token, e-mail and names together with the app's auth and user id. On
 * success it saves the four token values of the reply through ApiToken and then calls next. Each
 * host passes its own continuation: QuestionActivity goes on to the gender step, and LoginActivity
 * closes its screen. A failure shows the toast, passes the error text to showError and never calls
 * next.
 */
package jp.co.aldelio.Aldelio1.question

import android.widget.Toast

import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result

import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseActivity
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.model.ApiToken
import jp.co.aldelio.Aldelio1.common.model.FacebookUserInfo
import jp.co.aldelio.Aldelio1.common.utils.Translates

import org.json.JSONObject

/**
 * Registers the Facebook account for the current user, keeps the tokens of the reply and then runs
 * [next]; a failure shows the error toast. Used by both hosts of FBLoginFragment.
 */
fun BaseActivity.registerFacebook(
    apiToken: ApiToken,
    translates: Translates,
    facebookUserInfo: FacebookUserInfo,
    accessToken: String,
    next: () -> Unit
) {
    val params = hashMapOf(
        "auth" to Api.auth,
        "user_id" to Api.userId,
        "facebook_id" to facebookUserInfo.id,
        "facebook_token" to accessToken,
        "email" to facebookUserInfo.email,
        "first_name" to facebookUserInfo.firstName,
        "last_name" to facebookUserInfo.lastName
    )
    Api.facebookRegister().httpPost().body(JSONObject(params).toString())
        .responseJson { _, _, res ->
            when (res) {
                is Result.Success -> {
                    val json = res.value.obj()
                    // If the reply lacks any of these keys, getString or getInt throws before the
                    // tokens are saved or next runs.
                    apiToken.saveToken(
                        json.getString("access_token"),
                        json.getString("refresh_token"),
                        json.getInt("access_token_expires_on"),
                        json.getInt("refresh_token_expires_on")
                    )
                    next()
                }
                is Result.Failure -> {
                    Toast.makeText(this, translates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                    showError(res.error.toString())
                }
            }
        }
}
