/*
 * Lists the error kinds that a scan listener's didFailWithError receives, from database and
 * network failures to missing permissions or location access, and converts each to its constant
 * name.
 */
package jp.lanrador.bleservice;

public enum TGCErrorCode {
	/** 原因不明のエラー */
	TGCErrorCodeUnknown,
	
	/** データベースのエラー */
	TGCErrorCodeDatabase,
	
	/** ネットワークのエラー */
	TGCErrorCodeNetwork,
	
	/** BLE のエラー */
	TGCErrorCodeBluetooth,
	
	/** マスターデータが存在しない場合 */
	@Deprecated
	TGCErrorCodeMasterDataNotExists,
	
	/** デバッグデータが不正な場合 */
	TGCErrorCodeDebugDataInvalid,

	/** API Key が未登録の場合 */
	TGCErrorCodeAPIKeyNotRegistered,
	
	/** ScanInterval に不正な値が入った場合 */
	TGCErrorCodeInvalidScanInterval,
	
	/** Permission が足りない場合 */
	TGCErrorCodePermissionDenied,
	
	/** マスターデータの更新に失敗 */
	TGCErrorCodeMasterDataFailedUpdate,
	
	/** Locationサービスにアクセスできない場合 */
	TGCErrorCodeLocationAccess;
	
	
	/**
	 * TGCErrorCodeをStringに変換します。
	 * 
	 * @param type TGCErrorCode
	 * @return String
	 */
	public static String toString(TGCErrorCode type){
		String str = null;
		// Unlike TGCDistanceLevel.toString, there is no null check here, so a null value throws
		// NullPointerException at the switch. Each constant, the deprecated
		// TGCErrorCodeMasterDataNotExists included, maps to a string equal to its name, e.g.
		// TGCErrorCodeNetwork gives "TGCErrorCodeNetwork".
		switch (type) {
		case TGCErrorCodeUnknown:
			str = "TGCErrorCodeUnknown";
			break;
		case TGCErrorCodeDatabase:
			str = "TGCErrorCodeDatabase";
			break;
		case TGCErrorCodeNetwork:
			str = "TGCErrorCodeNetwork";
			break;
		case TGCErrorCodeBluetooth:
			str = "TGCErrorCodeBluetooth";
			break;
		case TGCErrorCodeMasterDataNotExists:
			str = "TGCErrorCodeMasterDataNotExists";
			break;
		case TGCErrorCodeDebugDataInvalid:
			str = "TGCErrorCodeDebugDataInvalid";
			break;
		case TGCErrorCodeAPIKeyNotRegistered:
			str = "TGCErrorCodeAPIKeyNotRegistered";
			break;
		case TGCErrorCodeInvalidScanInterval:
			str = "TGCErrorCodeInvalidScanInterval";
			break;
		case TGCErrorCodePermissionDenied:
			str = "TGCErrorCodePermissionDenied";
			break;
		case TGCErrorCodeMasterDataFailedUpdate:
			str = "TGCErrorCodeMasterDataFailedUpdate";
			break;
		case TGCErrorCodeLocationAccess:
			str = "TGCErrorCodeLocationAccess";
			break;
		// Not reached for any listed constant, since every one has a case; str stays null only for
		// a constant added later without its own case.
		default:
			break;
		}
		return str;
	}
}
