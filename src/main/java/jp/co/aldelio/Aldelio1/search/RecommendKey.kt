/*
 * Pairs a tag id with its display name, compared by value.
 */
package jp.co.aldelio.Aldelio1.search

data class RecommendKey(
        val tagId: String,
        val name: String
)
