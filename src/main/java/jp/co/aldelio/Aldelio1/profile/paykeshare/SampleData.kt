/*
 * Holds fixed in-memory lists of deal items and buyers built from the same ItemInfo and
 * BuyerInfoItem types that real data uses. The lists are created once, when the object is first
 * accessed, and are read-only. Each list covers a different deal state so the screens have entries
 * to render.
 */
package jp.co.aldelio.Aldelio1.profile.paykeshare

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.profile.paykeshare.sold.BuyerInfoItem
import jp.co.aldelio.Aldelio1.profile.paykeshare.sold.DealProductStatus

object SampleData {
    /**
     * Holds a single in-progress purchase in the DEALING state.
     */
    val buyingData = listOf(
        ItemInfo(
            image = "",
            title = "BW ネイルカラー ネイルカクテル",
            status = DealStatus.DEALING,
            requestCount = 300,
            salesState = 1,
            value = ""
        )
    )

    /**
     * Holds two entries, one FINISH and one CANCEL, with different request counts and sales
     * states.
     */
    val boughtData = listOf(
        ItemInfo(
            image = "",
            title = "BW ネイルカラー ネイルカクテル",
            status = DealStatus.FINISH,
            requestCount = 300,
            salesState = 2,
            value = ""
        ),
        ItemInfo(
            image = "",
            title = "熊野筆 メイクブラシ",
            status = DealStatus.CANCEL,
            requestCount = 900,
            salesState = 3,
            value = ""
        )
    )

    /**
     * Lists five buyers, each with a different DealProductStatus, and several different country
     * drawables.
     */
    val buyerData = listOf(
        BuyerInfoItem(
            profileImage = "",
            countryImage = R.drawable.ic_japan,
            username = "user1",
            status = DealProductStatus.RAISE_COMPLETE
        ),
        BuyerInfoItem(
            profileImage = "",
            countryImage = R.drawable.ic_hangul,
            username = "user2",
            status = DealProductStatus.DELIVER_COMPLETE
        ),
        BuyerInfoItem(
            profileImage = "",
            countryImage = R.drawable.ic_thai,
            username = "user3",
            status = DealProductStatus.CONTACT
        ),
        BuyerInfoItem(
            profileImage = "",
            countryImage = R.drawable.ic_japan,
            username = "user4",
            status = DealProductStatus.REVIEW
        ),
        BuyerInfoItem(
            profileImage = "",
            countryImage = R.drawable.ic_vietnam,
            username = "user5",
            status = DealProductStatus.REVIEW_COMPLETE
        )
    )

    /**
     * Holds a single buyer in the REVIEW state.
     */
    val reviewData = listOf(
        BuyerInfoItem(
            profileImage = "",
            countryImage = R.drawable.ic_japan,
            username = "user1",
            status = DealProductStatus.REVIEW
        )
    )
}
