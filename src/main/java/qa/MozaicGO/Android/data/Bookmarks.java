/*
 * Holds one bookmark row as strings and builds it from the current row of a database cursor,
 * finding each column by the name of the matching bookmarks projection constant.
 */
package qa.MozaicGO.Android.data;

import android.database.Cursor;

import java.io.Serializable;

import qa.MozaicGO.Android.sql.SQLTables;

public class Bookmarks implements Serializable {

	private static final long serialVersionUID = 2430812599628675573L;
	private String _id = "";
	/**
	 * Defaults hold until overwritten: vodId "0", fatVodId "-1", time "0". The three-argument
	 * constructor leaves vodId at "0".
	 */
	private String vodId = "0";
	private String fatVodId = "-1";
	private String time = "0";

	public Bookmarks() {

	}

	public Bookmarks(String id, String fatvodid, String time) {
		this._id = id;
		this.fatVodId = fatvodid;
		this.time = time;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getVodId() {
		return vodId;
	}

	public void setVodId(String vodId) {
		this.vodId = vodId;
	}

	public String getFatVodId() {
		return fatVodId;
	}

	public void setFatVodId(String fatVodId) {
		this.fatVodId = fatVodId;
	}

	/**
	 * Returns null for a null cursor. Otherwise it reads _id, vodid and fatvodid from the row the
	 * cursor is already on. Time is not read, so it keeps its default "0".
	 */
	public static Bookmarks createFromCursorPosition(Cursor cursor) {

		Bookmarks mBookmarks = null;

		if (cursor == null)
			return mBookmarks;
		else {
			mBookmarks = new Bookmarks();
			mBookmarks._id = cursor.getString(cursor
					.getColumnIndex(SQLTables.BOOKMARKS_PROJECTION._id.name()));
			mBookmarks.vodId = cursor.getString(cursor
					.getColumnIndex(SQLTables.BOOKMARKS_PROJECTION.vodid.name()));
			mBookmarks.fatVodId = cursor.getString(cursor
					.getColumnIndex(SQLTables.BOOKMARKS_PROJECTION.fatvodid.name()));
		}
		return mBookmarks;
	}
}
