/*
 * Binds category rows for one level of the category browser and routes each tap according to that
 * level. Each row shows the name with its HTML markup removed. Only LARGE rows show an image,
 * chosen from the item id, or from "others" when the item is null. Taps go to mainFragment, which
 * opens either a deeper category list or a product list.
 */
package jp.co.aldelio.Aldelio1.search

import android.text.Html
import android.widget.ImageView
import android.widget.TextView

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.common.model.SearchCategory
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder
import jp.co.aldelio.Aldelio1.main.MainContract

class CategoryAdapter(private val mainFragment: MainContract.View?, private val type: CategoryType): BaseRecyclerAdapter<SearchCategory>() {
    override val logTag: String = CategoryAdapter::class.java.simpleName
    override val getLayout: Int = R.layout.list_large_category

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = itemList[position]
        holder.itemView.apply {
            // Html.fromHtml(...).toString() keeps only the text, so tags never show; a null item
            // shows an empty name.
            findViewById<TextView>(R.id.text_list_large_category).text = Html.fromHtml(item?.name ?: "").toString()
            if(type == CategoryType.LARGE) {
                findViewById<ImageView>(R.id.image_list_large_category).setVisible()
                findViewById<ImageView>(R.id.image_list_large_category).setImageResource(
                    Utils.Map.getCategoryImage(item?.id ?: "others")
                )
            } else {
                findViewById<ImageView>(R.id.image_list_large_category).setInvisible()
            }
            setOnClickListener {
                handleClick(item)
            }
        }
    }

    private fun handleClick(item: SearchCategory?) {
        // A null item makes the tap a no-op.
        val cat = item ?: return
        when(type) {
            CategoryType.MEDIUM -> {
                // hasCategory is compared with the string "1"; any other value, null included,
                // goes to the product list with 2.
                if(cat.hasCategory == "1") {
                    mainFragment?.showSmallCategoryFragment(cat)
                } else {
                    mainFragment?.showSmallCategoryProductsFragmentCategory(cat, 2)
                }
            }
            // SMALL always opens the product list with 3; LARGE taps reach the empty else branch
            // and do nothing.
            CategoryType.SMALL -> {
                mainFragment?.showSmallCategoryProductsFragmentCategory(cat, 3)
            }
            else -> {}
        }
    }
}
