package jp.co.aldelio.Aldelio1

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.github.kittinunf.fuel.httpPost
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.wantlist.WantListChildFragment
import jp.co.aldelio.Aldelio1.wantlist.WantListFragment
import jp.co.aldelio.Aldelio1.wantlistedit.WantListEditChildFragment
import jp.co.aldelio.Aldelio1.wantlistedit.WantListEditFragment
import jp.co.aldelio.Aldelio1.wishlist.WishListChildFragment
import jp.co.aldelio.Aldelio1.wishlist.WishListFragment
import jp.co.aldelio.Aldelio1.wishlistedit.WishListEditChildFragment
import jp.co.aldelio.Aldelio1.wishlistedit.WishListEditFragment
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J17 to J19: the wish list, the want list and coupons, against the stand-in server, on a tall screen that shows every row. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class ListsTest {
    private val host by lazy { AppHost() }
    private val matcha = "4901001000014"
    private val ramen = "4901001000021"
    private val drops = "4901001000038"

    @Before
    fun server() {
        StubServer.start()
        StubServer.reset()
    }

    /** Wants or buys an item as the product screen does. */
    private fun mark(itemId: String, switch: String = "like_sw", on: Int = 1, path: String = "/v2/customer/item/like") {
        val body = JSONObject().put("auth", Api.auth).put("user_id", Api.userId).put("item_id", itemId).put(switch, on)
        "${Api.apiUrl}:${Api.apiPort}$path".httpPost().body(body.toString()).response()
    }

    private fun ids(key: String) = StubServer.strings(StubServer.members.getValue("100001").getJSONArray(key))

    /** The visible pages of a list screen's tabs, want then bought. */
    private inline fun <reified T : Fragment> pages() = host.visibleFragments().filterIsInstance<T>()

    private fun rowsOf(page: Fragment): List<View> =
        page.requireView().findViewById<RecyclerView>(R.id.recycler_fragment_want_list_child).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    private fun names(page: Fragment) = rowsOf(page).map { it.findViewById<TextView>(R.id.text_item_recyclerview_want_list_child).text.toString() }

    private fun View.tap() {
        performClick()
        host.settle()
    }

    private fun deleteRow(page: Fragment, row: Int) {
        rowsOf(page)[row].tap()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.text_delete_last_fragment_want_list_edit).tap()
    }

    private fun empty(page: Fragment) = page.childFragmentManager.fragments.single().isVisible

    private fun toolbarShown() = host.current.findViewById<View>(R.id.toolbar_bottom_fragment_main).visibility == View.VISIBLE

    private fun openWishList() {
        host.mainWith()
        mark(matcha)
        mark(ramen)
        mark(drops)
        host.click(R.id.bottom_map)
        host.click(R.id.fragment_profile_button_wishlist)
    }

    @Test
    fun wishListTabsHaveSwitchEditAndBack() {
        openWishList()
        var (want, bought) = pages<WishListChildFragment>()
        assertEquals(listOf("Matcha Wafer Bites", "Tonkotsu Cup Ramen", "Cool Eye Drops"), names(want))
        assertTrue(host.visibleTexts().containsAll(listOf("Wish list", "Bought")))

        rowsOf(want)[1].findViewById<View>(R.id.image_button_check_recyclerview_want_list_child).tap()
        assertEquals("Moved to your bought list.", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Matcha Wafer Bites", "Cool Eye Drops"), names(want))
        assertEquals(listOf("Tonkotsu Cup Ramen"), names(bought))
        assertEquals(listOf(ramen), ids("have"))

        host.click(R.id.button_edit_fragment_wish_list)
        assertTrue(host.visible(WishListEditFragment::class.java))
        assertFalse(toolbarShown())
        deleteRow(pages<WishListEditChildFragment>()[0], 0)
        assertEquals(listOf(ramen, drops), ids("want"))

        host.click(R.id.button_end_fragment_want_list_edit)
        assertTrue(host.visible(WishListFragment::class.java) && toolbarShown())
        pages<WishListChildFragment>().let { want = it[0]; bought = it[1] }
        assertEquals(listOf("Cool Eye Drops"), names(want))
        assertEquals(listOf("Tonkotsu Cup Ramen"), names(bought))
    }

    @Test
    fun wantListTabsEditAndBack() {
        openWishList()
        host.click(R.id.button_want_list_fragment_wish_list)
        assertTrue(host.visible(WantListFragment::class.java))
        val (want, bought) = pages<WantListChildFragment>()
        assertTrue(host.visibleTexts().containsAll(listOf("欲しいもの", "買ったもの")))
        rowsOf(want)[0].findViewById<View>(R.id.image_button_check_recyclerview_want_list_child).tap()
        assertEquals(listOf("Tonkotsu Cup Ramen", "Cool Eye Drops"), names(want))
        assertEquals(listOf("Matcha Wafer Bites"), names(bought))

        host.click(R.id.button_edit_fragment_want_list)
        assertTrue(host.visible(WantListEditFragment::class.java) && !host.visible(WishListEditFragment::class.java))
        deleteRow(pages<WantListEditChildFragment>()[1], 0)
        assertEquals(listOf<String>(), ids("have"))
        assertEquals(listOf(ramen, drops), ids("want"))

        host.click(R.id.image_button_close_fragment_want_list_edit)
        assertTrue(host.visible(WantListFragment::class.java) && toolbarShown())
        assertEquals(listOf<String>(), names(bought))
    }

    @Test
    fun listsShowTheirEmptyStatesAndTheHaveSwitchGoesBothWays() {
        host.mainWith()
        host.click(R.id.bottom_map)
        host.click(R.id.fragment_profile_button_wishlist)
        val texts = host.visibleTexts()
        assertTrue(texts.contains("Your list is empty.") && texts.any { it.startsWith("「欲しい出品物」") })
        host.click(R.id.button_want_list_fragment_wish_list)
        assertTrue(host.visibleTexts().any { it.startsWith("「欲しいもの」に商品が登録されていません") })
        mark(matcha)
        host.current.onBackPressed()
        host.settle()
        val (want, bought) = pages<WishListChildFragment>()
        rowsOf(want)[0].findViewById<View>(R.id.image_button_check_recyclerview_want_list_child).tap()
        assertTrue(empty(want) && !empty(bought))
        rowsOf(bought)[0].findViewById<View>(R.id.image_button_check_recyclerview_want_list_child).tap()
        assertEquals("Added to your wish list.", ShadowToast.getTextOfLatestToast())
        assertTrue(!empty(want) && empty(bought))
        assertEquals(listOf(matcha) to listOf<String>(), ids("want") to ids("have"))
    }
}
