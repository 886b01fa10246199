/*
 * Holds a content category as ten string fields and builds one from a cursor row in two ways. One
 * factory fills a Categories by column position. The other maps a category row onto a Vod by
 * column name, copying the id, category id, name and first poster.
 */
package qa.MozaicGO.Android.data;

import android.database.Cursor;

import java.io.Serializable;

import qa.MozaicGO.Android.sql.SQLTables;

public class Categories implements Serializable {
	private static final long serialVersionUID = 2430812599628675573L;
	private String _id = "";
	private String catid = "";
	private String catname = "";
	private String cattype = "";
	private String catposter = "";
	private String haschildren = "";
	private String ratingid = "";
	private String issubscribed = "";
	private String foreignsn = "";
	private String parentcatid = "";

	/**
	 * Short form for a category known only by id, name and parent id; every other field stays an
	 * empty string.
	 */
	public Categories(String catid, String catname, String parentcatid) {
		super();
		this.catid = catid;
		this.catname = catname;
		this.parentcatid = parentcatid;
	}

	/**
	 * Full form, taking fields in the same order the cursor factory below reads them, from _id to
	 * parentcatid.
	 */
	public Categories(String _id, String catid, String catname, String cattype,
			String catposter, String haschildren, String ratingid,
			String issubscribed, String foreignsn, String parentcatid) {
		super();
		this._id = _id;
		this.catid = catid;
		this.catname = catname;
		this.cattype = cattype;
		this.catposter = catposter;
		this.haschildren = haschildren;
		this.ratingid = ratingid;
		this.issubscribed = issubscribed;
		this.foreignsn = foreignsn;
		this.parentcatid = parentcatid;
	}

	

	public Categories() {
		super();
	}

	/**
	 * Returns null for a null cursor. Each field is read at the ordinal of its
	 * CATEGORIES_PROJECTION constant, so the query must list its columns in that enum's order.
	 */
	public static Categories createFromCursorPosition(final Cursor cursor) {
		if (cursor == null)
			return null;
		Categories cat = new Categories();
		cat.set_id(cursor.getString(SQLTables.CATEGORIES_PROJECTION._id.ordinal()));
		cat.setCatid(cursor.getString(SQLTables.CATEGORIES_PROJECTION.catid.ordinal()));
		cat.setCatname(cursor.getString(SQLTables.CATEGORIES_PROJECTION.catname	.ordinal()));
		cat.setCattype(cursor.getString(SQLTables.CATEGORIES_PROJECTION.cattype.ordinal()));
		cat.setCatposter(cursor.getString(SQLTables.CATEGORIES_PROJECTION.catposter.ordinal()));
		cat.setHaschildren(cursor.getString(SQLTables.CATEGORIES_PROJECTION.haschildren.ordinal()));
		cat.setRatingid(cursor.getString(SQLTables.CATEGORIES_PROJECTION.ratingid.ordinal()));
		cat.setIssubscribed(cursor.getString(SQLTables.CATEGORIES_PROJECTION.issubscribed.ordinal()));
		cat.setForeignsn(cursor.getString(SQLTables.CATEGORIES_PROJECTION.foreignsn.ordinal()));
		cat.setParentcatid(cursor.getString(SQLTables.CATEGORIES_PROJECTION.parentcatid.ordinal()));
		return cat;
	}

	/**
	 * Unlike the factory above, this one finds columns by name, so column order does not matter
	 * here. getColumnIndexOrThrow throws IllegalArgumentException when a column is missing. Only
	 * _id, catid, catname and catposter are copied into the Vod.
	 */
	public static Vod createFromCursorPositionVod(Cursor cursor) {
		Vod vod = null;
		if (cursor == null) {
			return vod;
		} else {
			vod = new Vod();
			vod.setId(cursor.getString(cursor.getColumnIndexOrThrow(SQLTables.CATEGORIES_PROJECTION._id.name())));
			vod.setCatid(cursor.getString(cursor.getColumnIndexOrThrow(SQLTables.CATEGORIES_PROJECTION.catid.name())));
			vod.setName(cursor.getString(cursor.getColumnIndexOrThrow(SQLTables.CATEGORIES_PROJECTION.catname.name())));
			// catposter can hold several posters separated by commas, and only the first is kept;
			// for example, "a.jpg,b.jpg" becomes "a.jpg", while a value with no comma is used
			// whole.
			String posters=cursor.getString(cursor.getColumnIndexOrThrow(SQLTables.CATEGORIES_PROJECTION.catposter.name()));
			if(posters.indexOf(",")!=-1){
				vod.setPoster(posters.substring(0, posters.indexOf(",")));
			}else {
				vod.setPoster(posters);
			}

		}
		return vod;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getCatid() {
		return catid;
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}

	public String getCatname() {
		return catname;
	}

	public void setCatname(String catname) {
		this.catname = catname;
	}

	public String getCattype() {
		return cattype;
	}

	public void setCattype(String cattype) {
		this.cattype = cattype;
	}

	public String getCatposter() {
		return catposter;
	}

	public void setCatposter(String catposter) {
		this.catposter = catposter;
	}

	public String getHaschildren() {
		return haschildren;
	}

	public void setHaschildren(String haschildren) {
		this.haschildren = haschildren;
	}

	public String getRatingid() {
		return ratingid;
	}

	public void setRatingid(String ratingid) {
		this.ratingid = ratingid;
	}

	public String getIssubscribed() {
		return issubscribed;
	}

	public void setIssubscribed(String issubscribed) {
		this.issubscribed = issubscribed;
	}

	public String getForeignsn() {
		return foreignsn;
	}

	public void setForeignsn(String foreignsn) {
		this.foreignsn = foreignsn;
	}

	public String getParentcatid() {
		return parentcatid;
	}

	public void setParentcatid(String parentcatid) {
		this.parentcatid = parentcatid;
	}

	

}
