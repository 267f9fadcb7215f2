package jp.co.aldelio.Aldelio1.common.model

import java.io.Serializable

/**
 * ランキングのタブの項目
 *
 * @param rankingName ランキング名
 */
data class RankingTabItem(val rankingId: String, val rankingName: String) : Serializable
