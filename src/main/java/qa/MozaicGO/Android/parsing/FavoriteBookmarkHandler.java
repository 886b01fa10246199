package qa.MozaicGO.Android.parsing;

import android.annotation.SuppressLint;
import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses the answers to FavoriteManagement and BookmarkManagement. "0" means done, "-2" that the
 * session has expired.
 */
public class FavoriteBookmarkHandler implements DTD {

	/**
	 * "-111" stays when the tag is absent or the parse fails before reaching it, so the code is
	 * never null.
	 */
	private String retcode = "-111";

	public String getRetCode() {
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
					retcode = parser.nextText();
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
