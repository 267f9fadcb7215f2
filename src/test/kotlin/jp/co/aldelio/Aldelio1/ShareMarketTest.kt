/*
 * Walks the share market from the main screen: tabs and search, item detail, buying, selling,
 * filtering and the seller's controls, with StubServer keeping the rows the app writes. openMarket
 * goes from home through the share button and intro dialog to PSFragment, and openItem opens a lot
 * from the first tab. The ship helpers fill the sell form by row position. Steps often switch
 * activity, so lookups go through host.current, and each action is followed by a settle so replies
 * and started activities arrive before assertions read the screen or the stub rows.
 */
package jp.co.aldelio.Aldelio1

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.SearchView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.zxing.BarcodeFormat
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.model.AldelioShareItem
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.main.MainActivity
import jp.co.aldelio.Aldelio1.paykeshare.PSOriginalProductFragment
import jp.co.aldelio.Aldelio1.paykeshare.buy.PSDetailActivity
import jp.co.aldelio.Aldelio1.paykeshare.buy.PSCompleteFragment
import jp.co.aldelio.Aldelio1.paykeshare.buy.PSDetailFragment
import jp.co.aldelio.Aldelio1.paykeshare.buy.PSRegisterCardFragment
import jp.co.aldelio.Aldelio1.paykeshare.buy.PSRequestDetailFragment
import jp.co.aldelio.Aldelio1.paykeshare.main.PSChildFragment
import jp.co.aldelio.Aldelio1.paykeshare.ship.PSPhotoActivity
import jp.co.aldelio.Aldelio1.paykeshare.ship.PSShipActivity
import jp.co.aldelio.Aldelio1.paykeshare.ship.PSShipCompleteFragment
import jp.co.aldelio.Aldelio1.paykeshare.ship.PSShipConfirmationFragment
import jp.co.aldelio.Aldelio1.paykeshare.main.PSFragment
import jp.co.aldelio.Aldelio1.productdetail.ProductDetailFragment
import jp.co.aldelio.start.AppHost
import jp.co.aldelio.stub.StubServer
import org.json.JSONArray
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
import java.time.Duration
import java.util.Calendar

/** The share market from the app's start, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ShareMarketTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Storage is read through the same application the app writes to.
     */
    private val storage by lazy { AldelioStorage(app) }
    /**
     * The host is lazy, so its constructor runs in the test body after server() has reset the
     * stub.
     */
    private val host by lazy { AppHost() }

    @Before
    fun server() {
        StubServer.start()
        StubServer.reset()
    }

    /** Lets [ms] of the app's clock pass (its delayed posts), then settles. */
    private fun later(ms: Long = 800) {
        // idleFor moves the paused main looper's clock forward and runs posts delayed by up to ms.
        // settle on its own runs only what is already due, so delayed posts would stay queued
        // without this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        host.settle()
    }

    /** Home, the share button, past the intro: the share market with its tabs. */
    private fun openMarket(): PSFragment {
        host.mainWith()
        // The share button shows an intro dialog. Closing it with its close image and letting 800
        // ms pass leaves exactly one PSFragment visible.
        host.click(R.id.image_button_aldelio_share)
        ShadowAlertDialog.getLatestDialog().findViewById<android.view.View>(R.id.image_close_aldelio_share_first).performClick()
        later()
        return host.visibleFragments().filterIsInstance<PSFragment>().single()
    }

    /**
     * Tabs are PSChildFragments told apart by their categoryId argument; single fails if the page
     * is not visible or appears twice.
     */
    private fun page(category: Int) = host.visibleFragments().filterIsInstance<PSChildFragment>()
        .single { it.requireArguments().getInt("categoryId") == category }

    /**
     * Titles come from the adapter's itemList rather than the views, so rows that are not yet
     * bound are counted too. The cast is unchecked because the item type is erased.
     */
    @Suppress("UNCHECKED_CAST")
    private fun titles(category: Int = 0) = (recycler(page(category)).adapter as BaseRecyclerAdapter<AldelioShareItem>).itemList.map { it!!.title }

    private fun recycler(page: PSChildFragment) = page.requireView().findViewById<RecyclerView>(R.id.recycler_aldelio_share_child)

    /** From the market's first tab, the detail screen of the item titled [title]. */
    private fun openItem(title: String): PSDetailFragment {
        openMarket()
        // indexOf returns -1 for a title that is not listed, so the lookup below fails.
        val row = titles().indexOf(title)
        // The list scrolls to the row first because only bound rows have holders to click.
        recycler(page(0)).scrollToPosition(row)
        host.settle()
        recycler(page(0)).findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        host.settle()
        return host.visibleFragments().filterIsInstance<PSDetailFragment>().single()
    }

    /**
     * Looks the id up in the front activity's whole tree, so it must be unique among the views
     * shown.
     */
    private fun text(id: Int) = host.current.findViewById<TextView>(id).text.toString()

    @Test
    fun browseTabsSearchAndOpenAnItem() {
        val market = openMarket()
        // Opening the market stores open_paykeshare as true.
        assertTrue(storage.getValueBoolean("open_paykeshare", false))
        val tabs = market.requireView().findViewById<TabLayout>(R.id.tab_aldelio_share)
        assertEquals(listOf("All", "Food", "Cosmetics", "Medicine"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // The All tab shows four lots, and category 3 shows only two of them.
        assertEquals(listOf("Face mask set", "Cup ramen box", "Sunscreen and furoshiki", "Matcha sweets set"), titles())
        assertEquals(listOf("Cup ramen box", "Matcha sweets set"), titles(3))
        // A submitted search filters the first tab without regard to case, so MATCHA finds Matcha
        // sweets set.
        market.requireView().findViewById<SearchView>(R.id.search_view_fragment_search).setQuery("MATCHA", true)
        later()
        assertEquals(listOf("Matcha sweets set"), titles())
        recycler(page(0)).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        host.settle()
        // Opening a lot starts PSDetailActivity with the lot id in the shareitemListID extra.
        assertTrue(host.current is PSDetailActivity)
        assertEquals("501", host.current.intent.getStringExtra("shareitemListID"))
    }

    @Test
    fun itemDetailLikesMessagesAndOriginalProduct() {
        // The only original item loses its images, so its product page must open without pictures.
        StubServer.rows("original_items").single().put("images", JSONArray())
        val detail = openItem("Sunscreen and furoshiki")
        assertEquals("Sunscreen and furoshiki", text(R.id.text_toolbar_aldelio_share_detail))
        assertEquals("Lin Wei", text(R.id.text_user_name_aldelio_share_detail))
        assertEquals("NT$880.00", text(R.id.text_sum_aldelio_share_detail))
        val list = StubServer.rows("shareitemlists").single { it.getString("id") == "502" }
        // A like stores user 100001 on lot 502.
        host.click(R.id.button_like_aldelio_share_detail)
        assertEquals(listOf("100001"), StubServer.likers(list))
        // A message sent from the comment popup becomes the first entry of the lot's messages and
        // shows a success toast; cancel then closes the popup.
        host.click(R.id.button_comment_aldelio_share_detail)
        val popup = ShadowDialog.getLatestDialog()
        popup.findViewById<EditText>(R.id.edit_comment_popup_ps_comment).setText("Is the cloth cotton?")
        popup.findViewById<View>(R.id.button_send_popup_ps_comment).performClick()
        host.settle()
        assertEquals("Send Message Success", ShadowToast.getTextOfLatestToast())
        assertEquals("Is the cloth cotton?", list.getJSONArray("messages").getJSONObject(0).getString("message"))
        popup.findViewById<View>(R.id.button_cancel_popup_ps_comment).performClick()
        assertFalse(popup.isShowing)
        // Which product see-detail opens follows the image pager's page: on page 1 it is the
        // original item, while the next test, without paging, reaches the catalog product.
        detail.requireView().findViewById<ViewPager>(R.id.pager_image_aldelio_share_detail).setCurrentItem(1, false)
        host.click(R.id.text_see_detail_aldelio_share_detail)
        host.visibleFragments().filterIsInstance<PSOriginalProductFragment>().single()
        assertEquals("Handmade furoshiki", text(R.id.text_title_fragment_ps_original_product_detail))

        // The countdown is read after the detail closes and must not change in the next 3 s, which
        // checks that the timer stops with the screen.
        val timer = detail.requireView().findViewById<TextView>(R.id.text_timer_aldelio_share_detail)
        host.current.onBackPressed()
        host.click(R.id.image_button_back_aldelio_share_detail)
        val left = timer.text.toString()
        later(3000)
        assertEquals(left, timer.text.toString())
    }

    @Test
    fun seeDetailOfACatalogProductOpensItsProductPage() {
        // On the first pager page, see-detail leaves for MainActivity and shows
        // ProductDetailFragment for product 4901001000045.
        openItem("Sunscreen and furoshiki")
        host.click(R.id.text_see_detail_aldelio_share_detail)
        assertTrue(host.current is MainActivity)
        assertEquals("4901001000045", host.visibleFragments().filterIsInstance<ProductDetailFragment>().single().requireArguments().getString("productId"))
    }

    @Test
    fun buyFlowFromRequestToComplete() {
        openItem("Matcha sweets set")
        host.click(R.id.button_request_aldelio_share_detail)
        assertTrue(host.visible(PSRequestDetailFragment::class.java))
        host.click(R.id.button_revise_request_detail)
        host.click(R.id.text_selected_country_request_detail)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.text_country_select_country).performClick()
        assertEquals("台湾", text(R.id.text_selected_country_request_detail))
        // Card registration opens with its register button disabled, and its back button closes
        // it.
        host.click(R.id.button_register_card_request_detail)
        assertFalse(host.current.findViewById<View>(R.id.button_register_register_card).isEnabled)
        host.click(R.id.image_button_back_register_card)
        assertFalse(host.visible(PSRegisterCardFragment::class.java))
        // The amount field warns at 1201 and at 99999999999 but not at 1200, so the upper limit
        // lies between 1200 and 1201.
        host.current.findViewById<EditText>(R.id.edit_tp_request_detail).setText("1201")
        assertTrue(host.current.findViewById<View>(R.id.text_warning_request_detail).isShown)
        host.current.findViewById<EditText>(R.id.edit_tp_request_detail).setText("99999999999")
        assertTrue(host.current.findViewById<View>(R.id.text_warning_request_detail).isShown)
        host.current.findViewById<EditText>(R.id.edit_tp_request_detail).setText("1200")
        assertFalse(host.current.findViewById<View>(R.id.text_warning_request_detail).isShown)
        // Next leads to the confirmation and then to PSCompleteFragment, whose back button returns
        // to MainActivity.
        host.click(R.id.button_next_aldelio_share_request_detail)
        host.click(R.id.button_next_aldelio_share_confirmation)
        assertTrue(host.visible(PSCompleteFragment::class.java))
        host.click(R.id.button_back_aldelio_share_complete)
        assertTrue(host.current is MainActivity)
    }

    private fun row(list: Int, position: Int): View {
        // Finds the list by id in the front activity on each call, then scrolls so the row at
        // position is bound and returns it.
        val recycler = host.current.findViewById<RecyclerView>(list)
        recycler.scrollToPosition(position)
        host.settle()
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * The sell form's rows are addressed by position; this writes text into the EditText of the
     * row at position.
     */
    private fun type(position: Int, text: String) =
        row(R.id.recycler_fragment_ps_ship_info, position).findViewById<EditText>(R.id.edit_ps_ship_label_and_input).setText(text)

    /**
     * Opens the row's picker and clicks entry choice in the list dialog it shows.
     */
    private fun pick(position: Int, choice: Int) {
        row(R.id.recycler_fragment_ps_ship_info, position).findViewById<View>(R.id.ps_ship_picker).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice)
        host.settle()
    }

    /**
     * Sets the date days from today in the DatePickerDialog and confirms it. Calendar.add rolls
     * over month and year ends, so 40 days lands on a valid date.
     */
    private fun date(position: Int, days: Int) {
        row(R.id.recycler_fragment_ps_ship_info, position).findViewById<View>(R.id.edit_ps_ship_date).performClick()
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, days) }
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        host.settle()
    }

    /** Taps image slot [slot], the scanner reads [code] and the sell screen gets it. */
    private fun scan(slot: Int, code: String) {
        // The ship activity is kept before the tap, because host.current becomes PSPhotoActivity.
        val ship = host.current
        row(R.id.recyclerview_images_fragment_ps_ship_info, slot).performClick()
        host.settle()
        val photo = host.current as PSPhotoActivity
        // Robolectric does not pass results between activities, so the decoded code is fed to
        // handleResult. The photo activity's result code and intent are then handed to the ship
        // activity by hand.
        photo.handleResult(com.google.zxing.Result(code, null, null, BarcodeFormat.EAN_13))
        shadowOf(ship).receiveResult(Intent(ship, PSPhotoActivity::class.java), shadowOf(photo).resultCode, shadowOf(photo).resultIntent)
        host.settle()
    }

    @Test
    fun sellFlowFromCreateToOnSale() {
        signedIn()
        openMarket()
        // The sell link starts PSShipActivity for a lot the server has already created, with its
        // id and the unit TWD as extras.
        host.click(R.id.text_sell_aldelio_share)
        val ship = host.current as PSShipActivity
        val id = ship.intent.getStringExtra("shareItemListId")!!
        val list = StubServer.rows("shareitemlists").single { it.getString("id") == id }
        assertEquals("TWD", ship.intent.getStringExtra("unit"))
        // Scanning into slot 0 stores the code as the lot's first item.
        scan(0, "4901001000014")
        assertEquals("4901001000014", list.getJSONArray("items").getJSONObject(0).getString("item_id"))

        host.click(R.id.text_register_product_fragment_ps_ship_info)
        host.current.findViewById<EditText>(R.id.edit_title_fragment_ps_ship_original).setText("Furoshiki")
        host.current.findViewById<EditText>(R.id.edit_description_fragment_ps_ship_original).setText("Cotton, dyed in Kyoto")
        // The original product gets a title, a description and the category at list position 10.
        host.click(R.id.layout_category_fragment_ps_ship_original)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 10, 10)
        // An activity is registered for ACTION_IMAGE_CAPTURE so that the camera entry (position 1)
        // resolves. Its result is a 4x4 bitmap in the data extra, relayed from the photo activity
        // to the ship activity.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
        host.click(R.id.text_register_product_fragment_ps_ship_original)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 1, 1)
        host.settle()
        val photo = host.current as PSPhotoActivity
        shadowOf(photo).receiveResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK,
            Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)))
        shadowOf(ship).receiveResult(Intent(ship, PSPhotoActivity::class.java), shadowOf(photo).resultCode, shadowOf(photo).resultIntent)
        val save = ship.findViewById<View>(R.id.button_save_fragment_ps_ship_original)
        settle { host.settle(1); save.isEnabled }
        save.performClick()
        host.settle()
        // The saved original item holds the name, category 10 and one image, and becomes the lot's
        // second item.
        val original = StubServer.rows("original_items").last()
        assertEquals(listOf("Furoshiki", "10", 1), listOf(original.getString("name"), original.getString("category"), original.getJSONArray("images").length()))
        assertEquals(original.getString("id"), list.getJSONArray("items").getJSONObject(1).getString("original_item_id"))

        // Title, description, price and the row-4 value are typed into rows 0, 1, 3 and 4.
        type(0, "Kyoto set")
        type(1, "Wafers and a furoshiki")
        type(3, "420")
        type(4, "60")
        // The asserted values fit pickers where choice n gives n + 1. Row 5, choice 3, gives stock
        // 4; row 6 is picked again after row 5, and its last choice 1 gives a minimum request of
        // 2.
        pick(6, 4)
        pick(5, 3)
        pick(6, 1)
        // Rows 9 and 12 take dates 10 and 20 days ahead, inside the 30-day limit that the next
        // test trips.
        date(9, 10)
        pick(10, 1)
        pick(11, 0)
        date(12, 20)
        host.click(R.id.button_next_ps_ship_info)
        assertTrue(host.visible(PSShipConfirmationFragment::class.java))
        // The lot row now holds the title, price 420, stock 4, a minimum of 2 and delivery method
        // "1".
        assertEquals(listOf("Kyoto set", 420, 4, 2, "1"), listOf("title", "price", "stock", "min_request_count", "delivery_method").map { list.get(it) })
        host.click(R.id.button_next_ps_ship_confirmation)
        assertTrue(host.visible(PSShipCompleteFragment::class.java))
        // Confirming puts the lot on sale with sales_state 1, and the complete screen's back
        // button returns to MainActivity.
        assertEquals(1, list.getInt("sales_state"))
        host.click(R.id.button_back_top_fragment_ps_ship_complete)
        assertTrue(host.current is MainActivity)
    }

    /**
     * Clicks a row of a list inside a dialog without scrolling, so that row must already be bound.
     */
    private fun popupRow(popup: Dialog, list: Int, position: Int) =
        popup.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    @Test
    fun browseFilterOrderRefreshAndLoadMore() {
        openMarket()
        host.click(R.id.layout_filter_aldelio_share)
        val popup = ShadowDialog.getLatestDialog()
        // Display choice 1 and order choice 2 set the order label. After saving, the first tab
        // shows three lots in the new order.
        popupRow(popup, R.id.recycler_display_aldelio_share, 1)
        popupRow(popup, R.id.recycler_filter_aldelio_share, 2)
        assertEquals("在庫がある商品、安い順", text(R.id.text_filter_order_setting))
        popup.findViewById<View>(R.id.save_button_popup_filter).performClick()
        later()
        assertEquals(listOf("Matcha sweets set", "Face mask set", "Sunscreen and furoshiki"), titles())

        // 21 copies of the first seed lot, Lot 1 to Lot 21 with prices 101 to 121, join the seed
        // before a refresh.
        val lists = StubServer.seed.getJSONArray("shareitemlists")
        for (i in 1..21) lists.put(JSONObject(lists.getJSONObject(0).toString()).put("id", "${600 + i}").put("title", "Lot $i").put("price", 100 + i))
        // SwipeRefreshLayout calls its listener only on a user pull, so the private mListener is
        // read by reflection and called.
        val refresh = page(0).requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_aldelio_share_child)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        host.settle()
        // The refresh loads a first page of 20 lots. Scrolling to row 19 loads the next page,
        // giving 21 + 3 = 24 titles with Lot 21 ahead of the three earlier lots.
        assertEquals((1..20).map { "Lot $it" }, titles())
        recycler(page(0)).scrollToPosition(19)
        host.settle()
        assertEquals((1..21).map { "Lot $it" } + listOf("Matcha sweets set", "Face mask set", "Sunscreen and furoshiki"), titles())
    }

    @Test
    fun detailSellerControlsLikeStateAndCount() {
        host.mainWith()
        // detail launches PSDetailActivity directly for a lot id, and shown keeps the ids in
        // buttons whose view is shown, in list order.
        val detail = { id: String -> host.launch(PSDetailActivity::class.java, Intent(app, PSDetailActivity::class.java).putExtra("shareitemListID", id)) }
        val shown = { ids: List<Int> -> ids.filter { host.current.findViewById<View>(it).isShown } }
        val buttons = listOf(R.id.layout_aldelio_share_bottom_buttons, R.id.button_sell_finish_aldelio_share_detail, R.id.button_cancel_aldelio_share_detail,
            R.id.button_close_a_sales_aldelio_share_detail, R.id.button_open_for_resales_aldelio_share_detail)
        val list = { id: String -> StubServer.rows("shareitemlists").single { it.getString("id") == id } }

        // Lot 504 shows cancel and close-sales. Closing sets sales_state 3, and cancel afterwards
        // leaves it at 3.
        detail("504")
        assertEquals(listOf(R.id.button_cancel_aldelio_share_detail, R.id.button_close_a_sales_aldelio_share_detail), shown(buttons))
        host.click(R.id.button_close_a_sales_aldelio_share_detail)
        assertEquals(3, list("504").getInt("sales_state"))
        host.click(R.id.button_cancel_aldelio_share_detail)
        assertEquals(3, list("504").getInt("sales_state"))

        // Lot 503 shows only the bottom button bar, and its like button is tinted #e4007f before
        // the like, which stores user 100002.
        detail("503")
        assertEquals(listOf(R.id.layout_aldelio_share_bottom_buttons), shown(buttons))
        val like = host.current.findViewById<FloatingActionButton>(R.id.button_like_aldelio_share_detail)
        assertEquals(Color.parseColor("#e4007f"), like.backgroundTintList!!.defaultColor)
        host.click(R.id.button_like_aldelio_share_detail)
        assertEquals(listOf("100002"), StubServer.likers(list("503")))
        // Twelve plus taps stop the count at 10, and the sum reads NT$1900.0, which is 10 x 190.
        // Twelve minus taps stop it at 1.
        repeat(12) { host.click(R.id.button_plus_aldelio_share_detail) }
        assertEquals(listOf("10", "NT$1900.0"), listOf(text(R.id.text_count_aldelio_share_detail), text(R.id.text_sum_aldelio_share_detail)))
        repeat(12) { host.click(R.id.button_minus_aldelio_share_detail) }
        assertEquals("1", text(R.id.text_count_aldelio_share_detail))
        // Sending an empty message shows the enter-text toast and stores no message.
        host.click(R.id.button_comment_aldelio_share_detail)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_send_popup_ps_comment).performClick()
        assertEquals("Please enter some text.", ShadowToast.getTextOfLatestToast())
        assertEquals(0, list("503").getJSONArray("messages").length())
    }

    @Test
    fun sellRefusesWithoutSignInBannedItemsAndBadDates() {
        openMarket()
        // Before sign-in, the sell link only shows the Error toast, and the market stays shown in
        // MainActivity.
        host.click(R.id.text_sell_aldelio_share)
        assertEquals("Error", ShadowToast.getTextOfLatestToast())
        assertTrue(host.current is MainActivity && host.current.findViewById<View>(R.id.text_sell_aldelio_share).isShown)
        signedIn()
        Api.replaceAccessToken("seed-access-100001")
        host.click(R.id.text_sell_aldelio_share)
        // Counts the items of the newest lot, the one the sell link just created.
        val items = { StubServer.rows("shareitemlists").last().getJSONArray("items").length() }
        // A banned code is refused with a toast and not stored. An allowed code is stored, and the
        // delete icon on its image removes it again.
        scan(0, "4901001000038")
        assertEquals("Banned!!!", ShadowToast.getTextOfLatestToast())
        assertEquals(0, items())
        scan(0, "4901001000021")
        assertEquals(1, items())
        row(R.id.recyclerview_images_fragment_ps_ship_info, 0).findViewById<View>(R.id.image_delete_ps_ship_image).performClick()
        host.settle()
        assertEquals(0, items())
        // A date 40 days ahead is past the 30-day limit that the warning names, so the warning
        // shows.
        date(9, 40)
        val warning = row(R.id.recycler_fragment_ps_ship_info, 9).findViewById<TextView>(R.id.text_warning_ps_ship_date)
        assertEquals("Purchase due date is from today30days to be expired", warning.text.toString())
        assertTrue(warning.isShown)
        // Stock choice 1 with minimum choice 4 shows the picker warning, and Next stays disabled
        // while the warnings stand.
        pick(5, 1)
        pick(6, 4)
        assertTrue(row(R.id.recycler_fragment_ps_ship_info, 6).findViewById<View>(R.id.text_warning_ps_ship_picker).isShown)
        assertFalse(host.current.findViewById<View>(R.id.button_next_ps_ship_info).isEnabled)
    }
}
