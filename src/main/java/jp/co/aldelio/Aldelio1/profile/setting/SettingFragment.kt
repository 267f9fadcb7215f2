/*
 * Shows the settings screen as a list. Once the view exists, it attaches a SettingRecyclerAdapter
 * to the RecyclerView, fills it with rows built for the current login state, and wires the back
 * button to mainFragment. Row labels come from cTranslates lookups, and each row's SettingItemType
 * decides in the adapter what a tap does. The view fields resolve lazily through view!!, so their
 * first use must come after onViewCreated.
 */
package jp.co.aldelio.Aldelio1.profile.setting

import android.os.Bundle
import android.view.View
import android.widget.ImageButton

import androidx.recyclerview.widget.RecyclerView

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment

class SettingFragment : BaseFragment() {
    override val logTag: String = SettingFragment::class.java.simpleName
    override fun getLayout(): Int = R.layout.fragment_setting

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both calls touch lazy fields that dereference view!!, and here the view is guaranteed to
        // exist.
        setupView()
        setListener()
    }

    private val recyclerView: RecyclerView by lazy {
        view!!.findViewById<RecyclerView>(R.id.recycler_fragment_setting)
    }
    /**
     * A null mainFragment leaves the adapter's fragment-routed taps doing nothing, because the
     * adapter calls it with ?.
     */
    private val mAdapter: SettingRecyclerAdapter by lazy {
        SettingRecyclerAdapter(mContext,mainFragment)
    }
    private val backButton: ImageButton by lazy {
        view!!.findViewById<ImageButton>(R.id.image_back_fragment_setting)
    }

    private fun setListener() {
        backButton.setOnClickListener {
            mainFragment?.onBackButtonClicked()
        }
    }

    private fun settingItems(): List<SettingItem> {
        // Logged-in users get seven rows with account setting first; otherwise they get the same
        // six rows without it. Only the version row has sub text, so it is the only row left
        // untappable.
        return if (apiToken.isLogin()) {
            listOf(
                SettingItem(cTranslates.print("account_setting"),type = SettingItemType.AccountSetting),
                SettingItem(cTranslates.print("nav_language"),type = SettingItemType.Language),
                SettingItem(cTranslates.print("guide"),type = SettingItemType.Help),
                SettingItem(cTranslates.print("privacy_policy"),type = SettingItemType.PP),
                SettingItem(cTranslates.print("nav_terms"),type = SettingItemType.TM),
                SettingItem(cTranslates.print("app_qa"),type = SettingItemType.Contact),
                SettingItem(cTranslates.print("version"),"4.0.5",SettingItemType.Version),
                )
        } else {
            listOf(
                SettingItem(cTranslates.print("nav_language"),type = SettingItemType.Language),
                SettingItem(cTranslates.print("guide"),type = SettingItemType.Help),
                SettingItem(cTranslates.print("privacy_policy"),type = SettingItemType.PP),
                SettingItem(cTranslates.print("nav_terms"),type = SettingItemType.TM),
                SettingItem(cTranslates.print("app_qa"),type = SettingItemType.Contact),
                SettingItem(cTranslates.print("version"),"4.0.5",SettingItemType.Version),
            )
        }
    }
    private fun setupView() {
        recyclerView.adapter = mAdapter
        // Tells the RecyclerView that adapter changes never resize the RecyclerView itself, so it
        // can skip measuring itself again on updates.
        recyclerView.setHasFixedSize(true)
        mAdapter.addAll(settingItems())
    }
}
