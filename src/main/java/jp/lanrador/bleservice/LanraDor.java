/*
 * Holds one detected beacon: its spot ID, entity number, type, signal strength (rssi), distance
 * level and extra string details. Package-private factories build it either from separate values
 * or from a jp.lanrador.f.b object. Package-private setters later add lanradorId and update the
 * distance. setType resolves the type string and pins paper beacons to the proximity level, which
 * setDistanceLevel then refuses to change. rssi, lanradorId and secFrame can be read only through
 * private getters, each gated by a code or a stored preference flag.
 */
package jp.lanrador.bleservice;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TagCastのBeaconに対応するクラス
 */
public final class LanraDor {
	/**
	 * Value that getRssi returns in place of the reading when its access check fails.
	 */
	private static final int MIN_RSSI = -999;
	
	private String spotId, entityNumber;
	private TGCDistanceLevel distanceLevel;
	private int rssi;
	/**
	 * Kept as the very reference it was given, so later changes to that map show up in getDetails,
	 * equals, hashCode, toString and toJson.
	 */
	private Map<String, String> details;
	/**
	 * Stays null until setLanradorId is called, because neither constructor sets it; toJson and
	 * toString leave it out.
	 */
	private String lanradorId;
	/**
	 * Filled only by the constructor that takes a jp.lanrador.f.b; it is null for instances made
	 * by the other factory.
	 */
	private String secFrame;
	//typeが判定できなかった場合のデフォルト値
	private TGCType tgcType = TGCType.TGCTypeNormalBeacon;
	
	/**
	 * setType runs last so that a paper beacon's forced Proximity level replaces the distanceLevel
	 * argument instead of being overwritten by it; the second constructor keeps the same order.
	 */
	private LanraDor(String spotId, String entityNumber, String tgcType, int rssi, TGCDistanceLevel distanceLevel, Map<String, String> details) {
		this.spotId = spotId;
		this.entityNumber = entityNumber;
		this.rssi = rssi;
		this.distanceLevel = distanceLevel;
		this.details = details;
		setType(tgcType);
	}
	
	private LanraDor(jp.lanrador.f.b spot, int rssi, TGCDistanceLevel distanceLevel){
		this.spotId = spot.b();
		this.entityNumber = spot.c();
		this.rssi = rssi;
		this.distanceLevel = distanceLevel;
		this.details = spot.h();
		this.secFrame = spot.d();
		setType(spot.e());
	}
	
	static LanraDor createLanraDor(String spotid, String entity, String type, int rssi, TGCDistanceLevel distanceLevel, Map<String, String> details){
		return new LanraDor(spotid, entity, type, rssi, distanceLevel, details);
	}
	
	static LanraDor createLanraDor(jp.lanrador.f.b spot,int rssi, TGCDistanceLevel distanceLevel){
		return new LanraDor(spot, rssi, distanceLevel);
	}

	/**
	 * lanradorId and secFrame are not part of equality. hashCode uses the same six fields, so equal
	 * objects always hash the same.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LanraDor other = (LanraDor) obj;
		if (details == null) {
			if (other.details != null)
				return false;
		} else if (!details.equals(other.details))
			return false;
		if (distanceLevel != other.distanceLevel)
			return false;
		if (entityNumber == null) {
			if (other.entityNumber != null)
				return false;
		} else if (!entityNumber.equals(other.entityNumber))
			return false;
		// Because rssi takes part, two readings of the same spot that differ only in signal
		// strength, say -60 and -61, are not equal.
		if (rssi != other.rssi)
			return false;
		if (spotId == null) {
			if (other.spotId != null)
				return false;
		} else if (!spotId.equals(other.spotId))
			return false;
		if (tgcType != other.tgcType)
			return false;
		return true;
	}

	/**
	 * 追加データ
	 * 
	 * @return マップ
	 */
	public Map<String, String> getDetails(){
		return details;
	}
	
	/**
	 * Distance
	 * 
	 * @return DistanceLevel
	 */
	public TGCDistanceLevel getDistanceLevel(){
		return distanceLevel;
	}
	
	/**
	 * エンティティ番号
	 * 
	 * @return エンティティ番号
	 */
	public String getEntityNumber(){
		return entityNumber;
	}
	
	/**
	 * スポットID
	 * 
	 * @return スポットID
	 */
	public String getSpotId(){
		return spotId;
	}

	
	/**
	 * BeaconのType
	 * @return TGCType
	 */
	public TGCType getTgcType(){
		// Replaces a null type with TGCTypeNormalBeacon and stores it, so this getter can write
		// the field; toString and setDistanceLevel both go through it.
		if(tgcType == null){
			tgcType = TGCType.TGCTypeNormalBeacon;
		}
		return tgcType;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each step multiplies the running total by 31 before adding the next field. rssi has
		// three steps after it, so each unit of rssi moves the result by 31^3 = 29791, wrapping on
		// int overflow.
		result = prime * result + ((details == null) ? 0 : details.hashCode());
		result = prime * result
				+ ((distanceLevel == null) ? 0 : distanceLevel.hashCode());
		result = prime * result + rssi;
		result = prime * result
				+ ((entityNumber == null) ? 0 : entityNumber.hashCode());
		result = prime * result + ((spotId == null) ? 0 : spotId.hashCode());
		result = prime * result + ((tgcType == null) ? 0 : tgcType.hashCode());
		return result;
	}

	/**
	 * Ignored for paper beacons: passing TGCDistanceLevelLong to one leaves it at the
	 * TGCDistanceLevelProximity that setType set.
	 */
	void setDistanceLevel(TGCDistanceLevel distanceLevel){
		if(getTgcType() != TGCType.TGCTypePaperBeacon){
			this.distanceLevel = distanceLevel;			
		}
	}
	
	void setLanradorId(String lanradorId){
		this.lanradorId = lanradorId;
	}
	
	/**
	 * このインスタンスをJSONに変換する。
	 * 
	 * @return JSONObject
	 * @throws JSONException
	 */
	public JSONObject toJson() throws JSONException{
		// Null fields are written as empty strings rather than dropped, so the keys spotId,
		// entityNumber, distanceLevel, tgcType and data are all present. details becomes a nested
		// JSONObject under data, while rssi, lanradorId and secFrame are not written.
		JSONObject json = new JSONObject();
		json.put("spotId", (spotId == null) ? "" : spotId);
		json.put("entityNumber", (entityNumber == null) ? "" : entityNumber);
		json.put("distanceLevel", (distanceLevel == null) ? "" : TGCDistanceLevel.toString(distanceLevel));
		json.put("tgcType", (tgcType == null) ? "" : TGCType.toString(tgcType));
		// contents
		Object contents = (details == null) ? "" : new JSONObject(details);
		json.put("data", contents);
		return json;
	}
	
	/**
	 * When g.b(type) returns null, the field keeps its TGCTypeNormalBeacon default; a paper type
	 * also forces distanceLevel to Proximity, whatever the constructor was given.
	 */
	private void setType(String type){
		TGCType t = null;
		if((t = g.b(type)) != null){
			tgcType = t;
			if(tgcType == TGCType.TGCTypePaperBeacon){
				distanceLevel = TGCDistanceLevel.TGCDistanceLevelProximity;
			}
		}
		
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("LanraDor [");
		builder.append("spotId=").append((spotId == null) ? "" : spotId).append(", ");
		builder.append("entityNumber=").append((entityNumber == null) ? "" : entityNumber).append(", ");
		builder.append("distanceLevel=").append((distanceLevel == null) ? "" : distanceLevel).append(", ");
		builder.append("details=").append((details == null) ? "" : details).append(", ");
		builder.append("tgcType=").append(getTgcType());
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Logs a message and returns MIN_RSSI unless code equals jp.lanrador.b.b.a_2.f() or the
	 * "access_uuid" flag in the private "lanrador_pref" preferences is true.
	 */
	private int getRssi(Context context, int code){
		if(code != jp.lanrador.b.b.a_2.f() && !context.getSharedPreferences("lanrador_pref", 0).getBoolean("access_uuid", false)){
			jp.lanrador.h.a_2.a("Your application can't access");
			return MIN_RSSI;
		}
		return rssi;
	}
	
	/**
	 * Same gate as getRssi, but a failed check returns null rather than a sentinel.
	 */
	private String getLanradorId(Context context, int code){
		if(code != jp.lanrador.b.b.a_2.f() && !context.getSharedPreferences("lanrador_pref", 0).getBoolean("access_uuid", false)){
			jp.lanrador.h.a_2.a("Your application can't access");
			return null;
		}
		return lanradorId;
	}
	
	/**
	 * Checks the "access_sec_frame" flag instead of "access_uuid", so access to secFrame is
	 * granted separately from rssi and lanradorId.
	 */
	private String getSecFrame(Context context, int code){
		if(code != jp.lanrador.b.b.a_2.f() && !context.getSharedPreferences("lanrador_pref", 0).getBoolean("access_sec_frame", false)){
			jp.lanrador.h.a_2.a("Your application can't access");
			return null;
		}
		return secFrame;
	}
}
