/*
 * Fills one tutorial page with an image, a translated title and explanation, and a page indicator.
 * Its Next button asks the hosting TutorialActivity to show the location page.
 */
package jp.co.aldelio.Aldelio1.tutorial.latest

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.rd.PageIndicatorView
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.load

class TutorialHandsFragment : BaseFragment() {

    override val logTag = TutorialHandsFragment::class.java.simpleName

    /**
     * Each view is looked up once, on first use, and then reused. Reading it before the fragment
     * has a view makes view!! throw.
     */
    private val imageView by lazy {
        view!!.findViewById<ImageView>(R.id.image_fragment_tutorial)
    }
    private val titleTextView by lazy {
        view!!.findViewById<TextView>(R.id.text_title_fragment_tutorial)
    }
    private val detailTextView by lazy {
        view!!.findViewById<TextView>(R.id.text_detail_fragment_tutorial)
    }
    private val nextButton by lazy {
        view!!.findViewById<Button>(R.id.button_fragment_tutorial_next)
    }
    private val pageIndicator by lazy {
        view!!.findViewById<PageIndicatorView>(R.id.page_indicator_fragment_tutorial)
    }

    /**
     * The list page uses the same layout, so it must contain every ID looked up above.
     */
    override fun getLayout(): Int {
        return R.layout.fragment_tutorial_scan
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imageView.load(mContext, R.drawable.ic_tutorial_hands_latest)
        titleTextView.text = cTranslates.print("tutorial_item_buy")
        detailTextView.text = cTranslates.print("tutorial_item_buy_explain")
        pageIndicator.count = 6
        // The selection is zero-based, so of six dots the fifth is marked.
        pageIndicator.selection = 4

        // The cast fails if any activity other than TutorialActivity hosts this fragment.
        nextButton.setOnClickListener {
            (mActivity as TutorialActivity).showLocation()
        }
    }

}
