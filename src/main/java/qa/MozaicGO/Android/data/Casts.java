/*
 * Holds one cast entry of a video (vod id, cast id, role type and name) and builds it from a
 * cursor row by column position.
 */
package qa.MozaicGO.Android.data;

import android.database.Cursor;

import java.io.Serializable;

import qa.MozaicGO.Android.sql.SQLTables;

public class Casts implements Serializable {
	private static final long serialVersionUID = 2430812599628675573L;
	private String vodid = "";
	private String castId = "";
	private String roleType = "";
	private String castName = "";
	/**
	 * Takes arguments in the same order the cursor factory passes them: vodid, castId, roleType,
	 * castName.
	 */
	public Casts(String vodid, String castId, String roleType, String castName) {
		super();
		this.vodid = vodid;
		this.castId = castId;
		this.roleType = roleType;
		this.castName = castName;
	}
	
	public Casts(){
		
	}
	
	/**
	 * Returns null for a null cursor. Columns are read at the ordinal of each CASTINFO_PROJECTION
	 * constant, so the cursor must have been queried with its columns in exactly that enum order,
	 * or the fields get each other's values.
	 */
	public static Casts createFromCursorPosition(final Cursor cursor) {
		if (cursor == null)
			return null;

		return new Casts(cursor.getString(SQLTables.CASTINFO_PROJECTION.vodid.ordinal()),
				cursor.getString(SQLTables.CASTINFO_PROJECTION.castId.ordinal()),
				cursor.getString(SQLTables.CASTINFO_PROJECTION.roleType.ordinal()),
				cursor.getString(SQLTables.CASTINFO_PROJECTION.castName.ordinal()));
	}
	public String getVodid() {
		return vodid;
	}
	public void setVodid(String vodid) {
		this.vodid = vodid;
	}
	public String getCastId() {
		return castId;
	}
	public void setCastId(String castId) {
		this.castId = castId;
	}
	public String getRoleType() {
		return roleType;
	}
	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}
	public String getCastName() {
		return castName;
	}
	public void setCastName(String castName) {
		this.castName = castName;
	}
}
