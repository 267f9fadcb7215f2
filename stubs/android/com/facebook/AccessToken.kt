// Stand-in for Facebook's AccessToken (see LoginManager): the token of a login handed in, with the
// account's user id and the profile fields (Graph API names, e.g. "first_name", "email") that the
// me request answers with.
package com.facebook

/**
 * The real AccessToken has no profile; Graph requests fetch it.
 */
class AccessToken(val token: String, val userId: String, val profile: Map<String, Any?> = mapOf())
