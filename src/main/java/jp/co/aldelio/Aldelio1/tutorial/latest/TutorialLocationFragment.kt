/*
 * Shows the location-permission tutorial page, which has two exits. Later asks the hosting
 * TutorialActivity to go to the main activity, and Allow asks it to request location permission.
 * The size of the page indicator depends on TutorialActivity.isTaiwanese, so this page sits in
 * either a six-page flow or a two-page one.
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

class TutorialLocationFragment : BaseFragment() {

    override val logTag = TutorialLocationFragment::class.java.simpleName

    private val imageView by lazy {
        view!!.findViewById<ImageView>(R.id.image_fragment_tutorial)
    }
    private val titleTextView by lazy {
        view!!.findViewById<TextView>(R.id.text_title_fragment_tutorial)
    }
    private val detailTextView by lazy {
        view!!.findViewById<TextView>(R.id.text_detail_fragment_tutorial)
    }
    /**
     * Looked up lazily like the other views, so first access must come after the fragment's view
     * exists.
     */
    private val laterButton by lazy {
        view!!.findViewById<Button>(R.id.button_later_fragment_tutorial_location)
    }
    private val allowButton by lazy {
        view!!.findViewById<Button>(R.id.button_allow_fragment_tutorial_location)
    }
    private val pageIndicator by lazy {
        view!!.findViewById<PageIndicatorView>(R.id.page_indicator_fragment_tutorial)
    }

    override fun getLayout(): Int {
        return R.layout.fragment_tutorial_location
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imageView.load(mContext, R.drawable.ic_tutorial_location_latest)
        titleTextView.text = cTranslates.print("tutorial_6_main")
        detailTextView.text = cTranslates.print("tutorial_6_sub")
        // In both branches the selection is count minus one: 5 of 6 or 1 of 2, so this page always
        // shows as the last dot. The two lines call isTaiwanese separately and rely on it giving
        // the same answer both times.
        pageIndicator.count = if (TutorialActivity.isTaiwanese()) 6 else 2
        pageIndicator.selection = if (TutorialActivity.isTaiwanese()) 5 else 1

        laterButton.setOnClickListener {
            (mActivity as TutorialActivity).gotoMainActivity()
        }

        allowButton.setOnClickListener {
            (mActivity as TutorialActivity).requestLocationPermission()
        }
    }

}
