/*
 * Pairs an Int image reference and a title with a ProfileItemType, where count defaults to null.
 */
package jp.co.aldelio.Aldelio1.common.model

data class ProfileItem(
    val image: Int,
    val title: String,
    val type: ProfileItemType,
    val count: Int? = null
)
