/*
 * Shows the first tutorial page and picks which path the tutorial takes. The same layout as the
 * receive page gets the scan image and its translated texts, and TutorialActivity.isTaiwanese()
 * decides both how many indicator dots are shown and which page the next button opens. Widgets are
 * resolved lazily from the fragment's view on first use in onViewCreated.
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

class TutorialScanFragment : BaseFragment() {

    //==============================================================================================
    // override : BaseFragment
    //==============================================================================================

    override fun getLayout(): Int = R.layout.fragment_tutorial_scan

    override val logTag: String = TutorialScanFragment::class.java.simpleName

    //==============================================================================================
    // widget
    //==============================================================================================

    private val imageView: ImageView by lazy {
        // Needs a non-null view, so it is only valid between view creation and destruction; the
        // first lookup is cached.
        view!!.findViewById<ImageView>(R.id.image_fragment_tutorial)
    }

    private val titleTextView: TextView by lazy {
        view!!.findViewById<TextView>(R.id.text_title_fragment_tutorial)
    }
    private val detailTextView: TextView by lazy {
        view!!.findViewById<TextView>(R.id.text_detail_fragment_tutorial)
    }
    private val nextButton: Button by lazy {
        view!!.findViewById<Button>(R.id.button_fragment_tutorial_next)
    }
    private val pageIndicator: PageIndicatorView by lazy {
        view!!.findViewById<PageIndicatorView>(R.id.page_indicator_fragment_tutorial)
    }

    //==============================================================================================
    // setup
    //==============================================================================================

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imageView.load(mContext, R.drawable.ic_tutorial_scan_latest)
        //Title
        titleTextView.text = cTranslates.print("tutorial_1_main")
        //Detail
        detailTextView.text = cTranslates.print("tutorial_1_explain")
        //Indicator
        pageIndicator.selection = 0
        // Six dots for the Taiwanese flow and two otherwise; selection 0 highlights the first dot
        // in either case.
        pageIndicator.count = if (TutorialActivity.isTaiwanese()) 6 else 2
        //View
        nextButton.setOnClickListener {
            // Taiwanese users go to the list page and others to the location page; the check runs
            // again at click time, and the cast throws if the fragment is not hosted by a
            // TutorialActivity.
            if (TutorialActivity.isTaiwanese()){
                (mActivity as TutorialActivity).showList()
            }else{
                (mActivity as TutorialActivity).showLocation()
            }
        }
    }
}
