/*
 * Maps action types among enum names, numeric string codes and Japanese display labels; the code 5
 * is not used.
 */
package jp.co.aldelio.Aldelio1.common.model

/**
 * Each constant holds its numeric code as a string. The property is private, so the codes are read
 * through the companion functions.
 */
enum class ActionType(private val actionType: String) {
    OTHER(0.toString()),
    SCAN(1.toString()),
    STORE(2.toString()),
    HISTORY(3.toString()),
    RANKING(4.toString()),
    RECOMMEND(6.toString()),
    NOT_FOUND_LP_CLICK(7.toString()),
    TIMELINE(8.toString()),
    SEARCH(9.toString());

    companion object {
        /**
         * Looks up a code by enum name, for example "RANKING" gives "4". Matching is exact, so
         * lowercase or unknown names yield "0", the same code as OTHER.
         */
        fun getIdByString(actionType: String): String{
            return when (actionType) {
                "OTHER" -> "0"
                "SCAN" -> "1"
                "STORE" -> "2"
                "HISTORY" -> "3"
                "RANKING" -> "4"
                "RECOMMEND" -> "6"
                "NOT_FOUND_LP_CLICK" -> "7"
                "TIMELINE" -> "8"
                "SEARCH" -> "9"
                else -> "0"
            }
        }

        /**
         * Works the other way, from a numeric code to a display label. For example, "6" gives
         * RECOMMEND's label, while an unlisted code such as "5" falls to the separate else label
         * rather than OTHER's.
         */
        fun getActionTypeString(actionType: String): String {
            return when (actionType) {
                OTHER.actionType -> "不明"
                SCAN.actionType -> "スキャン"
                STORE.actionType -> "店舗"
                HISTORY.actionType -> "ログ"
                RANKING.actionType -> "ランキング"
                RECOMMEND.actionType -> "おすすめ"
                NOT_FOUND_LP_CLICK.actionType -> "Not Found"
                TIMELINE.actionType -> "タイムライン"
                SEARCH.actionType -> "検索"
                else -> "ゲスト"
            }
        }
    }
}
