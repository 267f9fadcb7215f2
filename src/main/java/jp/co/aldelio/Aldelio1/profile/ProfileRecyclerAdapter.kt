/*
 * Builds the rows of a profile menu, picking one of three layouts per row from the item's type: an
 * expandable AldelioShare row that holds its own nested list, a notice row with a count, and a
 * plain icon-and-title row. Binding fills the chosen layout and attaches a click handler that
 * toggles the nested list, asks the main view to show the log or notice screen, or starts an
 * activity for contact, language or survey items. The expanded state is kept in one adapter-wide
 * flag that only changePSView changes.
 */
package jp.co.aldelio.Aldelio1.profile

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.extension.load
import jp.co.aldelio.Aldelio1.common.model.Const
import jp.co.aldelio.Aldelio1.common.model.CurrentUser
import jp.co.aldelio.Aldelio1.common.model.ProfileItem
import jp.co.aldelio.Aldelio1.common.model.ProfileItemType
import jp.co.aldelio.Aldelio1.common.uri.AldelioUri
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder
import jp.co.aldelio.Aldelio1.main.MainContract
import jp.co.aldelio.Aldelio1.profile.contact.ContactActivity
import jp.co.aldelio.Aldelio1.profile.language.LanguageSettingActivity
import jp.co.aldelio.Aldelio1.webview.WebViewActivity

/**
 * The context is cast to AppCompatActivity before starting activities, so it must be one;
 * mainFragment may be null, and then log and notice taps do nothing.
 */
class ProfileRecyclerAdapter(private val context: Context, private val mainFragment: MainContract.View?)
    : BaseRecyclerAdapter<ProfileItem>() {

    /**
     * View type codes returned by getItemViewType and matched by both onCreateViewHolder and
     * onBindViewHolder, so the values only need to be distinct.
     */
    companion object {
        private const val PAYKESHARE = 0
        private const val NOTICE = 1
        private const val OTHER = 2
    }

    /**
     * Lazy, so storage is created on first use, which in this code is a survey tap.
     */
    private val aldelioStorage: AldelioStorage by lazy {
        AldelioStorage(context)
    }

    override val logTag: String = ProfileRecyclerAdapter::class.java.simpleName

    /**
     * onCreateViewHolder below inflates its own layout per view type rather than reading this
     * value.
     */
    override val getLayout: Int = R.layout.recyclerview_fragment_profile_aldelio_share

    /**
     * One flag for the whole adapter, not per row: it holds whether the nested AldelioShare list is
     * shown, and every call to changePSView flips it.
     */
    private var isChildOpen = false

    override fun getItemViewType(position: Int): Int {
        // A null item or any type other than PAYKESHARE and NOTICE maps to OTHER, so LOG, CONTACT,
        // LANGUAGE and SURVEY rows all share the generic layout.
        return when (itemList[position]?.type) {
            ProfileItemType.PAYKESHARE -> PAYKESHARE
            ProfileItemType.NOTICE -> NOTICE
            else -> OTHER
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        when(viewType) {
            PAYKESHARE -> {
                return ItemViewHolder(LayoutInflater.from(parent.context)
                        .inflate(R.layout.recyclerview_fragment_profile_aldelio_share, parent, false))
            }
            NOTICE -> {
                return ItemViewHolder(LayoutInflater.from(parent.context)
                        .inflate(R.layout.recyclerview_fragment_profile_notif, parent, false))
            }
            else -> {
                return ItemViewHolder(LayoutInflater.from(parent.context)
                        .inflate(R.layout.recyclerview_fragment_profile_other, parent, false))
            }
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = itemList[position]

        // The type is derived again from the position, so this branch always matches the layout
        // inflated for the holder.
        when(getItemViewType(position)) {
            PAYKESHARE -> {
                val recycler = holder.itemView.findViewById<RecyclerView>(R.id.recycler_profile_aldelio_share)
                // A new child adapter with the five fixed entries is built on every bind; the
                // nested list's visibility is not set here.
                val adapter = ProfileAldelioRecyclerAdapter(holder.itemView.context, mainFragment)
                adapter.addAll(childItemList())
                recycler.adapter = adapter

                // The general listener set after this when replaces this one, and its PAYKESHARE
                // case calls changePSView in the same way.
                holder.itemView.setOnClickListener {
                    changePSView(holder.itemView)
                }
            }
            NOTICE -> {
                holder.itemView.findViewById<TextView>(R.id.text_notices_fragment_profile).text = item?.title
                holder.itemView.findViewById<TextView>(R.id.text_notices_count_fragment_profile).text =
                        CurrentUser.unread.toString()
                // The second pair of assignments replaces the first, so the count shown is the
                // item's count, or "0" when the item or its count is null.
                holder.itemView.findViewById<TextView>(R.id.text_notices_fragment_profile).text = item?.title
                holder.itemView.findViewById<TextView>(R.id.text_notices_count_fragment_profile).text =
                        item?.count?.toString() ?: "0"
            }
            else -> {
                val imageView = holder.itemView.findViewById<ImageView>(R.id.image_recycler_fragment_profile)
                imageView.load(holder.itemView.context,item?.image)
                holder.itemView.findViewById<TextView>(R.id.text_recycler_fragment_profile).text = item?.title
            }
        }

        // One listener per row dispatches on the item's type as captured at bind time.
        holder.itemView.setOnClickListener { v ->
            when(item?.type) {
                ProfileItemType.PAYKESHARE -> changePSView(v)
                ProfileItemType.LOG -> {
                    mainFragment?.showLogFragment()
                }
                ProfileItemType.NOTICE -> {
                    mainFragment?.showNotifFragment()
                }
                else -> {
                    // Only contact, language and survey produce an intent; any other type yields
                    // null, and no activity starts.
                    val intent = when (item?.type) {
                        ProfileItemType.CONTACT -> {
                            Intent(context, ContactActivity::class.java)
                        }
                        ProfileItemType.LANGUAGE -> {
                            Intent(context, LanguageSettingActivity::class.java)
                        }
                        ProfileItemType.SURVEY -> {
                            Intent(context, WebViewActivity::class.java).apply {
                                // The stored "lang" value is mapped through Const.lang; when the
                                // stored value or its mapping is missing, the survey URL is built
                                // with "1".
                                val langId = Const.lang[aldelioStorage.getValueString("lang")]
                                // The survey address is passed to the web view under the extra key
                                // "url_address".
                                putExtra("url_address", Uri.parse(AldelioUri.getSurvey(langId ?: "1")).toString())
                            }
                        }
                        else -> null
                    }

                    intent?.let {
                        (context as AppCompatActivity).startActivity(it)
                    }
                }
            }
        }
    }

    /**
     * Toggles the nested AldelioShare list inside the given row view. The view must contain both
     * image_open_child and recycler_profile_aldelio_share, so it is only meant for a PAYKESHARE row.
     */
    fun changePSView(holder: View) {
        // Trace: a first tap with the flag false sets the arrow to 90°, flips the flag to true and
        // shows the list; a second tap sets 270°, flips to false and hides it.
        val on = holder.findViewById<ImageButton>(R.id.image_open_child)
        on.rotation = if(isChildOpen) { 270f } else { 90f }
        isChildOpen = isChildOpen.not()

        holder.findViewById<RecyclerView>(R.id.recycler_profile_aldelio_share).visibility =
                if (isChildOpen) { View.VISIBLE } else { View.GONE }
    }

    /**
     * Fixed entries of the AldelioShare sub-list, in display order; titles are plain strings, not
     * resources.
     */
    private fun childItemList(): List<ProfileItem> {
        // A fresh list is built on each call, so every bind gets its own item objects.
        return listOf(
                ProfileItem(R.drawable.ic_drawer_paykeshare_profile,"Profile",ProfileItemType.PROFILE),
                ProfileItem(R.drawable.ic_drawer_paykeshare_sold,"Sold Products",ProfileItemType.SOLD),
                ProfileItem(R.drawable.ic_drawer_paykeshare_purchased_products,"Purchased Products",ProfileItemType.PURCHASE),
                ProfileItem(R.drawable.ic_drawer_paykeshare_help,"Help",ProfileItemType.HELP),
                ProfileItem(R.drawable.ic_drawer_paykeshare_usagefee,"Usage Fee",ProfileItemType.USAGE)
        )
    }

    fun changeItem(position: Int, item: ProfileItem) {
        // The position must be inside itemList; notifyItemChanged rebinds only that row.
        itemList[position] = item
        notifyItemChanged(position)
    }
}
