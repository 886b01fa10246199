/*
 * Holds one chapter of a video (its vod id, chapter id, title, offset time and poster) and builds
 * it from a cursor row by column position.
 */
package qa.MozaicGO.Android.data;

import android.database.Cursor;

import java.io.Serializable;

import qa.MozaicGO.Android.sql.SQLTables;

public class Chapter implements Serializable {
	private static final long serialVersionUID = 2430812599628675573L;
	private String vodid="";
	private String id="";
	private String title="";
	private String offtime="";
	private String poster="";

	/**
	 * Takes arguments in the order the cursor factory passes them: vodid, id, title, offtime,
	 * poster.
	 */
	public Chapter(String vodid, String id, String title, String offtime,
			String poster) {
		super();
		this.vodid = vodid;
		this.id = id;
		this.title = title;
		this.offtime = offtime;
		this.poster = poster;
	}

	public Chapter() {
		super();
	}

	

	/**
	 * Returns null for a null cursor. It reads at the ordinal of each CHAPTER_PROJECTION constant,
	 * so the query's columns must follow that enum's order. The picture column becomes the poster.
	 */
	public static Chapter createFromCursorPosition(
			final Cursor cursor) {
		if (cursor == null)
			return null;

		return new Chapter(cursor.getString(SQLTables.CHAPTER_PROJECTION.vodid.ordinal()),
				cursor.getString(SQLTables.CHAPTER_PROJECTION.id.ordinal()),
				cursor.getString(SQLTables.CHAPTER_PROJECTION.title.ordinal()),
				cursor.getString(SQLTables.CHAPTER_PROJECTION.offtime.ordinal()),
				cursor.getString(SQLTables.CHAPTER_PROJECTION.picture.ordinal()));
	}


	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
	}


	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public String getOfftime() {
		return offtime;
	}


	public void setOfftime(String offtime) {
		this.offtime = offtime;
	}


	public String getPoster() {
		return poster;
	}


	public void setPoster(String poster) {
		this.poster = poster;
	}

}
