/*
 * Fragment for the Facebook login screen, with a translated terms and privacy footer whose two
 * phrases open web pages. setupView builds the texts and picks click behaviour from the identifier
 * argument, and a tap on the login layout runs handleFbLogin. The Facebook result reaches its
 * callback through onActivityResult and callbackManager, then a Graph request fetches the profile
 * and the server is asked whether the account is registered. A registered account goes through
 * apiFacebookLogin, which stores the user and tokens and routes onward. Other accounts go to
 * signup, in LoginActivity when identifier is 1 and otherwise in QuestionActivity.
 */
package jp.co.aldelio.Aldelio1.question

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.google.gson.Gson
import com.google.gson.JsonParser
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.common.model.Const
import jp.co.aldelio.Aldelio1.common.model.FacebookUserInfo
import jp.co.aldelio.Aldelio1.common.model.UserInfo
import jp.co.aldelio.Aldelio1.common.uri.AldelioUri
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.common.utils.Translates
import jp.co.aldelio.Aldelio1.eventlogger.EventLogger
import jp.co.aldelio.Aldelio1.profile.login.LoginActivity
import jp.co.aldelio.Aldelio1.webview.WebViewActivity
import org.json.JSONObject

class FBLoginFragment : BaseFragment() {
    override fun getLayout(): Int
        = R.layout.fragment_fb_login

    override val logTag: String
        get() = FBLoginFragment::class.java.simpleName

    private val toolBar: Toolbar by lazy { view!!.findViewById<Toolbar>(R.id.toolbar_fragment_fb_login) }
    private val closeButton: ImageButton by lazy { view!!.findViewById<ImageButton>(R.id.image_close_fragment_fb_login) }

    private val fbLoginTextSub: TextView by lazy { view!!.findViewById<TextView>(R.id.text_sub_fragment_fb_login) }
    private val fbLoginLayout: ConstraintLayout by lazy { view!!.findViewById<ConstraintLayout>(R.id.fb_login_layout) }

    private val laterTextView: TextView by lazy { view!!.findViewById<TextView>(R.id.text_later) }
    private val bottomTextView: TextView by lazy { view!!.findViewById<TextView>(R.id.text_bottom) }

    /**
     * Null only when the fragment has no arguments bundle, since newInstance always stores the
     * key. A value of 1 selects the LoginActivity flows, and null or any other value selects the
     * QuestionActivity flows.
     */
    val identifier: Int? by lazy { arguments?.getInt("identifier") }

    /**
     * Created once per fragment instance and fed by onActivityResult; the login callback
     * registered in handleFbLogin only fires through it.
     */
    private val callbackManager = CallbackManager.Factory.create()
    private val localStorage: AldelioStorage by lazy { AldelioStorage(mContext) }
    private val cTranslate: Translates by lazy { Translates(mContext) }

    /**
     * These fields are static, so every instance shares them and each setupView overwrites them.
     * The click spans read TERMS_OF_USE when clicked, not when created.
     */
    companion object {
        private var TERMS_OF_USE = ""
        private var PRIVACY_POLICY = ""
        private var originalBottomText = ""
        private var bottomText = ""
        private var laterText = ""

        fun newInstance(type: Int): FBLoginFragment {
            val fragment = FBLoginFragment()
            val args = Bundle()
            args.putInt("identifier", type)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Logs a tutorial tap event every time the view is created, including recreation.
        EventLogger(mContext).log("チュートリアル_Facebookログインボタン", hashMapOf("type" to "タップ"))

        setupView()
        setListener()
    }

    private fun setupView() {
        fbLoginTextSub.setInvisible()
        fbLoginLayout.setInvisible()
        // Falls back to language code "1" when no language has been stored.
        val lang = aldelioStorage.getValueString("lang") ?: "1"
        cTranslate.load(lang)

        TERMS_OF_USE = cTranslate.print("tutorial_accept_policy_rule")
        PRIVACY_POLICY = cTranslate.print("tutorial_accept_privacy_policy")
        originalBottomText =
            cTranslate.print("tutorial_accept_policy_before") + " " + TERMS_OF_USE + "・" + PRIVACY_POLICY + " " + cTranslate.print("tutorial_accept_policy_after")
        bottomText =
            cTranslate.print("tutorial_accept_policy_before") + " <font color='#00AFEC'>" + TERMS_OF_USE + "</font>・<font color='#00AFEC'>" + PRIVACY_POLICY + "</font> " + cTranslate.print("tutorial_accept_policy_after")
        // The later label is wrapped in u tags so it renders underlined through Html.fromHtml.
        laterText = "<u>" + cTranslate.print("tutorial_btn_later") + "</u>"
        laterTextView.text = Html.fromHtml(laterText, Html.FROM_HTML_MODE_LEGACY)

        val ss = SpannableString(Html.fromHtml(bottomText, Html.FROM_HTML_MODE_LEGACY))
        setClickableSpan(TERMS_OF_USE, ss)
        setClickableSpan(PRIVACY_POLICY, ss)
        bottomTextView.text = ss
        bottomTextView.movementMethod = LinkMovementMethod.getInstance()

        // With an identifier, the close button and the later label both just go back, and the
        // footer is hidden. Without one, the later label skips login and moves on to the
        // questions.
        if (identifier != null) {
            toolBar.setVisible()
            closeButton.setOnClickListener { mActivity.onBackPressed() }
            laterTextView.setOnClickListener { mActivity.onBackPressed() }
            bottomTextView.setInvisible()
        } else {
            laterTextView.setOnClickListener { handleLater() }
        }
    }

    /**
     * Marks the first occurrence of target in the footer as clickable. The range runs from
     * indexOf(target) to indexOf(target) + length - 1, so "Terms" at index 11 gives 11 to 15. If
     * the phrase is absent, indexOf returns -1 and the negative start makes setSpan throw.
     */
    private fun setClickableSpan(target: String, ss: SpannableString) {
        ss.setSpan(
            object : ClickableSpan() {
                override fun onClick(view: View) {
                    // Clears the highlight that LinkMovementMethod would otherwise paint over the
                    // pressed span.
                    bottomTextView.setHighlightColor(Color.TRANSPARENT)
                    // Any target other than the terms phrase opens the privacy policy.
                    if (target == TERMS_OF_USE) {
                        handleTermsOfUse()
                    } else {
                        handlePrivacyPolicy()
                    }
                }

                // Replaces the default link look with the app blue colour and no underline.
                override fun updateDrawState(ds: TextPaint) {
                    ds.color =
                        mContext.getColor(R.color.colorBlue)
                    ds.isUnderlineText = false
                }
            },
            originalBottomText.indexOf(target),
            originalBottomText.indexOf(target) + target.length - 1,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
    }

    private fun setListener() {
        fbLoginLayout.setOnClickListener { handleFbLogin() }
    }

    /**
     * Serialises the JSONObject to a string and reparses it with Gson, because Gson cannot map an
     * org.json object directly.
     */
    fun toFacebookUserInfoObject(json: JSONObject): FacebookUserInfo {
        val jsonString = json.toString()
        val jsonElement = JsonParser().parse(jsonString)
        return Gson().fromJson(jsonElement, FacebookUserInfo::class.java)
    }

    private fun toUserInfoObject(json: JSONObject): UserInfo {
        val jsonString = json.toString()
        val jsonElement = JsonParser().parse(jsonString)
        return Gson().fromJson(jsonElement, UserInfo::class.java)
    }

    /**
     * Starts the Facebook login for email and public_profile, then registers the callback on the
     * shared LoginManager. Registering after the start still works because the result arrives
     * later through onActivityResult. Every tap registers a new callback on the same
     * callbackManager.
     */
    private fun handleFbLogin() {
        LoginManager.getInstance()
            .logInWithReadPermissions(this, listOf("email", "public_profile"))
        LoginManager.getInstance().registerCallback(callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult?) {

                    // The "me" request uses the token from the login result; the fields parameter
                    // is attached below, before executeAsync runs it.
                    val gRequest = GraphRequest.newMeRequest(
                        result?.accessToken,
                        object : GraphRequest.GraphJSONObjectCallback {
                            override fun onCompleted(`object`: JSONObject?, response: GraphResponse) {
                                // Get facebook data from login
                                val json = response.jsonObject
                                val userInfo = toFacebookUserInfoObject(json)
                                val tk = result!!.accessToken.token
                                Api.checkRegisteredFacebook(tk).httpGet().responseJson { _, _, res ->
                                    if (!isAdded) return@responseJson
                                    when (res) {
                                        is Result.Success -> {
                                            // The token is saved before branching, so both the
                                            // login and the signup paths can use it.
                                            Api.replaceFaceBookToken(tk)
                                            aldelioStorage.set("facebookToken", tk)
                                            val exist = res.value.obj().get("result")
                                            // Only a JSON boolean true counts as registered; a
                                            // missing key or any other value leads to signup.
                                            if (exist == true) {
                                                apiFacebookLogin(userInfo.id ?: "", tk)
                                            } else {
                                                // The host activity is cast from identifier, so a
                                                // host of a different type throws
                                                // ClassCastException. Only the LoginActivity signup
                                                // gets the extra true flag.
                                                if (identifier != null && identifier == 1) {
                                                    val activity =
                                                        (mActivity as LoginActivity)
                                                    activity.gotoSignup(userInfo, tk, true)
                                                } else {
                                                    val activity =
                                                        (mActivity as QuestionActivity)
                                                    activity.gotoSignup(userInfo, tk)
                                                }
                                            }
                                        }
                                        is Result.Failure -> {
                                            // A failed registration check shows a translated error
                                            // toast and logs the error; the user stays on this
                                            // screen.
                                            Toast.makeText(
                                                mContext,
                                                cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT
                                            ).show()
                                            showLog("Failure")
                                            showLog(res.error)
                                        }
                                    }

                                }
                            }

                        })
                    // Asks Graph for these profile fields, including a large picture, which the
                    // FacebookUserInfo mapping then reads.
                    val param = Bundle()
                    param.putString(
                        "fields",
                        "id,birthday,last_name,first_name,gender,email,location,picture.type(large)"
                    )
                    gRequest.parameters = param
                    gRequest.executeAsync()
                }

                override fun onCancel() {
                    // do nothing
                }

                // Facebook login errors are only logged; no message is shown to the user.
                override fun onError(error: FacebookException?) {
                    showLog(error)
                }
            })

    }

    /**
     * Posts the current auth and user id together with the Facebook id and token. On success it
     * stores the user JSON and id, updates the Api identity and saves both tokens with their
     * expiry values.
     */
    fun apiFacebookLogin(id: String, tk: String) {
        val params = hashMapOf(
            "auth" to Api.auth,
            "user_id" to Api.userId,
            "facebook_id" to id,
            "facebook_token" to tk
        )

        Api.facebookLogin().httpPost().body(JSONObject(params).toString())
            .responseJson { _, _, res ->
                if (!isAdded) return@responseJson
                when (res) {
                    is Result.Success -> {
                        val json: JSONObject = res.value.obj()
                        val userInfo = toUserInfoObject(json)
                        val userInfoJson = Gson().toJson(userInfo)
                        localStorage.set("userInfo", userInfoJson)
                        localStorage.set("user_id", userInfo.id)
                        // Api uses an empty string when the returned user has no id.
                        Api.replaceUserIdAuth(userInfo.id ?: "")

                        val access_token = json.getString("access_token") ?: ""
                        val refresh_token = json.getString("refresh_token") ?: ""
                        val access_token_expires_on = json.getInt("access_token_expires_on")
                        val refresh_token_expires_on = json.getInt("refresh_token_expires_on")
                        apiToken.saveToken(
                            access_token,
                            refresh_token,
                            access_token_expires_on,
                            refresh_token_expires_on
                        )

                        // Outside the login flow, the returned profile is handed to
                        // QuestionActivity before routing.
                        if (identifier == null || identifier != 1) {
                            val activity =
                                (mActivity as QuestionActivity)
                            activity.setUserInfo(userInfo.gender, userInfo.age, userInfo.country)
                        }

                        // In the login flow, a successful login simply returns to the previous
                        // screen.
                        if (identifier != null && identifier == 1) {
                            mActivity.onBackPressed()
                        } else {
                            // A missing gender, age or country sends the user to the gender step.
                            // Only when all three are present does onFinishQuestion run, with the
                            // country and an empty second argument.
                            if (userInfo.gender == null || userInfo.age == null || userInfo.country == null) {
                                (mActivity as QuestionActivity).gotoGenderFragment()
                            } else if (userInfo.age == null)
                                (mActivity as QuestionActivity).gotoAgeFragment(userInfo.gender!!)
                            else if (userInfo.country == null)
                                (mActivity as QuestionActivity).gotoCountryFragment(userInfo.age!!)
                            else (mActivity as QuestionActivity).onFinishQuestion(
                                userInfo.country!!,
                                ""
                            )
                        }
                    }
                    is Result.Failure -> {
                        Toast.makeText(
                            mContext,
                            cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT
                        ).show()
                        showLog("Facebook login Fail")
                        showLog(res.error)
                    }
                }
            }
    }

    private fun getFacebookProfile(token: AccessToken?) {
    }

    /**
     * Passing the result to callbackManager is the only way the Facebook callback from
     * handleFbLogin gets invoked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Skips login and goes to the gender question; this assumes a QuestionActivity host.
     */
    private fun handleLater() {
        (mActivity as QuestionActivity).gotoGenderFragment()
    }

    private fun handleTermsOfUse() {
        // Looks up the stored language code in Const.lang and falls back to "en" when no entry
        // matches.
        val lang = Const.lang[aldelioStorage.getValueString("lang")] ?: "en"
        showUri(AldelioUri.getRules(lang))
    }

    private fun handlePrivacyPolicy() {
        val lang = Const.lang[aldelioStorage.getValueString("lang")] ?: "en"
        showUri(AldelioUri.getPolicies(lang))
    }

    /**
     * Opens the page in WebViewActivity, passing the address in the "url_address" extra. The cast
     * requires the fragment's context to be an AppCompatActivity.
     */
    private fun showUri(strUri: String) {
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("url_address", strUri)
        (context as AppCompatActivity).startActivity(intent)
    }

}
