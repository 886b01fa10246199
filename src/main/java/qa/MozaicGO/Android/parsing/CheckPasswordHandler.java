package qa.MozaicGO.Android.parsing;

import android.annotation.SuppressLint;
import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses the CheckPassword answer. 0 means the PIN is right, 1 that it is wrong, -2 that the
 * session has expired.
 */
public class CheckPasswordHandler implements DTD {

	/**
	 * -111 stays when the tag is absent, not a number, or the parse fails before reaching it.
	 */
	private int retcode = -111;

	public int getRetCode() {
		return retcode;
	}

	@SuppressLint("NewApi")
	public void parse(StringReader reader) {
		XmlPullParser parser = Xml.newPullParser();
		int eventType;
		try {
			parser.setInput(reader);
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG
						&& parser.getName().equalsIgnoreCase(TAG_RETCODE)) {
					retcode = Integer.parseInt(parser.nextText().trim());
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
