/*
 * Walks the user through six tutorial pages, one per tap of the next button. A shared
 * AtomicInteger holds the index of the next page to show. setData draws that page from four
 * parallel lists (image, title, body text and highlight circle) and then advances the index. The
 * first page is drawn in onViewCreated and each tap draws the following one. A tap after the sixth
 * page closes the tutorial through the activity's back handling, so all four lists must keep the
 * same length and order.
 */
package jp.co.aldelio.Aldelio1.tutorial.old

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import java.util.concurrent.atomic.AtomicInteger
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.eventlogger.EventLogger
import jp.co.aldelio.Aldelio1.main.MainActivity

class TutorialFragment : BaseFragment() {

    /**
     * Page titles, read by index in setData. Its size also decides when the next button leaves the
     * tutorial. It is built lazily on first use, not when the fragment is constructed.
     */
    private val mainTextList: List<String> by lazy {
        listOf(
            cTranslates.print("coach_mark_welcome_to_japan"),
            cTranslates.print("scan"),
            cTranslates.print("top_map"),
            cTranslates.print("home"),
            cTranslates.print("app_wishlist"),
            cTranslates.print("ranking")
            )
    }
    /**
     * Page body texts, index-aligned with mainTextList.
     */
    private val subTextList: List<String> by lazy {
        listOf(
            cTranslates.print("coach_mark_welcome_to_japan_enjoy_shopping"),
            cTranslates.print("coach_mark_scan_product_barcode"),
            cTranslates.print("coach_mark_find_where_can_you_buy"),
            cTranslates.print("coach_mark_discover_special_products"),
            cTranslates.print("coach_mark_save_favorite_product"),
            cTranslates.print("coach_mark_discover_special_product_from_ranking")      )
    }

    companion object {

        private const val TEXT_FIRST_MAIN = "Welcome to Japan!"
        private const val TEXT_FIRST_SUB =
            "Welcome to Japan! Please enjoy shopping in Japan using Aldelio!"
        private const val TEXT_SCAN_MAIN = "Scan"
        private const val TEXT_SCAN_SUB = "Try scanning a product's bar code"
        private const val TEXT_MAP_MAIN = "Map"
        private const val TEXT_MAP_SUB = "Try looking for where to buy a product"
        private const val TEXT_HOME_MAIN = "Home"
        private const val TEXT_HOME_SUB = "You can discover our special products from aldelio articles!"
        private const val TEXT_WISH_LIST_MAIN = "Wish list"
        private const val TEXT_WISH_LIST_SUB = "You can save your favorite products."
        private const val TEXT_RANKING_MAIN = "Ranking"
        private const val TEXT_RAKING_SUB = "You can discover our special products from rankings!"

        /**
         * Drawable for each page, read with the same index as the text lists, so it must hold as
         * many entries.
         */
        private val images = listOf(
            R.drawable.ic_tutorial_welcome,
            R.drawable.ic_tutorial_scan,
            R.drawable.ic_turorial_where_to_buy,
            R.drawable.ic_tutorial_home,
            R.drawable.ic_tutorial_ranking,
            R.drawable.ic_tutorial_article
        )
    }

    override val logTag = TutorialFragment::class.java.simpleName

    /**
     * Index of the next page to draw. It starts at 0 and only setData increases it.
     */
    private val atomicInteger = AtomicInteger()

    /**
     * These views are looked up on first access, which needs the fragment's view to exist. They
     * are first touched from setData, called in onViewCreated.
     */
    private val nextButton: Button by lazy { view!!.findViewById<Button>(R.id.button_next_fragment_tutorial) }
    private val topImageView: ImageView by lazy { view!!.findViewById<ImageView>(R.id.img_fragment_tutorial) }
    private val mainTextView: TextView by lazy { view!!.findViewById<TextView>(R.id.text_main_fragment_tutorial) }
    private val subTextView: TextView by lazy { view!!.findViewById<TextView>(R.id.text_sub_fragment_tutorial) }

    private val scanCircle: LinearLayout by lazy { view!!.findViewById<LinearLayout>(R.id.scan_circle_tutorial) }
    private val mapCircle: LinearLayout by lazy { view!!.findViewById<LinearLayout>(R.id.map_circle_tutorial) }
    private val homeCircle: LinearLayout by lazy { view!!.findViewById<LinearLayout>(R.id.home_circle_tutorial) }
    private val wishListCircle: LinearLayout by lazy { view!!.findViewById<LinearLayout>(R.id.wish_list_circle_tutorial) }
    private val rankingListCircle: LinearLayout by lazy { view!!.findViewById<LinearLayout>(R.id.ranking_circle_tutorial) }


    // The welcome page has no circle to highlight.
    private val circles: List<LinearLayout?> by lazy { listOf(null,scanCircle, mapCircle,homeCircle,wishListCircle,rankingListCircle) }

    override fun getLayout() = R.layout.fragment_tutorial

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventLogger(mContext).log("チュートリアル", hashMapOf("type" to "VIEW"))
        // An empty listener makes the root view clickable, so taps on it are consumed instead of
        // reaching views beneath the tutorial.
        view.setOnClickListener { }
        setData()
        nextButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // After onViewCreated the index is 1. Taps one to five draw pages at indices 1 to
                // 5 and leave the index at 6, equal to the list size, so the sixth tap takes the
                // else branch.
                if (atomicInteger.get() < mainTextList.size) {
                    setData()
                } else {
                    nextButton.text = getString(R.string.finish)
                    (mActivity as MainActivity).onBackPressed()
                }
            }
        })

    }

    /**
     * All four reads see the same index because only the last one increments it, so the next call
     * draws the next page.
     */
    private fun setData() {
        // Hides the circle of the page being left, while max keeps the index at 0 on the first
        // call. For example, at index 2 this hides circles[1] (scan) and the next line shows
        // circles[2] (map).
        hideCircle(circles[Math.max((atomicInteger.get()-1), 0)])
        showCircle(circles[atomicInteger.get()])
                topImageView.setImageResource(images[atomicInteger.get()])
                mainTextView.text = mainTextList[atomicInteger.get()]
                subTextView.text = subTextList[atomicInteger.getAndIncrement()]
    }

    /**
     * The welcome page's null entry is skipped by the safe call.
     */
    private fun showCircle(circle: LinearLayout?) {
        circle?.setVisible()
    }

    /**
     * Null-safe in the same way as showCircle.
     */
    private fun hideCircle(circle: LinearLayout?) {
        circle?.setInvisible()
    }

}
