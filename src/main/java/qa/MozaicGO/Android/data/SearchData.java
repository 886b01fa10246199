/*
 * Holds the text values of one search hit, each stored exactly as passed with no checks, so a
 * setter called twice keeps the last value and null is accepted.
 */
package qa.MozaicGO.Android.data;

/**
 * One hit of a search answer. Values stay null until set.
 */
public class SearchData {
	private String id;
	private String type;
	private String isfavorited;
	private String starttime;
	private String endtime;
	private String name;
	private String ratingid;

	/**
	 * Null until setId is called.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setIsfavorited(String isfavorited) {
		this.isfavorited = isfavorited;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRatingid(String ratingid) {
		this.ratingid = ratingid;
	}
}
