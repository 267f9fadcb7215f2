/*
 * Shows six age-band labels and reports the tapped band to the hosting QuestionActivity, which
 * moves on to the country question. The labels are looked up lazily from the fragment's view and
 * gathered into one ordered list, and each label's position in that list becomes the age value
 * passed on.
 */
package jp.co.aldelio.Aldelio1.question

import android.os.Bundle
import android.view.View
import android.widget.TextView
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment

class AgeQuestionFragment : BaseFragment() {
    override val logTag: String = AgeQuestionFragment::class.java.simpleName
    override fun getLayout(): Int {
        return R.layout.fragment_question_age
    }

    /**
     * Each label is looked up on first access and then cached; that first access happens in
     * onViewCreated, when the view already exists.
     */
    private val under19: TextView by lazy { view!!.findViewById<TextView>(R.id.text_under_19_fragment_age) }
    private val over20: TextView by lazy { view!!.findViewById<TextView>(R.id.text_over_20_fragment_age) }
    private val over30: TextView by lazy { view!!.findViewById<TextView>(R.id.text_over_30_fragment_age) }
    private val over40: TextView by lazy { view!!.findViewById<TextView>(R.id.text_over_40_fragment_age) }
    private val over50: TextView by lazy { view!!.findViewById<TextView>(R.id.text_over_50_fragment_age) }
    private val over60: TextView by lazy { view!!.findViewById<TextView>(R.id.text_over_60_fragment_age) }
    /**
     * The list order sets the age value: under19 is 0 and over60 is 5, so tapping over30 sends 2.
     */
    private val textList by lazy { listOf(under19, over20, over30, over40, over50, over60) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        textList.forEachIndexed { idx, textView  ->
            textView.setOnClickListener {
                handleTextClick(idx)
            }
        }
    }

    /**
     * 歳選択処理
     */
    private fun handleTextClick(idx : Int) {
        (mActivity as QuestionActivity).gotoCountryFragment(idx)
    }
}
