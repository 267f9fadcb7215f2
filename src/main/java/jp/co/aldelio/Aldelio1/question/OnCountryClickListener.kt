/*
 * Callback for a country choice; the country passed may be null.
 */
package jp.co.aldelio.Aldelio1.question

interface OnCountryClickListener {
    fun onCountryClick(country: CountryQuestionFragment.Country?)
}
