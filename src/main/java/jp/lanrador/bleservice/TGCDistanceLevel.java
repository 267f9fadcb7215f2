/*
 * Ranks how near a detected beacon is, from unknown through proximity to long, and converts each
 * level to its constant name.
 */
package jp.lanrador.bleservice;

public enum TGCDistanceLevel {
	/** 距離が不明 */
	TGCDistanceLevelUnknown,

	/** かなり近い距離 */
	TGCDistanceLevelProximity,
	
	
	/** 近い距離 */
	TGCDistanceLevelShort,
	
	/** 中程度の距離 **/
	TGCDistanceLevelMiddle,

	/** 離れている距離 **/
	TGCDistanceLevelLong;
	
	
	/**
	 * TGCDistanceLevelをStringに変換します。
	 * 
	 * @param type TGCDistanceLevel
	 * @return String
	 */
	public static String toString(TGCDistanceLevel type){
		// Returns null for a null level; otherwise each constant maps to a string equal to its own
		// name, e.g. TGCDistanceLevelShort gives "TGCDistanceLevelShort".
		String str = null;
		if(type != null){
			switch (type) {
			case TGCDistanceLevelUnknown:
				str = "TGCDistanceLevelUnknown";
				break;
			case TGCDistanceLevelProximity:
				str = "TGCDistanceLevelProximity";
				break;
			case TGCDistanceLevelShort:
				str = "TGCDistanceLevelShort";
				break;
			case TGCDistanceLevelMiddle:
				str = "TGCDistanceLevelMiddle";
				break;
			case TGCDistanceLevelLong:
				str = "TGCDistanceLevelLong";
				break;
			default:
				break;
			}
		}
		return str;
	}
}
