/*
 * Gson model of a user's profile and address. Every string is nullable and stays null when its key
 * is missing, and only error is non-null, defaulting to false.
 */
package jp.co.aldelio.Aldelio1.common.model

import com.google.gson.annotations.SerializedName

// FOR USER
class User {

    @SerializedName("first_name")
    var firstName: String? = null


    @SerializedName("last_name")
    var lastName: String? = null


    @SerializedName("image_profile")
    var imageProfile: String? = null

    @SerializedName("name")
    var name: String? = null



    @SerializedName("email")
    var email: String? = null

    @SerializedName("detail")
    var detail: String? = null

    @SerializedName("address_line_1")
    var addressLine1: String? = null

    @SerializedName("address_line_2")
    var addressLine2: String? = null

    @SerializedName("tel")
    var tel: String? = null

    @SerializedName("city")
    var city: String? = null

    @SerializedName("state")
    var state: String? = null

    @SerializedName("country_id")
    var countryId: String? = null

    @SerializedName("country_iso_code")
    var countryIsoCode: String? = null

    /**
     * The birthday is kept as raw text, and no date parsing happens here.
     */
    @SerializedName("birthday")
    var birthday: String? = null

    @SerializedName("postal_code")
    var postalCode: String? = null

    @SerializedName("username")
    var username: String? = null

    /**
     * This property has no annotation, so it binds to a JSON key named error. As a non-null
     * Boolean, it stays false when that key is absent.
     */
    var error: Boolean = false
}
