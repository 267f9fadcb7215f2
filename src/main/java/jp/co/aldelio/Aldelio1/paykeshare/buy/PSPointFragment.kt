/*
 * Checks the point amount typed in the edit field and shows a warning text whenever the value is
 * above a fixed limit. A TextWatcher reruns the check after each edit and hides the warning again
 * once the value is within the limit.
 */
package jp.co.aldelio.Aldelio1.paykeshare.buy

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible

class PSPointFragment: BaseFragment() {

    override val logTag: String = this::class.java.simpleName
    private val warningText: TextView by lazy {
        getView()!!.findViewById(R.id.text_warning_request_detail) as TextView
    }
    private val pointEdit: EditText by lazy {
        getView()!!.findViewById(R.id.edit_tp_request_detail) as EditText
    }
    /**
     * Fixed upper limit. For example, "1201" is 1201 > 1200 and shows the warning, while "1200"
     * hides it.
     */
    private val point: Int = 1200

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pointEdit.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                // Clearing the field returns early, so the warning keeps whatever state it had
                // before. A null Editable gets past this check, becomes 0 and hides the warning.
                if (p0 != null && p0.isEmpty()) return
                // Text that is not a whole number or exceeds Int range, such as "99999999999",
                // counts as over the limit.
                val editedPoint = p0?.toString()?.let { it.toIntOrNull() ?: Int.MAX_VALUE } ?: 0
                // Logs only the true or false result of the limit check.
                showLog(editedPoint > point)
                if (editedPoint > point) warningText.setVisible() else warningText.setInvisible()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                //do nothing
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                //do nothing
            }
        })
    }

    override fun getLayout(): Int = R.layout.fragment_aldelio_share_request_detail_point
}
