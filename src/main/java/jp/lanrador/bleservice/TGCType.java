package jp.lanrador.bleservice;

/**
 * BeaconのType Enumクラス
 */
public enum TGCType {
	/** 通常のBeacon */
	TGCTypeNormalBeacon,
	/** 紙のBeacon */
	TGCTypePaperBeacon,
	/** LEDビーコン */
	TGCTypeLEDBeacon,
	/** センサーが搭載されたBeacon */
	TGCTypeSensorBeacon;
	
	
	/**
	 * TGCTypeをStringに変換します。
	 * 
	 * @param type TGCType
	 * @return String
	 */
	public static String toString(TGCType type){
		// A null type returns null. LanraDor.toJson writes this string, and LanraDor uses
		// TGCTypeNormalBeacon when the type is unknown.
		String str = null;
		if(type != null){
			switch (type) {
			case TGCTypeNormalBeacon:
				str = "TGCTypeNormalBeacon";
				break;
			case TGCTypePaperBeacon:
				str = "TGCTypePaperBeacon";
				break;
			case TGCTypeLEDBeacon:
				str = "TGCTypeLEDBeacon";
				break;
			case TGCTypeSensorBeacon:
				str = "TGCTypeSensorBeacon";
				break;
			default:
				break;
			}
		}
		return str;
	}
}
