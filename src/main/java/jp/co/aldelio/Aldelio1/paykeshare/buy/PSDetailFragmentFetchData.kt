/*
 * Handles the listing-detail response for the fragment: it fills the caption, title, price and
 * seller views, stores the parsed listing, items and price on the fragment, and starts a countdown
 * to the deadline. The tick callback reaches the fragment back through this object. The canResale
 * flag that the callback sets on expiry is read here when choosing the owner's buttons, so a later
 * fetch can reveal the resale button. A failure only shows and logs the error.
 */
package jp.co.aldelio.Aldelio1.paykeshare.buy

import android.widget.TextView
import com.github.kittinunf.fuel.android.core.Json
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import java.text.SimpleDateFormat
import java.util.Locale
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.common.model.AldelioShareItemDetail
import jp.co.aldelio.Aldelio1.common.model.Const
import jp.co.aldelio.Aldelio1.common.utils.Utils

internal class PSDetailFragmentFetchData(val fragment: PSDetailFragment) :
    (Request, Response, Result<Json, FuelError>) -> Unit {
    override fun invoke(
        request: Request,
        response: Response,
        result: Result<Json, FuelError>
    ) {
        // The response arrives asynchronously; once the fragment is detached its view is gone and
        // the view!! lookups below would throw.
        if (!fragment.isAdded) return
        when (result) {
            is Result.Success -> {
                val json = result.value.obj()

                if (json.has("shareitemlist")){
                    val shareItem = json.getJSONObject("shareitemlist")

                    // Stored before setupRecyclerView and the timer so that both, and the click
                    // listeners that read title, concept and unit, see the current listing.
                    fragment.shareItemList = Utils.Object.toClassObject(
                        shareItem,
                        AldelioShareItemDetail::class
                    )
                    fragment.view!!.findViewById<TextView>(R.id.text_caption_aldelio_share_detail).text =
                        fragment.shareItemList?.concept

                    fragment.view!!.findViewById<TextView>(R.id.text_toolbar_aldelio_share_detail).text =
                        fragment.shareItemList?.title

                    // A listing without salesPrice throws here; a missing unit falls back to jpy.
                    val price = fragment.shareItemList?.salesPrice!!.toFloat()
                    val unit = if (fragment.shareItemList?.unit != null)
                        fragment.shareItemList?.unit!!
                    else "jpy"
                    val priceFormatted =
                        Utils.Money.parseJpyMoney(price, unit)
                    // The first dollar sign is literal text, so a formatted price of 1200 displays
                    // as NT$1200.
                    val formattedsumPrice = "NT$$priceFormatted"
                    fragment.sumPriceText.text = formattedsumPrice
                    // Parsed back from the formatted text, so the formatter must return a plain
                    // number for toFloat to succeed.
                    fragment.productPrice = priceFormatted.toFloat()
                    fragment.setupRecyclerView(fragment.shareItemList)

                    val formatter = SimpleDateFormat("yyy-MM-dd H:m:s", Locale.JAPAN)
                    val deadline = formatter.parse(fragment.shareItemList?.deadline)
                    // A deadline already past gives a negative duration, which the tick callback
                    // shows as expired. A fetch again replaces the earlier timer.
                    fragment.timer?.cancel()
                    fragment.timer = PSDetailFragment.CountDownTimer(
                        deadline!!.time - System.currentTimeMillis(),
                        1000,
                        PSDetailFragmentFetchDataCallback(this)
                    ).start()

                }


                // The viewer owns this listing: show the seller controls
                if (json.getJSONObject("req").get("user_id") == json.get("user_id")) {
                    fragment.bottomLayout1.setInvisible()
                    fragment.bottomLayout2.setVisible()

                    // On sale, cancel is always offered; if any stock has sold (stock 10,
                    // restStock 7) close is offered, otherwise resale appears only when canResale
                    // is set, which the tick callback does after the deadline. Off sale, finished
                    // is shown, and resale only when nothing was sold.
                    if (fragment.shareItemList?.salesState == Const.ON_SALES) {
                        fragment.bottomButtonCancelSale.setVisible()
                        if (fragment.shareItemList?.restStock!!.toInt() != fragment.shareItemList?.stock!!.toInt()) {
                            fragment.bottomButtonCloseSale.setVisible()
                        } else if (fragment.canResale) fragment.bottomButtonOpenForResale.setVisible()
                    } else {
                        fragment.bottomButtonFinishedSale.setVisible()
                        if (fragment.shareItemList?.restStock!!.toInt() == fragment.shareItemList?.stock!!.toInt()) {
                            fragment.bottomButtonOpenForResale.setVisible()
                        }
                    }
                } else {
                    fragment.bottomLayout2.setInvisible()
                    fragment.bottomLayout1.setVisible()
                }

                fragment.view!!.findViewById<TextView>(R.id.text_user_name_aldelio_share_detail).text =
                    json.get("username").toString()

                Picasso.get().load(json.get("image_profile").toString())
                    .into(fragment.view!!.findViewById<CircleImageView>(R.id.image_profile_aldelio_share_detail))


                // Kept on the fragment because the resale click listener later reads
                // original_item_id and item_id from these same objects.
                if (json.has("items")) {
                    fragment.items = json.getJSONArray("items")

                    val items = mutableListOf<String>()
                    // An empty array gives the range 0..-1, so no images are collected; image URLs
                    // keep the array order.
                    for (i in 0..(fragment.items!!.length() - 1)) {

                        val item = fragment.items?.getJSONObject(i)
                        items.add(item?.get("image").toString())
                    }
                    fragment.showLog(items)
                    fragment.setupImagePager(items)
                }
            }

            is Result.Failure -> {
                fragment.showError(result.error.toString())
                fragment.showLog("failed to fetch data $request, $response, $result")
            }
        }



    }
}
