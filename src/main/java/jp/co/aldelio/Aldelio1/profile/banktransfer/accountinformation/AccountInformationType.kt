/*
 * Lists the account-information form fields in order, plus IMAGE, with lookups by ordinal.
 */
package jp.co.aldelio.Aldelio1.profile.banktransfer.accountinformation

enum class AccountInformationType {

    COUNTRY,
    BANK_NAME,
    BRANCH_NAME,
    BANK_ADDRESS,
    ACCOUNT_HOLDER,
    BRANCH_NUMBER,
    ACCOUNT_NUMBER,
    ACCOUNT_HOLDER_ADDRESS,
    IMAGE ;

    companion object {

        /**
         * Indexes by ordinal, so idx must be 0 to 8 or it throws.
         */
        fun typeAt(idx: Int): AccountInformationType = AccountInformationType.values()[idx]

        /**
         * 口座情報入力画像の枚数を取得（画像を除いた enum の数)
         */
        fun counts() = AccountInformationType.values().size -1
    }
}
