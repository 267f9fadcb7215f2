/*
 * One buyer row parsed from server JSON; every field may be null, and Serializable lets it pass as
 * an Intent extra.
 */
package jp.co.aldelio.Aldelio1.profile.paykeshare.sold

import java.io.Serializable

data class BuyerInfoItem(
        val profileImage: String?,
        val countryImage: Int?,
        val username: String?,
        val status: DealProductStatus?
) : Serializable
