/*
 * Maps one category tab from JSON, binding category_id and category_name to nullable Strings.
 */
package jp.co.aldelio.Aldelio1.common.model

import com.google.gson.annotations.SerializedName

class AldelioShareTab {
    @SerializedName("category_id") var categoryId: String? = null
    @SerializedName("category_name") var categoryName: String? = null
}
