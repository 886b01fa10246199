/*
 * Pulls the favourites and bookmark version strings, the return code and the uservalid flag from a
 * response. It matches tag names case-insensitively at any depth, and a parse error is printed
 * while keeping what was already read.
 */
package qa.MozaicGO.Android.parsing;

import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class HBHandler implements DTD {

    /**
     * Stays "0" when no retcode element is present.
     */
    private String retCode = "0";
    private boolean isValidUser = false;
    private String favoversion;
    /**
     * Both versions stay null if their elements are absent.
     */
    private String bookmarkversion;

    /**
     * Reports the uservalid element, and false when that element is absent.
     */
    public boolean hasValidProfile(){
        return isValidUser;
    }
    
    public String getFavVersion(){
        return favoversion;
    }
    
    public String getBookmarkVersion(){
        return bookmarkversion;
    }

    public String getRetCode() {
        return retCode;
    }





    public void parse(StringReader sr) {

        XmlPullParser parser = Xml.newPullParser();

        try {
            parser.setInput(sr);

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();

                        if (name.equalsIgnoreCase(TAG_FAV_VERSION)) {
                            favoversion = parser.nextText();

                        } else if (name.equalsIgnoreCase(TAG_BOOKMARK_VERSION) ) {

                        	bookmarkversion = parser.nextText();
                        } else if (name.equalsIgnoreCase(TAG_RETCODE) ) {

                            retCode = parser.nextText();

                        } else if (name.equalsIgnoreCase(TAG_VALID_USER) ) {

                        	// Boolean.parseBoolean gives true only for "true" in any letter case;
                        	// "1" or "yes" give false.
                        	isValidUser = Boolean.parseBoolean(parser.nextText());

                        }

                        break;


                }

                eventType = parser.next();

            }


        } catch (Exception e) {

            e.printStackTrace();
        }


    }
}
