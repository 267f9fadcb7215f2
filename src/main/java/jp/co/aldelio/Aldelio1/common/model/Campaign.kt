/*
 * Mutable campaign record whose id, image and uri all start null.
 */
package jp.co.aldelio.Aldelio1.common.model

class Campaign {
    var id: String? = null
    var image: String? = null
    var uri: String? = null

    constructor()
}
