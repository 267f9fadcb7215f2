/*
 * Covers the product detail screens of the full app, from deep links, list cards, scans and
 * related items. The tests check their info, images, reviews, prices, map, not-found flow and
 * lottery against the state StubServer keeps. Tests act through the visible fragment of each
 * detail part, found with part, and tap helpers that settle the host after every click. They then
 * read the results back from the stub: rows, item likers and the member's item_logs. Time-based UI
 * steps are driven by idling the main looper for a set Duration. The permission flags on
 * MainActivity are reset before each test so that one test's grant cannot carry into the next.
 */
package jp.co.aldelio.Aldelio1

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.ComponentName
import android.content.IntentFilter
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.CalendarView
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.common.utils.Permissions
import jp.co.aldelio.Aldelio1.common.utils.Translates
import jp.co.aldelio.Aldelio1.main.MainActivity
import jp.co.aldelio.Aldelio1.productdetail.ProductDetailBottomInfoFragment
import jp.co.aldelio.Aldelio1.productdetail.ProductDetailFragment
import jp.co.aldelio.Aldelio1.productdetail.ProductDetailImageFragment
import jp.co.aldelio.Aldelio1.productdetail.ProductDetailMapActivity
import jp.co.aldelio.Aldelio1.productdetail.ProductDetailMiddleInfoFragment
import jp.co.aldelio.Aldelio1.productdetail.ProductDetailReviewFragment
import jp.co.aldelio.start.AppHost
import jp.co.aldelio.stub.StubServer
import jp.co.aldelio.stub.StubServer.rows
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** Product detail, its prices and the lottery, from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ProductDetailTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host by lazy { AppHost() }
    /**
     * Getter, not a stored value, so it always reads the member record as it is after the last
     * reset.
     */
    private val member get() = StubServer.members.getValue("100001")
    /**
     * Translations loaded for language code "1". The tests compare toast and screen texts against
     * its print results.
     */
    private val en by lazy { Translates(app).apply { load("1") } }

    @Before
    fun server() {
        StubServer.start()
        StubServer.reset()
        // These flags are assigned directly on MainActivity, so they outlive a test.
        // priceTagPhotoAndPriceRequest sets one of them to true.
        MainActivity.cameraPermissionGranted = false
        MainActivity.writeStoragePermissionGranted = false
        MainActivity.fineLocationPermissionGranted = false
        MainActivity.coarseLocationPermissionGranted = false
    }

    private fun open(itemId: String) = host.mainWith(uri = "aldelio://aldelio.mobile/items/$itemId")

    /** The shown part of the top product detail screen. */
    private fun <T : Fragment> part(type: Class<T>): T = host.visibleFragments().filterIsInstance(type).last()

    private fun Fragment.tap(id: Int) {
        requireView().findViewById<View>(id).performClick()
        // Inside an extension on Fragment, a plain host would mean the fragment's own getHost().
        // The label points it at the test's AppHost.
        this@ProductDetailTest.host.settle()
    }

    private fun AlertDialog.tap(id: Int) {
        findViewById<View>(id).performClick()
        host.settle()
    }

    /**
     * Reads the newest item log of the member. It throws if the log array is empty, since index
     * length − 1 becomes −1.
     */
    private fun lastLog() = member.getJSONArray("item_logs").let { it.getJSONObject(it.length() - 1) }

    private fun wait(time: Duration) {
        // Moves the paused main looper's clock forward, so delayed posts due within that time run.
        // Settling afterwards handles what they start.
        shadowOf(Looper.getMainLooper()).idleFor(time)
        host.settle()
    }

    @Test
    fun linkOpensTheDetailWithItsInfoImagesReviewsAndRelatedItems() {
        open("4901001000014")
        val texts = host.visibleTexts()
        for (text in listOf("Matcha Wafer Bites", "Kaede Confectionery", "Official maker info", "Food", "1 / 2",
                "500 JPY~ 600 JPY", "Mika", "Good souvenir, the wafers stay crisp.", "Tonkotsu Cup Ramen",
                "Five matcha sweets worth taking home")) {
            assertTrue(text, text in texts)
        }
        val images = part(ProductDetailImageFragment::class.java).requireView()
            .findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager_fragment_product_image)
        // The image pager's adapter holds both product images.
        assertEquals(2, images.adapter!!.count)
        // The newest log action records how this detail was opened. Each way of opening gets its
        // own code, as the next test shows.
        assertEquals("0", lastLog().getString("action"))
    }

    @Test
    fun listCardScanAndRelatedItemOpenTheDetail() {
        host.mainWith()
        host.click(R.id.bottom_ranking)
        host.tap("Aqua Gel Sunscreen SPF50+")
        assertTrue(host.visible(ProductDetailFragment::class.java))
        // A ranking card tap logs its item with its own action code.
        assertEquals("4901001000045" to "4", lastLog().getString("item_id") to lastLog().getString("action"))
        // Opens a detail directly, as a scan would, with the "SCAN" source. settle is needed
        // because this call skips host.click.
        host.mainFragment.showProductDetailFragment("4901001000038", "SCAN")
        host.settle()
        assertEquals("4901001000038" to "1", lastLog().getString("item_id") to lastLog().getString("action"))
        assertTrue("Cool Eye Drops" in host.visibleTexts())
        host.tap("Aqua Gel Sunscreen SPF50+")
        assertEquals("4901001000045" to "0", lastLog().getString("item_id") to lastLog().getString("action"))
        assertEquals(1, member.getJSONArray("ad_clicks").length())
        // The back button closes only the top detail. The scanned item's detail shows again
        // underneath.
        host.click(R.id.image_back_fragment_product)
        assertTrue("Cool Eye Drops" in host.visibleTexts())
    }

    @Test
    fun detailInfoBranches() {
        savedUser()
        // The language is stored before launch, so the app starts in language "2" and shows the
        // item's name in that language.
        AldelioStorage(app).set("lang", "2")
        host.launch(MainActivity::class.java, Intent(app, MainActivity::class.java)
            .setData(android.net.Uri.parse("aldelio://aldelio.mobile/items/4901001000014")))
        val ja = Translates(app).apply { load("2") }
        val texts = host.visibleTexts()
        assertTrue("抹茶ウエハース" in texts && ja.print("maker_official") in texts && "500 JPY~ 600 JPY" in texts)
        val middle = part(ProductDetailMiddleInfoFragment::class.java).requireView()
        // In this language the detail hides the US reference price.
        assertFalse(middle.findViewById<View>(R.id.text_ref_price_us_fragment_product_detail).isShown)

        open("4901001000052")
        // Item …052 has no price. The request-price link replaces the edit link, and the maker
        // line shows the maker_nothing text.
        val noPrice = part(ProductDetailMiddleInfoFragment::class.java).requireView()
        assertTrue(noPrice.findViewById<View>(R.id.text_edit_fragment_request_price).isShown)
        assertFalse(noPrice.findViewById<View>(R.id.text_edit_fragment_product_detail).isShown)
        assertTrue(en.print("maker_nothing") in host.visibleTexts())

        // The stub row is edited before the detail opens, so the rank line is hidden for category
        // "99".
        rows("items").first { it.getString("item_id") == "4901001000069" }.put("category", "99")
        open("4901001000069")
        val noCategory = part(ProductDetailMiddleInfoFragment::class.java).requireView()
        assertFalse(noCategory.findViewById<View>(R.id.text_rank_fragment_product_detail).isShown)
    }

    @Test
    fun wantTogglesTheItemOnTheServer() {
        open("4901001000014")
        // The first tap adds the member to the item's likers and shows a dialog.
        part(ProductDetailMiddleInfoFragment::class.java).tap(R.id.card_want_fragment_product_detail)
        val item = StubServer.item("4901001000014")
        assertTrue("100001" in StubServer.likers(item))
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        open("4901001000014")
        // The reopened detail loads the new like state from the server.
        assertTrue("5" in host.visibleTexts())
        val dialogs = ShadowDialog.getShownDialogs().size
        part(ProductDetailMiddleInfoFragment::class.java).tap(R.id.card_want_fragment_product_detail)
        assertFalse("100001" in StubServer.likers(item))
        // Unwanting removes the like, and no further dialog is shown: the shown-dialog count is
        // unchanged.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun reviewsPostLikeDislikeAndReport() {
        open("4901001000014")
        val bottom = part(ProductDetailBottomInfoFragment::class.java)
        bottom.requireView().findViewById<RatingBar>(R.id.rating_input_fragment_product_detail_info).rating = 3f
        bottom.requireView().findViewById<TextView>(R.id.edit_rating_comment_fragment_product_detail_info).text = "Nice gift box."
        // Sends the rating and comment set in the fields just above. The stub stores the review
        // and recalculates the item's review_count and star_avg.
        bottom.tap(R.id.image_button_send_fragment_product_detail_info)
        val posted = rows("item_reviews").last()
        assertEquals("Nice gift box." to 3, posted.getString("review") to posted.getInt("star"))
        assertEquals("13" to "4.4", StubServer.item("4901001000014").let { it.getString("review_count") to it.getString("star_avg") })
        assertEquals(en.print("prod_detail_comment_thanks"), ShadowToast.getTextOfLatestToast())

        open("4901001000014")
        val list = part(ProductDetailReviewFragment::class.java).requireView()
            .findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_fragment_product_detail_info)
        // After reopening, the list holds three reviews, including the one just posted.
        assertEquals(3, list.adapter!!.itemCount)
        val chen = list.getChildAt(2)
        fun likes(row: View) = row.findViewById<TextView>(R.id.text_comment_like_count_recyclerview_product_detail_comment).text.toString()
        chen.findViewById<View>(R.id.layout_like_recyclerview_product_detail_comment).performClick()
        host.settle()
        // Child 2 of the list is review 7003. Its likers on the stub show each toggle.
        val review = rows("item_reviews").first { it.getInt("item_review_id") == 7003 }
        assertEquals(listOf("100001"), StubServer.likers(review))
        // The row is fetched again after each toggle rather than reusing the earlier view
        // reference, in case the adapter rebound it.
        assertEquals("1", likes(list.getChildAt(2)))
        list.getChildAt(2).findViewById<View>(R.id.layout_like_recyclerview_product_detail_comment).performClick()
        host.settle()
        assertEquals(emptyList<String>(), StubServer.likers(review))
        assertEquals("0", likes(list.getChildAt(2)))

        list.getChildAt(2).findViewById<View>(R.id.text_report_recyclerview_product_detail_comment).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        host.settle()
        assertEquals("100001", review.getJSONArray("reported_by").getString(0))
    }

    @Test
    fun reviewsShowTenAtATime() {
        val reviews = StubServer.seed.getJSONArray("item_reviews")
        // Each copy is made through toString and a new JSONObject, so put changes only the copy
        // and not the first review row.
        for (i in 1..12) reviews.put(JSONObject(rows("item_reviews").first().toString())
            .put("item_review_id", 7100 + i).put("item_id", "4901001000014").put("review_date", 1714000000 + i))
        open("4901001000014")
        val part = part(ProductDetailReviewFragment::class.java)
        val list = part.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_fragment_product_detail_info)
        // The first page holds 10 reviews.
        assertEquals(10, list.adapter!!.itemCount)
        part.tap(R.id.recycler_fragment_product_detail_info_load_more)
        // Load more brings all 14: the 12 added plus the item's existing reviews. The button then
        // hides because nothing is left.
        assertEquals(14, list.adapter!!.itemCount)
        assertFalse(part.requireView().findViewById<View>(R.id.recycler_fragment_product_detail_info_load_more).isShown)
    }

    @Test
    fun refusedReviewActionsShowTheErrorAndChangeNothing() {
        open("4901001000014")
        // Only dislike_comment is refused. The like tap on row 0 fails, so on this row that tap
        // uses dislike_comment.
        StubServer.route("/v2/customer/item/dislike_comment") { throw StubServer.Refused(500, "down") }
        try {
            val list = part(ProductDetailReviewFragment::class.java).requireView()
                .findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_fragment_product_detail_info)
            list.getChildAt(0).findViewById<View>(R.id.layout_like_recyclerview_product_detail_comment).performClick()
            host.settle()
            assertEquals(en.print("confirm_share_error"), ShadowToast.getTextOfLatestToast())
            // After the failure the row keeps its like count "2".
            assertEquals("2", list.getChildAt(0).findViewById<TextView>(R.id.text_comment_like_count_recyclerview_product_detail_comment).text)
        } finally {
            // reset restores routes and data even if an assertion fails.
            StubServer.reset()
        }
    }

    @Test
    fun theStoresAroundShowOnTheMap() {
        // The stored latitude and longitude serve as the user's position. They decide which store
        // lies around the user.
        AldelioStorage(app).set("latitude", "34.67")
        AldelioStorage(app).set("longitude", "135.50")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        open("4901001000014")
        // the user answers the permissions the app asks for at its start
        host.current.onRequestPermissionsResult(1, Permissions.PERMISSION_NAMES, IntArray(Permissions.PERMISSION_NAMES.size))
        part(ProductDetailBottomInfoFragment::class.java).tap(R.id.text_header_map)
        val map = host.current as ProductDetailMapActivity
        var shown: GoogleMap? = null
        (map.supportFragmentManager.fragments.single() as SupportMapFragment).getMapAsync { shown = it }
        host.settle()
        // the item is sold in Osaka and in Tokyo; only the store around the user is marked
        assertEquals(listOf("Denki Land Namba"), shown!!.markers.map { it.title })
        map.findViewById<View>(R.id.image_back_activity_product_detail_map).performClick()
        // The back image finishes the map activity.
        assertTrue(map.isFinishing)
    }

    @Test
    fun notFoundAbroadSetsTheTravelDateAndOffersASample() {
        // This item id is not in the stub, so the not-found screen appears.
        open("4909999999999")
        assertTrue(en.print("visiting_in_japan") in host.visibleTexts())
        val cover = host.current.findViewById<View>(R.id.white_view)
        assertTrue(cover.isShown)
        ReflectionHelpers.getField<MediaPlayer.OnInfoListener>(host.current.findViewById(R.id.video_notfound_product_howto),
            "mOnInfoListener").onInfo(null, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0)
        wait(Duration.ofSeconds(1))
        // The white cover hides one second after rendering starts.
        assertFalse(cover.isShown)
        host.click(R.id.layout_select_date)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // Submitting before any date is picked saves no travel start on the server.
        dialog.tap(R.id.button_submit_popup_product_detail_cometojapan)
        assertFalse(member.has("travel_start_unix_time"))
        val calendar = dialog.findViewById<CalendarView>(R.id.calender_popup_product_detail_cometojapan)
        val listener = ReflectionHelpers.getField<CalendarView.OnDateChangeListener>(
            ReflectionHelpers.getField<Any>(calendar, "mDelegate"), "mOnDateChangeListener")
        // CalendarView months are zero-based, so month 3 is shown as month 4 in the date text
        // checked below.
        listener.onSelectedDayChange(calendar, 2030, 3, 1)
        dialog.tap(R.id.button_submit_popup_product_detail_cometojapan)
        // The saved start must be later than the stub's current time, and the dialog must close.
        assertTrue(member.getLong("travel_start_unix_time") > StubServer.now())
        assertFalse(dialog.isShowing)
        assertTrue("2030-4-1" in host.visibleTexts())

        host.click(R.id.button_sample_product)
        // The sample button opens a detail and logs action "7", and exactly one detail fragment is
        // visible afterwards.
        assertEquals("7", lastLog().getString("action"))
        assertTrue(host.visibleFragments().filterIsInstance<ProductDetailFragment>().size == 1)
    }

    @Test
    fun notFoundInJapanSendsARegistrationRequest() {
        // A position in Japan makes the not-found screen offer the registration request instead of
        // the travel date.
        AldelioStorage(app).set("latitude", "35.69")
        AldelioStorage(app).set("longitude", "139.70")
        open("4909999999999")
        host.click(R.id.request_button_not_found)
        assertEquals("4909999999999", rows("item_requests").single().getString("item_id"))
        assertEquals("Thanks for your request!!!", ShadowToast.getTextOfLatestToast())
        // One second after the thank-you toast, the detail closes.
        wait(Duration.ofSeconds(1))
        assertFalse(host.visible(ProductDetailFragment::class.java))
    }

    @Test
    fun priceRangeReportReachesTheServer() {
        open("4901001000014")
        part(ProductDetailMiddleInfoFragment::class.java).tap(R.id.text_edit_fragment_product_detail)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The first dialog button moves to the range page.
        dialog.tap(R.id.button_popup_product_detail_price_range)
        assertTrue(dialog.findViewById<View>(R.id.pages_popup_detail_price_2nd).isShown)
        dialog.tap(R.id.button_submit_popup_product_detail_price_range)
        // Submitting with no range selected sends nothing and keeps the dialog open.
        assertTrue(rows("price_reports").isEmpty() && dialog.isShowing)
        val ranges = dialog.findViewById<RadioGroup>(R.id.radioRange_product_detail_price_range)
        // Index 2 is the third radio button. The report stores that range's text as report_price.
        ranges.getChildAt(2).performClick()
        dialog.tap(R.id.button_submit_popup_product_detail_price_range)
        val report = rows("price_reports").single()
        assertEquals("4901001000014" to "¥1,000〜¥3,000", report.getString("item_id") to report.getString("report_price"))
        assertFalse(dialog.isShowing)
        // The thank-you toast joins two translated lines with a newline.
        assertEquals(en.print("suggest_price_6") + "\n" + en.print("suggest_price_7"), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun priceTagPhotoAndPriceRequest() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val camera = ComponentName("camera.app", "camera.app.Capture")
        // Registers a camera activity that handles ACTION_IMAGE_CAPTURE, so the app finds a target
        // for its capture intent.
        shadowOf(app.packageManager).addActivityIfNotPresent(camera)
        shadowOf(app.packageManager).addIntentFilterForActivity(camera,
            IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        open("4901001000014")
        MainActivity.writeStoragePermissionGranted = true
        part(ProductDetailMiddleInfoFragment::class.java).tap(R.id.text_edit_fragment_product_detail)
        ShadowAlertDialog.getLatestAlertDialog().tap(R.id.button_popup_product_detail_price_camera)
        // Picks item 1, the second entry of the list dialog that follows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        host.settle()
        // host.external holds the intents the app sent outward. The capture intent is the one
        // answered below.
        val sent = host.external.single { it.action == MediaStore.ACTION_IMAGE_CAPTURE }
        shadowOf(host.current).receiveResult(sent, Activity.RESULT_OK,
            Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
        // The upload finishes after the result, so the test settles until a report row exists.
        settle { rows("price_reports").isNotEmpty() }
        val report = rows("price_reports").single()
        // The stub stored a jpg file name with a nonzero byte size.
        assertTrue(report.getString("image").endsWith(".jpg") && report.getInt("image_bytes") > 0)

        open("4901001000052")
        part(ProductDetailMiddleInfoFragment::class.java).tap(R.id.text_edit_fragment_request_price)
        // On the item without a price, one tap sends a price request for it and shows a three-part
        // toast.
        assertEquals("4901001000052", rows("price_requests").single().getString("item_id"))
        assertEquals(en.print("suggest_price_8") + "\n" + en.print("suggest_price_9") + en.print("suggest_price_10"),
            ShadowToast.getTextOfLatestToast())
    }

    private fun lotteryText() = part(ProductDetailMiddleInfoFragment::class.java).requireView()
        .findViewById<TextView>(R.id.text_lottery_fragment_product_detail).text.toString()

    /**
     * Opens item …045, opens its lottery dialog and starts the draw. The caller gets the dialog to
     * check its panels.
     */
    private fun drawLottery(): AlertDialog {
        open("4901001000045")
        part(ProductDetailMiddleInfoFragment::class.java).tap(R.id.text_lottery_fragment_product_detail)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.tap(R.id.button_popup_product_detail_lottery_start)
        return dialog
    }

    @Test
    fun lotteryDrawShowsTheWinPanelAndTheDetailRemembersIt() {
        val dialog = drawLottery()
        assertTrue(dialog.findViewById<View>(R.id.pages_popup_detail_lottery_2nd).isShown)
        // The result panel appears five seconds after the draw starts. Until then the second panel
        // shows.
        wait(Duration.ofSeconds(5))
        assertTrue(dialog.findViewById<View>(R.id.pages_popup_detail_lottery_3rd_win).isShown)
        assertEquals("(当選)", lotteryText())
        val lottery = rows("lotteries").single()
        // The draw used up the one prize, leaving 0, and stored entry "1" for the member.
        assertEquals(0 to "1", lottery.getInt("prizes") to lottery.getJSONObject("entries").getString("100001"))

        open("4901001000045")
        val middle = part(ProductDetailMiddleInfoFragment::class.java)
        assertEquals("(当選)", lotteryText())
        val dialogs = ShadowAlertDialog.getShownDialogs().size
        middle.tap(R.id.text_lottery_fragment_product_detail)
        // A drawn lottery opens no new dialog, so the shown-dialog count stays the same.
        assertEquals(dialogs, ShadowAlertDialog.getShownDialogs().size)
    }

    @Test
    fun lotteryLosesWithoutPrizesAndRefusesBeforeItsStart() {
        // With no prizes left the draw loses. The same row object is edited again later in the
        // test.
        val lottery = rows("lotteries").single().put("prizes", 0)
        val lost = drawLottery()
        wait(Duration.ofSeconds(5))
        assertTrue(lost.findViewById<View>(R.id.pages_popup_detail_lottery_3rd_lose).isShown)
        assertEquals("(落選)", lotteryText())

        // The entries are cleared and the start is moved a day ahead (86400 seconds), so the next
        // draw is refused.
        lottery.put("entries", JSONObject()).put("start_day", StubServer.now() + 86400)
        val early = drawLottery()
        assertEquals(en.print("confirm_share_error"), ShadowToast.getTextOfLatestToast())
        assertTrue(early.findViewById<View>(R.id.pages_popup_detail_lottery_1st).isShown)
        // A refused draw records no entry.
        assertTrue(lottery.getJSONObject("entries").length() == 0)
    }
}
