/*
 * Reads a bookmark-list response into Bookmarks entries and also builds a comma-separated string
 * of their ids. bklist creates the list, and bookmark appends a fresh entry that id, fathervodid
 * and time then fill. retcode is kept apart. Errors are printed and end parsing, keeping the
 * partial results.
 */
package qa.MozaicGO.Android.parsing;

import android.text.TextUtils;
import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import qa.MozaicGO.Android.data.Bookmarks;

public class GetBookmarkHandler implements DTD {

    private String retCode = "0";


    /**
     * Element names used only by this response; this TAG_FAVOID is "fathervodid", unlike the one
     * in GetFavHandler.
     */
    private static final String TAG_BKLIST = "bklist";
    private static final String TAG_BOOKMARK = "bookmark";
    private static final String TAG_FAVOID = "fathervodid";
    private static final String TAG_TIME = "time";

    private ArrayList<Bookmarks> mBookmarks = null;
    private Bookmarks mBookmark = null;
    /**
     * Grows with every id tag across all bookmarks, in document order.
     */
    private String strIDs = "";

    public String getRetCode() {
        return retCode;
    }

    public ArrayList<Bookmarks> getBookmarkList(){
        return mBookmarks;
    }
    public String getBookMarkIds(){
        return strIDs;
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

                        if (name.equalsIgnoreCase(TAG_BKLIST)) {
                            mBookmarks = new ArrayList<Bookmarks>();

                        } else if (name.equalsIgnoreCase(TAG_BOOKMARK) ) {

                            mBookmark = new Bookmarks();
                            mBookmarks.add(mBookmark);

                        } else if (name.equalsIgnoreCase(TAG_RETCODE) ) {

                            retCode = parser.nextText();

                        } else if (name.equalsIgnoreCase(TAG_ID) ) {

                            // An id met before any bookmark tag throws on the null mBookmark and
                            // ends parsing.
                            mBookmark.setVodId(parser.nextText());


                            // TextUtils.isEmpty is true for null or "", so the first id is stored
                            // bare and each later one gets a comma prefix: ids 11 then 12 give
                            // "11,12".
                            if (TextUtils.isEmpty(strIDs)){
                                strIDs = mBookmark.getVodId();
                            } else {
                                strIDs += "," + mBookmark.getVodId();
                            }

                        } else if (name.equalsIgnoreCase(TAG_FAVOID) ) {

                            mBookmark.setFatVodId(parser.nextText());

                        } else if (name.equalsIgnoreCase(TAG_TIME) ) {

                            mBookmark.setTime(parser.nextText());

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
