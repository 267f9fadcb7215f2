/*
 * Steps of the question flow, from gender to age to country, ending in onFinishQuestion with a
 * country ID and an optional ISO code.
 */
package jp.co.aldelio.Aldelio1.question

import jp.co.aldelio.Aldelio1.common.model.FacebookUserInfo

interface QuestionContract {
    fun gotoSignup(facebookUserInfo: FacebookUserInfo, accessToken: String, fromProfile: Boolean = false)
    fun gotoGenderFragment()
    fun gotoAgeFragment(gender : Int)
    fun gotoCountryFragment(age : Int)
    /**
     * @param country 国に対するID
     * @param isocode 国に対するコード (JPなど)
     */
    fun onFinishQuestion(country : Int, isocode: String? = null)
}
