/*
 * Fills the tutorial page at position 1 of 6 with its image, translated title and description.
 * Next clicks go to the hosting TutorialActivity, which shows the receive page.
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

class TutorialListFragment : BaseFragment() {

    override val logTag = TutorialListFragment::class.java.simpleName

    /**
     * Each lookup runs once and the same reference is reused after that. The fragment's view must
     * be non-null at first use.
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
     * Shares fragment_tutorial_scan with the hands page, so both rely on the same view IDs.
     */
    override fun getLayout(): Int {
        return R.layout.fragment_tutorial_scan
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imageView.load(mContext, R.drawable.ic_tutorial_list_latest)
        titleTextView.text = cTranslates.print("tutorial_1_share")
        detailTextView.text = cTranslates.print("tutorial_1_share_description")
        pageIndicator.count = 6
        // Zero-based selection 1 marks the second of six dots.
        pageIndicator.selection = 1

        // The host activity must be a TutorialActivity, or the cast throws.
        nextButton.setOnClickListener {
            (mActivity as TutorialActivity).showReceive()
        }
    }

}
