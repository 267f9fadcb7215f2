/*
 * Supplies a fixed list of seven settings rows with English labels. Every row has a type, and only
 * the version row carries sub text, so only that row shows a side value.
 */
package jp.co.aldelio.Aldelio1.profile.setting

object SettingItemData {
    fun settingItems(): List<SettingItem> = listOf(
        SettingItem("Account setting",type = SettingItemType.AccountSetting),
        SettingItem("Language Settings",type = SettingItemType.Language),
        SettingItem("Help",type = SettingItemType.Help),
        SettingItem("Privacy Policy",type = SettingItemType.PP),
        SettingItem("Terms of Service",type = SettingItemType.TM),
        SettingItem("Contact Us",type = SettingItemType.Contact),
        SettingItem("Version","3.4.9",SettingItemType.Version),
    )
}
