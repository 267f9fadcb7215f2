/*
 * Fills the profile menu list, where each ProfileItem becomes one of three row kinds chosen by its
 * type: a share row holding a nested list, a notices row with a count, or a plain image-and-title
 * row. Taps go through handleClick, which asks mainFragment to show a screen, starts an activity,
 * or, for the share row, toggles the nested list with changePSView. The open state of that nested
 * list lives in one adapter-wide flag, so every share row shares it. changeItem lets callers swap
 * one entry and rebind only that row.
 */
package jp.co.aldelio.Aldelio1.profile

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.extension.load
import jp.co.aldelio.Aldelio1.common.model.Const
import jp.co.aldelio.Aldelio1.common.model.CurrentUser
import jp.co.aldelio.Aldelio1.common.model.ProfileItem
import jp.co.aldelio.Aldelio1.common.model.ProfileItemType
import jp.co.aldelio.Aldelio1.common.model.ProfileItemType.*
import jp.co.aldelio.Aldelio1.common.uri.AldelioUri
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder
import jp.co.aldelio.Aldelio1.main.MainContract
import jp.co.aldelio.Aldelio1.profile.contact.ContactActivity
import jp.co.aldelio.Aldelio1.profile.language.LanguageSettingActivity
import jp.co.aldelio.Aldelio1.webview.WebViewActivity

import kotlinx.android.synthetic.main.recyclerview_fragment_profile_notif.view.*
import kotlinx.android.synthetic.main.recyclerview_fragment_profile_other.view.*
import kotlinx.android.synthetic.main.recyclerview_fragment_profile_aldelio_share.view.*

class MenuRecyclerAdapter(val context: Context, private val mainFragment: MainContract.View?)
    : BaseRecyclerAdapter<ProfileItem>() {

    // Records whether the nested share list is shown; it starts false, so the first toggle opens
    // the list.
    private var isChildOpen = false

    override val logTag = MenuRecyclerAdapter::class.java.simpleName

    override val getLayout = R.layout.recyclerview_fragment_menu

    // Created on first use, and only the survey entry uses it.
    private val aldelioStorage by lazy { AldelioStorage(context) }

    override fun getItemViewType(position: Int): Int {
        // A null entry, or any type other than the two listed, falls to OTHER.
        return when (itemList[position]?.type) {
            PAYKESHARE -> ALDELIO_SHARE
            NOTICE -> NOTIF
            else -> OTHER
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // Each view-type code picks its own row layout, and any other code gets the plain layout.
        return ItemViewHolder(LayoutInflater.from(parent.context).inflate(when (viewType) {
                ALDELIO_SHARE -> R.layout.recyclerview_fragment_profile_aldelio_share
                NOTIF -> R.layout.recyclerview_fragment_profile_notif
                else -> R.layout.recyclerview_fragment_profile_other
        }, parent, false))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = itemList[position]
        when (getItemViewType(position)) {
            ALDELIO_SHARE -> {
                holder.itemView.recycler_profile_aldelio_share.apply {
                    // Every bind of this row builds a fresh child adapter and fills it with the
                    // five fixed entries.
                    adapter = ProfileAldelioRecyclerAdapter(holder.itemView.context, mainFragment).apply {
                        addAll(childItemList())
                    }
                }
                // The listener set after the when replaces this one, but that listener still
                // reaches changePSView through the PAYKESHARE case.
                holder.itemView.setOnClickListener { changePSView(holder.itemView) }
            }
            NOTIF -> {
                showLog(CurrentUser.unread)
                holder.itemView.apply {
                    text_notices_fragment_profile.text = item?.title
                    text_notices_count_fragment_profile.text = CurrentUser.unread.toString()
                }
                // The count shown is the item's own count, or 0 when the item or its count is
                // null.
                holder.itemView.apply {
                    text_notices_fragment_profile.text = item?.title
                    text_notices_count_fragment_profile.text = item?.count?.toString() ?: "0"
                }
            }
            else -> { // OTHER
                holder.itemView.apply {
                    image_recycler_fragment_profile.load(context, item?.image)
                    text_recycler_fragment_profile.text = item?.title
                }
            }
        }

        // Set for every row kind and captures this position's item, so handleClick gets the type
        // bound to this row.
        holder.itemView.setOnClickListener { handleClick(it, item?.type) }
    }

    // With a null mainFragment, notice and log taps do nothing. The activity branches need context
    // to be an AppCompatActivity, or the cast throws.
    private fun handleClick(itemView: View, type: ProfileItemType?) {
        when (type) {
            PAYKESHARE -> changePSView(itemView)
            NOTICE -> mainFragment?.showNotifFragment()
            LOG -> mainFragment?.showLogFragment()
            CONTACT -> {
                Intent(context, ContactActivity::class.java).apply {
                    (context as AppCompatActivity).startActivity(this)
                }
            }
            LANGUAGE -> {
                Intent(context, LanguageSettingActivity::class.java).apply {
                    (context as AppCompatActivity).startActivity(this)
                }
            }
            SURVEY -> {
                Intent(context, WebViewActivity::class.java).apply {
                    // The stored "lang" value is looked up in Const.lang, and when there is no
                    // value or no match, "1" goes to getSurvey instead.
                    this.putExtra("url_address", Uri.parse(AldelioUri.getSurvey(Const.lang[aldelioStorage.getValueString("lang")] ?: "1")).toString())
                    (context as AppCompatActivity).startActivity(this)
                }
            }
            else -> {}
        }
    }

    // Toggles the child list and rotates the open/close arrow
    private fun changePSView(root: View) {
        root.image_open_child.apply {
            // Example: while closed (false) a tap gives 90 and VISIBLE and sets the flag to true;
            // the next tap gives 270 and GONE.
            rotation = if (isChildOpen) 270f else 90f

        }
        root.recycler_profile_aldelio_share.visibility =
                if (isChildOpen) View.GONE else View.VISIBLE
        isChildOpen = !isChildOpen
    }

    // These fixed entries are the children of the share row; their types are handled by
    // ProfileAldelioRecyclerAdapter.
    private fun childItemList(): List<ProfileItem> = listOf(
            ProfileItem(R.drawable.ic_drawer_paykeshare_profile, "Profile", PROFILE),
            ProfileItem(R.drawable.ic_drawer_paykeshare_sold, "Sold Products", SOLD),
            ProfileItem(R.drawable.ic_drawer_paykeshare_purchased_products, "Purchased Products", PURCHASE),
            ProfileItem(R.drawable.ic_drawer_paykeshare_help, "Help", HELP),
            ProfileItem(R.drawable.ic_drawer_paykeshare_usagefee, "Usage Fee", USAGE)
    )

    // Position must be a valid index into itemList, and only that row is rebound.
    fun changeItem(position: Int, item: ProfileItem) {
        itemList[position] = item
        notifyItemChanged(position)
    }

    companion object {
        /**
         * View-type codes returned by getItemViewType and read by onCreateViewHolder and
         * onBindViewHolder.
         */
        private const val ALDELIO_SHARE = 0
        private const val NOTIF = 1
        private const val OTHER = 2
    }
}
