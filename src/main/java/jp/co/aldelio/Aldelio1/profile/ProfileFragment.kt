/*
 * Runs the profile tab: it binds its views lazily, sends each menu tap to a parent-fragment call,
 * an activity launch or a language-specific web page, and fills the header from the server. On
 * creation and on every resume it reads the access token and calls getUserInfo. With a token,
 * getUserInfo sends a status request; without one, it sends a point request. Either response
 * writes into the shared CurrentUser object, and then profileUpdate draws the header from those
 * values. Notices are fetched on creation and each time the fragment is shown again, and the
 * unopened ones are counted.
 */
package jp.co.aldelio.Aldelio1.profile

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.common.model.Const
import jp.co.aldelio.Aldelio1.common.model.CurrentUser
import jp.co.aldelio.Aldelio1.common.model.ProfileItem
import jp.co.aldelio.Aldelio1.common.model.ProfileItemType
import jp.co.aldelio.Aldelio1.common.model.UserInfo
import jp.co.aldelio.Aldelio1.common.request.PaykerStatus
import jp.co.aldelio.Aldelio1.common.request.UserGetPoint
import jp.co.aldelio.Aldelio1.common.uri.AldelioUri
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.profile.contact.ContactActivity
import jp.co.aldelio.Aldelio1.profile.language.LanguageSettingActivity
import jp.co.aldelio.Aldelio1.profile.login.LoginActivity
import jp.co.aldelio.Aldelio1.profile.notif.NoticeItem
import jp.co.aldelio.Aldelio1.profile.updateprofile.UpdateProfileActivity
import jp.co.aldelio.Aldelio1.webview.WebViewActivity

import org.json.JSONObject

class ProfileFragment : BaseFragment() {

    companion object {
        private const val FROM_PROFILE = 1
    }

    /**
     * Set to true after a successful status request and to false after a successful point request;
     * profileUpdate reads it to choose between the share header and the login text.
     */
    private var isLogin: Boolean = false
    private var isTaiwanese: Boolean = false
    /**
     * Built on first use from mContext; profileUpdate reads gender and user_id from it when there
     * is no profile image URL.
     */
    private val localStorage: AldelioStorage by lazy { AldelioStorage(mContext) }
    /**
     * Each lookup uses view!!, so it must first be touched while the fragment has a view;
     * setListener and setupView do this from onViewCreated. After the first lookup the result is
     * cached by lazy.
     */
    private val profileImageView by lazy { view!!.findViewById<CircleImageView>(R.id.image_profile_fragment_profile) }
    private val noticeButton by lazy { view!!.findViewById<ImageButton>(R.id.image_button_settings_profile) }
    private val loginText by lazy { view!!.findViewById<TextView>(R.id.text_login_fragment_profile) }
    private val versionText by lazy { view!!.findViewById<TextView>(R.id.text_version_fragment_profile) }
    private val aldelioShareLayoutHead by lazy { view!!.findViewById<ConstraintLayout>(R.id.aldelio_share_layout_head) }
    private val textUsername by lazy { view!!.findViewById<TextView>(R.id.text_username_fragment_profile) }
    private val textSalesProceed by lazy { view!!.findViewById<TextView>(R.id.text_sales_fragment_profile) }
    private val textAldelioPoint by lazy { view!!.findViewById<TextView>(R.id.text_aldelio_pt_fragment_profile) }

    private val wishListBtn by lazy { view!!.findViewById<LinearLayout>(R.id.fragment_profile_button_wishlist) }
    private val buyHistoryBtn by lazy { view!!.findViewById<LinearLayout>(R.id.fragment_profile_button_buy_history) }
    private val logBtn by lazy { view!!.findViewById<LinearLayout>(R.id.fragment_profile_button_log) }
    private val langSettingBtn by lazy { view!!.findViewById<LinearLayout>(R.id.fragment_profile_button_language_setting) }
    private val addressBtn by lazy { view!!.findViewById<LinearLayout>(R.id.fragment_profile_button_address) }
    private val mailAddressBtn by lazy { view!!.findViewById<LinearLayout>(R.id.fragment_profile_button_mail_address) }
    private val paymentMethodBtn by lazy { view!!.findViewById<LinearLayout>(R.id.fragment_profile_button_payment_method) }

    /**
     * The eight numbered menu frames are given names here by layout id; setListener wires each
     * name to its action.
     */
    private val campaign by lazy { view!!.findViewById<ConstraintLayout>(R.id.recycler_fragment_menu_frame1) }
    private val questionnaire by lazy { view!!.findViewById<ConstraintLayout>(R.id.recycler_fragment_menu_frame2) }
    private val aldelioStoreRequest by lazy { view!!.findViewById<ConstraintLayout>(R.id.recycler_fragment_menu_frame3) }
    private val contact by lazy { view!!.findViewById<ConstraintLayout>(R.id.recycler_fragment_menu_frame4) }
    private val privacyPolicy by lazy { view!!.findViewById<ConstraintLayout>(R.id.recycler_fragment_menu_frame5) }
    private val termOfService by lazy { view!!.findViewById<ConstraintLayout>(R.id.recycler_fragment_menu_frame6) }
    private val faq by lazy { view!!.findViewById<ConstraintLayout>(R.id.recycler_fragment_menu_frame7) }
    private val useGuide by lazy { view!!.findViewById<ConstraintLayout>(R.id.recycler_fragment_menu_frame8) }

    override fun getLayout(): Int {
        return R.layout.fragment_profile
    }

    override val logTag: String = this::class.java.simpleName

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only a stored value of exactly "2" sets the flag, so a missing or different value leaves
        // isTaiwanese false.
        val isTW = aldelioStorage.getValueString("question_country") == "2"
        if(isTW) {
            isTaiwanese = true
        }
        setupView()
        setListener()
        // The token is loaded before the login check below reads apiToken.
        apiToken.loadToken()
        UserInfo()
        val accessToken = Api.accessToken
        if (!apiToken.isLogin()) {
            loginText.setInvisible()
        }

        // Both branches hand over the same string, because an empty token is passed as "";
        // getUserInfo itself picks the request type from that value.
        if (accessToken.length > 0) {
            getUserInfo(accessToken)
        } else {
            getUserInfo("")
        }
        getNotifications()
        // These labels are set while the requests above are still running; their callbacks later
        // change only visibility and header content.
        loginText.text = cTranslates.print("app_login")
        val versionName = "4.0.5"
        versionText.text = cTranslates.print("version") + ": " + versionName
    }
    /**
     * Show and hide transactions do not call onResume, so notices are fetched again here when the
     * fragment becomes visible.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            getNotifications()
        }
    }

    /**
     * Coming back from the login or profile-edit activity passes through here, so the header is
     * fetched again. The mail address entry is only ever made visible here, never hidden.
     */
    override fun onResume() {
        super.onResume()
        val accessToken = Api.accessToken
        if (!apiToken.isLogin()) {
            loginText.setInvisible()
        }

        if (apiToken.isLogin()) {
            mailAddressBtn.setVisible()
        }
        if (accessToken.length > 0) {
            getUserInfo(accessToken)
        } else {
            getUserInfo("")
        }
    }

    /**
     * Raised by one for each unopened notice that getNotifications finds.
     */
    private var notificationCount = 0
    private fun updateNoticeCount() {
    }

    private fun getNotifications(){
        Api.getNotification().httpGet()
            .responseJson { _, _, result ->
                if(!isAdded) return@responseJson
                when(result) {
                    is Result.Success -> {
                        val response = result.value.obj()

                        // A response without a "notifications" key counts nothing and does not
                        // call updateNoticeCount.
                        if (response.has("notifications")) {
                            val notices = response.getJSONArray("notifications")
                            val c = notices.length()
                            (0 until c).forEach {
                                // Only an item whose opened field is exactly false is counted. For
                                // example, items with opened false, true and null, plus one that
                                // fails to convert, add 1.
                                val noticeItem: NoticeItem? = Utils.Object.toClassObject(
                                    notices.getJSONObject(it),
                                    NoticeItem::class
                                )

                                if (noticeItem?.opened == false) {
                                    notificationCount++
                                }
                            }
                            updateNoticeCount()
                        }
                    }
                    is Result.Failure -> {
                        // A failed fetch shows a short translated toast and writes to the log.
                        Toast.makeText(mContext, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                        showLog("failed to fetch notice")
                    }
                }
            }
    }

    private fun setupView() {
        if (apiToken.isLogin()) {
            mailAddressBtn.setVisible()
        }
    }

    private fun setListener() {

        noticeButton.setOnClickListener {
            // mainFragment is null-safe here and below, so a tap does nothing when there is no
            // parent fragment.
            mainFragment?.showNotifFragment()
        }
        profileImageView.setOnClickListener {
            // The image opens profile editing only for a logged-in user; for others the tap is
            // ignored.
            if (apiToken.isLogin()) {
                gotoUpdateProfileActivity()
            }
        }
        loginText.setOnClickListener {
            gotoLoginActivity()
        }
        wishListBtn.setOnClickListener {
            mainFragment?.showWishListFragment()
        }
        logBtn.setOnClickListener {
            mainFragment?.showLogFragment()
        }

        langSettingBtn.setOnClickListener {
            val intent = Intent(mContext, LanguageSettingActivity::class.java)
            (mContext as AppCompatActivity).startActivity(intent)
        }
        mailAddressBtn.setOnClickListener {
            mainFragment?.showAccountSettingFragment()
        }

        questionnaire.setOnClickListener {
            // The stored language is mapped through Const.lang; a missing or unknown language
            // falls back to "1" for the survey, policy and rules pages alike.
            val listLocale = Const.lang[aldelioStorage.getValueString("lang")]
            val clipUrl = AldelioUri.getSurvey(listLocale ?: "1")
            showUri(clipUrl)
        }

        contact.setOnClickListener {
            val intent = Intent(mContext, ContactActivity::class.java)
            (mContext as AppCompatActivity).startActivity(intent)
        }

        privacyPolicy.setOnClickListener {
            val listLocale = Const.lang[aldelioStorage.getValueString("lang")]
            val clipUrl = AldelioUri.getPolicies(listLocale ?: "1")
            showUri(clipUrl)
        }

        termOfService.setOnClickListener {
            val listLocale = Const.lang[aldelioStorage.getValueString("lang")]
            val clipUrl = AldelioUri.getRules(listLocale ?: "1")
            showUri(clipUrl)
        }

        buyHistoryBtn.setOnClickListener {
            mainFragment?.gotoHistoryBuy()
        }

        aldelioStoreRequest.setOnClickListener {
            mainFragment?.gotoStoreRequest()
        }

        campaign.setOnClickListener {
            mainFragment?.gotoCampaign()
        }

        paymentMethodBtn.setOnClickListener {
            mainFragment?.gotoPaymentMethod()
        }

        addressBtn.setOnClickListener {
            mainFragment?.gotoEditAddress()
        }
        faq.setOnClickListener {
            mainFragment?.gotoStoreFAQ()
        }

        useGuide.setOnClickListener {
            mainFragment?.gotoStoreUseGuide()
        }
    }

    /**
     * Opens the URL in the in-app WebViewActivity, passing it in the "url_address" extra; this
     * uses context, not mContext.
     */
    private fun showUri(uriString: String) {
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("url_address", uriString)
        (context as AppCompatActivity).startActivity(intent)
    }

    /**
     * Both paths are asynchronous through Api.request. The callback only fills CurrentUser and
     * calls profileUpdate when the reply is a JSONObject whose "error" is false.
     */
    private fun getUserInfo(accessToken: String) {
        if (accessToken != "") {
            // The status request carries the access token and returns the logged-in user's name,
            // email, review count and sales.
            val requestBody = PaykerStatus().apply { this.accessToken = accessToken }
            Api.request(requestBody) {

                // A reply that is not a JSONObject changes nothing but still hides the login text
                // below.
                if (it is JSONObject) {
                    val error = it.getBoolean("error")
                    if (!error){
                        isLogin = true

                        // When "image_profile" is missing or JSON null, opt gives a non-String, so
                        // the URL becomes "" and profileUpdate falls back to the gender thumbnail.
                        if (it.opt("image_profile") is String) {
                            CurrentUser.imageProfileUrl = it.getString("image_profile")
                        } else {
                            CurrentUser.imageProfileUrl = ""
                        }
                        // getInt and getString throw JSONException when a key is missing, which
                        // stops the rest of this callback.
                        CurrentUser.aldelioPoint = it.getInt("aldelio_point")
                        CurrentUser.unread = it.getInt("unread")

                        CurrentUser.userName = it.getString("username")
                        CurrentUser.email = it.getString("email")
                        CurrentUser.reviewCount = it.getInt("review_count").toString()
                        CurrentUser.salesProceed = it.getString("price")

                        profileUpdate()
                    } else {
                        // A server-side error shows the server's message and leaves CurrentUser
                        // unchanged.
                        showError(it.getString("error_message") ?: "")
                    }

                }

                // This runs whatever the outcome; on success profileUpdate has already hidden the
                // login text.
                loginText.setInvisible()
            }

        } else {
            // ログイン前
            val requestBody = UserGetPoint()

            // isLogin is cleared here, so profileUpdate hides the share header and shows the login
            // text.
            Api.request(requestBody) { json ->
                if (json is JSONObject) {
                    val error = json.getBoolean("error")
                    if (!error){
                        if (json.opt("image_profile") is String) {
                            CurrentUser.imageProfileUrl = json.getString("image_profile")
                        } else {
                            CurrentUser.imageProfileUrl = ""
                        }
                        CurrentUser.aldelioPoint = json.getInt("aldelio_point")
                        CurrentUser.unread = json.getInt("unread")

                        // Identity fields are reset so that values from an earlier logged-in
                        // response are not shown to a logged-out user.
                        CurrentUser.userName = ""
                        CurrentUser.email = ""
                        CurrentUser.reviewCount = "0"
                        CurrentUser.salesProceed = "0"
                        isLogin = false
                        profileUpdate()
                    } else {
                        // An error is logged, and a dialog with a fixed title, an empty message
                        // and an OK button that only closes it is shown.
                        showLog (json.getString("error_message") ?: "")
                        val builder = AlertDialog.Builder(mContext)
                        builder.setTitle("通信に失敗しました")
                        builder.setMessage("")
                        builder.setPositiveButton(
                            "OK",
                            DialogInterface.OnClickListener { _, _ -> })
                        builder.show()
                    }

                }

                // This runs whatever the outcome, so a logged-out user can always reach login.
                loginText.setVisible()
            }
        }
    }

    /**
     * Draws the header from CurrentUser and returns at once if the fragment is detached. For
     * example, salesProceed "1200" and aldelioPoint 50 give "Sales Proceeds NT$ 1200" and "Aldelio
     * pt: 50 pt".
     */
    private fun profileUpdate() {
        if (!isAdded) return
        val sales = CurrentUser.salesProceed
        val salesText = "Sales Proceeds NT\$ ${sales}"
        val aldelioPoint = CurrentUser.aldelioPoint
        val aldelioPointText = "Aldelio pt: ${aldelioPoint} pt"
        textSalesProceed.text = salesText
        textAldelioPoint.text = aldelioPointText
        textUsername.text = CurrentUser.userName
        textUsername.setVisible()
        profileImageView.setVisible()
        // The share header and the login text are always shown in opposite states, chosen by
        // isLogin.
        if (isLogin) {
            aldelioShareLayoutHead.setVisible()
            loginText.setInvisible()
        } else {
            aldelioShareLayoutHead.setInvisible()
            loginText.setVisible()
        }

        // A non-empty URL is loaded into the circle view by Picasso; otherwise a local drawable
        // chosen from gender and user id is used.
        if (CurrentUser.imageProfileUrl != "") {
            Picasso.get()
                .load(CurrentUser.imageProfileUrl)
                .into(profileImageView)
        } else {
            // Missing stored values are passed on as "" to the thumbnail choice.
            val gender: String = localStorage.getValueString("gender") ?: ""
            val userId: String = localStorage.getValueString("user_id") ?: ""
            val profileImageRes = Utils.Thumbnail.showThumbnailByGender(gender, userId)
            profileImageView.setImageResource(profileImageRes)
        }
    }

    private fun gotoLoginActivity() {
        // The login screen is opened with identifier 1 and slides in from the bottom while this
        // screen fades out.
        val intent = Intent(mContext, LoginActivity::class.java).apply {
            putExtra("identifier", 1)
        }
        mActivity.startActivity(intent)
        mActivity.overridePendingTransition(R.anim.enter_from_bottom, R.anim.fade_out)
    }

    private fun gotoUpdateProfileActivity() {
        val intent = Intent(mContext, UpdateProfileActivity::class.java)
        mActivity.startActivity(intent)
        mActivity.overridePendingTransition(R.anim.enter_from_bottom, R.anim.fade_out)

        // Once the edit screen has been opened, the login text's listener is replaced with one
        // that does nothing, so tapping it no longer opens login.
        loginText.setOnClickListener {
            // nothing
        }
    }

    /**
     * Builds four menu items in the order log, notice, contact, language, with translated titles;
     * only the notice item gets the extra argument 0.
     */
    fun itemList(): List<ProfileItem> {
        val log = ProfileItem(R.drawable.ic_drawer_log, cTranslates.print("log"), ProfileItemType.LOG)
        val notice = ProfileItem(R.drawable.ic_drawer_notices, cTranslates.print("app_announ"), ProfileItemType.NOTICE, 0)
        val contact = ProfileItem(R.drawable.ic_drawer_contact, cTranslates.print("app_qa"), ProfileItemType.CONTACT)
        val langSetting = ProfileItem(R.drawable.ic_drawer_language, cTranslates.print("nav_language"), ProfileItemType.LANGUAGE)
        return mutableListOf(log, notice, contact, langSetting)
    }
}
