/*
 * Serializable category with an id, a name and an optional hasCategory string.
 */
package jp.co.aldelio.Aldelio1.common.model

import java.io.Serializable

data class SearchCategory(
    val id: String,
    val name: String,
    val hasCategory: String? = null
) : Serializable {

    /**
     * A null hasCategory is printed as "null".
     */
    override fun toString(): String {
        return "id: $id name: $name hasCategory: $hasCategory"
    }

}
