/*
 * Builds a list of Profile objects from a profile list response with a pull parser: profilelist
 * creates the list, each profile tag adds an entry, and id, password, name and
 * needSubscriberCnfmFlag fill the newest entry, with tag names matched ignoring case.
 */
package qa.MozaicGO.Android.parsing;

import android.annotation.SuppressLint;
import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import qa.MozaicGO.Android.model.Profile;

public class QueryProfileHandler implements DTD{
		
		private ArrayList<Profile> profileData;
		/**
		 * Index of the newest profile, or -1 before the first one; it is never reset, so a second
		 * profilelist leaves it past the end of the new list.
		 */
		private int count=-1;
		
		public ArrayList<Profile> getProfiles(){
			return profileData;
		}

		@SuppressLint("NewApi")
		public void parse(StringReader reader) {
			XmlPullParser parser=Xml.newPullParser();
			int eventtype;
			try{
				parser.setInput(reader);
				eventtype=parser.getEventType();
				while(eventtype!=XmlPullParser.END_DOCUMENT){
					String tag;
					switch(eventtype){
					case XmlPullParser.START_TAG:
						tag=parser.getName();
						if(tag.equalsIgnoreCase("profilelist")){
							profileData=new ArrayList<Profile>();
						}
						else if(tag.equalsIgnoreCase("profile")){ //profile节点
							profileData.add(new Profile());
							count++;
						}
						else if(tag.equalsIgnoreCase("id")){
							profileData.get(count).setId(parser.nextText());
						}
						else if(tag.equalsIgnoreCase("password")){
							profileData.get(count).setPassword(parser.nextText());
						}
						else if(tag.equalsIgnoreCase("name")){
							profileData.get(count).setName(parser.nextText());
						}
						else if(tag.equalsIgnoreCase("needSubscriberCnfmFlag")){
							profileData.get(count).setNeedSubscriberCnfmFlag(parser.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						tag=parser.getName();
						break;
					}
					eventtype=parser.next();
				}
			}catch(Exception e){
				// A field tag before any profile tag, or a profile tag before profilelist, throws;
				// the exception is printed here and parsing ends with the data read so far.
				e.printStackTrace();
			}
		}	
	}
