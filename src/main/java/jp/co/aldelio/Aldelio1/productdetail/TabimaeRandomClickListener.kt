/*
 * On click, asks the API for a random item and opens that item's detail page through the main
 * screen's fragment. On failure it shows a translated error toast and logs. The reply arrives
 * asynchronously, so the callback first checks that the fragment is still attached before using
 * its context.
 */
package jp.co.aldelio.Aldelio1.productdetail

import android.view.View
import android.widget.Toast
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.model.ActionType
import jp.co.aldelio.Aldelio1.main.MainActivity
import jp.co.aldelio.Aldelio1.main.MainContract
import jp.co.aldelio.Aldelio1.main.MainFragment

internal class TabimaeRandomClickListener(private val fragment: ProductDetailFragment) : View.OnClickListener {

    override fun onClick(view: View?) {
        Api.getItemRandom().httpGet()
                .responseJson { _, _, result ->

                    if (!fragment.isAdded) return@responseJson

                    when (result) {
                        is Result.Success -> {
                            // The detail page opens through the fragment tagged with
                            // MainFragment's simple name in the activity's fragment manager. If
                            // that fragment is absent or is not a MainContract.View, nothing
                            // happens. A null id becomes an empty string, and NOT_FOUND_LP_CLICK
                            // is passed as the action type.
                            val itemId = result.value.obj().getString("item_id")
                            (fragment.context as MainActivity).supportFragmentManager.findFragmentByTag(MainFragment::class.java.simpleName).let {
                                (it as? MainContract.View)?.showProductDetailFragment(itemId ?: "", ActionType.NOT_FOUND_LP_CLICK.toString())
                            }
                        }
                        is Result.Failure -> {
                            // The failure toast reuses the share-error translation key.
                            Toast.makeText(fragment.mContext, fragment.cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                            // Only the word FAILED is logged, not the cause of the failure.
                            fragment.showLog("FAILED")
                        }
                    }
                }
    }

}
