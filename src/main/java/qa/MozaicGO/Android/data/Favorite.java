/*
 * Holds one row of the favorites table as three strings, each "0" until replaced.
 * createFromCursorPosition fills all three from the cursor's current row, looking up each column
 * index by name, so the caller must position the cursor on a row first.
 */
package qa.MozaicGO.Android.data;

import android.database.Cursor;

import java.io.Serializable;

import qa.MozaicGO.Android.sql.SQLTables;

public class Favorite implements Serializable {
	private static final long serialVersionUID = -2364777857875523756L;
	private String id = "0";
	private String favoId = "0";
	private String vodId = "0";
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFavoId() {
		return favoId;
	}
	public void setFavoId(String favoId) {
		this.favoId = favoId;
	}
	public String getVodId() {
		return vodId;
	}
	public void setVodId(String vodId) {
		this.vodId = vodId;
	}
	/**
	 * A null cursor gives null, not an empty Favorite; otherwise all three "0" defaults are
	 * replaced by the row's values.
	 */
	public static Favorite createFromCursorPosition(Cursor c) {
		if (c == null) {
			return null;

		} else {
			Favorite mFavorite = new Favorite();
			mFavorite.favoId = c.getString(c.getColumnIndex(SQLTables.FAVORITES_PROJECTION.favoid.name()));
			mFavorite.id = c.getString(c.getColumnIndex(SQLTables.FAVORITES_PROJECTION._id.name()));
			mFavorite.vodId = c.getString(c.getColumnIndex(SQLTables.FAVORITES_PROJECTION.vodid.name()));
			return mFavorite;
		}
	}
}
