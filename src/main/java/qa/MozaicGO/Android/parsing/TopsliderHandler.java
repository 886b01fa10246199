/*
 * Parses a content list with a pull parser into TopSlider items, storing each item's id as its vod
 * id along with its type, and also keeps the return code. contentlist creates the list, and each
 * content tag adds an item that the next id and type tags fill.
 */
package qa.MozaicGO.Android.parsing;

import android.annotation.SuppressLint;
import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import qa.MozaicGO.Android.data.TopSlider;

public class TopsliderHandler implements DTD{
	
	private ArrayList<TopSlider> sliderData;
	/**
	 * Index of the newest item, or -1 until the first content tag; an id or type tag seen before
	 * it throws and ends parsing.
	 */
	private int count=-1;
	/**
	 * Stays null when no retcode tag is read.
	 */
	private String retCode=null;
	
	public ArrayList<TopSlider> getTopList(){
		return sliderData;
	}
	
	public String getretCode(){
		return retCode;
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
					if(tag.equalsIgnoreCase("contentlist")){
						sliderData=new ArrayList<TopSlider>();
					}
					else if(tag.equalsIgnoreCase("content")){
						sliderData.add(new TopSlider());
						count++;
					}
					else if(tag.equalsIgnoreCase("id")){
						sliderData.get(count).setVodid(parser.nextText());
					}
					else if(tag.equalsIgnoreCase("type")){
						sliderData.get(count).setType(parser.nextText());
					}
					else if(tag.equalsIgnoreCase("retcode")){
						retCode=parser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					tag=parser.getName();
					break;
					
				}
				eventType=parser.next();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
