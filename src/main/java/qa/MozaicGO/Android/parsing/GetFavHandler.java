/*
 * Reads a favourites response into Favorite entries plus its return code. favoritelist creates the
 * list, each content element adds a new Favorite, and id and favoId fill the most recent one. A
 * parse error is printed and leaves the partial list.
 */
package qa.MozaicGO.Android.parsing;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import qa.MozaicGO.Android.data.Favorite;

public class GetFavHandler implements DTD {

    private String retCode = "0";


    private static final String TAG_FAVORITELIST = "favoritelist";
    /**
     * Name used only by this response; the bookmark handler uses the same constant name for a
     * different element.
     */
    private static final String TAG_FAVOID = "favoId";

    private ArrayList<Favorite> mFavorites = null;
    private Favorite mFavorite = null;

    public String getRetCode() {
        return retCode;
    }

    public ArrayList<Favorite> getFavList(){
        return mFavorites;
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

                        if (name.equalsIgnoreCase(TAG_FAVORITELIST)) {
                            mFavorites = new ArrayList<Favorite>();

                        } else if (name.equalsIgnoreCase(TAG_CONTENT) ) {

                            mFavorite = new Favorite();
                            // Added to the list at once, so later setters update the entry already
                            // held by mFavorites.
                            mFavorites.add(mFavorite);

                        } else if (name.equalsIgnoreCase(TAG_RETCODE) ) {

                            retCode = parser.nextText();

                        } else if (name.equalsIgnoreCase(TAG_ID) ) {

                            // An id or favoId before the first content tag meets a null mFavorite
                            // and ends parsing.
                            mFavorite.setId(parser.nextText());

                        } else if (name.equalsIgnoreCase(TAG_FAVOID) ) {

                            mFavorite.setFavoId(parser.nextText());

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
