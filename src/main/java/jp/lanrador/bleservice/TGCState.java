/*
 * Lists the states that a scan listener's changeState receives, and converts each state to its
 * constant name.
 */
package jp.lanrador.bleservice;

/**
 * AbstractTGCActivity and AbstractTGCFragment start scanning automatically when
 * TGCLanradorManagerStatePrepared arrives, if startScan was used.
 */
public enum TGCState {
	/** TagCastの停止状態 */
	TGCLanradorManagerStateStopped,
	/** TagCastの一時停止状態 */
	TGCLanradorManagerStateSuspend,
	/** TagCastの待機状態 */
	TGCLanradorManagerStateWaiting,
	/** TagCastのScan開始状態 */
	TGCLanradorManagerStateStarting,
	/** TagCastのScan準備状態 */
	TGCLanradorManagerStatePreparing,
	/** TagCastのScan準備完了状態 */
	TGCLanradorManagerStatePrepared,
	/** TagCastのScanメンテナンス状態 */
	TGCLanradorManagerStateMaintenance;
	
	
	/**
	 * TGCStateをStringに変換します。
	 * 
	 * @param type TGCState
	 * @return String
	 */
	public static String toString(TGCState type){
		String str = null;
		// There is no null check, so a null state throws NullPointerException at the switch;
		// otherwise the result equals the constant's name, e.g. TGCLanradorManagerStatePrepared
		// gives "TGCLanradorManagerStatePrepared".
		switch (type) {
		case TGCLanradorManagerStateStopped:
			str = "TGCLanradorManagerStateStopped";
			break;
		case TGCLanradorManagerStateSuspend:
			str = "TGCLanradorManagerStateSuspend";
			break;
		case TGCLanradorManagerStateWaiting:
			str = "TGCLanradorManagerStateWaiting";
			break;
		case TGCLanradorManagerStateStarting:
			str = "TGCLanradorManagerStateStarting";
			break;
		case TGCLanradorManagerStatePreparing:
			str = "TGCLanradorManagerStatePreparing";
			break;
		case TGCLanradorManagerStatePrepared:
			str = "TGCLanradorManagerStatePrepared";
			break;
		case TGCLanradorManagerStateMaintenance:
			str = "TGCLanradorManagerStateMaintenance";
			break;
		// Not reached for any current constant; str stays null only for a constant added later
		// without a case.
		default:
			break;
		}
		return str;
	}
}
