/*
 * Names the three levels that the category adapters bind: large, medium and small.
 */
package jp.co.aldelio.Aldelio1.search

enum class CategoryType {
    LARGE,
    MEDIUM,
    SMALL
}
