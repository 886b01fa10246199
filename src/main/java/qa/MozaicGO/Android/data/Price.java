/*
 * Serializable holder for a price object, with priceobjectid, priceobjectname, type, contenttype
 * and contentid stored as strings that default to empty. It declares no constructor, so callers
 * create it empty and fill it through setters.
 */
package qa.MozaicGO.Android.data;

import java.io.Serializable;

public class Price implements Serializable {
	private static final long serialVersionUID = 1L;


	private String priceobjectid = "";

	private String type = "";
	private String priceobjectname = "";
	private String contenttype = "";
	private String contentid = "";

	public String getPriceobjectid() {
		return priceobjectid;
	}
	public void setPriceobjectid(String priceobjectid) {
		this.priceobjectid = priceobjectid;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getPriceobjectname() {
		return priceobjectname;
	}
	public void setPriceobjectname(String priceobjectname) {
		this.priceobjectname = priceobjectname;
	}
	public String getContenttype() {
		return contenttype;
	}
	public void setContenttype(String contenttype) {
		this.contenttype = contenttype;
	}
	public String getContentid() {
		return contentid;
	}
	public void setContentid(String contentid) {
		this.contentid = contentid;
	}

}
