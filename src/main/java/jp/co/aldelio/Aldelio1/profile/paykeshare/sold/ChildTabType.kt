/*
 * Chooses which list a child tab shows; each constant carries its own display text.
 */
package jp.co.aldelio.Aldelio1.profile.paykeshare.sold

import java.io.Serializable

enum class ChildTabType(val text: String): Serializable {
    BUYER_LIST("購入者一覧"),
    REVIEW_LIST("レビュー待ち一覧")
}
