/*
 * Shows, in a two-column grid, the products a profile has shared, loaded from the server each time
 * the fragment's view is created. newInstance puts the profile id into the arguments, where the
 * lazy id property reads it. onViewCreated attaches the adapter and grid layout, empties the
 * adapter, then requests the list and adds each JSON entry to the adapter as a
 * ProfileSoldProducts. Tapping a product's image opens PSDetailActivity for that product.
 */
package jp.co.aldelio.Aldelio1.profile.paykeshare.profile

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.extension.load
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder
import jp.co.aldelio.Aldelio1.paykeshare.buy.PSDetailActivity

class ProfileSoldProductsFragment : BaseFragment() {

    override val logTag = ProfileSoldProductsFragment::class.java.simpleName

    /**
     * With no arguments an empty Bundle is used, so getString gives null, and toString turns that
     * into the text "null"; id is therefore never null.
     */
    private val id: String by lazy { (if (arguments != null) arguments else Bundle())!!.getString("id").toString() }

    /**
     * Looked up on every access through view!!, so reading it before the view exists or after it
     * is destroyed throws.
     */
    private val recyclerView: RecyclerView get() = view!!.findViewById<RecyclerView>(R.id.recycler_profile_sold_products)

    private val recyclerAdapter by lazy {
        object : BaseRecyclerAdapter<ProfileSoldProducts>() {

            override val logTag = ""

            override val getLayout = R.layout.recyclerview_profile_sold_products

            // Two columns, so each square image takes half the screen width
            val imageWidth = screenWidth / 2

            /**
             * The item is handled as nullable, so a null entry sends null to load, to the title
             * text and to the intent extra.
             */
            override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
                val item = itemList[position]
                holder.itemView.apply {
                    findViewById<ImageView>(R.id.image_recyclerview_profile_sold_products).apply {
                        requestLayout()
                        layoutParams.width = imageWidth
                        layoutParams.height = imageWidth
                        load(context, item?.image)
                    }
                    findViewById<TextView>(R.id.title_recyclerview_profile_sold_products).run {
                        text = item?.title
                    }
                    // The listener is set again on each bind, so a recycled cell opens the product
                    // it now shows rather than an earlier one.
                    findViewById<ImageView>(R.id.image_recyclerview_profile_sold_products).setOnClickListener {
                        val intent = Intent(mContext, PSDetailActivity::class.java)
                        intent.putExtra("shareitemListID", item?.id)
                        mActivity.let {
                            it.startActivity(intent)
                            it.overridePendingTransition(R.anim.enter_from_bottom, R.anim.fade_out)
                        }
                    }
                }
            }
        }
    }

    override fun getLayout() = R.layout.fragment_profile_sold_products

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView.adapter = recyclerAdapter
        recyclerView.layoutManager = GridLayoutManager(mContext, 2)
        // A new view of the same fragment loads its list again from the start.
        recyclerAdapter.clear()

        // The callback returns early once the fragment is no longer added, so nothing is put into
        // the adapter after the fragment has left its activity.
        Api.getSharedProduct(id)
            .httpGet()
            .responseJson { _, _, result ->
                if(!isAdded){return@responseJson}
                when(result){
                    is Result.Success -> {
                        val response = result.value.obj()
                        // A missing "shareitemlist" key or an empty array adds nothing, so the
                        // grid stays empty.
                        if(response.has("shareitemlist")) {
                            val shareitemlist = response.getJSONArray("shareitemlist")
                            if (shareitemlist.length() > 0) {
                                for (i in 0 until shareitemlist.length()) {
                                    val profileSoldProducts = Utils.Object.toClassObject(shareitemlist.getJSONObject(i), ProfileSoldProducts::class)
                                    recyclerAdapter.add(profileSoldProducts)
                                }
                            }
                        }
                    }
                    is Result.Failure -> showLog("getUserDetail Failure")
                }
            }
    }

    /**
     * Holds the values read from each entry; id and title can only be set inside this class, while
     * image can be set from outside.
     */
    class ProfileSoldProducts {

        var id: String? = null
            private set

        var image: String? = null

        var title: String? = null
            private set
    }

    companion object {
        /**
         * Putting the id in the arguments means it is still there when the system recreates the
         * fragment.
         */
        fun newInstance(id: String): ProfileSoldProductsFragment {
            val fragment = ProfileSoldProductsFragment()
            val args = Bundle()
            args.putString("id", id)
            fragment.arguments = args
            return fragment
        }
    }
}
