/*
 * Holds one campaign's id, image and link target, each nullable.
 */
package jp.co.aldelio.Aldelio1.profile.campaign

class Campaign(val id: String?,
               val image: String?,
               val uri : String?)
