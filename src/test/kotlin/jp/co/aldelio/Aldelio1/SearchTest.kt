/*
 * Walks the search screens from the home search button. It covers typed queries and their
 * suggestions, tag pages, the category tree and product lists, and checks the server's counters
 * and the error toast. Taps are found by visible text and sent to the nearest clickable ancestor.
 * Every step is followed by host.settle, so UI work and StubServer calls finish before any
 * assertion. Routes broken in one test are restored in a finally block.
 */
package jp.co.aldelio.Aldelio1

import android.view.View
import android.widget.SearchView
import android.widget.TextView
import jp.co.aldelio.Aldelio1.common.utils.Translates
import jp.co.aldelio.Aldelio1.productdetail.ProductDetailFragment
import jp.co.aldelio.Aldelio1.search.LargeCategoryFragment
import jp.co.aldelio.Aldelio1.search.MiddleCategoryFragment
import jp.co.aldelio.Aldelio1.search.SearchChildFragment
import jp.co.aldelio.Aldelio1.search.SearchFragment
import jp.co.aldelio.Aldelio1.search.SearchTagFragment
import jp.co.aldelio.Aldelio1.search.SmallCategoryFragment
import jp.co.aldelio.Aldelio1.search.SmallCategoryProductsFragment
import jp.co.aldelio.start.AppHost
import jp.co.aldelio.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** Search by tag and by category, from the home screen's search button. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private val host by lazy { AppHost() }
    /**
     * The toast text expected after a failed request, read from Translates after load("1"). It is
     * lazy, so it is read inside the test.
     */
    private val error by lazy { Translates(RuntimeEnvironment.getApplication()).apply { load("1") }.print("confirm_share_error") }

    @Before
    fun server() {
        StubServer.start()
        StubServer.reset()
    }

    private fun openSearch() {
        host.mainWith()
        host.click(R.id.image_button_search)
        assertTrue(host.visible(SearchFragment::class.java))
    }

    /** Taps the row that shows [text] on top of the screen. */
    private fun tap(text: String) {
        // last picks the latest-drawn shown text that matches, so a row on a page on top wins over
        // one beneath it. The climb stops at the first ancestor with a click listener, and throws
        // if it reaches the top without one, because the decor view's parent is not a View.
        var view: View = host.views(host.current.window.decorView).filterIsInstance<TextView>()
            .last { it.isShown && it.text.toString() == text }
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        host.settle()
    }

    private fun type(query: String) {
        // Passing false only updates the text, so suggestions refresh but no search is submitted;
        // the error test passes true to submit.
        host.current.findViewById<SearchView>(R.id.search_view_fragment_search).setQuery(query, false)
        host.settle()
    }

    /** The first page's suggestions, as many as show. */
    private fun suggestions(): List<String> = host.visibleFragments().filterIsInstance<SearchChildFragment>().first().let { page ->
        host.views(page.requireView()).filterIsInstance<TextView>().map { it.text.toString() }
    }

    private fun productOpened(): ProductDetailFragment = host.visibleFragments().filterIsInstance<ProductDetailFragment>().single()

    /**
     * Reads the tag's searches counter from the server rows; opening a tag's products adds to it.
     */
    private fun tagSearches(tagId: String) = StubServer.rows("search_tags").first { it.getString("tag_id") == tagId }.getInt("searches")

    @Test
    fun typedQueryLeadsThroughItsTagToAProduct() {
        openSearch()
        type("Sn")
        assertEquals(listOf("Snacks"), suggestions())
        // The suggestion opens the tag page, and tapping the tag there opens its products and
        // counts a search for tag 2.
        tap("Snacks")
        assertTrue(host.visible(SearchTagFragment::class.java))
        tap("Snacks")
        assertEquals(6, tagSearches("2"))
        assertTrue(host.visible(SmallCategoryProductsFragment::class.java))
        assertTrue(host.visibleTexts().containsAll(listOf("Matcha Wafer Bites", "Tonkotsu Cup Ramen")))
        tap("Tonkotsu Cup Ramen")
        assertEquals("4901001000021", productOpened().arguments!!.getString("productId"))
        // Products opened from search carry actionType "9".
        assertEquals("9", productOpened().arguments!!.getString("actionType"))
    }

    @Test
    fun categoriesLeadDownToAProduct() {
        openSearch()
        host.click(R.id.layout_to_category_fragment_search)
        assertTrue(host.visible(LargeCategoryFragment::class.java))
        tap("Cosmetics and perfume")
        assertTrue(host.visible(MiddleCategoryFragment::class.java))
        tap("Skincare")
        assertTrue(host.visible(SmallCategoryFragment::class.java))
        tap("Face masks")
        assertTrue(host.visibleTexts().contains("3.9 (4)"))
        tap("Hyaluronic Face Masks (7 pack)")
        assertEquals("4901001000052", productOpened().arguments!!.getString("productId"))
    }

    @Test
    fun openingATagCountsItsSearchForTheRecommendedKeywords() {
        openSearch()
        // The search screen starts with these six recommended keywords.
        assertEquals(listOf("Snacks", "Skincare", "Matcha", "Sunscreen", "Eye drops", "Ramen"), keywords())
        type("Gut")
        tap("Gut health")
        // Gut health is opened twice through its tag page, and each back returns to that tag page.
        for (time in 1..2) {
            tap("Gut health")
            assertTrue(host.visible(SmallCategoryProductsFragment::class.java))
            host.mainFragment.onBackButtonClicked()
            host.settle()
        }
        host.mainFragment.onBackButtonClicked()
        host.click(R.id.image_button_search)
        // Back on the search screen the list is still six long: Gut health now sits fifth and
        // Ramen has dropped off.
        assertEquals(listOf("Snacks", "Skincare", "Matcha", "Sunscreen", "Gut health", "Eye drops"), keywords())
        tap("Matcha")
        assertTrue(host.visibleTexts().contains("Matcha Wafer Bites"))
        // Opening Matcha from the keywords counts toward tag 1, bringing it to 3.
        assertEquals(3, tagSearches("1"))
    }

    @Test
    fun suggestionsMatchTheTypedTextLiterally() {
        openSearch()
        val defaults = suggestions()
        // The adapter holds 10 defaults even when fewer are laid out; defaults above keeps only
        // the shown ones for the final comparison.
        assertEquals(10, host.visibleFragments().filterIsInstance<SearchChildFragment>().first().topAdapter!!.itemCount)
        // Matching is a case-sensitive substring test. S finds the capitalised names, Skincare
        // included. s finds Snacks, Sunscreen, Sheet masks and Eye drops but not Skincare, skin
        // finds nothing, and ( is matched literally rather than as a pattern. Clearing the text
        // restores the defaults.
        type("S")
        assertEquals(listOf("Snacks", "Sunscreen", "Skincare", "Sheet masks"), suggestions())
        type("s")
        assertEquals(listOf("Snacks", "Sunscreen", "Sheet masks", "Eye drops"), suggestions())
        type("skin")
        assertEquals(emptyList<String>(), suggestions())
        type("(")
        assertEquals(emptyList<String>(), suggestions())
        type("")
        assertEquals(defaults, suggestions())
    }

    @Test
    fun categoryBranchesPickTheLevelOfTheProducts() {
        openSearch()
        // The first category shortcut leads straight to the Eye care products, and two backs
        // return to search.
        host.click(R.id.image_category1_fragment_search)
        tap("Eye care")
        assertTrue(host.visibleTexts().contains("Cool Eye Drops"))
        host.mainFragment.onBackButtonClicked()
        host.mainFragment.onBackButtonClicked()
        host.settle()
        host.click(R.id.layout_to_category_fragment_search)
        // Games and toys opens products with no further level. Its list is empty, and the progress
        // view must end up hidden.
        tap("Games and toys")
        val products = host.visibleFragments().filterIsInstance<SmallCategoryProductsFragment>().single()
        assertEquals(0, products.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_fragment_small_category_products).adapter!!.itemCount)
        assertFalse(products.requireView().findViewById<View>(R.id.progress_fragment_small_category_products).isShown)
        host.mainFragment.onBackButtonClicked()
        host.settle()
        // Food needs one more level, Instant food, before its products show under that heading.
        tap("Food")
        tap("Instant food")
        assertTrue(host.visibleTexts().containsAll(listOf("Instant food", "Tonkotsu Cup Ramen")))
    }

    @Test
    fun failedRequestsShowTheErrorToast() {
        try {
            // Both search endpoints throw a 500 refusal. finally reinstalls the normal routes, so
            // later tests sharing StubServer are unaffected even when an assertion fails.
            StubServer.route("/v2/customer/item/search_tag") { throw StubServer.Refused(500, "down") }
            StubServer.route("/v2/customer/directorysearch/categories") { throw StubServer.Refused(500, "down") }
            openSearch()
            type("Sn")
            assertEquals(emptyList<String>(), suggestions())
            // A submitted query still opens the tag page, and the failed request shows the error
            // toast. ShadowToast.reset then makes sure the category check sees a fresh toast.
            host.current.findViewById<SearchView>(R.id.search_view_fragment_search).setQuery("Sn", true)
            host.settle()
            assertTrue(host.visible(SearchTagFragment::class.java))
            assertEquals(error, ShadowToast.getTextOfLatestToast())
            ShadowToast.reset()
            host.click(R.id.layout_to_category_fragment_search)
            assertEquals(error, ShadowToast.getTextOfLatestToast())
        } finally {
            StubServer.installRoutes()
        }
    }

    /**
     * Texts of the recommended keyword list on the search screen, in display order.
     */
    private fun keywords(): List<String> = host.visibleFragments().filterIsInstance<SearchFragment>().single().let { search ->
        host.views(search.requireView().findViewById(R.id.recycler_tag_fragment_search)).filterIsInstance<TextView>().map { it.text.toString() }
    }
}
