/*
 * Lists the row kinds that the adapter's tap handling branches on.
 */
package jp.co.aldelio.Aldelio1.profile.setting

enum class SettingItemType { AccountSetting,
    Language,
    TransferOfSales,
    Points,
    Transaction,
    Deal,
    Help,
    PP,
    TM,
    AldelioShareTU,
    SpecifiedCommerce,
    Contact,
    Version
}
