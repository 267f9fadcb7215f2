/*
 * Account settings screen as a fragment: once its view exists, the back button returns through the
 * hosting main fragment, and tapping the email text logs the tap and opens the email-editing
 * activity.
 */
package jp.co.aldelio.Aldelio1.profile.accountsetting

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseActivity
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.eventlogger.EventLogger

class AccountSettingFragment : BaseFragment() {

    override val logTag = AccountSettingFragment::class.java.simpleName

    /**
     * The lookup needs the fragment's view to exist; touching these views before onViewCreated or
     * after the view is destroyed fails.
     */
    private val backButton: ImageButton
        get() = view!!.findViewById<ImageButton>(R.id.image_back_fragment_account_setting)

    private val emailTextView: TextView
        get() = view!!.findViewById<TextView>(R.id.text_email_fragment_account_setting)

    private val addressTextView: TextView
        get() = view!!.findViewById<TextView>(R.id.text_address_fragment_account_setting)

    override fun getLayout(): Int {
        return R.layout.fragment_account_setting
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listeners are attached here because the view getters need the created view.
        setListener()
    }

    private fun setListener() {

        backButton.setOnClickListener {
            // With the safe call, a tap does nothing when mainFragment is null.
            mainFragment?.onBackButtonClicked()
        }

        emailTextView.setOnClickListener {
            EventLogger(mContext).log("メールアドレス画面＿ボタン", params = hashMapOf("type" to "タップ"))
            // The new instance serves only to name the Intent's target class; the system creates
            // the activity that actually runs.
            gotoNextActivity(EditEmailActivity())
        }
    }

    private fun gotoNextActivity(activity: BaseActivity) {
        val intent = Intent(mContext, activity::class.java)
        mActivity.startActivity(intent)
        // Overrides the default transition for this start, so it must come right after
        // startActivity.
        mActivity.overridePendingTransition(R.anim.enter_from_bottom, R.anim.fade_out)
    }
}
