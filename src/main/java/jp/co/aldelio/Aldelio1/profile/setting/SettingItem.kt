/*
 * Holds one settings row: its label, optional side text and row kind.
 */
package jp.co.aldelio.Aldelio1.profile.setting

data class SettingItem(
    val mainText: String,
    val subText : String? = null ,
    val type:SettingItemType
)
