/*
 * Builds each kind of request body with MozaicRequestBuilder and parses it back with the JDK's DOM
 * parser, then checks the root tag and the text of chosen child elements. All reading goes through
 * root, text, texts and has, and texts joins several values so that one assertEquals checks a
 * whole row. The tests run under Robolectric because the authentication test reads the running
 * application's DRM info and the Android release.
 */
package qa.MozaicGO.Android.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import qa.MozaicGO.Android.MozaicGOApplication;
import qa.MozaicGO.Android.data.Product;
import qa.MozaicGO.Android.model.Device;
import qa.MozaicGO.Android.parsing.ProductHandler;

/** The bodies of the requests the jobs send, read back as XML. */
@RunWith(RobolectricTestRunner.class)
public class MozaicRequestBuilderTest {

	private static Element root(HashMap<String, String> request) throws Exception {
		// Each builder returns a map whose "request" entry holds the XML body, parsed here as
		// UTF-8 bytes; a malformed body fails the test with a parse exception.
		Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(request.get("request").getBytes("UTF-8")));
		return d.getDocumentElement();
	}

	private static String text(Element e, String tag) {
		// Searches all descendants, not only direct children, and takes the first match; if the
		// tag is missing, item(0) is null and the test fails with a NullPointerException rather
		// than an assertion.
		return e.getElementsByTagName(tag).item(0).getTextContent();
	}

	/** The texts of the first element of each tag, joined with "|". */
	private static String texts(Element e, String... tags) {
		StringBuilder sb = new StringBuilder();
		for (String tag : tags) {
			sb.append('|').append(text(e, tag));
		}
		// substring(1) drops the leading separator, and an empty text still keeps its slot, so a
		// value followed by three empty tags gives "default|||".
		return sb.substring(1);
	}

	private static boolean has(Element e, String tag) {
		return e.getElementsByTagName(tag).getLength() > 0;
	}

	@Test
	public void authenticate() throws Exception {
		Element a = root(MozaicRequestBuilder.getAuhanticationRequest(MozaicGOApplication.getInstance(),
				"alice", "alice123", "tok42", "android-id"));
		assertEquals("AuthenticateReq", a.getTagName());
		assertEquals("alice", text(a, "userid"));
		// HMAC-SHA256(key "alice123", "tok42$alice"), lowercase hex
		assertEquals("8910840cf599ba60907ae22c31fa3ae14b5931df1e54b16259ed39b928da1439|AndriodPhoneAPP|0|5",
				texts(a, "authenticator", "terminaltype", "userType", "caDeviceType"));
		// The expected MAC is the DRM info's MAC upper-cased with its colons removed; the
		// emptiness check stops the next assertion from passing on three blanks.
		String mac = MozaicGOApplication.getInstance().getDrmInfo().getMac().toUpperCase().replace(":", "");
		assertFalse(mac.isEmpty());
		assertEquals(mac + "|" + mac + "|" + mac, texts(a, "mac", "terminalid", "caDeviceId"));
		assertEquals(android.os.Build.VERSION.RELEASE, text(a, "osVersion"));

		Element anon = root(MozaicRequestBuilder.getAuhanticationRequest(MozaicGOApplication.getInstance(),
				"default", "1111", "tok42", "android-id"));
		// For the user "default", the builder writes empty mac, terminalid and caDeviceId
		// elements.
		assertEquals("default|||", texts(anon, "userid", "mac", "terminalid", "caDeviceId"));
	}

	@Test
	public void playBillWindows() throws Exception {
		// 2024-01-01 00:00 UTC is 03:00 in Qatar
		Date begin = new Date(1704067200000L);
		// 84 hours is three days and twelve hours, which turns the begin time 030000 into the
		// expected end time 150000 three days on.
		Date end = new Date(begin.getTime() + 84L * 3600 * 1000);
		Element play = root(MozaicRequestBuilder.getProgramListForPlay(begin, end, "101"));
		assertEquals("PlayBillListReq", play.getTagName());
		// Times come out as yearMonthDayHourMinuteSecond in Qatar local time; type 2 and count -1
		// are fixed by this builder.
		assertEquals("101|20240101030000|20240104150000|2|-1",
				texts(play, "channelid", "begintime", "endtime", "type", "count"));

		// type 1 for a window already over, 0 for one still running
		assertEquals("1", text(root(MozaicRequestBuilder.getProgramListForTvControll(begin, end, "102")), "type"));
		// The end is taken from the current clock, so the window is still running whenever the
		// test runs, while begin stays in the past.
		Date later = new Date(System.currentTimeMillis() + 3600 * 1000);
		Element tv = root(MozaicRequestBuilder.getProgramListForTvControll(begin, later, "102"));
		assertEquals("0|102", texts(tv, "type", "channelid"));
	}

	@Test
	public void favouriteAndBookmarkManagement() throws Exception {
		Element add = root(MozaicRequestBuilder.addFavouriteRequest("5001"));
		assertEquals("FavoMgmtReq", add.getTagName());
		assertEquals("ADD|5001|VIDEO_VOD", texts(add, "action", "contentid", "contenttype"));
		Element del = root(MozaicRequestBuilder.getClearFavouriteRequest("5001,5002"));
		// contentid carries the comma-separated ids as given, so one DELETE names several
		// favourites.
		assertEquals("DELETE|5001,5002", texts(del, "action", "contentid"));
		Element clear = root(MozaicRequestBuilder.getClearAllFavouriteRequest());
		assertEquals("CLEAR", text(clear, "action"));
		// CLEAR writes no contentid element at all, not an empty one.
		assertFalse(has(clear, "contentid"));

		Element bmAdd = root(MozaicRequestBuilder.addToBookmarkRequest("600102", "6001", 1250));
		assertEquals("BMMgmtReq", bmAdd.getTagName());
		// The position is passed as an int and written as text; bookMarkType is always 0 in an
		// add.
		assertEquals("ADD|600102|6001|1250|0",
				texts(bmAdd, "action", "contentid", "fathervodid", "time", "bookMarkType"));
		// DELETE with a father id swaps the two ids
		Element bmDel = root(MozaicRequestBuilder.getClearBookmarkRequest("600102", "6001"));
		assertEquals("DELETE|6001|600102", texts(bmDel, "action", "contentid", "fathervodid"));
		// A father id of "-1" means no parent, so contentid is the content itself and the
		// fathervodid element is left out.
		Element bmDelMovie = root(MozaicRequestBuilder.getClearBookmarkRequest("5014", "-1"));
		assertEquals("5014", text(bmDelMovie, "contentid"));
		assertFalse(has(bmDelMovie, "fathervodid"));
		assertEquals("CLEAR", text(root(MozaicRequestBuilder.getClearAllBookmarkRequest()), "action"));
	}

	@Test
	public void subscribeListsPriceObjectsOnlyWhenChosen() throws Exception {
		ProductHandler h = new ProductHandler();
		// The response goes through ProductHandler as the app's would, so each Product carries the
		// priceobjects and chooseNumber read from the XML.
		h.parse(new StringReader("<AuthorizationResp><retcode>117571586</retcode><monthlist>"
				+ "<product><id>1979</id><name>Club Pass</name><continueable>1</continueable><priceobjectid>1129</priceobjectid>"
				+ "<priceobjecttype>2</priceobjecttype><chooseNumber>1</chooseNumber><priceobjects>"
				+ "<priceobject><id>5012</id><name>Second &amp; Last</name><type>3</type><contenttype>VIDEO_VOD</contenttype></priceobject>"
				+ "</priceobjects></product>"
				+ "<product><id>1980</id><continueable>0</continueable><priceobjectid>2023</priceobjectid><priceobjecttype>2</priceobjecttype>"
				+ "<chooseNumber>0</chooseNumber><priceobjects><priceobject><id>5001</id><type>3</type></priceobject></priceobjects>"
				+ "</product></monthlist></AuthorizationResp>"));
		Product chosen = h.getProductData().get(0);
		Element s = root(MozaicRequestBuilder.getSubscription(chosen));
		assertEquals("SubscribeReq", s.getTagName());
		// serviceid and servicetype come from priceobjectid and priceobjecttype, and continuetype
		// comes from continueable.
		assertEquals("1979|1129|2|1", texts(s, "productid", "serviceid", "servicetype", "continuetype"));
		assertEquals(1, s.getElementsByTagName("priceobject").getLength());
		Element po = (Element) s.getElementsByTagName("priceobject").item(0);
		// The &amp; in the source XML decodes to & and must survive the builder's write and this
		// parse, so the name comes back as plain text.
		assertEquals("5012|3|Second & Last|VIDEO_VOD", texts(po, "id", "type", "name", "contenttype"));

		// Product 1980 has chooseNumber 0, so its priceobjects element is still written but holds
		// no priceobject.
		Element plain = root(MozaicRequestBuilder.getSubscription(h.getProductData().get(1)));
		assertEquals("1980", text(plain, "productid"));
		assertTrue(has(plain, "priceobjects"));
		assertEquals(0, plain.getElementsByTagName("priceobject").getLength());
	}

	@Test
	public void seriesRecordingSendsTheTitleAsWritten() throws Exception {
		Device stb = new Device();
		stb.setDeviceId("STB-1");
		Element r = root(MozaicRequestBuilder.getPeriodPVRMgmtReq("2204", stb, "100% Hits & More"));
		// The keyword text equals the title exactly after parsing, so % and & are escaped as XML,
		// not percent-encoded.
		assertEquals("2204|STB-1|100% Hits & More", texts(r, "mediaId", "deviceId", "keyword"));
	}

	@Test
	public void checkPassword() throws Exception {
		Element c = root(MozaicRequestBuilder.checkPassword("1<2&3", 2));
		assertEquals("CheckPasswordReq", c.getTagName());
		// Both < and & come back intact, so the builder escapes markup in the password.
		assertEquals("1<2&3|2", texts(c, "password", "type"));
	}
}
