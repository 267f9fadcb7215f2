/*
 * Drives the home tab (top page, column lists, column detail) and the ranking tab through AppHost
 * under Robolectric, with StubServer answering the app's requests and keeping the rows it writes.
 * Each test starts from a reset stub and no device location, opens the main screen with
 * host.mainWith, then taps views and settles the host so replies and fragment changes land before
 * asserting. Checks look at both sides: texts and list rows on screen, and stub rows such as
 * likes, reviews, reports and ad clicks. The helpers find rows, tabs and shown fragments so that
 * each test reads as a series of user steps.
 */
package jp.co.aldelio.Aldelio1

import android.Manifest
import android.content.DialogInterface
import android.location.Location
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.RatingBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.material.tabs.TabLayout
import jp.co.aldelio.Aldelio1.columndetail.ColumnDetailFragment
import jp.co.aldelio.Aldelio1.common.model.Category
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.common.utils.Translates
import jp.co.aldelio.Aldelio1.coupon.CouponListFragment
import jp.co.aldelio.Aldelio1.home.column.ColumnChildFragment
import jp.co.aldelio.Aldelio1.home.column.ColumnFitYouFragment
import jp.co.aldelio.Aldelio1.home.column.ColumnFragment
import jp.co.aldelio.Aldelio1.home.column.ColumnRankingFragment
import jp.co.aldelio.Aldelio1.home.main.HomeFragment
import jp.co.aldelio.Aldelio1.home.ranking.RankingAroundYouFragment
import jp.co.aldelio.Aldelio1.home.ranking.RankingChildFragment
import jp.co.aldelio.Aldelio1.home.top.TopFragment
import jp.co.aldelio.Aldelio1.productdetail.ProductDetailFragment
import jp.co.aldelio.start.AppHost
import jp.co.aldelio.stub.StubServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** The home tab (top page, columns) and the ranking tab, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * This is the same application the host's activities run in, so permissions granted on it
     * apply to the app under test.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The host is lazy, so its constructor (which starts the stub and creates PicassoProvider)
     * runs inside the test body, after server() has reset the stub.
     */
    private val host by lazy { AppHost() }
    /**
     * This is the message the app shows when a reply fails, read through Translates after
     * load("1"), so the assertion compares against the app's own text.
     */
    private val error by lazy { Translates(app).apply { load("1") }.print("confirm_share_error") }

    @Before
    fun server() {
        StubServer.start()
        // Every test runs from a reset stub, and any test that needs a location sets
        // currentLocation itself; clearing it here keeps one test's position from reaching the
        // next.
        StubServer.reset()
        FusedLocationProviderClient.currentLocation = null
    }

    /**
     * Returns the first fragment of type T among the visible fragments of the front activity,
     * nested child managers included; it throws NoSuchElementException when none is shown.
     */
    private inline fun <reified T : Fragment> shown(): T = host.visibleFragments().filterIsInstance<T>().first()

    /** The screen on top of the main fragment's stack. */
    private val top: Fragment get() = host.mainFragment.childFragmentManager.fragments.last()

    /**
     * Collects the non-blank text of shown TextViews under view, in depth-first view order, so
     * tests can find titles and counts without knowing each id.
     */
    private fun texts(view: View) = host.views(view).filterIsInstance<TextView>().filter { it.isShown && it.text.isNotBlank() }.map { it.text.toString() }

    /**
     * A click only queues the app's work, so settle runs until the requests and fragment
     * transactions are done and the caller can assert.
     */
    private fun tap(view: View) {
        view.performClick()
        host.settle()
    }

    /** The row of [list] at [position], scrolled into view. */
    private fun row(list: RecyclerView, position: Int): View {
        // findViewHolderForAdapterPosition returns null for rows that are not bound, so the list
        // scrolls first. A position past the end fails at !!.
        list.scrollToPosition(position)
        host.settle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Binds rows one at a time until one shows text, so the order of the seed rows does not
     * matter. The lazy sequence stops at the first match, and first throws if no row has the text.
     */
    private fun rowWith(list: RecyclerView, text: String): View =
        (0 until list.adapter!!.itemCount).asSequence().map { row(list, it) }.first { text in texts(it) }

    private fun selectTab(id: Int, index: Int) {
        // Only a shown TabLayout with the id counts, since hidden pager pages can hold layouts
        // with the same id. Selecting the tab moves the pager bound to it.
        host.views(host.current.window.decorView).filterIsInstance<TabLayout>().first { it.id == id && it.isShown }.getTabAt(index)!!.select()
        host.settle()
    }

    /**
     * Finds the row of table list whose key field equals id as text, so 501 and "501" both match,
     * and returns its liked_by entries as strings.
     */
    private fun likers(list: String, key: String, id: Any) =
        StubServer.strings(StubServer.rows(list).first { it.get(key).toString() == id.toString() }.getJSONArray("liked_by"))

    /**
     * Swaps in handler for path while run executes. installRoutes in finally restores the stub's
     * routes even if an assertion inside throws, so later steps see the usual replies.
     */
    private fun withRoute(path: String, handler: (StubServer.Call) -> JSONObject, run: () -> Unit) {
        StubServer.route(path, handler)
        try {
            run()
        } finally {
            StubServer.installRoutes()
        }
    }

    @Test
    fun topPageShowsColumnsForYouAndCouponsAndItsMoreLinksOpenTheirTabs() {
        // The top page lists three columns and three coupons from the seed. The assertFalse lines
        // check that one more seed column and one more coupon are left out.
        host.mainWith()
        val page = texts(shown<TopFragment>().requireView())
        assertTrue(page.containsAll(listOf("Instant ramen flavours from every region", "Furoshiki: wrapping gifts the Japanese way", "A drugstore guide to eye drops")))
        assertFalse("Five matcha sweets worth taking home" in page)
        assertTrue(page.containsAll(listOf("Sakura Drug", "Hoshi Department Store", "Denki Land")))
        assertFalse("Kusuri Plus" in page)

        // The column "more" link opens HomeFragment on pager page 0. Inside it, ColumnFragment is
        // also on page 0, the fit-for-you list, whose first row shows rank 1.
        tap(shown<TopFragment>().requireView().findViewById(R.id.text_more_fragment_top_column))
        val columns = top as HomeFragment
        assertEquals(0, columns.requireView().findViewById<ViewPager>(R.id.pager_fragment_home).currentItem)
        val column = columns.childFragmentManager.fragments.filterIsInstance<ColumnFragment>().single()
        assertEquals(0, column.requireView().findViewById<ViewPager>(R.id.pager_fragment_column).currentItem)
        assertTrue(texts(column.childFragmentManager.fragments.filterIsInstance<ColumnFitYouFragment>().single().requireView())
            .containsAll(listOf("1", "Instant ramen flavours from every region")))

        // Back returns to the top page first. The coupon "more" link must then open HomeFragment
        // on page 2, where the coupon list shows.
        host.current.onBackPressed()
        host.settle()
        tap(shown<TopFragment>().requireView().findViewById(R.id.text_more_fragment_top_coupon))
        val coupons = top as HomeFragment
        assertEquals(2, coupons.requireView().findViewById<ViewPager>(R.id.pager_fragment_home).currentItem)
        assertTrue(texts(coupons.childFragmentManager.fragments.filterIsInstance<CouponListFragment>().single().requireView()).contains("Denki Land"))
    }

    @Test
    fun columnFromTheArticlesTabShowsItsTextTakesALikeAReviewAndAReport() {
        host.mainWith()
        selectTab(R.id.tab_fragment_home, 0)
        // The "all" list is the ColumnChildFragment whose category argument has an empty id.
        val all = shown<ColumnFragment>().childFragmentManager.fragments.filterIsInstance<ColumnChildFragment>()
            .first { (it.requireArguments().getSerializable("category") as Category).id == "" }
        tap(rowWith(all.requireView().findViewById(R.id.recycler_fragment_column_child), "Five matcha sweets worth taking home"))
        val detail = top as ColumnDetailFragment
        // Robolectric does not render the WebView, so the column body is read from the last
        // loadDataWithBaseURL call on its shadow.
        val page = shadowOf(detail.requireView().findViewById<WebView>(R.id.webview_fragment_column_detail)).lastLoadDataWithBaseURL.data
        assertTrue("Here are five sweets that travel well." in page)
        val reviews = detail.requireView().findViewById<RecyclerView>(R.id.recycler_reviews_fragment_column_detail)
        // The rating line counts 3 ratings with an average of 4.0, while the review list holds
        // only 2 rows.
        assertEquals("4.0 (3)", detail.requireView().findViewById<TextView>(R.id.text_rate_fragment_column_detail).text.toString())
        assertEquals(2, reviews.adapter!!.itemCount)

        // The want card likes the column, and the stub records user 100001 in liked_by of the
        // columns row whose trid is 501.
        tap(detail.requireView().findViewById(R.id.card_want_fragment_column_detail))
        assertTrue("100001" in likers("columns", "trid", 501))

        // A rating of 4 and a comment are sent as a new column_reviews row holding user_id, star
        // and review.
        detail.requireView().findViewById<RatingBar>(R.id.rating_input_fragment_column_detail).rating = 4f
        detail.requireView().findViewById<EditText>(R.id.edit_rating_comment_fragment_column_detail).setText("Bought the roll cake too")
        tap(detail.requireView().findViewById(R.id.image_button_send_fragment_column_detail))
        val posted = StubServer.rows("column_reviews").last()
        assertEquals(listOf("100001", "4", "Bought the roll cake too"), listOf("user_id", "star", "review").map { posted.get(it).toString() })

        // Reporting the review that shows "Chen" goes through a confirm dialog. Its positive
        // button makes the stub list 100001 under reported_by of review 8002.
        tap(rowWith(reviews, "Chen").findViewById(R.id.text_report_recyclerview_product_detail_comment))
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        host.settle()
        assertEquals(listOf("100001"), StubServer.strings(StubServer.rows("column_reviews").first { it.getLong("column_review_id") == 8002L }.getJSONArray("reported_by")))

        // Reopening the column fetches it again. Three ratings averaging 4.0 sum to 12, and adding
        // the new 4 gives 16 / 4 = 4.0 over (4). The new review is listed first. Each row's first
        // text longer than 20 characters picks the review body rather than the name or date.
        host.current.onBackPressed()
        host.settle()
        tap(rowWith(all.requireView().findViewById(R.id.recycler_fragment_column_child), "Five matcha sweets worth taking home"))
        val again = top as ColumnDetailFragment
        val shownReviews = again.requireView().findViewById<RecyclerView>(R.id.recycler_reviews_fragment_column_detail)
        assertEquals("4.0 (4)", again.requireView().findViewById<TextView>(R.id.text_rate_fragment_column_detail).text.toString())
        assertEquals(listOf("Bought the roll cake too", "The matcha roll cake was a hit with my family."),
            (0 until shownReviews.adapter!!.itemCount).map { texts(row(shownReviews, it)) }.map { t -> t.first { it.length > 20 } })
    }

    @Test
    fun rankingShowsAdsLogsTheirClicksSwitchesTabsAndRanksAroundYou() {
        // Permission is granted up front and a fixed location is set, so the around-you tab can
        // list without a dialog. The question answers in storage are the profile that the ad click
        // must carry.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        FusedLocationProviderClient.currentLocation = Location("stand-in").apply { latitude = 35.6909; longitude = 139.7003 }
        AldelioStorage(app).apply { set("question_country", "2"); set("question_gender", "1"); set("question_age", "2") }
        host.mainWith()
        host.click(R.id.bottom_ranking)
        val ranking = host.visibleFragments().filterIsInstance<RankingChildFragment>().first { it.userVisibleHint }
        val list = ranking.requireView().findViewById<RecyclerView>(R.id.recycler_fragment_ranking_child)
        // Ad 801 sits in second place in the ranking, so the rank texts read 1, PR, 2, 3. Showing
        // the ad raises its display_times to 1.
        assertEquals(listOf("1", "PR", "2", "3"), (0..3).map { row(list, it).findViewById<TextView>(R.id.text_rank_recyclerview_ranking).text.toString() })
        val ad = StubServer.rows("ranking_ads").first { it.getString("ranking_advertising_id") == "801" }
        assertEquals(1, ad.getInt("display_times"))

        // Tapping the ad row logs a click with the user id and the stored country, gender and age.
        // It then opens ProductDetailFragment for the advertised product.
        tap(row(list, 1))
        val click = ad.getJSONArray("clicks").getJSONObject(0)
        assertEquals(listOf("100001", "2", "1", "2"), listOf("user_id", "country", "gender", "age").map { click.getString(it) })
        assertEquals("4901001000069", (top as ProductDetailFragment).requireArguments().getString("productId"))
        host.current.onBackPressed()
        host.settle()

        // Tab 3 gets a ranking of its own. The same product name can fill two ranks, as the
        // expected list shows.
        selectTab(R.id.tab_fragment_ranking, 3)
        val food = host.visibleFragments().filterIsInstance<RankingChildFragment>().first { it.userVisibleHint }
        val foodList = food.requireView().findViewById<RecyclerView>(R.id.recycler_fragment_ranking_child)
        assertEquals(listOf("Matcha Wafer Bites", "Tonkotsu Cup Ramen", "Tonkotsu Cup Ramen"),
            (0..2).map { row(foodList, it).findViewById<TextView>(R.id.text_item_recyclerview_ranking).text.toString() })

        // Tab 0 is around-you. With permission already held, tapping the allow button loads four
        // nearby products in rank order.
        selectTab(R.id.tab_fragment_ranking, 0)
        val near = shown<RankingAroundYouFragment>().requireView()
        tap(near.findViewById(R.id.button_admit_fragment_ranking_around_you))
        val nearList = near.findViewById<RecyclerView>(R.id.recycle_around_you)
        assertEquals(listOf("Aqua Gel Sunscreen SPF50+", "Cool Eye Drops", "Hyaluronic Face Masks (7 pack)", "Lactic Acid Bacteria Tablets"),
            (0..3).map { row(nearList, it).findViewById<TextView>(R.id.text_item_recyclerview_ranking).text.toString() })
    }

    @Test
    fun failedOrEmptyRepliesLeaveTheHomeScreensStanding() {
        // Every coupon gets end_day "0" and column 2103 loses its category ids, so the coupon list
        // and one column category have nothing usable to show.
        StubServer.rows("coupons").forEach { it.put("end_day", "0") }
        StubServer.rows("columns").first { it.getInt("id") == 2103 }.put("category_ids", JSONArray())
        // Only the campaigns route fails while the main screen opens; withRoute restores it
        // afterwards.
        withRoute("/v2/customer/campaigns", { throw StubServer.Refused(500, "down") }) { host.mainWith() }
        val page = shown<TopFragment>().requireView()
        // The failure shows up as the error toast. The columns still load, and the coupon list
        // never gets an adapter.
        assertEquals(error, ShadowToast.getTextOfLatestToast())
        assertTrue(texts(page).contains("Instant ramen flavours from every region"))
        assertNull(page.findViewById<RecyclerView>(R.id.recycler_fragment_top_coupon).adapter)

        selectTab(R.id.tab_fragment_home, 0)
        selectTab(R.id.tab_fragment_column, 5)
        val health = shown<ColumnFragment>().childFragmentManager.fragments.filterIsInstance<ColumnChildFragment>()
            .first { (it.requireArguments().getSerializable("category") as Category).id == "80" }
        // Category 80, on tab 5, must end loading with its progress view hidden even though
        // nothing came back.
        assertFalse(health.requireView().findViewById<View>(R.id.progress_fragment_column_child).isShown)
    }

    @Test
    fun columnListsLoadMoreInTheirCategoryAndRankByLikes() {
        // Twelve copies of the fifth seed column go into the seed before the app starts. Each copy
        // has its own id and trid, a later date_unix and no likes.
        val columns = StubServer.seed.getJSONArray("columns")
        for (i in 1..12) {
            columns.put(JSONObject(columns.getJSONObject(4).toString()).put("id", 3000 + i).put("trid", 600 + i)
                .put("date_unix", 1700000000 + i).put("title", "Gourmet note $i").put("liked_by", JSONArray()))
        }
        host.mainWith()
        selectTab(R.id.tab_fragment_home, 0)
        selectTab(R.id.tab_fragment_column, 4)
        val gourmet = shown<ColumnFragment>().childFragmentManager.fragments.filterIsInstance<ColumnChildFragment>()
            .first { (it.requireArguments().getSerializable("category") as Category).id == "45" }
        val list = gourmet.requireView().findViewById<RecyclerView>(R.id.recycler_fragment_column_child)
        // The first page of the category 45 list holds 10 rows, and scrolling far down asks for
        // the rest.
        assertEquals(10, list.adapter!!.itemCount)
        list.scrollBy(0, 5000)
        host.settle()
        // 14 distinct titles means the 12 copies plus 2 other columns of the category, with none
        // repeated. Gourmet note 1, the copy with the smallest date_unix, comes last, which fits a
        // newest-first order.
        val titles = (0 until list.adapter!!.itemCount).map { texts(row(list, it)).first() }
        assertEquals(14, titles.toSet().size)
        assertEquals("Gourmet note 1", titles.last())

        // Tab 1 ranks columns by likes, and tapping the top row opens detail for column 2101.
        selectTab(R.id.tab_fragment_column, 1)
        val ranking = shown<ColumnFragment>().childFragmentManager.fragments.filterIsInstance<ColumnRankingFragment>().single()
        val ranked = ranking.requireView().findViewById<RecyclerView>(R.id.recyclerview_fragment_column_ranking)
        assertEquals(listOf("Five matcha sweets worth taking home", "Instant ramen flavours from every region"),
            (0..1).map { row(ranked, it).findViewById<TextView>(R.id.text_item_recyclerview_ranking_fit_for_you).text.toString() })
        tap(row(ranked, 0))
        assertEquals("2101", (top as ColumnDetailFragment).requireArguments().getString("id"))
    }

    @Test
    fun columnReviewsShowTenThenTheRestAndTakeLikes() {
        // Eleven copies of the fourth seed review are added, keeping its column, with new ids and
        // later dates. Column 2104 then has 12 reviews, of which the detail shows 10 until
        // read-more adds the other 2 and hides itself.
        val reviews = StubServer.seed.getJSONArray("column_reviews")
        for (i in 1..11) {
            reviews.put(JSONObject(reviews.getJSONObject(3).toString()).put("column_review_id", 8100 + i)
                .put("review", "Review number $i of the wrapping column").put("review_date", 1714900000 + i))
        }
        // mainWith with a deep link opens the column detail directly, so top is the
        // ColumnDetailFragment.
        host.mainWith("aldelio://aldelio.mobile/columns/2104")
        val detail = top.requireView()
        val list = detail.findViewById<RecyclerView>(R.id.recycler_reviews_fragment_column_detail)
        val more = detail.findViewById<View>(R.id.text_column_comment_read_more)
        assertEquals(10, list.adapter!!.itemCount)
        tap(more)
        assertEquals(12, list.adapter!!.itemCount)
        assertFalse(more.isShown)

        // This is a lambda so that each use finds the row again after a settle; the list may
        // rebind and leave an earlier view stale.
        val likes = { rowWith(list, "I wrapped all my souvenirs this way.") }
        // Liking twice toggles. Review 8004 first gains user 100001 and a count of 1, then loses
        // both.
        tap(likes().findViewById(R.id.layout_like_recyclerview_product_detail_comment))
        assertTrue("100001" in likers("column_reviews", "column_review_id", 8004))
        assertEquals("1", likes().findViewById<TextView>(R.id.text_comment_like_count_recyclerview_product_detail_comment).text.toString())
        tap(likes().findViewById(R.id.layout_like_recyclerview_product_detail_comment))
        assertFalse("100001" in likers("column_reviews", "column_review_id", 8004))
        assertEquals("0", likes().findViewById<TextView>(R.id.text_comment_like_count_recyclerview_product_detail_comment).text.toString())
    }

    @Test
    fun aroundYouWidensWithTheSeekBarAndAsksAgainWithoutPermission() {
        FusedLocationProviderClient.currentLocation = Location("stand-in").apply { latitude = 35.6909; longitude = 139.7003 }
        host.mainWith()
        host.click(R.id.bottom_ranking)
        selectTab(R.id.tab_fragment_ranking, 0)
        val near = shown<RankingAroundYouFragment>().requireView()
        val allow = near.findViewById<View>(R.id.button_admit_fragment_ranking_around_you)
        // Without permission, the allow button stays after a tap. host.grant pauses the screen,
        // grants and resumes it as the system dialog would; the button then hides and 4 nearby
        // items show.
        tap(allow)
        assertTrue(allow.isShown)
        host.grant(Manifest.permission.ACCESS_FINE_LOCATION)
        assertFalse(allow.isShown)
        val list = near.findViewById<RecyclerView>(R.id.recycle_around_you)
        assertEquals(4, list.adapter!!.itemCount)

        val seekBar = near.findViewById<SeekBar>(R.id.seek_bar_fragment_ranking_around_you)
        seekBar.progress = 7000
        // Setting progress does not fire onStopTrackingTouch, so the private listener is read by
        // reflection and called. 7000 on the bar shows as "Within 7 km" and widens the list from 4
        // to 6.
        val listener = SeekBar::class.java.getDeclaredField("mOnSeekBarChangeListener").apply { isAccessible = true }
        (listener.get(seekBar) as SeekBar.OnSeekBarChangeListener).onStopTrackingTouch(seekBar)
        host.settle()
        assertEquals("Within 7 km", near.findViewById<TextView>(R.id.text_current_distance_fragment_ranking_around_you).text.toString())
        assertEquals(6, list.adapter!!.itemCount)

        // Once the permission is denied again, a tap leaves the button shown and asks for fine
        // location once more.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        tap(allow)
        assertTrue(allow.isShown)
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(host.current).lastRequestedPermission.requestedPermissions.single())
    }
}
