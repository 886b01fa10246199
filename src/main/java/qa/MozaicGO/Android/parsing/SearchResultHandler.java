/*
 * Parses a search response with a pull parser into a list of SearchData items. It also keeps the
 * return code and message, the total count, and a comma-joined string of every item id in document
 * order. Each content tag creates an item that the field tags after it fill, so search points at
 * the newest item.
 */
package qa.MozaicGO.Android.parsing;

import android.annotation.SuppressLint;
import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import qa.MozaicGO.Android.MainActivity;
import qa.MozaicGO.Android.data.SearchData;
import qa.MozaicGO.Android.utils.Log;

public class SearchResultHandler implements DTD {

	private ArrayList<SearchData> searchData;
	private SearchData search=null;
	private String TAG = MainActivity.class.getSimpleName();
	/**
	 * Stays -1 unless a counttotal tag with a parsable integer is read.
	 */
	private	int searchCount=-1;
	private String retcode="";
	private String retmsg="";
	/**
	 * Ids are joined as their tags are read: ids 12 and then 34 give "12,34". An empty id while
	 * the string is still empty leaves it empty, so the next id starts the string.
	 */
	private String searchVodIds="";
	
	public SearchResultHandler(){
		super();
		Log.e(TAG, "in search Handler");
	}

	public ArrayList<SearchData> getSearchDatas(){
		return searchData;
	}
	
	public String getRetcode(){
		return retcode;
	}
	
	public String getRetMsg(){
		return retmsg;
	}
	
	public int getSearchCount(){
		return searchCount;
	}

	public String getSearchVodIds(){
		return searchVodIds;
	}
	
	@SuppressLint("NewApi")
	public void parse(StringReader reader){
		XmlPullParser parser=Xml.newPullParser();
		int eventType;
		try{
			parser.setInput(reader);
			eventType=parser.getEventType();
			String tag;
			
			while(eventType!=XmlPullParser.END_DOCUMENT){
				// errors inside a start tag are logged there and parsing goes on; any other error is
				// logged here and parsing stops
				try{
					switch(eventType){
					case XmlPullParser.START_DOCUMENT:
						Log.d(TAG, "START_DOCUMENT");
						break;
					case XmlPullParser.START_TAG:
						try{
							tag=parser.getName();
							if(tag.equalsIgnoreCase("retcode")){
								retcode=parser.nextText();
							}
							else if(tag.equals("retmsg")){
								retmsg=parser.nextText();
							}
							else if(tag.equalsIgnoreCase("contentlist")){
								searchData=new ArrayList<SearchData>();
							}
							else if(tag.equalsIgnoreCase("content")){
								search=new SearchData();
								searchData.add(search);
							}
							else if(tag.equalsIgnoreCase("counttotal")){
								// A non-numeric counttotal throws inside the start-tag try, so
								// searchCount keeps its previous value.
								searchCount=Integer.parseInt(parser.nextText());
							}
							else if(tag.equalsIgnoreCase("id")){
								// An id before any content tag finds search null; the exception is
								// caught below, printed, and parsing moves on to the next event.
								search.setId(parser.nextText());						
								Log.e(TAG, "id="+search.getId());
								if(searchVodIds.equals("")){
									searchVodIds=search.getId();
								}else{
									searchVodIds=searchVodIds+","+search.getId();
								}
							}
							else if(tag.equalsIgnoreCase("type")){
								search.setType(parser.nextText());
							}
							else if(tag.equalsIgnoreCase("isfavorited")){
								search.setIsfavorited(parser.nextText());
							}
							else if(tag.equalsIgnoreCase("starttime")){
								search.setStarttime(parser.nextText());
							}
							else if(tag.equalsIgnoreCase("endtime")){
								search.setEndtime(parser.nextText());
							}
							else if(tag.equalsIgnoreCase("name")){
								search.setName(parser.nextText());
							}else if(tag.equalsIgnoreCase("ratingid")){
								search.setRatingid(parser.nextText());
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						break;
					case XmlPullParser.END_TAG:
						tag=parser.getName();
						break;
					}
					eventType=parser.next();
				}catch(Exception e){
					e.printStackTrace();
					break;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}	
	
}
