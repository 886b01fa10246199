/*
 * Parses a product listing with a pull parser into Product objects, each possibly holding Price
 * objects, and also keeps the return code and message. Start tags create objects or fill fields of
 * the current product or price, and the flags inPackage and isInPriceObject decide where id, name
 * and type go and which product fields are skipped. End tags clear those flags, add the finished
 * price to prices and attach that list to the current product.
 */
package qa.MozaicGO.Android.parsing;

import android.annotation.SuppressLint;
import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import qa.MozaicGO.Android.data.Price;
import qa.MozaicGO.Android.data.Product;

public class ProductHandler implements DTD {
	
	private ArrayList<Product> productData;
	private ArrayList<Price> prices;
	/**
	 * Index in productData of the product being filled, or -1 before the first one; monthlist does
	 * not reset it, so indexes line up only when one monthlist holds every product.
	 */
	private int productCount=-1;
	public String ret_code="";
	public String ret_msg="";
	private boolean inPackage=false;
	private Price price;
	private boolean isInPriceObject=false;
	
	public ProductHandler(){
		super();
		// A Price exists before any priceobject tag is seen, so a contenttype tag or an empty
		// priceobject that comes first works on this object.
		price=new Price();
	}
	
	public ArrayList<Product> getProductData(){
		return productData;
	}
	
	public String getRetCode(){
		return ret_code;
	}
	
	public String getRetMessage(){
		return ret_msg;
	}

	@SuppressLint("NewApi")
	public void parse(StringReader reader){
		XmlPullParser parser=Xml.newPullParser();
		int eventType;
		try{
			parser.setInput(reader);
			eventType=parser.getEventType();
			while(eventType!=XmlPullParser.END_DOCUMENT){
				String tag;
				switch(eventType){
				case XmlPullParser.START_TAG:
					tag=parser.getName();
					if(tag.equalsIgnoreCase("retcode")){
						ret_code=parser.nextText();
					}
					else if(tag.equalsIgnoreCase("retmsg")){
						ret_msg=parser.nextText();
					}
					else if(tag.equalsIgnoreCase("monthlist")){
						productData=new ArrayList<Product>();
					}
					else if(tag.equalsIgnoreCase("product")){
						// An empty product tag adds no Product and leaves productCount unchanged.
						if(parser.isEmptyElementTag()){
							//<product ... />
						}
						else{
							productData.add(new Product());
							productCount++;
						}
					}
					else if(tag.equalsIgnoreCase("package")){
						inPackage=true;
					}else if(tag.equalsIgnoreCase("priceobjects")){
						prices=new ArrayList<Price>();
					}else if(tag.equalsIgnoreCase("priceobject")){
						isInPriceObject=true;
						// An empty priceobject keeps the current Price. The pull parser still
						// reports its end tag, so that same object is added to prices again there.
						if(!parser.isEmptyElementTag()){
							price=new Price();
						}
						
					}else if(tag.equalsIgnoreCase("id")){
						//if is in priceobjects ,then set its id!
						if(!isInPriceObject && !inPackage){
							// The same routing holds for name and type: outside both a package and
							// a priceobject the value goes to the product, inside a priceobject it
							// goes to the price, and inside only a package it is dropped.
							productData.get(productCount).setProductid(parser.nextText());
						}else if(isInPriceObject){
							price.setPriceobjectid(parser.nextText());
						}
						
					}else if(tag.equalsIgnoreCase("name")){
						if(!isInPriceObject && !inPackage){
							productData.get(productCount).setProductname(parser.nextText());
						}else if(isInPriceObject){
							price.setPriceobjectname(parser.nextText());
						}	
					}else if(tag.equalsIgnoreCase("introduce")){
						if(!inPackage){
							productData.get(productCount).setIntro(parser.nextText());
						}
					}else if(tag.equalsIgnoreCase("price")){
						if(!inPackage){
							productData.get(productCount).setPrice(parser.nextText());
						}
					}else if(tag.equalsIgnoreCase("starttime")){
						if(!inPackage){
							productData.get(productCount).setStarttime(parser.nextText());
						}
					}else if(tag.equalsIgnoreCase("endtime")){
						// endtime and the tags after it, up to chooseNumber, are not checked
						// against inPackage, so inside a package they still overwrite fields of
						// the current product.
						productData.get(productCount).setEndtime(parser.nextText());
					}
					else if(tag.equalsIgnoreCase("type")){
						if(!isInPriceObject && !inPackage){
							productData.get(productCount).setType(parser.nextText());
						}else if(isInPriceObject){
							price.setType(parser.nextText());
						}
					}
					else if(tag.equalsIgnoreCase("continueable")){
						productData.get(productCount).setContinueable(parser.nextText());
					}else if(tag.equalsIgnoreCase("priceobjectid")){
						productData.get(productCount).setPriceobjectid(parser.nextText());
					}else if(tag.equalsIgnoreCase("priceobjecttype")){
						productData.get(productCount).setPriceobjecttype(parser.nextText());
					}else if(tag.equalsIgnoreCase("rentperiod")){
						productData.get(productCount).setRentPeriod(parser.nextText());
					}
					else if(tag.equalsIgnoreCase("isMain")){
						productData.get(productCount).setIsMain(parser.nextText());
					}
					else if(tag.equalsIgnoreCase("issubscribed")){
						productData.get(productCount).setIssubscribed(parser.nextText());
					}else if (tag.equals("isEnableOnlinePurchase")) {
						productData.get(productCount).setIsEnableOnlinePurchase(parser.nextText());
					}else if(tag.equalsIgnoreCase("chargeMode")){
						productData.get(productCount).setChargeMode(parser.nextText());
					}else if(tag.equalsIgnoreCase("periodLength")){
						productData.get(productCount).setPeriodLength(parser.nextText());
					}else if(tag.equalsIgnoreCase("chooseNumber")){
						productData.get(productCount).setChooseNumebr(parser.nextText());
					}
					else if(tag.equalsIgnoreCase("contenttype")){
						price.setContenttype(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					// nextText consumes its element's end tag, so only elements not read that way
					// reach this branch, and names here must match case exactly.
					tag=parser.getName();
					
					if(tag.equals("package")){
						inPackage=false;
					}else if(tag.equals("priceobject")){
						isInPriceObject=false;
						prices.add(price);
					}else if(tag.equals("priceobjects")){
						// Attaches the list built since the last priceobjects start to the current
						// product. prices is replaced rather than cleared at the next start, so
						// earlier products keep their own lists.
						productData.get(productCount).setPrices(prices);
					}
					
					break;
				}
				eventType=parser.next();
			}
			
		} catch(Exception e){
			e.printStackTrace();
		}
	}

}
