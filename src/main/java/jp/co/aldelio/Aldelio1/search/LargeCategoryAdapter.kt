/*
 * Binds rows for the top category level with the same layout and binding as CategoryAdapter, but
 * routes every tap the same way whatever its type. A category whose hasCategory is "1" opens its
 * middle-category list. Any other tap opens the product list with 1.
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

class LargeCategoryAdapter(private val mainFragment: MainContract.View?, private val type: CategoryType): BaseRecyclerAdapter<SearchCategory>() {
    override val logTag: String = LargeCategoryAdapter::class.java.simpleName
    override val getLayout: Int = R.layout.list_large_category

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = itemList[position]
        holder.itemView.apply {
            findViewById<TextView>(R.id.text_list_large_category).text = Html.fromHtml(item?.name ?: "").toString()
            // type still decides whether the image is shown, although handleClick never reads it.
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
        // Taps on null rows are ignored.
        val cat = item ?: return
        // Any value other than the string "1", null included, falls through to the product list.
        if(cat.hasCategory == "1") {
            mainFragment?.showMiddleCategoryFragment(cat)
        } else {
            mainFragment?.showSmallCategoryProductsFragmentCategory(cat, 1)
        }
    }
}
