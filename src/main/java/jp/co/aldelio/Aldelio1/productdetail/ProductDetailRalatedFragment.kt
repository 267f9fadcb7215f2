/*
 * Shows the products related to one product as a horizontal list and opens a tapped product's
 * detail screen. When the view is created, the product id from the arguments goes to an
 * item-to-item recommendation request. Each entry of the response's "recommends" array becomes a
 * RelatedItem appended to the adapter. The adapter is a lazy field of the fragment, so it outlives
 * the view, and the request runs only while it is still empty. A tap first sends the item's
 * click-count request; only when that request answers with a JSON object does it log the event and
 * ask MainFragment to show the product's detail.
 */
package jp.co.aldelio.Aldelio1.productdetail

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.extension.load
import jp.co.aldelio.Aldelio1.common.itemdecoration.LinearLandItemDecoration
import jp.co.aldelio.Aldelio1.common.model.ActionType
import jp.co.aldelio.Aldelio1.common.model.RelatedItem
import jp.co.aldelio.Aldelio1.common.request.ItemItemRecommends
import jp.co.aldelio.Aldelio1.common.request.ItemSendadvertising
import jp.co.aldelio.Aldelio1.common.utils.Translates
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.eventlogger.EventLogger
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder
import jp.co.aldelio.Aldelio1.main.MainActivity
import jp.co.aldelio.Aldelio1.main.MainContract
import jp.co.aldelio.Aldelio1.main.MainFragment
import org.json.JSONArray
import org.json.JSONObject

class ProductDetailRalatedFragment: BaseFragment(){

    override val logTag: String = ProductDetailFragment::class.java.simpleName

    companion object {
        /**
         * The id goes into the arguments Bundle, which Android restores when the fragment is
         * recreated, so it is read back from there rather than held in a field.
         */
        fun newInstance(productId: String) = ProductDetailRalatedFragment().apply {
            arguments = Bundle().apply {
                putString("productId",productId)
            }
        }
    }

    /**
     * Read once on first use; it is null when there are no arguments or no "productId" key, and
     * the request then falls back to an empty string.
     */
    private val productId: String? by lazy { arguments?.getString("productId") }

    // TODO: __var:関連商品 View
    private val recyclerView : RecyclerView get() {
        // Reads the fragment's root view, so this must be touched only after onCreateView
        // has produced it, as onViewCreated does.
        return view!!.findViewById<RecyclerView>(R.id.recycler_fragment_product_detail_related)}

    // TODO: __var:関連商品 アダプター
    private val mAdapter: RelatedRecyclerAdapter by lazy { RelatedRecyclerAdapter(mContext) }

    // TODO: __var:関連商品 json
    private var relatedData : JSONArray? = null

    override fun getLayout(): Int {
        return R.layout.fragment_product_detail_ralated
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // TODO: 関連商品リスト RecyclerViewの取得とアダプター、レイアウトの設定
        recyclerView.run {
            adapter = mAdapter
            addItemDecoration(LinearLandItemDecoration(scale,16))
            layoutManager = LinearLayoutManager(mActivity).apply { orientation = LinearLayoutManager.HORIZONTAL }
        }

        // A recreated view reuses the items already held by the adapter, so the request is not
        // repeated. If an earlier request produced nothing, the next view creation tries again.
        if (mAdapter.itemCount == 0) fetchRelatedProducts(productId);
    }

    // TODO：関連商品を取得
    private fun fetchRelatedProducts(productId: String?) {

        // TODO: 関連商品　APIリクエストするパラメータのセット
        val itemItemRecommends = ItemItemRecommends(productId ?: "")

        // TODO: 関連商品　APIリクエストの実行
        Api.request(itemItemRecommends) {
            // Any other response, such as a non-object or one without "recommends", leaves the
            // list empty and shows no error.
            if (it is JSONObject && it.has("recommends")) {

                // TODO: 関連商品 json [リストの取得 and 描画]
                relatedData = it.getJSONArray("recommends")

                // An empty array adds nothing. For three entries, add is called three times and
                // the rows appear in array order at positions 0 to 2.
                relatedData?.takeIf {obj -> obj.length() > 0 }?.let {

                    for (i in 0 until it.length()) {
                        val obj = relatedData!!.getJSONObject(i)
                        val item = Utils.Object.toClassObject(obj, RelatedItem::class)
                        mAdapter.add(item)
                    }

                }

            }
        }

    }

    private class RelatedRecyclerAdapter(val mContext: Context): BaseRecyclerAdapter<RelatedItem>() {

        override val logTag: String = RelatedRecyclerAdapter::class.java.simpleName
        override val getLayout: Int = R.layout.recyclerview_product_detail_related

        private val cTranslates by lazy { Translates(mContext) }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)

            // Translations are loaded once per adapter, in the language returned by
            // Api.getLocalLang, the first time it is attached.
            if (!cTranslates.isLoaded()) {
                val lang = Api.getLocalLang()
                cTranslates.load(lang)
            }
        }

        override fun onBindViewHolder(holder: ItemViewHolder, index: Int) {
            // The entry is handled as nullable, so every field below falls back to an empty or
            // zero value.
            val item = itemList[index]

            holder.itemView.run {

                // TODO 関連商品　thumbnail
                findViewById<ImageView>(R.id.image_item_recyclerview_related).load(context,item?.thumbnail)

                // The impression image is requested only when the item carries an impression URL.
                if (item?.impCountUrl != null) {
                    // TODO 関連商品 impCountUrl
                    findViewById<ImageView>(R.id.image_imp_item_recyclerview_related).load(context,item.impCountUrl)
                }

                // TODO 関連商品　商品名
                findViewById<TextView>(R.id.text_item_recyclerview_related).text = Html.fromHtml(item?.name ?: "").toString()
                // TODO 関連商品　評価・レーティング

                findViewById<RatingBar>(R.id.rating_bar_recyclerview_related).rating = item?.starAvg?.toFloat() ?: 0.0F

                // For a starAvg of 4.5 and a reviewCount of 12, the label reads "4.5 / (12)".
                val rating = "${item?.starAvg} / (${item?.reviewCount})"
                findViewById<TextView>(R.id.text_rating_recyclerview_related).text = rating

                // TODO 関連商品　いいね
                findViewById<TextView>(R.id.text_like_count_recyclerview_related).text = item?.likeCount ?: "0"


                // TODO 関連商品 item タッチ処理
                setOnClickListener {

                    // An item without a click-count URL still sends the request, using an empty
                    // string.
                    val clickCountUrl = item?.clickCountUrl ?: ""
                    val itemSendAdvertising = ItemSendadvertising(clickCountUrl)
                    // Logging and navigation both wait for this response, and a reply that is not
                    // a JSON object ends the tap silently.
                    Api.request(itemSendAdvertising){ it ->

                        if (it is JSONObject) {
                            // EVENTLOGGER : 商品詳細_関連商品ボタン
                            EventLogger(context).log("商品詳細_関連商品ボタン" , hashMapOf<String,String>(
                                "type" to "タップ"
                            ))

                            // MainFragment is found by the tag equal to its simple class name on
                            // the hosting MainActivity's fragment manager.
                            val fragment = (this.context as MainActivity).supportFragmentManager.findFragmentByTag(
                                MainFragment::class.java.simpleName)

                            if (fragment is MainContract.View) {
                                // The detail screen opens with the item's id, or an empty string,
                                // and the OTHER action type.
                                fragment.showProductDetailFragment(item?.itemId ?: "", ActionType.OTHER.toString())
                            }

                        }
                    }

                }
            }
        }
    }
}
