/*
 * Lists the kinds of profile entries that a ProfileItem can carry, one constant per kind.
 */
package jp.co.aldelio.Aldelio1.common.model

enum class ProfileItemType {
    PAYKESHARE,
    NOTICE,
    LOG,
    CONTACT,
    SURVEY,
    LANGUAGE,
    PROFILE,
    SOLD,
    PURCHASE,
    HELP,
    USAGE
}
