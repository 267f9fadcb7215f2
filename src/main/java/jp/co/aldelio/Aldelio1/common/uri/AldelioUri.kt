/*
 * Builds web page addresses by adding a lang query parameter to fixed base paths. Only the survey
 * address also carries the user id.
 */
package jp.co.aldelio.Aldelio1.common.uri

import jp.co.aldelio.Aldelio1.common.api.Api

object AldelioUri {
    private val policies = "https://portal.example/web/policies/"
    private val rules = "https://portal.example/web/rules/"
    private val aldelioShareRules = "https://portal.example/web/sharerules/"
    private val sctRules = "https://portal.example/web/sctrules/"
    private val survey = "https://portal.example/web/lp/survey/index/"

    fun getPolicies(lang: String): String {
        return "$policies?lang=$lang"
    }

    fun getRules(lang: String): String {
        return "$rules?lang=$lang"
    }

    fun getAldelioShareRules(lang: String): String {
        return "$aldelioShareRules?lang=$lang"
    }

    fun getSctRules(lang: String): String {
        return "$sctRules?lang=$lang"
    }

    fun getSurvey(lang: String): String {
        // Api.userId is read on every call, so the link follows whoever is current. Neither lang
        // nor the id is URL-encoded.
        return "$survey?lang=$lang&user_id=${Api.userId}"
    }
}
