/*
 * Reads the retcode, retmsg and url texts of a response with a pull parser and keeps them for the
 * getters.
 */
package qa.MozaicGO.Android.parsing;

import android.annotation.SuppressLint;
import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class UrlHandler implements DTD{
	
	/**
	 * retcode and retMsg start as "-111" and retUrl as empty, and each keeps that value when its
	 * tag is absent or parsing stops early.
	 */
	private String retcode="-111";
	private String retMsg="-111";
	private String retUrl="";
	
	public String getretCode() {
		return retcode;
	}
	
	public String getretMsg(){
		return retMsg;
	}
	
	public String getRetUrl(){
		return retUrl;
	}
	
	@SuppressLint("NewApi")
	public void parse(StringReader reader){
		XmlPullParser parser=Xml.newPullParser();
		int eventType;
		try{
			parser.setInput(reader);
			eventType=parser.getEventType();
			while(eventType!=XmlPullParser.END_DOCUMENT){
				switch(eventType){
				case XmlPullParser.START_TAG:
					String tag=parser.getName();
					// retcode matches any case, while retmsg and url match exact case only.
					if(tag.equalsIgnoreCase("retcode")){
						retcode=parser.nextText();
					}
					else if(tag.equals("retmsg")){
						retMsg=parser.nextText();
					}
					else if(tag.equals("retmsg")){
						retMsg=parser.nextText();
					}
					else if(tag.equals("url")){
						retUrl=parser.nextText();
						break;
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
