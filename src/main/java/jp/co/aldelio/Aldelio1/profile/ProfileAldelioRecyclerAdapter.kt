/*
 * Binds the nested share entries as image-and-title rows and turns a tap into navigation. Four
 * types ask mainFragment to show a screen, and USAGE starts UsageFeeActivity directly. Any other
 * type, or a null item, does nothing when tapped. The listener captures the item bound at this
 * position, so a rebind with another item also replaces what the tap does.
 */
package jp.co.aldelio.Aldelio1.profile

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.widget.Toast

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.extension.load
import jp.co.aldelio.Aldelio1.common.model.ProfileItem
import jp.co.aldelio.Aldelio1.common.model.ProfileItemType
import jp.co.aldelio.Aldelio1.common.model.ProfileItemType.*
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder
import jp.co.aldelio.Aldelio1.main.MainContract
import jp.co.aldelio.Aldelio1.profile.paykeshare.usagefee.UsageFeeActivity

import kotlinx.android.synthetic.main.recyclerview_fragment_profile_other.view.*

class ProfileAldelioRecyclerAdapter(private val context: Context, private val mainFragment: MainContract.View?)
    : BaseRecyclerAdapter<ProfileItem>() {

    override val logTag = ProfileAldelioRecyclerAdapter::class.java.simpleName

    override val getLayout = R.layout.recyclerview_fragment_profile_other

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = itemList[position]
        holder.itemView.apply {
            image_recycler_fragment_profile.load(context, item?.image)
            text_recycler_fragment_profile.text = item?.title
            // With a null mainFragment, only a USAGE tap has any effect.
            setOnClickListener {
                when (item?.type) {
                    PROFILE -> mainFragment?.showAldelioShareProfileFragment()
                    SOLD -> mainFragment?.showSoldProductsFragment()
                    PURCHASE -> mainFragment?.showPurchasedProductsFragment()
                    HELP -> mainFragment?.showGuideFragment()
                    USAGE -> toUsageFeeActivity()
                    else -> {}
                }
            }
        }
    }

    private fun toUsageFeeActivity() {
        val intent = Intent(context, UsageFeeActivity::class.java)
        // Started from the plain context, so no activity cast is needed here, unlike the parent
        // menu adapter.
        context.startActivity(intent)
    }

    private fun handleClick(type: ProfileItemType?) {
        // Shows the type's name centred for a short time, and a null type shows "null".
        Toast.makeText(context, type.toString(), Toast.LENGTH_SHORT).apply {
            setGravity(Gravity.CENTER, 0, 0)
            show()
        }
    }
}
