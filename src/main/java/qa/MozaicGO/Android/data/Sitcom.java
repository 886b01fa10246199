/*
 * Holds one row linking vod_vodid to vodid, with sitcomnum, vodtype and name, all strings that
 * default to empty. The five-argument constructor and createFromCursorPosition set every field at
 * once, and setters change single fields afterwards.
 */
package qa.MozaicGO.Android.data;

import android.database.Cursor;

import java.io.Serializable;

import qa.MozaicGO.Android.sql.SQLTables;

public class Sitcom implements Serializable {
	private static final long serialVersionUID = 2430812599628675573L;
	private String vod_vodid = "";
	private String vodid = "";
	private String sitcomnum = "";
	private String vodtype = "";
	private String name = "";
	
	public Sitcom() {};
	
	public Sitcom(String vod_vodid, String vodid, String sitcomnum,
			String vodtype, String name) {
		super();
		this.vod_vodid = vod_vodid;
		this.vodid = vodid;
		this.sitcomnum = sitcomnum;
		this.vodtype = vodtype;
		this.name = name;
	}

	/**
	 * A null cursor yields null. Otherwise the five columns are read by the ordinals of
	 * SITCOM_PROJECTION, so the cursor's columns must follow that enum's order. Because all five
	 * are strings, reordering either side shifts values into the wrong fields without any error.
	 */
	public static Sitcom createFromCursorPosition(Cursor c) {
		if (c == null) {
			return null;
		} else {
			return new Sitcom( c.getString(SQLTables.SITCOM_PROJECTION.vod_vodid.ordinal()),
							   c.getString(SQLTables.SITCOM_PROJECTION.vodid.ordinal()),
							   c.getString(SQLTables.SITCOM_PROJECTION.sitcomnum.ordinal()),
							   c.getString(SQLTables.SITCOM_PROJECTION.vodtype.ordinal()),
							   c.getString(SQLTables.SITCOM_PROJECTION.name.ordinal()));
		}
	}

	public String getVod_vodid() {
		return vod_vodid;
	}

	public void setVod_vodid(String vod_vodid) {
		this.vod_vodid = vod_vodid;
	}

	public String getVodid() {
		return vodid;
	}

	public void setVodid(String vodid) {
		this.vodid = vodid;
	}

	public String getSitcomnum() {
		return sitcomnum;
	}

	public void setSitcomnum(String sitcomnum) {
		this.sitcomnum = sitcomnum;
	}

	public String getVodtype() {
		return vodtype;
	}

	public void setVodtype(String vodtype) {
		this.vodtype = vodtype;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
