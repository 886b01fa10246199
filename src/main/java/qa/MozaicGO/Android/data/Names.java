/*
 * Holds one key/value pair attached to a vodid, with all three fields defaulting to empty strings.
 */
package qa.MozaicGO.Android.data;

import android.database.Cursor;

import java.io.Serializable;

import qa.MozaicGO.Android.sql.SQLTables;

public class Names implements Serializable {
	private static final long serialVersionUID = 2430812599628675573L;
	private String vodid = "";
	private String key = "";
	private String value = "";

	public Names() {};
	
	public Names(String vodid, String key, String value) {
		super();
		this.vodid = vodid;
		this.key = key;
		this.value = value;
	}

	/**
	 * Reads columns by position, using each NAMES_PROJECTION constant's ordinal as the column
	 * index. The cursor must therefore have been queried with exactly that projection in enum
	 * order. A null cursor yields null.
	 */
	public static Names createFromCursorPosition(Cursor c) {
		if (c == null) {
			return null;
		} else {
			return new Names(
					c.getString(SQLTables.NAMES_PROJECTION.vodid.ordinal()),
					c.getString(SQLTables.NAMES_PROJECTION.key.ordinal()),
					c.getString(SQLTables.NAMES_PROJECTION.value.ordinal()));
		}
	}


	public String getVodid() {
		return vodid;
	}

	public void setVodid(String vodid) {
		this.vodid = vodid;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
