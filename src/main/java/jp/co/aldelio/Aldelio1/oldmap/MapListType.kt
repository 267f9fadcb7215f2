/*
 * Tells which list a checked item in MapContract.View came from.
 */
package jp.co.aldelio.Aldelio1.oldmap

enum class MapListType {
    WANT,
    RECOMMEND
}
