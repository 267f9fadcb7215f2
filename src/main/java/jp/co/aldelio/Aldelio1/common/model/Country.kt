/*
 * Models a country's name, English name and ISO code as nullable strings.
 */
package jp.co.aldelio.Aldelio1.common.model

import com.google.gson.annotations.SerializedName

class Country {
    var name: String? = null

    @SerializedName("en_name")
    var enName: String? = null

    @SerializedName("iso_code")
    var isoCode: String? = null
}
