/*
 * Drives the app from a cold start through AppHost. AppHost launches activities, clicks views,
 * settles pending work, and reports the current activity, visible fragments and intents sent
 * outside the app. StubServer records what reached the server and can be reconfigured per test.
 * The tests cover first-launch registration and migration of the old page storage into
 * AldelioStorage. They also cover the questionnaire and tutorial, tabs and deep links,
 * notification URLs, the offline and maintenance screens, token refresh, camera status reports and
 * the language picked from the device locale. Each test starts from a reset StubServer and a
 * cleared static camera flag, because both outlive a single test.
 */
package jp.co.aldelio.Aldelio1

import android.Manifest
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.common.utils.Translates
import jp.co.aldelio.Aldelio1.columndetail.ColumnDetailFragment
import jp.co.aldelio.Aldelio1.coupon.CouponDetailFragment
import jp.co.aldelio.Aldelio1.coupon.CouponListFragment
import jp.co.aldelio.Aldelio1.productdetail.ProductDetailFragment
import jp.co.aldelio.Aldelio1.profile.contact.ContactActivity
import jp.co.aldelio.Aldelio1.profile.guide.GuideFragment
import jp.co.aldelio.Aldelio1.profile.notif.NotifFragment
import jp.co.aldelio.Aldelio1.main.MainActivity
import jp.co.aldelio.Aldelio1.main.MainFragment
import jp.co.aldelio.Aldelio1.maintenance.MaintenanceActivity
import jp.co.aldelio.Aldelio1.maintenance.MaintenanceType
import jp.co.aldelio.Aldelio1.paykestore.AldelioStoreFragment
import jp.co.aldelio.Aldelio1.profile.ProfileFragment
import jp.co.aldelio.Aldelio1.question.CountryQuestionFragment
import jp.co.aldelio.Aldelio1.question.QuestionActivity
import jp.co.aldelio.Aldelio1.home.ranking.RankingFragment
import jp.co.aldelio.Aldelio1.scan.ScanFragment
import jp.co.aldelio.Aldelio1.tutorial.latest.TutorialActivity
import jp.co.aldelio.Aldelio1.webview.WebViewActivity
import jp.co.aldelio.start.AppHost
import jp.co.aldelio.stub.StubServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Locale

/** The app from its start, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class StartUpTest {
    private val app = RuntimeEnvironment.getApplication()
    private val storage by lazy { AldelioStorage(app) }
    private val host by lazy { AppHost() }
    /**
     * Epoch seconds, captured once per test instance, used for the token expiry times below.
     */
    private val now = (System.currentTimeMillis() / 1000).toInt()

    @Before
    fun server() {
        StubServer.start()
        StubServer.reset()
        // Static state: without this reset, the grant made in startReportsAndRefreshesWhatIsDue
        // would leak into later tests.
        MainActivity.cameraPermissionGranted = false
    }

    @Test
    fun firstLaunchRegistersTheMemberAndOpensTheQuestionnaire() {
        host.launch(MainActivity::class.java)
        assertTrue(host.current is QuestionActivity)
        val member = StubServer.members.getValue(storage.getValueString("user_id")!!)
        // "1" is also what a device in GERMANY gets in firstLaunchPicksTheLanguageOfTheDevice.
        assertEquals("1", member.getString("lang"))
    }

    @Test
    fun firstLaunchMigratesTheOldPageStorage() {
        // Each value is itself a JSON document stored as a string, the shape the migration parses.
        // The token expiries lie two hours ahead, so no refresh is needed.
        host.pageStorage = JSONObject()
            .put("currentUser", """{"id":"100001","lang":"5"}""")
            .put("question", """{"country":"5","age":"2","gender":"1"}""")
            .put("api_tokens", """{"accessToken":"old","refreshToken":"seed-refresh-100001","accessTokenExpired":"${now + 7200}","refreshTokenExpired":"${now + 7200}"}""")
            .toString()
        host.launch(MainActivity::class.java)
        assertTrue(host.visible(MainFragment::class.java))
        assertEquals("5", storage.getValueString("lang"))
        assertEquals("5", storage.getValueString("question_country"))
        assertEquals("old", storage.getValueString("access_token"))
        // After reset StubServer already holds member 100001 (the second test below ends with two
        // members). One member therefore means the migrated id was used and nothing new was
        // registered.
        assertEquals(1, StubServer.members.size)
    }

    @Test
    fun migrationOfPartOrMalformedStorage() {
        // Only currentUser is present: the id is migrated, but question stays unset, so the
        // questionnaire opens.
        host.pageStorage = JSONObject().put("currentUser", """{"id":"100001","lang":"3"}""").toString()
        host.launch(MainActivity::class.java)
        assertTrue(host.current is QuestionActivity)
        assertEquals("100001", storage.getValueString("user_id"))
        assertNull(storage.getValueString("question"))

        val other = AppHost()
        // Clears the first launch's migrated user so the second launch starts with nothing stored.
        storage.clearAllValue()
        // A currentUser that is not parsable JSON is not migrated. The app registers a fresh
        // member instead, which makes two members in total.
        other.pageStorage = """{"currentUser":"not json"}"""
        other.launch(MainActivity::class.java)
        assertTrue(other.current is QuestionActivity)
        assertEquals(2, StubServer.members.size)
    }

    @Test
    fun refusedRegistrationStaysOnTheStartScreen() {
        // Makes registration fail with a 500 so the start screen handles the error instead of
        // moving on.
        StubServer.route("/v2/customer/user/member_register") { throw StubServer.Refused(500, "down") }
        try {
            host.launch(MainActivity::class.java)
            assertTrue(host.current is MainActivity)
            assertNull(storage.getValueString("user_id"))
            // The expected toast is looked up through a Translates loaded with table "1", rather
            // than hard-coding the text.
            assertEquals(Translates(app).apply { load("1") }.print("confirm_share_error"), ShadowToast.getTextOfLatestToast())
        } finally {
            // Restores the normal routes even when an assertion above fails.
            StubServer.reset()
        }
    }

    @Test
    fun questionnaireAnswersReachTheServerThenTheTutorial() {
        savedUser(question = false)
        host.launch(MainActivity::class.java)
        // Walks the questionnaire in order: skip with text_later, pick a gender, then an age. The
        // country list comes last.
        host.click(R.id.text_later)
        host.click(R.id.image_male_fragment_gender)
        host.click(R.id.text_over_30_fragment_age)
        val countries = host.current.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_fragment_country)
        assertTrue(host.visible(CountryQuestionFragment::class.java))
        countries.getChildAt(0).performClick()
        host.settle()
        val member = StubServer.members.getValue("100001")
        assertEquals(1, member.getInt("gender"))
        assertEquals(2, member.getInt("age"))
        assertEquals(storage.getValueString("question_country"), member.getInt("country").toString())
        // "1" marks the questionnaire as done, so later launches skip it.
        assertEquals("1", storage.getValueString("question"))
        assertTrue(host.current is TutorialActivity)
    }

    @Test
    fun tutorialPagesLeadToTheMainScreen() {
        savedUser()
        // The isQuestionCompleted extra sends a stored user straight into the tutorial.
        host.launch(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("isQuestionCompleted", true))
        assertTrue(host.current is TutorialActivity)
        host.click(R.id.button_fragment_tutorial_next)
        host.click(R.id.button_later_fragment_tutorial_location)
        assertTrue(host.current is MainActivity)
        assertTrue(host.visible(MainFragment::class.java))
    }

    @Test
    fun returningUserSwitchesTabsAndBackPopsInnerScreens() {
        host.mainWith()
        // Each bottom button is paired with the fragment it must show. bottom_map leads to
        // ProfileFragment.
        for ((button, screen) in listOf(R.id.bottom_ranking to RankingFragment::class.java,
                R.id.bottom_scan to ScanFragment::class.java, R.id.bottom_store to AldelioStoreFragment::class.java,
                R.id.bottom_map to ProfileFragment::class.java)) {
            host.click(button)
            assertTrue(screen.simpleName, host.visible(screen))
        }
        // A link followed from inside the running main screen pushes an inner fragment. Back then
        // pops it and leaves MainActivity unfinished, rather than closing the app.
        host.mainFragment.gotoPageFromLink("aldelio://aldelio.mobile/coupons")
        host.settle()
        assertTrue(host.visible(CouponListFragment::class.java))
        host.current.onBackPressed()
        host.settle()
        assertTrue(!host.visible(CouponListFragment::class.java) && host.current is MainActivity && !host.current.isFinishing)
    }

    @Test
    fun deepLinksOpenTheirScreens() {
        savedUser()
        for ((link, screen) in listOf("coupons" to CouponListFragment::class.java,
                "items/4901001000014" to ProductDetailFragment::class.java, "notification" to NotifFragment::class.java,
                "coupon/302" to CouponDetailFragment::class.java, "columns/1" to ColumnDetailFragment::class.java,
                "guide" to GuideFragment::class.java)) {
            // A new AppHost per link keeps the screens of earlier links from stacking.
            val main = AppHost().launch(MainActivity::class.java,
                Intent(app, MainActivity::class.java).setData(Uri.parse("aldelio://aldelio.mobile/$link")))
            assertTrue(link, main.visibleFragments().any { screen.isInstance(it) })
        }
        // "items" without an id opens nothing and leaves MainActivity in front.
        val noId = AppHost().launch(MainActivity::class.java,
            Intent(app, MainActivity::class.java).setData(Uri.parse("aldelio://aldelio.mobile/items")))
        assertTrue(noId.current is MainActivity)
        // "contact" starts an activity rather than a fragment.
        val contact = AppHost().launch(MainActivity::class.java,
            Intent(app, MainActivity::class.java).setData(Uri.parse("aldelio://aldelio.mobile/contact")))
        assertTrue(contact.current is ContactActivity)
    }

    @Test
    fun storeLinkOpensItsPathInTheStoreTab() {
        host.mainWith(uri = "aldelio://aldelio.mobile/store/faq")
        val store = host.visibleFragments().filterIsInstance<AldelioStoreFragment>().single()
        val page = host.views(store.requireView()).filterIsInstance<android.webkit.WebView>().single()
        // The store WebView loads STORE_URL plus the linked path, followed by a query string.
        assertTrue(shadowOf(page).lastLoadedUrl.startsWith(BuildConfig.STORE_URL + "/faq?"))
    }

    @Test
    fun notificationUrlsRouteByScheme() {
        // An https URL passed as a notification extra opens WebViewActivity, with the URL under
        // url_address.
        host.mainWith(extra = "https://portal.example/web/lp/")
        assertTrue(host.current is WebViewActivity)
        assertEquals("https://portal.example/web/lp/", host.current.intent.getStringExtra("url_address"))
        val main = AppHost()
        // A link with a scheme other than the app's own is handed out as an ACTION_VIEW intent,
        // which shows up in host.external.
        val line = Intent(app, MainActivity::class.java).setData(Uri.parse("line://msg/text/hello"))
        main.launch(MainActivity::class.java, line)
        val started = main.external.single { it.action == Intent.ACTION_VIEW }
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("line://msg/text/hello", started.dataString)
    }

    @Test
    fun noConnectionShowsTheErrorScreen() {
        savedUser()
        // With no active network, startup goes to MaintenanceActivity typed ERROR. The server's
        // maintenance flag gives type MAINTENANCE instead (next test).
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        host.launch(MainActivity::class.java)
        assertTrue(host.current is MaintenanceActivity)
        assertEquals(MaintenanceType.ERROR, host.current.intent.getSerializableExtra(MaintenanceActivity.EXTRA_TYPE))
    }

    @Test
    fun serverMaintenanceShowsTheMaintenanceScreen() {
        StubServer.config.put("maintenance", true)
        host.mainWith()
        assertTrue(host.current is MaintenanceActivity)
        assertEquals(MaintenanceType.MAINTENANCE, host.current.intent.getSerializableExtra(MaintenanceActivity.EXTRA_TYPE))
    }

    @Test
    fun startReportsAndRefreshesWhatIsDue() {
        // The access token expires in 60 s, well inside the 600 s window from SharedLayerTest, and
        // the refresh token is good for two hours. Startup must therefore refresh, and the new
        // token must equal the one the server holds for member 100001.
        storage.set("access_token", "old")
        storage.set("refresh_token", "seed-refresh-100001")
        storage.set("access_token_expired", now + 60)
        storage.set("refresh_token_expired", now + 7200)
        host.mainWith()
        val member = StubServer.members.getValue("100001")
        assertNotEquals("old", storage.getValueString("access_token"))
        assertEquals(member.getString("access_token"), storage.getValueString("access_token"))
        // Startup also stores enablePaykeshare and reports an adid for the member.
        assertTrue(storage.getValueBoolean("enablePaykeshare", false))
        assertTrue(member.getString("adid").isNotEmpty())
        // Camera status is reported when the scan tab opens. The first time, no permission is
        // granted, so it is CAMERA_OFF.
        host.click(R.id.bottom_scan)
        assertEquals(MainActivity.CAMERA_OFF, member.getInt("camera_status"))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Both the shadow permission and the static flag are set, so the app's own check passes.
        MainActivity.cameraPermissionGranted = true
        // Leaving the scan tab and reopening it sends a new report, now CAMERA_ON.
        host.click(R.id.bottom_home)
        host.click(R.id.bottom_scan)
        assertEquals(MainActivity.CAMERA_ON, member.getInt("camera_status"))
    }

    @Test
    fun firstLaunchPicksTheLanguageOfTheDevice() {
        // Locale.setDefault is JVM-wide, so the previous default is put back in finally.
        val default = Locale.getDefault()
        try {
            for ((locale, lang) in listOf(Locale.JAPAN to "2", Locale("zh", "SG") to "3", Locale("zh", "HK") to "4",
                    Locale("th", "TH") to "6", Locale.GERMANY to "1")) {
                Locale.setDefault(locale)
                // Cleared so that every launch is a first launch, which chooses lang from the
                // locale.
                storage.clearAllValue()
                AppHost().launch(MainActivity::class.java)
                assertEquals(locale.toString(), lang, storage.getValueString("lang"))
            }
        } finally {
            Locale.setDefault(default)
        }
    }
}
