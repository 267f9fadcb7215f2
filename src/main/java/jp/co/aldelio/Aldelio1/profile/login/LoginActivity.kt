/*
 * Hosts the Facebook login fragment for the profile flow and receives the fragment's hand-off to
 * signup. Registration itself goes through the shared registerFacebook, using this screen's
 * ApiToken and translations. The screen slides out downward when it closes.
 */
package jp.co.aldelio.Aldelio1.profile.login

import android.os.Bundle


import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseActivity
import jp.co.aldelio.Aldelio1.common.extension.transact
import jp.co.aldelio.Aldelio1.common.model.ApiToken
import jp.co.aldelio.Aldelio1.common.model.FacebookUserInfo
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.common.utils.Translates
import jp.co.aldelio.Aldelio1.question.FBLoginFragment
import jp.co.aldelio.Aldelio1.question.registerFacebook


/**
 * Facebook login opened from the profile screen. Hosts FBLoginFragment with the "identifier"
 * extra (1), which logs a registered account in and closes this screen, or hands an unregistered
 * one to gotoSignup.
 */
class LoginActivity : BaseActivity() {

    private val logTag = LoginActivity::class.java.simpleName
    private val localStorage: AldelioStorage by lazy { AldelioStorage(this) }
    /**
     * Wraps the same storage instance, so the tokens that registerFacebook saves through it are
     * written to AldelioStorage.
     */
    private val apiToken: ApiToken by lazy { ApiToken(localStorage) }
    private val cTranslates: Translates by lazy {
        // Strings in the stored language, or "1" when none is stored; registerFacebook uses them
        // for its error toast.
        Translates(this).apply { load(localStorage.getValueString("lang") ?: "1") }
    }

    override fun getLogTag(): String = logTag

    override fun getLayout(): Int = R.layout.activity_login

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start. After recreation the fragment manager restores the fragment
        // itself, and a new instance would replace it and lose its state.
        if (savedInstanceState == null) {
            // When the extra is absent, the fragment gets 1.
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
        registerFacebook(apiToken, cTranslates, facebookUserInfo, accessToken) { if (fromProfile) onBackPressed() }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // This runs after super, so the animation applies to the close that super starts; the
        // close in gotoSignup's callback also goes through here.
        overridePendingTransition(R.anim.stay, R.anim.exit_to_bottom)
    }
}
