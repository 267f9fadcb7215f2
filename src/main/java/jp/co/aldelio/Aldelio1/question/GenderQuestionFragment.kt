/*
 * Offers male, female and other choices and passes the chosen Const gender value to the hosting
 * QuestionActivity, which opens the age question. The three views are looked up lazily from the
 * fragment's view and are first used when onViewCreated registers their click listeners.
 */
package jp.co.aldelio.Aldelio1.question

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.model.Const

class GenderQuestionFragment : BaseFragment() {
    override val logTag: String = GenderQuestionFragment::class.java.simpleName
    override fun getLayout(): Int {
        return R.layout.fragment_question_gender
    }

    private val maleImageView : ImageView by lazy { view!!.findViewById<ImageView>(R.id.image_male_fragment_gender) }
    private val femaleImageView : ImageView by lazy { view!!.findViewById<ImageView>(R.id.image_female_fragment_gender) }
    private val otherTextView : TextView by lazy { view!!.findViewById<TextView>(R.id.text_other_fragment_gender) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListener()
    }

    /**
     * リスナ登録
     */
    private fun setListener() {
        // Each listener casts mActivity to QuestionActivity, so this fragment must be hosted by
        // that activity, or a tap throws ClassCastException.
        maleImageView.setOnClickListener {
            (mActivity as QuestionActivity).gotoAgeFragment(Const.MALE)
        }
        femaleImageView.setOnClickListener {
            (mActivity as QuestionActivity).gotoAgeFragment(Const.FEMALE)
        }
        otherTextView.setOnClickListener {
            (mActivity as QuestionActivity).gotoAgeFragment(Const.GENDER_OTHER)
        }
    }
}
