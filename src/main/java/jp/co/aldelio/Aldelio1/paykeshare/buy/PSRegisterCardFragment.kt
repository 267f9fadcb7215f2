/*
 * Shows the card registration screen. Its register button starts disabled and no click handler is
 * set here. The back button asks the host activity to pop this fragment.
 */
package jp.co.aldelio.Aldelio1.paykeshare.buy

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment

class PSRegisterCardFragment: BaseFragment() {

    override val logTag: String = this::class.java.simpleName
    private val backButton: ImageButton by lazy {
        getView()!!.findViewById(R.id.image_button_back_register_card) as ImageButton
    }
    private val registerButton: Button by lazy {
        getView()!!.findViewById(R.id.button_register_register_card) as Button
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs on each view creation, so the button is disabled again whenever the view is
        // rebuilt.
        registerButton.isEnabled = false
        // The cast assumes PSDetailActivity as host; any other activity throws ClassCastException
        // when back is pressed.
        backButton.setOnClickListener { (mActivity as PSDetailActivity).popCurrentFragment() }
    }

    override fun getLayout(): Int = R.layout.fragment_aldelio_share_register_card
}
