package jp.co.aldelio.Aldelio1.profile.setting

import jp.co.aldelio.Aldelio1.common.utils.Translates

/**
 * The rows of the settings screen (SettingFragment), labelled in the loaded language.
 */
object SettingItemData {
    /**
     * Logged-in users get the extra account setting row first; everything else is shared and
     * appears in the same order in both lists.
     */
    fun settingItems(cTranslates: Translates, isLogin: Boolean): List<SettingItem> {
        return if (isLogin) {
            listOf(
                SettingItem(cTranslates.print("account_setting"),type = SettingItemType.AccountSetting),
                SettingItem(cTranslates.print("nav_language"),type = SettingItemType.Language),
                SettingItem(cTranslates.print("take_over"),type = SettingItemType.Transaction),
                SettingItem(cTranslates.print("guide"),type = SettingItemType.Help),
                SettingItem(cTranslates.print("privacy_policy"),type = SettingItemType.PP),
                SettingItem(cTranslates.print("nav_terms"),type = SettingItemType.TM),
                SettingItem(cTranslates.print("app_qa"),type = SettingItemType.Contact),
                SettingItem(cTranslates.print("version"),"4.0.5",SettingItemType.Version),
                )
        } else {
            listOf(
                SettingItem(cTranslates.print("nav_language"),type = SettingItemType.Language),
                SettingItem(cTranslates.print("take_over"),type = SettingItemType.Transaction),
                SettingItem(cTranslates.print("guide"),type = SettingItemType.Help),
                SettingItem(cTranslates.print("privacy_policy"),type = SettingItemType.PP),
                SettingItem(cTranslates.print("nav_terms"),type = SettingItemType.TM),
                SettingItem(cTranslates.print("app_qa"),type = SettingItemType.Contact),
                SettingItem(cTranslates.print("version"),"4.0.5",SettingItemType.Version),
            )
        }
    }
}
