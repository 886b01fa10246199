package qa.MozaicGO.Android.data;

import android.database.Cursor;

import java.io.Serializable;

import qa.MozaicGO.Android.sql.SQLTables;

/**
 * One entry of the home carousel: the id of the VOD shown and its type. Row of the topslider
 * table.
 */
public class TopSlider implements Serializable {
	private static final long serialVersionUID = 1L;
	private String vodid;
	private String type;

	public String getVodid() {
		return vodid;
	}

	public void setVodid(String vodid) {
		this.vodid = vodid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns null for a null cursor. Otherwise reads the current row, so the caller must already
	 * have moved the cursor onto a row. Columns are found by name.
	 */
	public static TopSlider createFromCursorPosition(Cursor c) {
		if (c == null) {
			return null;
		}
		TopSlider slider = new TopSlider();
		slider.vodid = c.getString(c.getColumnIndex(SQLTables.TOP_SLIDER_PROJECTION.vodid.name()));
		slider.type = c.getString(c.getColumnIndex(SQLTables.TOP_SLIDER_PROJECTION.type.name()));
		return slider;
	}
}
