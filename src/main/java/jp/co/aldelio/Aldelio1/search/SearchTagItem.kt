/*
 * Pairs a tag's display text with the action its row runs.
 */
package jp.co.aldelio.Aldelio1.search

data class SearchTagItem(val searchTag: String, val acton: Runnable)
