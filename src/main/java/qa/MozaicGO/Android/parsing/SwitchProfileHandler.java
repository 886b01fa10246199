/*
 * Reads only the retcode and retmsg texts of a response with a pull parser, ignoring every other
 * tag.
 */
package qa.MozaicGO.Android.parsing;

import android.annotation.SuppressLint;
import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class SwitchProfileHandler implements DTD {

	/**
	 * Both start as "-111" and keep that value when the tag is missing or parsing fails before it;
	 * retcode matches any case, retmsg only exact case.
	 */
	private String retcode="-111";
	private String retMsg="-111";

	public String getretCode() {
		return retcode;
	}
	
	public String getretMsg(){
		return retMsg;
	}
	
	@SuppressLint("NewApi")
	public void parse(StringReader reader) {
		XmlPullParser parser=Xml.newPullParser();
		int eventType;
		try {
			parser.setInput(reader);
			eventType=parser.getEventType();
			while(eventType!=XmlPullParser.END_DOCUMENT){
				switch(eventType){
				case XmlPullParser.START_TAG:
					String tag=parser.getName();
					if(tag.equalsIgnoreCase("retcode")){
						retcode=parser.nextText();
					}
					else if(tag.equals("retmsg")){
						retMsg=parser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					parser.getName();
					break;
					default:
						break;
				}
				eventType=parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
}
