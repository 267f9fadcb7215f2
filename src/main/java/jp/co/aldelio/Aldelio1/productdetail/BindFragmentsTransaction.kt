/*
 * Builds the product detail screen: invoking it with a FragmentTransaction fills five layout
 * containers, each with a fragment made from the same product. Each replace tags its fragment with
 * the class's simple name so it can be found later by that tag. Whoever calls this commits the
 * transaction.
 */
package jp.co.aldelio.Aldelio1.productdetail

import androidx.fragment.app.FragmentTransaction
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.model.Product

internal class BindFragmentsTransaction(val product: Product) : (FragmentTransaction) -> Unit {
    override fun invoke(transaction: FragmentTransaction) {
        transaction.replace(jp.co.aldelio.Paykezh.R.id.container_for_images, ProductDetailImageFragment.newInstance(product), ProductDetailImageFragment::class.java.simpleName)
        transaction.replace(R.id.container_for_middle_info, ProductDetailMiddleInfoFragment.newInstance(product), ProductDetailMiddleInfoFragment::class.java.simpleName)
        transaction.replace(R.id.container_for_info_detail, ProductDetailBottomInfoFragment.newInstance(product), ProductDetailBottomInfoFragment::class.java.simpleName)
        // The review and related fragments receive only the product id, and a null id is passed on
        // as an empty string.
        transaction.replace(R.id.container_for_reviews, ProductDetailReviewFragment.newInstance(product.id ?: ""), ProductDetailReviewFragment::class.java.simpleName)
        transaction.replace(R.id.container_for_relates, ProductDetailRalatedFragment.newInstance(product.id ?: ""), ProductDetailRalatedFragment::class.java.simpleName)
    }
}
