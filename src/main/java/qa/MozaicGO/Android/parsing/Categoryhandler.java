/*
 * Builds the list of Categories from a category-list response, along with the server's total count
 * and return code. categorylist creates the list, and each category element appends a new entry
 * and advances count. The field tags after it write into that latest entry. Matching ignores
 * nesting depth, so any id, name or similar tag is applied to the current category wherever it
 * appears. A parse error is printed and stops reading, keeping whatever was collected before it.
 */
package qa.MozaicGO.Android.parsing;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import qa.MozaicGO.Android.data.Categories;

public class Categoryhandler implements DTD {

    private ArrayList<Categories> catgoryData;
    /**
     * Index of the last appended category. It stays -1 until the first category tag, so a field
     * tag before one throws and ends parsing.
     */
    private int count = -1;
    private int categoryCount = 0;
    /**
     * Stays "0" when the response has no retcode element.
     */
    private String retCode = "0";

    public ArrayList<Categories> getCategories() {
        return catgoryData;
    }

    public String getRetCode() {
        return retCode;
    }

    /**
     * Value of counttotal as sent by the server, not the size of getCategories(); for example,
     * counttotal 40 with 10 category elements gives 40 here and a list of 10.
     */
    public int getCount() {
        return categoryCount;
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

                        if (name.equalsIgnoreCase(TAG_CATEGORYLIST)) {
                            // A categorylist tag must come before the first category; without it
                            // catgoryData is null and the add below throws.
                            catgoryData = new ArrayList<Categories>();

                        } else if (name.equalsIgnoreCase(TAG_CATGORY)) {

                            catgoryData.add(new Categories());
                            count++;

                        } else if (name.equalsIgnoreCase(TAG_ID) ) {

                            catgoryData.get(count).setCatid(parser.nextText());

                        } else if (name.equalsIgnoreCase(TAG_TYPE) ) {

                            catgoryData.get(count).setCattype(parser.nextText());

                        }  else if (name.equalsIgnoreCase(TAG_NAME) ) {

                            catgoryData.get(count).setCatname(parser.nextText());

                        }  else if (name.equalsIgnoreCase(TAG_TYPE) ) {

                            catgoryData.get(count).setCattype(parser.nextText());

                        }  else if (name.equalsIgnoreCase(TAG_POSTER) ) {

                            catgoryData.get(count).setCatposter(parser.nextText());

                        }  else if (name.equalsIgnoreCase(TAG_HASCHILDREN) ) {

                            catgoryData.get(count).setHaschildren(parser.nextText());

                        }  else if (name.equalsIgnoreCase(TAG_RATINGID) ) {

                            catgoryData.get(count).setRatingid(parser.nextText());

                        }  else if (name.equalsIgnoreCase(TAG_ISSUBSCRIBED) ) {

                            catgoryData.get(count).setIssubscribed(parser.nextText());

                        }  else if (name.equalsIgnoreCase(TAG_FOREIGNSN) ) {

                            catgoryData.get(count).setForeignsn(parser.nextText());

                        }  else if (name.equalsIgnoreCase(TAG_PARENTCATGORY) ) {

                            catgoryData.get(count).setParentcatid(parser.nextText());

                        }  else if (name.equalsIgnoreCase(TAG_COUNT) ) {

                            // A self-closing counttotal gives 0. Text that is not an integer
                            // throws NumberFormatException, which the catch turns into an early
                            // stop.
                            if (!parser.isEmptyElementTag())
                                categoryCount = Integer.parseInt(parser.nextText());
                            else
                                categoryCount = 0;

                        }  else if (name.equalsIgnoreCase(TAG_RETCODE) ) {

                            retCode = parser.nextText();

                        }

                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();

                        break;


                }

                eventType = parser.next();

            }


        } catch (Exception e) {

            e.printStackTrace();
        }


    }
}
