/*
 * Binds settings rows and turns taps into navigation. Each row shows its main and sub text, and
 * only rows without sub text get a click handler that switches on the SettingItemType. Depending
 * on the type, the handler asks mainFragment to show a screen, starts an activity, or builds a
 * language-specific URL and opens it in WebViewActivity through showUri. Several branches log a
 * tap event first. The context is cast to activity types, so the adapter must be built with an
 * activity context.
 */
package jp.co.aldelio.Aldelio1.profile.setting

import android.content.Context
import android.content.Intent
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.model.Const
import jp.co.aldelio.Aldelio1.common.uri.AldelioUri
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.eventlogger.EventLogger
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder
import jp.co.aldelio.Aldelio1.main.MainActivity
import jp.co.aldelio.Aldelio1.main.MainContract
import jp.co.aldelio.Aldelio1.profile.banktransfer.BankTransferActivity
import jp.co.aldelio.Aldelio1.profile.contact.ContactActivity
import jp.co.aldelio.Aldelio1.profile.language.LanguageSettingActivity
import jp.co.aldelio.Aldelio1.profile.takeover.TakeOverActivity
import jp.co.aldelio.Aldelio1.webview.WebViewActivity

class SettingRecyclerAdapter(
    private val context: Context,
    private val mainFragment: MainContract.View?
) : BaseRecyclerAdapter<SettingItem>() {
    override val logTag: String = SettingRecyclerAdapter::class.java.simpleName
    override val getLayout: Int = R.layout.recyclerview_fragment_setting
    private val aldelioStorage: AldelioStorage by lazy {
        AldelioStorage(context)
    }
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item: SettingItem? = itemList[position]
        holder.itemView.findViewById<TextView>(R.id.text_main_recycler_fragment_setting).text = item?.mainText

        holder.itemView.findViewById<TextView>(R.id.text_sub_recycler_fragment_setting).text = item?.subText
        // Holders are recycled, so without this reset a holder that last showed a tappable row
        // would keep its old handler when rebound to a row with sub text.
        holder.itemView.setOnClickListener(null)
        // The let block ends in an assignment, so it yields Unit, not null, and the elvis branch
        // runs only when subText is null; a row with "4.0.5" as sub text stays untappable.
        item?.subText?.let {
            holder.itemView.findViewById<TextView>(R.id.text_sub_recycler_fragment_setting).text = it
        } ?: holder.itemView.setOnClickListener {
            // Contact, Version and a null item have no branch of their own, so they fall to else
            // and open ContactActivity.
            when (item?.type) {
                SettingItemType.AccountSetting -> {
                    mainFragment?.showAccountSettingFragment()
                }
                SettingItemType.Language -> {
                    EventLogger(context).log("設定画面_言語設定ボタン", hashMapOf(
                        "type" to "タップ"
                    ))
                    (context as AppCompatActivity).startActivity(Intent(context, LanguageSettingActivity::class.java))
                }
                // Only this branch casts to MainActivity, and the smart-cast context then applies
                // a bottom-entry transition right after the start call.
                SettingItemType.TransferOfSales -> {
                    (context as MainActivity).startActivity(Intent(context, BankTransferActivity::class.java))
                    context.overridePendingTransition(
                        R.anim.enter_from_bottom,
                        R.anim.fade_out
                    )
                }
                SettingItemType.Points -> {
                    mainFragment?.showBuyPointsActivity()
                }
                SettingItemType.Transaction -> {
                    (context as AppCompatActivity).startActivity(Intent(context, TakeOverActivity::class.java))
                }
                SettingItemType.Help -> {
                    EventLogger(context).log("設定画面_ガイドボタン", hashMapOf(
                        "type" to "タップ"
                    ))
                    mainFragment?.showGuideFragment()
                }
                SettingItemType.Deal -> {
                    mainFragment?.showDealDetailFragment()
                }
                SettingItemType.PP -> {
                    EventLogger(context).log("設定画面_プライバシーポリシーボタン", hashMapOf(
                        "type" to "タップ"
                    ))
                    // A stored language with no entry in Const.lang falls back to "1"; the other
                    // URL branches repeat this lookup.
                    val lang = Const.lang[aldelioStorage.getValueString("lang")] ?: "1"
                    AldelioUri.getPolicies(lang).showUri()
                }
                SettingItemType.TM -> {
                    EventLogger(context).log("設定画面_Payke規約ボタン", hashMapOf(
                        "type" to "タップ"
                    ))
                    val lang = Const.lang[aldelioStorage.getValueString("lang")] ?: "1"
                    AldelioUri.getRules(lang).showUri()
                }
                SettingItemType.AldelioShareTU -> {
                    val lang = Const.lang[aldelioStorage.getValueString("lang")] ?: "1"
                    AldelioUri.getAldelioShareRules(lang).showUri()
                }
                SettingItemType.SpecifiedCommerce -> {
                    EventLogger(context).log("設定画面_特定商取引の表記ボタン", hashMapOf(
                        "type" to "タップ"
                    ))
                    val lang = Const.lang[aldelioStorage.getValueString("lang")] ?: "1"
                    AldelioUri.getSctRules(lang).showUri()
                }
                else -> {
                    (context as AppCompatActivity).startActivity(Intent(context, ContactActivity::class.java))
                }
            }
        }
    }
    /**
     * The receiver is the URL. Inside apply, plain this is the Intent, so this@showUri is needed
     * to pass the string as the url_address extra.
     */
    private fun String.showUri() {
        (context as AppCompatActivity).startActivity(Intent(context, WebViewActivity::class.java).apply {
            putExtra("url_address", this@showUri)
        })
    }
}
