/*
 * Reads an authentication response with a pull parser into one Authantication object. The object
 * is created when AuthenticateResp opens, so every recognised child must follow that tag. A field
 * met before it throws, and the catch then leaves authData null. Once a non-empty verimatrix
 * element has been seen, later csmip, retmsg, csmport and vksaddr values are skipped, while
 * retcode and userID are always taken.
 */
package qa.MozaicGO.Android.parsing;

import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

import qa.MozaicGO.Android.model.Authantication;

public class AuthanticationHandler implements DTD {

    private Authantication authData;
    /**
     * Not reset between parse calls, so a second parse on the same handler keeps skipping those
     * fields if the first one saw a non-empty verimatrix.
     */
    private int authCount = 0;

    public Authantication getAuthData() {
        return authData;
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


                        if (name.equalsIgnoreCase(TAG_AUTHRESP)) {

                            // A second AuthenticateResp replaces the object and drops the fields
                            // read so far.
                            authData = new Authantication();

                        }


                        else if (name.equalsIgnoreCase(TAG_RETCODE) ) {

                            authData.setRetretcode(parser.nextText());

                        } else if (name.equalsIgnoreCase(TAG_VERMATRIX) ) {

                            // A self-closing verimatrix element does not count, so the fields that
                            // follow it stay readable.
                            if (!parser.isEmptyElementTag())
                            {
                                authCount++;
                            }
                        } else if (name.equalsIgnoreCase(TAG_AUTHIP) ) {

                            if (authCount==0)
                               authData.setCsmip(parser.nextText());

                        }  else if (name.equalsIgnoreCase(TAG_RETMSG) ) {
                            if (authCount==0)
                            authData.setRetmsg(parser.nextText());
                        }  else if (name.equalsIgnoreCase(TAG_AUTHPORT) ) {
                            if (authCount==0)
                            authData.setCsmport(parser.nextText());
                        }  else if (name.equalsIgnoreCase(TAG_AUTHADDRESS) ) {

                            if (authCount==0)
                                authData.setVksaddr(parser.nextText());
                        }  else if (name.equalsIgnoreCase(TAG_USERID) ) {
                            authData.setSubscriberid(parser.nextText());
                        }



                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();

                        break;


                }

                eventType = parser.next();

            }


        } catch (Exception e) {

            // A null getAuthData() after parse therefore means either the XML failed to parse or a
            // field came before AuthenticateResp.
            authData = null;
            e.printStackTrace();
        }


    }
}
