/*
 * Names the two wish-list tabs; it is Serializable so it can travel in Bundle arguments.
 */
package jp.co.aldelio.Aldelio1.wishlist

import java.io.Serializable

enum class WishListChildTab: Serializable{
    WANT,
    BOUGHT
}
