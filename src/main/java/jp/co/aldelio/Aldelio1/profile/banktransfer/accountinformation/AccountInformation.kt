/*
 * Holds the bank-account details for a transfer as nullable strings, and is Serializable so it can
 * travel in a fragment Bundle. setData routes each value by AccountInformationType into one field
 * through checkValue. hasNull reports whether any of the eight required fields is still unset.
 * swiftCode and amount have no setData branch and are assigned directly, as TransferAmountFragment
 * does with amount.
 */
package jp.co.aldelio.Aldelio1.profile.banktransfer.accountinformation

import java.io.Serializable

class AccountInformation : Serializable {
    var country: String? = null
    var bankName: String? = null
    var branchName: String? = null
    var bankAddress: String? = null
    var accountHolder: String? = null
    var branchNumber: String? = null
    var accountNumber: String? = null
    var accountHolderAddress: String? = null
    var swiftCode: String? = null
    var amount: String? = null
    var image: String? = null

    /**
     * For example, if every required field is filled but accountNumber is null, this returns true.
     * swiftCode, amount and image are never checked.
     */
    fun hasNull(): Boolean {
        return country == null
                || bankName == null
                || branchName == null
                || bankAddress == null
                || accountHolder == null
                || branchNumber == null
                || accountNumber == null
                || accountHolderAddress == null
    }

    /**
     * A null type is ignored, and any type without a branch leaves the object unchanged.
     */
    fun setData(type: AccountInformationType?, value: String?) {
        type?.let {
            when (it) {
                AccountInformationType.COUNTRY -> country = checkValue(value)
                AccountInformationType.BANK_NAME -> bankName = checkValue(value)
                AccountInformationType.BRANCH_NAME -> branchName = checkValue(value)
                AccountInformationType.BANK_ADDRESS -> bankAddress = checkValue(value)
                AccountInformationType.ACCOUNT_HOLDER -> accountHolder = checkValue(value)
                AccountInformationType.BRANCH_NUMBER -> branchNumber = checkValue(value)
                AccountInformationType.ACCOUNT_NUMBER -> accountNumber = checkValue(value)
                AccountInformationType.ACCOUNT_HOLDER_ADDRESS -> accountHolderAddress =
                    checkValue(value)
                AccountInformationType.IMAGE -> image = checkValue(value)
                else -> {}
            }
        }
    }

    // An empty string is stored as null so that hasNull() treats it as missing
    private fun checkValue(value: String?): String? {
        // Traced: null stays null because null?.length is null, which is not 0; "" becomes null; "
        // " is kept because its length is 1.
        return value.takeIf { it?.length != 0 }
    }
}
