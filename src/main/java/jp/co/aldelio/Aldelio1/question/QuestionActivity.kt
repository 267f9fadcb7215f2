/*
 * Swaps question fragments into one container in a fixed order: Facebook login, gender, age,
 * country. Each step calls the next through QuestionContract and leaves its answer in gender or
 * age. The Facebook path reaches the gender step only after registerFacebook has saved the tokens.
 * onFinishQuestion sends everything collected; on success it writes the answers to storage, opens
 * MainActivity and closes this activity. Translations load in onCreate, before any fragment can
 * trigger a toast.
 */
package jp.co.aldelio.Aldelio1.question

import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.fragment.app.Fragment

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
import jp.co.aldelio.Aldelio1.main.MainActivity

import org.json.JSONObject

/**
 * The questionnaire after the first start: Facebook login (or later), then gender, age and
 * country. The answers are posted and stored, and MainActivity is opened with
 * "isQuestionCompleted" so that it shows the tutorial next.
 */
class QuestionActivity : BaseActivity(), QuestionContract {

    private val logTag = QuestionActivity::class.java.simpleName
    private val localStorage: AldelioStorage by lazy { AldelioStorage(this) }
    private val apiToken: ApiToken by lazy { ApiToken(localStorage) }
    /**
     * Built without a language and loaded in onCreate.
     */
    private val cTranslates: Translates by lazy { Translates(this) }

    // Answers so far: set by the gender and age steps, or by a Facebook login that knows them.
    private var gender: Int? = null
    private var age: Int? = null

    override fun getLogTag(): String = logTag

    override fun getLayout(): Int = R.layout.activity_question

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cTranslates.load(localStorage.getValueString("lang") ?: "1")
        // Runs on every onCreate, including recreation, so the flow starts again at the Facebook
        // login.
        showFragment(FBLoginFragment())
    }

    /**
     * Registers the Facebook account for the current user, keeps the tokens of the reply and goes
     * on with the questions.
     */
    override fun gotoSignup(facebookUserInfo: FacebookUserInfo, accessToken: String, fromProfile: Boolean) {
        registerFacebook(apiToken, cTranslates, facebookUserInfo, accessToken) { gotoGenderFragment() }
    }

    /**
     * Answers already known from the Facebook account. The country is handed to onFinishQuestion
     * directly, so it is not kept here.
     */
    fun setUserInfo(gender: Int?, age: Int?, country: Int?) {
        this.gender = gender
        this.age = age
    }

    override fun gotoGenderFragment() {
        showFragment(GenderQuestionFragment())
    }

    override fun gotoAgeFragment(gender: Int) {
        // Each step's answer is kept before the next step is shown, so onFinishQuestion finds it.
        this.gender = gender
        showFragment(AgeQuestionFragment())
    }

    override fun gotoCountryFragment(age: Int) {
        this.age = age
        // After this, only the country is missing; CountryQuestionFragment passes it straight to
        // onFinishQuestion.
        showFragment(CountryQuestionFragment())
    }

    /**
     * Posts the three answers. Only after the server took them are they stored, together with the
     * "question" flag that MainActivity checks; on failure the user stays on the country step.
     */
    override fun onFinishQuestion(country: Int, isocode: String?) {
        // gender and age go into the body as collected, and isocode may be null.
        val params = hashMapOf(
            "auth" to Api.auth,
            "user_id" to Api.userId,
            "gender" to gender,
            "age" to age,
            "country" to country,
            "isocode" to isocode
        )
        Api.postQuestion().httpPost().body(JSONObject(params).toString())
            .responseJson { _, _, res ->
                when (res) {
                    is Result.Success -> {
                        // toString on a null Int gives the text "null", so a gender that was never
                        // set is stored as "null".
                        localStorage.set("question_gender", gender.toString())
                        localStorage.set("question_age", age.toString())
                        localStorage.set("question_country", country.toString())
                        // Written last, after the answers.
                        localStorage.set("question", "1")
                        gotoMainActivity()
                    }
                    is Result.Failure -> {
                        Toast.makeText(this, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                        showError(res.error.toString())
                    }
                }
            }
    }

    private fun gotoMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("isQuestionCompleted", true)
        startActivity(intent)
        // Called right after startActivity, so it sets the animation of this change: MainActivity
        // enters from the bottom.
        overridePendingTransition(R.anim.enter_from_bottom, R.anim.exit_to_bottom)
        finish()
    }

    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.transact {
            // replace leaves only the new step in the container; each fragment is tagged with its
            // class name.
            replace(R.id.container_activity_question, fragment, fragment::class.java.simpleName)
        }
    }
}
