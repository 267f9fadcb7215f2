/*
 * Gson-bound search tag whose tag_id and name are both null when missing.
 */
package jp.co.aldelio.Aldelio1.common.model

import com.google.gson.annotations.SerializedName

class SearchTag {

    @SerializedName("tag_id")
    var tagId: String? = null
    var name: String? = null
}
