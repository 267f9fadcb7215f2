/*
 * Names the two want-list tabs, and can be stored in a Bundle because it is Serializable.
 */
package jp.co.aldelio.Aldelio1.wantlist

import java.io.Serializable

enum class WantListChildTab: Serializable {
    WANT,
    BOUGHT
}
