/*
 * Tells from whose side a review is written; Serializable so it can travel as an Intent extra.
 */
package jp.co.aldelio.Aldelio1.profile.paykeshare.purchased

import java.io.Serializable

enum class ReviewType: Serializable {
    SELLER,
    BUYER
}
