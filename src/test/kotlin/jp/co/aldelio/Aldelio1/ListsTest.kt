/*
 * Drives the wish list and coupon screens through the full app under Robolectric, with every
 * request answered by StubServer. Each test starts the stub and resets it first, because several
 * tests edit stub rows or routes in place. The helpers work in layers: rowsOf reads the attached
 * RecyclerView rows, and names, check and empty build on it. The tap helpers call host.settle
 * after each click so the server round trip and the UI update finish before the next assertion.
 * down swaps chosen routes for refusals and always puts every route back afterwards.
 */
package jp.co.aldelio.Aldelio1

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.github.kittinunf.fuel.httpPost
import com.google.android.material.tabs.TabLayout
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.coupon.CouponDetailFragment
import jp.co.aldelio.Aldelio1.coupon.CouponListFragment
import jp.co.aldelio.Aldelio1.wishlist.WishListChildFragment
import jp.co.aldelio.Aldelio1.wishlist.WishListFragment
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The wish list and coupons, against the stand-in server, on a tall screen that shows every row. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class ListsTest {
    private val host by lazy { AppHost() }
    private val matcha = "4901001000014"
    private val ramen = "4901001000021"
    private val drops = "4901001000038"

    @Before
    fun server() {
        // start comes before reset, so the reset acts on a running stub.
        StubServer.start()
        StubServer.reset()
    }

    /** Wants an item as the product screen does. */
    private fun wantItem(itemId: String) {
        // Posts the like request straight to the server with like_sw 1, so the item is already
        // wanted on the server before any list screen loads it.
        val body = JSONObject().put("auth", Api.auth).put("user_id", Api.userId).put("item_id", itemId).put("like_sw", 1)
        Api.getLikeUrl().httpPost().body(body.toString()).response()
    }

    /**
     * Reads a string array from member 100001's record on the stub. getValue throws if that member
     * is missing.
     */
    private fun ids(key: String) = StubServer.strings(StubServer.members.getValue("100001").getJSONArray(key))

    /** The visible pages of a list screen's tabs, want then bought. */
    private inline fun <reified T : Fragment> pages() = host.visibleFragments().filterIsInstance<T>()

    /**
     * childCount counts only rows the RecyclerView has attached, so every row appears only if the
     * screen is tall enough. That is why the class asks for a tall screen.
     */
    private fun rowsOf(page: Fragment): List<View> =
        page.requireView().findViewById<RecyclerView>(R.id.recycler_fragment_want_list_child).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    private fun names(page: Fragment) = rowsOf(page).map { it.findViewById<TextView>(R.id.text_item_recyclerview_want_list_child).text.toString() }

    private fun View.tap() {
        // performClick only runs the listener, so settle is needed before assertions can see the
        // request's result.
        performClick()
        host.settle()
    }

    /** Taps a row's check, which moves it to the other tab. */
    private fun check(page: Fragment, row: Int) = rowsOf(page)[row].findViewById<View>(R.id.image_button_check_recyclerview_want_list_child).tap()

    /**
     * Reads the one child fragment a page holds, taken to be its empty view. single() throws if
     * the page holds none or more than one.
     */
    private fun empty(page: Fragment) = page.childFragmentManager.fragments.single().isVisible

    /**
     * The error toast text that the failure tests compare against.
     */
    private val error = "Something went wrong. Please try again."

    /** Runs [block] while the server refuses [paths]. */
    private fun down(vararg paths: String, block: () -> Unit) {
        // Each listed path now throws a 500 refusal. Other routes keep answering.
        paths.forEach { StubServer.route(it) { throw StubServer.Refused(500, "down") } }
        try {
            block()
        } finally {
            // installRoutes restores every route, not just the ones listed, and runs even when the
            // block's assertion fails, so later tests never see a refused route.
            StubServer.installRoutes()
        }
    }

    private fun couponRows() = pages<CouponListFragment>().single().requireView().findViewById<RecyclerView>(R.id.recycler_fragment_coupon_list)
        .let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    private fun brand(row: View) = row.findViewById<TextView>(R.id.text_brand_name_recyclerview_coupon).text.toString()

    /** The coupon the detail screen shows, once it has loaded without an error. */
    private fun couponShown(on: AppHost): String? {
        val detail = on.visibleFragments().filterIsInstance<CouponDetailFragment>().single()
        // A GONE progress view means the detail finished loading. The toast check then rules out a
        // load that ended with the error.
        assertEquals(View.GONE, detail.requireView().findViewById<View>(R.id.progress_fragment_coupon_detail).visibility)
        assertFalse(error == ShadowToast.getTextOfLatestToast())
        // Returns null if the fragment has no arguments or no couponID argument.
        return detail.arguments?.getString("couponID")
    }

    private fun openWishList() {
        // The items are wanted only after the main screen is up, and before the wish list is
        // opened, so the list loads all three.
        host.mainWith()
        wantItem(matcha)
        wantItem(ramen)
        wantItem(drops)
        host.click(R.id.bottom_map)
        host.click(R.id.fragment_profile_button_wishlist)
    }

    @Test
    fun wishListTabsAndHaveSwitch() {
        openWishList()
        // The destructuring relies on the visible page order, want then bought, and throws if
        // fewer than two pages are visible.
        val (want, bought) = pages<WishListChildFragment>()
        assertEquals(listOf("Matcha Wafer Bites", "Tonkotsu Cup Ramen", "Cool Eye Drops"), names(want))
        assertTrue(host.visibleTexts().containsAll(listOf("Wish list", "Bought")))

        // Row 1 is the middle item. Checking it moves it to bought, and the order of the remaining
        // rows stays the same.
        check(want, 1)
        assertEquals("Moved to your bought list.", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Matcha Wafer Bites", "Cool Eye Drops"), names(want))
        assertEquals(listOf("Tonkotsu Cup Ramen"), names(bought))
        // The member's have array on the stub shows that the check reached the server, not only
        // the UI.
        assertEquals(listOf(ramen), ids("have"))

        host.click(R.id.image_button_menu_fragment_wish_list)
        // The menu button leaves the wish list screen.
        assertFalse(host.visible(WishListFragment::class.java))
    }

    @Test
    fun listsShowTheirEmptyStatesAndTheHaveSwitchGoesBothWays() {
        host.mainWith()
        host.click(R.id.bottom_map)
        host.click(R.id.fragment_profile_button_wishlist)
        val texts = host.visibleTexts()
        // With nothing wanted yet, the screen shows its empty text and a hint line.
        assertTrue(texts.contains("Your list is empty.") && texts.any { it.startsWith("「欲しい出品物」") })
        wantItem(matcha)
        // Going back and opening the list again makes it reload, so it picks up the item wanted
        // after the first load.
        host.current.onBackPressed()
        host.click(R.id.fragment_profile_button_wishlist)
        val (want, bought) = pages<WishListChildFragment>()
        check(want, 0)
        // Checking the only wanted row empties the want page and fills bought. Checking it again
        // on bought reverses both.
        assertTrue(empty(want) && !empty(bought))
        check(bought, 0)
        assertEquals("Added to your wish list.", ShadowToast.getTextOfLatestToast())
        assertTrue(!empty(want) && empty(bought))
        // The pair compares both server arrays in one assertion: matcha back in want and have
        // empty again.
        assertEquals(listOf(matcha) to listOf<String>(), ids("want") to ids("have"))
    }

    @Test
    fun failedRequestsShowTheErrorAndKeepTheRows() {
        openWishList()
        down("/v2/customer/item/have") {
            val (want, bought) = pages<WishListChildFragment>()
            // Only the have route is refused, so the check fails. The row stays in want and bought
            // stays empty.
            check(want, 0)
            assertEquals(error, ShadowToast.getTextOfLatestToast())
            assertEquals(3, names(want).size)
            assertEquals(listOf<String>(), names(bought))
        }
        // Clears the latest toast, so the next block's error assertion cannot pass on the toast
        // left from the first block.
        ShadowToast.reset()
        down("/v2/customer/item/like_list") {
            host.current.onBackPressed()
            // Reopening the list with like_list refused shows the error toast.
            host.click(R.id.fragment_profile_button_wishlist)
            assertEquals(error, ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun couponListDetailAndLink() {
        host.mainWith()
        val tabs = host.current.findViewById<TabLayout>(R.id.tab_fragment_home)
        (tabs.getChildAt(0) as ViewGroup).getChildAt(2).tap()
        val rows = couponRows()
        assertEquals(listOf("Sakura Drug", "Hoshi Department Store", "Denki Land"), rows.map { brand(it) })
        // The first row shows its end date in the "Valid until" format.
        assertEquals("Valid until 2100-01-01", rows[0].findViewById<TextView>(R.id.text_due).text.toString())
        rows[1].tap()
        // Tapping the second row opens the detail for coupon 302. couponShown also checks that it
        // loaded without the error.
        assertEquals("302", couponShown(host))
        host.click(R.id.image_back_fragment_coupon_detail)
        assertFalse(host.visible(CouponDetailFragment::class.java))
        // A second AppHost starts from a deep link. mainWith returns that host, so couponShown
        // reads the detail from it.
        assertEquals("303", couponShown(AppHost().mainWith(uri = "aldelio://aldelio.mobile/coupon/303")))
    }

    @Test
    fun couponsNoneValidRefusedOrUnknown() {
        // Every coupon's end_day is set to "0" before the list loads.
        StubServer.rows("coupons").forEach { it.put("end_day", "0") }
        host.mainWith(uri = "aldelio://aldelio.mobile/coupons")
        assertEquals(listOf<View>(), couponRows())
        // An empty list is not an error: no toast at all.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        down("/v2/customer/coupon/get_all_coupon") {
            // A fresh host is needed so the list request is made while the route is refused.
            AppHost().mainWith(uri = "aldelio://aldelio.mobile/coupons")
            assertEquals(error, ShadowToast.getTextOfLatestToast())
        }
        ShadowToast.reset()
        // An unknown coupon id still opens the detail screen, but it ends with the error toast.
        val unknown = AppHost().mainWith(uri = "aldelio://aldelio.mobile/coupon/999")
        assertTrue(unknown.visible(CouponDetailFragment::class.java))
        assertEquals(error, ShadowToast.getTextOfLatestToast())
    }
}
