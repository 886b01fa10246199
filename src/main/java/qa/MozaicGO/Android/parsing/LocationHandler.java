/*
 * Reads a location lookup response into one Location object. retcode creates the object, and
 * retmsg, location and IP fill it. A parse error is printed and leaves what was already read.
 */
package qa.MozaicGO.Android.parsing;

import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

import qa.MozaicGO.Android.model.Location;

public class LocationHandler implements DTD {

    /**
     * Package-private, and null until a retcode tag is seen.
     */
    Location location;

    public Location getLocation() {
        return location;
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


                        if (name.equalsIgnoreCase(TAG_RETCODE)) {
                            // A second retcode replaces the object and drops the earlier fields.
                            location = new Location();
                            location.setRetcode(parser.nextText());


                        } else if (name.equals(TAG_RETMSG) ) {

                            location.setRetmsg(parser.nextText());

                        }

                        else if (name.equals(TAG_LOCATION) ) {
                            location.setLocation(parser.nextText());
                        }



                        else if (name.equals(TAG_IP) ) {
                            location.setIP(parser.nextText());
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
