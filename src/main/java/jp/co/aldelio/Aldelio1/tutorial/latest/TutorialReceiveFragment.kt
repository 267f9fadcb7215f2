/*
 * Shows one tutorial page: it fills the shared tutorial layout with the receive image, a title and
 * explanation looked up by key through cTranslates, and a page indicator, then wires the next
 * button to move the host TutorialActivity on to its delivery page. Widgets are found lazily from
 * the fragment's view, so they must only be touched once the view exists, which onViewCreated
 * guarantees.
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

class TutorialReceiveFragment : BaseFragment() {

    //==============================================================================================
    // override : BaseFragment
    //==============================================================================================

    override fun getLayout(): Int = R.layout.fragment_tutorial_scan

    override val logTag: String = TutorialReceiveFragment::class.java.simpleName

    //==============================================================================================
    // widget
    //==============================================================================================

    private val imageView: ImageView by lazy {
        // view!! throws if this runs before the view is created or after it is destroyed; the
        // widget found on first access is cached for every later read.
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
        // The image goes through the load extension with the fragment's context, and the title and
        // detail texts below are fetched by key rather than from string resources.
        imageView.load(mContext, R.drawable.ic_tutorial_receive_latest)
        //Title
        titleTextView.text = cTranslates.print("tutorial_1_buy")
        //Detail
        detailTextView.text = cTranslates.print("tutorial_1_buy_explain")
        //Indicator

        pageIndicator.count = 6

        // Selection is zero-based, so 2 marks the third of the six dots.
        pageIndicator.selection = 2
        //View
        nextButton.setOnClickListener { (mActivity as TutorialActivity).showDelivery() }

    }
}
