package jp.co.aldelio.Aldelio1.profile.login

import android.os.Bundle
import android.widget.Toast

import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseActivity
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.extension.transact
import jp.co.aldelio.Aldelio1.common.model.ApiToken
import jp.co.aldelio.Aldelio1.common.model.FacebookUserInfo
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.common.utils.Translates
import jp.co.aldelio.Aldelio1.question.FBLoginFragment

import org.json.JSONObject

/**
 * Facebook login opened from the profile screen. Hosts FBLoginFragment with the "identifier"
 * extra (1), which logs a registered account in and closes this screen, or hands an unregistered
 * one to gotoSignup.
 */
class LoginActivity : BaseActivity() {

    private val logTag = LoginActivity::class.java.simpleName
    private val localStorage: AldelioStorage by lazy { AldelioStorage(this) }
    private val apiToken: ApiToken by lazy { ApiToken(localStorage) }
    private val cTranslates: Translates by lazy {
        Translates(this).apply { load(localStorage.getValueString("lang") ?: "1") }
    }

    override fun getLogTag(): String = logTag

    override fun getLayout(): Int = R.layout.activity_login

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val fragment = FBLoginFragment.newInstance(intent.getIntExtra("identifier", 1))
            supportFragmentManager.transact {
                replace(R.id.container_activity_login, fragment, FBLoginFragment::class.java.simpleName)
            }
        }
    }

    /**
     * Registers the Facebook account for the current user and keeps the tokens of the reply.
     * Opened from the profile (fromProfile), so the screen then closes and the profile shows the
     * logged-in user when it resumes.
     */
    fun gotoSignup(facebookUserInfo: FacebookUserInfo, accessToken: String, fromProfile: Boolean) {
        val params = hashMapOf(
            "auth" to Api.auth,
            "user_id" to Api.userId,
            "facebook_id" to facebookUserInfo.id,
            "facebook_token" to accessToken,
            "email" to facebookUserInfo.email,
            "first_name" to facebookUserInfo.firstName,
            "last_name" to facebookUserInfo.lastName
        )
        Api.facebookRegister().httpPost().body(JSONObject(params as Map<*, *>).toString())
            .responseJson { _, _, res ->
                when (res) {
                    is Result.Success -> {
                        val json = res.value.obj()
                        apiToken.saveToken(
                            json.getString("access_token"),
                            json.getString("refresh_token"),
                            json.getInt("access_token_expires_on"),
                            json.getInt("refresh_token_expires_on")
                        )
                        if (fromProfile) onBackPressed()
                    }
                    is Result.Failure -> {
                        Toast.makeText(this, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                        showError(res.error.toString())
                    }
                }
            }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.stay, R.anim.exit_to_bottom)
    }
}
