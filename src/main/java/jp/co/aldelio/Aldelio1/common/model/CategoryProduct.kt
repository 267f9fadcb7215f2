/*
 * Immutable data class holding seven nullable strings, counts and averages included.
 */
package jp.co.aldelio.Aldelio1.common.model

data class CategoryProduct (
    val id: String?,
    val title: String?,
    val name: String?,
    val itemImage: String?,
    val likeCount: String?,
    val starAvg: String?,
    val startQty : String?
)
