/*
 * Turns a device-list response into Device objects. deviceList creates the list, and each device
 * tag appends a new Device and moves count to it. deviceId, deviceName, deviceType, isonline and
 * isSupportPVR then fill that newest entry. Any exception is printed and ends parsing, keeping the
 * devices read so far.
 */
package qa.MozaicGO.Android.parsing;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import qa.MozaicGO.Android.model.Device;

public class DeviceHandler implements DTD {

    private ArrayList<Device> deviceData;
    /**
     * Index of the newest Device. It is -1 until the first device tag, so a field tag before one
     * makes get(-1) throw.
     */
    private int count = -1;


    /**
     * Returns null when the response had no deviceList element.
     */
    public ArrayList<Device> getDevices() {
        return deviceData;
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

                        if (name.equalsIgnoreCase(TAG_DEVICELIST)) {
                            deviceData = new ArrayList<Device>();

                        } else if (name.equalsIgnoreCase(TAG_DEVICE) ) {

                            deviceData.add(new Device());
                            count ++;

                        } else if (name.equalsIgnoreCase(TAG_DEVICEID) ) {

                            // Matching is case-insensitive, so deviceid or DEVICEID also match.
                            deviceData.get(count).setDeviceId(parser.nextText());

                        }  else if (name.equalsIgnoreCase(TAG_DEVICE_NAME) ) {

                            deviceData.get(count).setDeviceName(parser.nextText());

                        }  else if (name.equalsIgnoreCase(TAG_DEVICETYPE) ) {

                            deviceData.get(count).setDeviceType(parser.nextText());

                        }  else if (name.equalsIgnoreCase("isonline")) {

                            deviceData.get(count).setIsonline(parser.nextText());

                        }else if (name.equalsIgnoreCase(TAG_ISSUPPORTPVR)) {

                            deviceData.get(count).setIsSupportPVR(parser.nextText());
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
