/*
 * Pairs a form row's field type with the account information it edits.
 */
package jp.co.aldelio.Aldelio1.profile.banktransfer.accountinformation

data class AdapterItem(val info: AccountInformation?, val type: AccountInformationType)
