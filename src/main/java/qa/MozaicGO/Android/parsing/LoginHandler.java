/*
 * Reads a login response with a pull parser into one Login object: a LoginResp start tag creates
 * it, and each known child tag fills one field from its text, with tag names matched ignoring
 * case. Callers run parse and then read the result through getLoginData.
 */
package qa.MozaicGO.Android.parsing;

import android.annotation.SuppressLint;
import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

import qa.MozaicGO.Android.model.Login;

public class LoginHandler implements DTD {

	/**
	 * Stays null until parse meets a LoginResp tag; a later LoginResp replaces it with a new
	 * object.
	 */
	private Login loginData;

	public Login getLoginData() {
		return loginData;
	}

	@SuppressLint("NewApi")
	public void parse(StringReader reader) {
		XmlPullParser parser=Xml.newPullParser();
		int eventType;
		try{
			parser.setInput(reader);
			eventType=parser.getEventType();
			
			while(eventType!=XmlPullParser.END_DOCUMENT){
				switch(eventType){
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tag=parser.getName();
					if(tag.equalsIgnoreCase("LoginResp")){//LoginResp节点
						loginData=new Login();
					}
					else if(tag.equalsIgnoreCase("enctytoken")){
						// nextText leaves the parser on this element's end tag, which the next()
						// call below steps past. A child tag seen before LoginResp finds loginData
						// null, and the catch then ends parsing.
						loginData.setEnctytoken(parser.nextText());
					}
					else if(tag.equalsIgnoreCase("encryptiontype")){
						loginData.setEncryptiontype(parser.nextText());
					}
					else if(tag.equalsIgnoreCase("platformcode")){
						loginData.setPlatformcode(parser.nextText());
					}
					else if(tag.equalsIgnoreCase("rootCerAddr")){
						loginData.setRootCerAddr(parser.nextText());
					}
					else if(tag.equalsIgnoreCase("version")){
						loginData.setVersion(parser.nextText());
					}
					else if(tag.equalsIgnoreCase("epgurl")){
						loginData.setEpgurl(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					parser.getName();
					break;
				}
				eventType=parser.next();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
