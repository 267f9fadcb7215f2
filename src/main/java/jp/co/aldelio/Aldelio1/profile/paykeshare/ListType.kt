/*
 * Tells sold lists from purchased ones, giving each its own text color and value formatting, and
 * nests TabType for the current and past tabs.
 */
package jp.co.aldelio.Aldelio1.profile.paykeshare

import android.content.Context
import jp.co.aldelio.Aldelio1.R
import java.io.Serializable

enum class ListType : Serializable {
    SOLD, PURCHASED;

    fun textColor(context: Context) = when (this) {
        SOLD -> context.getColor(R.color.colorPrimary)
        PURCHASED -> context.getColor(R.color.colorBlack)
    }

    /**
     * The branch tests the type argument, not the receiver. SOLD with "3" gives "3 購入", and any
     * other type gives "NT$ 3". A null value is appended as "null".
     */
    fun formattedText(type: ListType, value: String?) = StringBuilder().apply {
        if(type == SOLD) {
            append(value)
            append(" 購入")
        } else {
            append("NT$ ")
            append(value)
        }
    }.toString()

    enum class TabType(val text: String) {
        CURRENT("Current transactions"),
        PAST("Past transactions")
    }
}
