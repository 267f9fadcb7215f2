/*
 * Shows a static usage guide screen: on creation it logs a view event, hides the scrolling content
 * behind a progress spinner for one second, then swaps them, and routes the back button to the
 * hosting main fragment. Views are fetched on every access through getters that read view!!, so
 * each lookup depends on the fragment's view existing at that moment. Two guide adapters are built
 * lazily from the host activity, and RecyclerCell carries the drawable, color and text a row
 * shows.
 */
package jp.co.aldelio.Aldelio1.profile.guide

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.eventlogger.EventLogger

class GuideFragment : BaseFragment() {

    //REQUIRE: fragment_guide.xml

    override val logTag = GuideFragment::class.java.simpleName

    //BASICS...

    override fun getLayout() = R.layout.fragment_guide

    /**
     * Lookups go through view!!, so they are only valid between onCreateView and
     * onDestroyView; touching them outside that window throws.
     */
    private val contentView get() = view!!.findViewById<NestedScrollView>(R.id.content_fragment_guide)
    private val progressBar get() = view!!.findViewById<ProgressBar>(R.id.progress_fragment_guide)
    private val backButton get() = view!!.findViewById<ImageButton>(R.id.image_back_fragment_guide)

    private val blueCode = "#00AFEC"
    private val greenCode = "#53D101"

    /**
     * By lazy, the cast of mActivity to AppCompatActivity runs only on first access, not when the
     * fragment is constructed.
     */
    private val shipAdapter by lazy { GuideRecyclerAdapter(mActivity as AppCompatActivity) }
    private val purchaseAdapter by lazy { GuideRecyclerAdapter(mActivity as AppCompatActivity) }


    //LIFE CYCLE...

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(
            view,
            savedInstanceState
        )

        EventLogger(mContext)
            .log("利用ガイド画面", hashMapOf(
                "type" to "VIEW"
            ))


        // Show a spinner briefly before revealing the content
        contentView.setInvisible()
        progressBar.setVisible()
        // The views are captured in locals because the callback runs a second later; going through
        // the getters then would call view!! and throw if the view had been destroyed meanwhile.
        val content = contentView
        val progress = progressBar
        // Handler() binds to the current thread's looper, so the swap runs on the thread that ran
        // onViewCreated.
        Handler().postDelayed({
            progress.setInvisible()
            content.setVisible()
        }, 1000)

        // mainFragment is nullable, so with no host the click does nothing.
        backButton.setOnClickListener {
            mainFragment?.onBackButtonClicked()
        }
    }


    //RECYCLERVIEW...

    data class RecyclerCell(
        val drawable: Int,
        val color: Int,
        val description: String
    )

    private fun setupRecyclerView() {

    }
}
