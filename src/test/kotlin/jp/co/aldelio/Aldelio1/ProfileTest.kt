/*
 * Walks the profile tab, its sub-screens and the store tab from the app's start under Robolectric,
 * with StubServer answering every request. Tests drive screens through AppHost clicks and back
 * presses. They then check what the screens show and what reached the member record on the stub,
 * which is found through the user_id the app keeps in storage. Refusal cases replace one route
 * with a 500 and restore all routes in a finally block, so later tests always get the normal
 * routes. The store helpers read the URL loaded in the store fragment's single WebView.
 */
package jp.co.aldelio.Aldelio1

import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.coupon.CouponListFragment
import jp.co.aldelio.Aldelio1.main.MainActivity
import jp.co.aldelio.Aldelio1.paykestore.AldelioStoreFragment
import jp.co.aldelio.Aldelio1.productdetail.ProductDetailFragment
import jp.co.aldelio.Aldelio1.profile.accountsetting.AccountSettingFragment
import jp.co.aldelio.Aldelio1.profile.accountsetting.EditEmailActivity
import jp.co.aldelio.Aldelio1.profile.campaign.CampaignFragment
import jp.co.aldelio.Aldelio1.profile.contact.ContactActivity
import jp.co.aldelio.Aldelio1.profile.log.LogFragment
import jp.co.aldelio.Aldelio1.profile.login.LoginActivity
import jp.co.aldelio.Aldelio1.profile.notif.NotifFragment
import jp.co.aldelio.Aldelio1.profile.updateprofile.UpdateProfileActivity
import jp.co.aldelio.Aldelio1.webview.WebViewActivity
import jp.co.aldelio.start.AppHost
import jp.co.aldelio.stub.StubServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The profile tab, its screens and the store tab, from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class ProfileTest {
    private val app = RuntimeEnvironment.getApplication()
    private val storage by lazy { AldelioStorage(app) }
    private val host by lazy { AppHost() }
    /**
     * Looks the member up by the user_id the app stored. The !! and getValue throw if the app has
     * not saved an id or the stub has no such member.
     */
    private val member get() = StubServer.members.getValue(storage.getValueString("user_id")!!)

    @Before
    fun server() {
        StubServer.start()
        StubServer.reset()
        // a fresh process: no token kept in memory from an earlier run
        Api.replaceAccessToken("")
    }

    private fun profile() {
        host.mainWith()
        host.click(R.id.bottom_map)
    }

    private fun text(id: Int) = host.current.findViewById<TextView>(id).text.toString()

    private fun back() {
        host.current.onBackPressed()
        host.settle()
    }

    private fun type(id: Int, text: String) = host.current.findViewById<EditText>(id).setText(text)

    private fun storePage(): String {
        val store = host.visibleFragments().filterIsInstance<AldelioStoreFragment>().single()
        // views lists the store fragment's view tree. The fragment must hold exactly one WebView,
        // whose last loaded URL is returned.
        return shadowOf(host.views(store.requireView()).filterIsInstance<WebView>().single()).lastLoadedUrl
    }

    /**
     * Counts the history adapter's items, not the attached rows, so paging is counted even for
     * rows off screen.
     */
    private fun logRows() = host.current.findViewById<RecyclerView>(R.id.recycler_log).adapter!!.itemCount

    @Test
    fun profileShowsTheMembersAccountAndPoints() {
        signedIn()
        profile()
        // After signedIn the profile shows the member's name, sales proceeds and points.
        assertTrue(host.visibleTexts().containsAll(listOf("Mika Chen", "Sales Proceeds NT$ 350", "Aldelio pt: 120 pt")))
    }

    @Test
    fun guestSeesPointsWithoutTheAccountAndAFailedPointRequestAlerts() {
        profile()
        assertEquals("Aldelio pt: 120 pt", text(R.id.text_aldelio_pt_fragment_profile))
        // A guest gets the points but an empty name, and the account-only views are hidden in
        // favour of the login link.
        assertEquals("", text(R.id.text_username_fragment_profile))
        assertFalse(host.current.findViewById<View>(R.id.aldelio_share_layout_head).isShown)
        assertFalse(host.current.findViewById<View>(R.id.fragment_profile_button_mail_address).isShown)
        assertTrue(host.current.findViewById<View>(R.id.text_login_fragment_profile).isShown)
        StubServer.route("/v2/customer/user/get_point") { throw StubServer.Refused(500, "down") }
        try {
            host.click(R.id.fragment_profile_button_language_setting)
            // Coming back from the language screen reloads the profile, so the point request is
            // made while its route is refused.
            back()
            val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
            // The failed point request shows an appcompat alert, whose title is found under the
            // appcompat alertTitle id.
            assertEquals("通信に失敗しました", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        } finally {
            StubServer.installRoutes()
        }
    }

    @Test
    fun openingANoticeMarksItReadAndFollowsItsLink() {
        profile()
        host.click(R.id.image_button_settings_profile)
        assertTrue(host.visible(NotifFragment::class.java))
        host.tap("New coupons this week")
        assertTrue(host.visible(CouponListFragment::class.java))
        // Opening a notice records its id in the member's opened_notices on the stub, and its link
        // leads to the coupon list.
        assertTrue("n-1002" in StubServer.strings(member.getJSONArray("opened_notices")))
    }

    @Test
    fun contactShowsPastMessagesAndSendsOne() {
        profile()
        host.click(R.id.recycler_fragment_menu_frame4)
        assertTrue(host.current is ContactActivity)
        assertTrue("Can I use a coupon together with tax-free shopping?" in host.visibleTexts())
        type(R.id.edit_message_activity_contact, "Is the store open on Sunday?")
        host.click(R.id.button_send_activity_contact)
        // The member's contact thread grows to three messages. The sent text shows in the list,
        // and the input is cleared.
        assertEquals(3, StubServer.seed.getJSONObject("contacts").getJSONArray("100001").length())
        assertTrue("Is the store open on Sunday?" in host.visibleTexts())
        assertEquals("", text(R.id.edit_message_activity_contact))
    }

    @Test
    fun languageSettingTellsTheServerAndRestartsInThatLanguage() {
        profile()
        host.click(R.id.fragment_profile_button_language_setting)
        val list = host.current.findViewById<ListView>(R.id.listview_activity_language_setting)
        // Position 1 picks language "2". The choice is saved on the server, in local storage and
        // in Api.lang.
        list.performItemClick(list.getChildAt(1), 1, 1)
        host.settle()
        assertEquals("2", member.getString("lang"))
        assertEquals("2", storage.getValueString("lang"))
        assertEquals("2", Api.lang)
        host.click(R.id.bottom_map)
        // After the restart, the profile's version label is in the new language.
        assertEquals("バージョン: 4.0.5", text(R.id.text_version_fragment_profile))
    }

    @Test
    fun historyLoadsMoreAtTheBottom() {
        profile()
        host.click(R.id.fragment_profile_button_log)
        assertTrue(host.visible(LogFragment::class.java))
        // The first page of history holds 20 entries.
        assertEquals(20, logRows())
        val scroll = host.current.findViewById<NestedScrollView>(R.id.bottom_sheet_view_fragment_log)
        // Scrolls so the viewport's bottom meets the content's bottom: content height minus
        // viewport height. Reaching the bottom loads the next page.
        scroll.scrollTo(0, scroll.getChildAt(0).measuredHeight - scroll.measuredHeight)
        host.settle()
        // The next page adds only 3, a short page, which ends the list.
        assertEquals(23, logRows())
    }

    @Test
    fun aProductOpenedFromTheHistoryComesFirstAndAShortPageEndsTheList() {
        profile()
        host.click(R.id.fragment_profile_button_log)
        val scroll = host.current.findViewById<NestedScrollView>(R.id.bottom_sheet_view_fragment_log)
        scroll.scrollTo(0, scroll.getChildAt(0).measuredHeight - scroll.measuredHeight)
        host.settle()
        scroll.scrollTo(0, 0)
        // A second scroll to the bottom loads nothing, since the short page already ended the
        // list, so the count stays 23.
        scroll.scrollTo(0, scroll.getChildAt(0).measuredHeight - scroll.measuredHeight)
        host.settle()
        assertEquals(23, logRows())
        host.tap("Lactic Acid Bacteria Tablets")
        assertTrue(host.visible(ProductDetailFragment::class.java))
        back()
        // Two back presses leave the detail and then the history screen, so the history loads
        // again when reopened.
        back()
        host.click(R.id.fragment_profile_button_log)
        val first = host.current.findViewById<RecyclerView>(R.id.recycler_log).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Lactic Acid Bacteria Tablets", first.findViewById<TextView>(R.id.text_item_recyclerview_log).text.toString())
        // The item just opened is now first, and the reloaded list starts again at 20 entries.
        assertEquals(20, logRows())
    }

    @Test
    fun campaignsAndWebPages() {
        profile()
        host.click(R.id.recycler_fragment_menu_frame1)
        assertTrue(host.visible(CampaignFragment::class.java))
        val campaigns = host.current.findViewById<RecyclerView>(R.id.recycler_fragment_layout_campaign)
        // A guest sees two campaigns. Tapping the first campaign's image opens the coupon list.
        assertEquals(2, campaigns.adapter!!.itemCount)
        campaigns.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.image_campaign).performClick()
        host.settle()
        assertTrue(host.visible(CouponListFragment::class.java))
        host.click(R.id.bottom_map)
        host.click(R.id.recycler_fragment_menu_frame6)
        assertTrue(host.current is WebViewActivity)
        val page = host.current.findViewById<WebView>(R.id.webview_activity_webview)
        // The rules page opens in the WebView with an English lang parameter.
        assertEquals("https://portal.example/web/rules/?lang=en", shadowOf(page).lastLoadedUrl)
    }

    @Test
    fun campaignsFollowTheCountryOrToast() {
        signedIn()
        storage.set("question_country", "2")
        profile()
        host.click(R.id.recycler_fragment_menu_frame1)
        // With country "2" stored for the signed-in user, the list holds three campaigns.
        assertEquals(3, host.current.findViewById<RecyclerView>(R.id.recycler_fragment_layout_campaign).adapter!!.itemCount)
        StubServer.route("/v2/customer/campaigns") { throw StubServer.Refused(500, "down") }
        try {
            host.click(R.id.bottom_map)
            host.click(R.id.recycler_fragment_menu_frame1)
            // When the campaign request is refused, the list is empty and the error toast shows.
            assertEquals(0, host.current.findViewById<RecyclerView>(R.id.recycler_fragment_layout_campaign).adapter!!.itemCount)
            assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast())
        } finally {
            StubServer.installRoutes()
        }
    }

    @Test
    fun facebookRegistrationLogsInAndTheProfileCanBeRenamed() {
        profile()
        host.click(R.id.text_login_fragment_profile)
        assertTrue(host.current is LoginActivity)
        host.click(R.id.fb_login_layout)
        LoginManager.getInstance().deliverSuccess(LoginResult(AccessToken("fb-token-1", "fb-1",
            mapOf("first_name" to "Mika", "last_name" to "Lin", "email" to "mika.lin@example.com"))))
        host.settle()
        assertTrue(host.current is MainActivity)
        assertEquals("fb-1", member.getString("facebook_id"))
        // The access token the stub issued is the one the app keeps in storage.
        assertEquals(member.getString("access_token"), storage.getValueString("access_token"))
        assertTrue(host.visibleTexts().containsAll(listOf("Mika Lin", "Sales Proceeds NT$ 350")))
        host.click(R.id.image_profile_fragment_profile)
        assertTrue(host.current is UpdateProfileActivity)
        type(R.id.edit_username_activity_update_profile, "Mika L.")
        host.click(R.id.button_save_activity_update_profile)
        // Saving the new name updates the member on the stub, and the profile shows it at once.
        assertEquals("Mika L.", member.getString("username"))
        assertEquals("Mika L.", text(R.id.text_username_fragment_profile))
    }

    @Test
    fun facebookAccountRegisteredElsewhereLogsInAsThatMemberAndAFailedCheckToasts() {
        // Member 100001 already owns facebook id fb-1. The app starts as member 100002, so the
        // login must move it to the owner.
        StubServer.members.getValue("100001").put("facebook_id", "fb-1").put("facebook_token", "fb-token-1")
        StubServer.members["100002"] = JSONObject().put("user_id", "100002")
        savedUser()
        storage.set("user_id", "100002")
        host.launch(MainActivity::class.java)
        host.click(R.id.bottom_map)
        host.click(R.id.text_login_fragment_profile)
        host.click(R.id.fb_login_layout)
        LoginManager.getInstance().deliverSuccess(LoginResult(AccessToken("fb-token-1", "fb-1")))
        host.settle()
        // Logging in with fb-1 switches both the stored user_id and its access token to member
        // 100001.
        assertEquals("100001", storage.getValueString("user_id"))
        assertEquals(StubServer.members.getValue("100001").getString("access_token"), storage.getValueString("access_token"))
        assertEquals("Mika Chen", text(R.id.text_username_fragment_profile))

        StubServer.route("/v2/customer/user/is_registered_by_facebook") { throw StubServer.Refused(500, "down") }
        try {
            host.click(R.id.text_login_fragment_profile)
            host.click(R.id.fb_login_layout)
            LoginManager.getInstance().deliverSuccess(LoginResult(AccessToken("fb-token-2", "fb-2")))
            host.settle()
            // When the registration check is refused, the app stays on the login screen and shows
            // the error toast.
            assertTrue(host.current is LoginActivity)
            assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast())
        } finally {
            StubServer.installRoutes()
        }
    }

    @Test
    fun accountSettingEditsTheEmailAndTheImage() {
        signedIn()
        profile()
        host.click(R.id.fragment_profile_button_mail_address)
        host.click(R.id.text_email_fragment_account_setting)
        assertTrue(host.current is EditEmailActivity)
        assertEquals("mika.chen@example.com", text(R.id.edit_email_activity_edit_email))
        // An address in the wrong form is not saved. The edit screen stays open, and the server
        // keeps the old email.
        type(R.id.edit_email_activity_edit_email, "not an address")
        host.click(R.id.button_save_activity_edit_email)
        assertTrue(host.current is EditEmailActivity)
        assertEquals("mika.chen@example.com", member.getString("email"))
        type(R.id.edit_email_activity_edit_email, "mika@example.org")
        host.click(R.id.button_save_activity_edit_email)
        // A valid address is saved on the stub, and the app returns to account setting.
        assertEquals("mika@example.org", member.getString("email"))
        assertTrue(host.visible(AccountSettingFragment::class.java))

        host.click(R.id.bottom_map)
        host.click(R.id.image_profile_fragment_profile)
        host.click(R.id.image_profile_activity_update_profile)
        val picked = android.net.Uri.parse("content://media/picked/1")
        // Registers content for the picked URI, so the app can read three bytes from it when the
        // picker result comes back.
        shadowOf(app.contentResolver).registerInputStream(picked, byteArrayOf(1, 2, 3).inputStream())
        val update = host.current
        // Answers the last outward intent, the image picker, with the picked URI.
        shadowOf(update).receiveResult(host.external.last(), android.app.Activity.RESULT_OK,
            android.content.Intent().setData(picked))
        host.settle()
        // After the upload, the stub records the profile image path for member 100001.
        assertEquals("/img/profile/100001-1.png", member.getString("image_profile"))
    }

    @Test
    fun storeTabOpensTheStoreAndTheProfilesStorePaths() {
        host.mainWith()
        host.click(R.id.bottom_store)
        // The store URL carries the member's uid and the store name as query parameters.
        assertEquals(BuildConfig.STORE_URL + "?___aldelio_uid=100001&___store=haikoku", storePage())
        for ((button, path) in listOf(R.id.fragment_profile_button_address to "/customer/address/",
                R.id.fragment_profile_button_buy_history to "/sales/order/history/",
                R.id.fragment_profile_button_payment_method to "/vault/cards/listaction/",
                R.id.recycler_fragment_menu_frame3 to "/request",
                R.id.recycler_fragment_menu_frame7 to "/faq", R.id.recycler_fragment_menu_frame8 to "/useguide")) {
            // Each round goes back to the profile, taps one button and checks that the store opens
            // at that button's path with the same query.
            host.click(R.id.bottom_map)
            host.click(button)
            assertEquals(BuildConfig.STORE_URL + path + "?___aldelio_uid=100001&___store=haikoku", storePage())
        }
    }

    @Test
    fun storePageErrorOffersRetryAndBackGoesBackInThePage() {
        host.mainWith()
        host.click(R.id.bottom_store)
        val store = host.visibleFragments().filterIsInstance<AldelioStoreFragment>().single()
        val web = host.views(store.requireView()).filterIsInstance<WebView>().single()
        val client = shadowOf(web).webViewClient
        // A hand-made main-frame GET request for the current URL, so the client's error callback
        // treats the failure as the page's own.
        val request = object : android.webkit.WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse(shadowOf(web).lastLoadedUrl)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        client.onReceivedError(web, request, object : android.webkit.WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "no host"
        })
        // The error layout shows only once the page finishes after the error.
        client.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        assertTrue(host.current.findViewById<View>(R.id.store_error_layout).isShown)
        host.click(R.id.store_error_button)
        // Retry reloads the WebView once.
        assertEquals(1, shadowOf(web).reloadInvocations)
        // A finish with no new error hides the error layout again.
        client.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        assertFalse(host.current.findViewById<View>(R.id.store_error_layout).isShown)

        host.click(R.id.bottom_map)
        host.click(R.id.recycler_fragment_menu_frame7)
        // With back history available in the WebView, a back press goes back in the page. The
        // store stays on screen.
        shadowOf(web).setCanGoBack(true)
        back()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertTrue(host.visible(AldelioStoreFragment::class.java))
    }
}
