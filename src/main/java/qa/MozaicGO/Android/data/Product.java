/*
 * Each field is plain text stored as given, with no parsing or checking, next to a list of Price
 * objects. Serializable lets a Product be written out whole, which also needs every Price in the
 * list to be serializable.
 */
package qa.MozaicGO.Android.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A subscription product from a product list answer (parsing/ProductHandler). Strings default to
 * empty and the price list to an empty list, so none of them is null. The price is in hundredths.
 */
public class Product implements Serializable {
	/**
	 * Kept fixed so saved forms still read after compatible changes; a field added later is left
	 * null when an older form is read, since Java deserialization does not run the field
	 * initialisers that give the empty-string defaults.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The empty-string defaults hold only until a setter is handed null: every setter stores its
	 * argument unchecked.
	 */
	private String productid = "";
	private String productname = "";
	private String intro = "";
	private String price = "";
	private String starttime = "";
	private String endtime = "";
	private String type = "";
	private String continueable = "";
	private String priceobjectid = "";
	private String priceobjecttype = "";
	private String rentPeriod = "";
	private String isMain = "";
	private String issubscribed = "";
	private String isEnableOnlinePurchase = "";
	private String chargeMode = "";
	private String periodLength = "";
	private String chooseNumebr = "";
	private ArrayList<Price> prices = new ArrayList<Price>();

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public String getProductname() {
		return productname;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContinueable() {
		return continueable;
	}

	public void setContinueable(String continueable) {
		this.continueable = continueable;
	}

	public String getPriceobjectid() {
		return priceobjectid;
	}

	public void setPriceobjectid(String priceobjectid) {
		this.priceobjectid = priceobjectid;
	}

	public String getPriceobjecttype() {
		return priceobjecttype;
	}

	public void setPriceobjecttype(String priceobjecttype) {
		this.priceobjecttype = priceobjecttype;
	}

	public void setRentPeriod(String rentPeriod) {
		this.rentPeriod = rentPeriod;
	}

	public void setIsMain(String isMain) {
		this.isMain = isMain;
	}

	public void setIssubscribed(String issubscribed) {
		this.issubscribed = issubscribed;
	}

	public void setIsEnableOnlinePurchase(String isEnableOnlinePurchase) {
		this.isEnableOnlinePurchase = isEnableOnlinePurchase;
	}

	public void setChargeMode(String chargeMode) {
		this.chargeMode = chargeMode;
	}

	public void setPeriodLength(String periodLength) {
		this.periodLength = periodLength;
	}

	public String getChooseNumebr() {
		return chooseNumebr;
	}

	public void setChooseNumebr(String chooseNumebr) {
		this.chooseNumebr = chooseNumebr;
	}

	/**
	 * Returns the product's own list, not a copy, so adding to it changes this product.
	 */
	public ArrayList<Price> getPrices() {
		return prices;
	}

	/**
	 * Replaces the list reference; the passed list is then shared with the caller, and null is
	 * stored as given.
	 */
	public void setPrices(ArrayList<Price> prices) {
		this.prices = prices;
	}
}
