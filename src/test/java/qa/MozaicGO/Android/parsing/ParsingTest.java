/*
 * Feeds each response handler and data class hand-written XML shaped like the middleware's answers
 * and checks the fields they extract. Most handlers follow one pattern: construct the handler,
 * call parse with a Reader, then read its getters. QueryPVRHandler instead takes its text through
 * setContent before a no-argument parse. Playbill parses from a string, and Channel parses from a
 * DOM node. The j helper joins several values with "|" so one assertion covers many fields, and
 * qatar builds expected timestamps in the Asia/Qatar zone to compare against parsed times and
 * catch-up URLs.
 */
package qa.MozaicGO.Android.parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import qa.MozaicGO.Android.data.Bookmarks;
import qa.MozaicGO.Android.data.Categories;
import qa.MozaicGO.Android.data.Channel;
import qa.MozaicGO.Android.data.Favorite;
import qa.MozaicGO.Android.data.Price;
import qa.MozaicGO.Android.data.Product;
import qa.MozaicGO.Android.data.Vod;
import qa.MozaicGO.Android.model.Authantication;
import qa.MozaicGO.Android.model.Device;
import qa.MozaicGO.Android.model.Playbill;
import qa.MozaicGO.Android.model.Profile;

/** The response parsers the jobs rest on, fed XML shaped as the middleware sends it. */
@RunWith(RobolectricTestRunner.class)
public class ParsingTest {

	private static StringReader xml(String body) {
		// Prepends a UTF-8 XML declaration so the handlers see a complete document.
		return new StringReader("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body);
	}

	/** The values joined with "|", to compare several fields in one assertion. */
	private static String j(Object... values) {
		// Each value, null included, is prefixed with "|" and the first bar is then cut off, so
		// j("a", null, 3) gives "a|null|3" and j("", 2) gives "|2".
		StringBuilder sb = new StringBuilder();
		for (Object v : values) {
			sb.append('|').append(v);
		}
		return sb.substring(1);
	}

	/** Qatar local time as epoch millis. */
	private static long qatar(int y, int mo, int d, int h, int mi) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Qatar"));
		// clear zeroes the milliseconds and every other field, so the result depends only on the
		// arguments. Calendar months are zero-based, hence mo - 1, and seconds are fixed at 0.
		c.clear();
		c.set(y, mo - 1, d, h, mi, 0);
		return c.getTimeInMillis();
	}

	@Test
	public void signInAnswers() {
		LoginHandler login = new LoginHandler();
		login.parse(xml("<LoginResp><enctytoken>tok42</enctytoken><EncryptionType>0003</EncryptionType></LoginResp>"));
		// The login answer yields the token and the encryption type exactly as written.
		assertEquals("tok42|0003", j(login.getLoginData().getEnctytoken(), login.getLoginData().getEncryptiontype()));

		// values inside or after the first non-empty verimatrix block are ignored; an empty one does not count
		AuthanticationHandler auth = new AuthanticationHandler();
		auth.parse(xml("<AuthenticateResp><retcode>0</retcode><retmsg>OK</retmsg><verimatrix/>"
				+ "<csmip>10.0.0.1</csmip><csmport>80</csmport><userID>100001</userID>"
				+ "<verimatrix><csmip>9.9.9.9</csmip><retmsg>in</retmsg><vksaddr>v:1</vksaddr></verimatrix><csmport>99</csmport>"
				+ "</AuthenticateResp>"));
		Authantication a = auth.getAuthData();
		// The csmip and csmport read before the non-empty block win over the ones inside and after
		// it. The retmsg inside the block is ignored, and vksaddr, which appears only inside,
		// reads back empty.
		assertEquals("0|OK|10.0.0.1|80||100001",
				j(a.getRetretcode(), a.getRetmsg(), a.getCsmip(), a.getCsmport(), a.getVksaddr(), a.getSubscriberid()));

		QueryProfileHandler profiles = new QueryProfileHandler();
		profiles.parse(xml("<QueryProfileResp><retcode>0</retcode><profilelist>"
				+ "<profile><id>1</id><name>Alice</name><password>1234</password></profile><profile><id>2</id></profile>"
				+ "</profilelist></QueryProfileResp>"));
		// The second profile has only an id, so only the first profile's fields are checked.
		List<Profile> p = profiles.getProfiles();
		assertEquals(2, p.size());
		assertEquals("1|Alice|1234", j(p.get(0).getId(), p.get(0).getName(), p.get(0).getPassword()));

		DeviceHandler devices = new DeviceHandler();
		devices.parse(xml("<GetDeviceListResp><retcode>0</retcode><deviceList>"
				+ "<device><deviceId>STB1</deviceId><deviceName>Lounge</deviceName><deviceType>4</deviceType><isonline>1</isonline><isSupportPVR>1</isSupportPVR></device>"
				+ "<device><deviceId>TAB1</deviceId><deviceType>2</deviceType><isonline>0</isonline><isSupportPVR>0</isSupportPVR></device>"
				+ "</deviceList></GetDeviceListResp>"));
		List<Device> d = devices.getDevices();
		assertEquals(2, d.size());
		// Device fields are read back as the strings in the XML, with the flags kept as "1" or
		// "0".
		assertEquals("STB1|Lounge|4|1|1", j(d.get(0).getDeviceId(), d.get(0).getDeviceName(), d.get(0).getDeviceType(),
				d.get(0).getIsonline(), d.get(0).getIsSupportPVR()));
		assertEquals("TAB1|2|0", j(d.get(1).getDeviceId(), d.get(1).getDeviceType(), d.get(1).getIsonline()));
	}

	@Test
	public void categories() {
		Categoryhandler h = new Categoryhandler();
		h.parse(xml("<CategoryListResp><retcode>0</retcode><counttotal>2</counttotal><categorylist>"
				+ "<category><id>2260</id><name>Just Arrived</name><type>VOD</type><poster>http://h/c.png</poster>"
				+ "<haschildren>1</haschildren><parentCategoryId>2022</parentCategoryId></category>"
				+ "<category><id>2259</id><name>Full Seasons</name><haschildren>0</haschildren><parentCategoryId>2022</parentCategoryId></category>"
				+ "</categorylist></CategoryListResp>"));
		// counttotal is taken as the count as written, next to the parsed categories.
		assertEquals("0|2", j(h.getRetCode(), h.getCount()));
		List<Categories> c = h.getCategories();
		assertEquals(2, c.size());
		assertEquals("2260|Just Arrived|VOD|http://h/c.png|1|2022", j(c.get(0).getCatid(), c.get(0).getCatname(),
				c.get(0).getCattype(), c.get(0).getCatposter(), c.get(0).getHaschildren(), c.get(0).getParentcatid()));
		// The second category has no type or poster, so only its id and haschildren are checked.
		assertEquals("2259|0", j(c.get(1).getCatid(), c.get(1).getHaschildren()));
	}

	@Test
	public void vodList() {
		VodHandler h = new VodHandler();
		h.parse(xml("<VodListResp><counttotal>2</counttotal><vodlist>"
				+ "<vod><id>5001</id><name>Midnight Line</name><type>VOD</type><vodtype>0</vodtype>"
				+ "<poster>http://h/vod5001.png</poster><isPlayable>1</isPlayable>"
				+ "<names><name><key>ar</key><value>Khatt</value></name></names>"
				+ "<mediafiles><media><id>95001</id><elapsetime>6120</elapsetime><bitrate>2500</bitrate></media></mediafiles>"
				+ "<categoryIds><string>2280</string><string>2275</string></categoryIds></vod>"
				+ "<vod><id>600101</id><name>Episode 1</name><vodtype>2</vodtype><sitcomnum>1</sitcomnum>"
				+ "<fathervodlist><sitcom><vodid>6001</vodid><name>Harbor Lights</name><sitcomnum>1</sitcomnum><vodtype>1</vodtype></sitcom></fathervodlist>"
				+ "</vod></vodlist></VodListResp>"));
		assertEquals("|2", j(h.getRetcode(), h.getCount())); // no retcode on success
		List<Vod> v = h.getVods();
		assertEquals(2, v.size());

		Vod movie = v.get(0);
		// A movie with no father entry reports -1 as its father VOD id, and its two categoryIds
		// strings are joined by a comma.
		assertEquals("5001|Midnight Line|0|http://h/vod5001.png|1|2280,2275|-1", j(movie.getId(), movie.getName(),
				movie.getVodtype(), movie.getPoster(), movie.getIsplayable(), movie.getCategryids(), movie.getFatVodId()));
		assertEquals("ar|Khatt", j(movie.getNames().get(0).getKey(), movie.getNames().get(0).getValue()));
		assertEquals(1, movie.getMediaFiles().size());
		assertEquals("95001|6120", j(movie.getMediaFiles().get(0).getId(), movie.getMediaFiles().get(0).getElapsetime()));

		// an episode: the father entry gives its series id and vodtype
		Vod episode = v.get(1);
		// The episode's own vodtype 2 is replaced by the father's 1, and its father VOD id is
		// 6001.
		assertEquals("600101|Episode 1|6001|1", j(episode.getId(), episode.getName(), episode.getFatVodId(), episode.getVodtype()));
		// The sitcom entry stores the episode id 600101 it was read under, not the father's 6001.
		assertEquals("Harbor Lights|600101", j(episode.getSitcom().get(0).getName(), episode.getSitcom().get(0).getVod_vodid()));
		// A VOD with no mediafiles element keeps a null list rather than an empty one.
		assertNull(episode.getMediaFiles());

		VodHandler expired = new VodHandler();
		expired.parse(xml("<VodListResp><retcode>-2</retcode><retmsg>Session expired</retmsg></VodListResp>"));
		// An error answer keeps its retcode and message and leaves the VOD list null.
		assertEquals("-2|Session expired", j(expired.getRetcode(), expired.getRetMsg()));
		assertNull(expired.getVods());
	}

	@Test
	public void authorizationProducts() {
		ProductHandler h = new ProductHandler();
		h.parse(xml("<AuthorizationResp><retcode>117571586</retcode><retmsg>Not subscribed</retmsg><monthlist>"
				+ "<product><id>1979</id><name>Club Pass</name><introduce>30 days</introduce><price>3000</price>"
				+ "<continueable>1</continueable><priceobjectid>1129</priceobjectid><priceobjecttype>2</priceobjecttype>"
				+ "<chooseNumber>1</chooseNumber><package><id>PKG</id><name>Package</name><type>9</type></package>"
				+ "<priceobjects><priceobject><id>5012</id><name>Second Chances</name><type>3</type><contenttype>VIDEO_VOD</contenttype>"
				+ "</priceobject><priceobject><id>5013</id></priceobject></priceobjects></product>"
				+ "<product><id>1980</id><name>Premium Pass</name><price>4500</price><chooseNumber>0</chooseNumber></product>"
				+ "</monthlist></AuthorizationResp>"));
		// The retcode is kept as the same digit string the XML carries.
		assertEquals("117571586|Not subscribed", j(h.getRetCode(), h.getRetMessage()));
		List<Product> p = h.getProductData();
		assertEquals(2, p.size());
		Product club = p.get(0); // the package's id, name and type do not replace the product's
		assertEquals("1979|Club Pass|30 days|3000|1|1129|2|1", j(club.getProductid(), club.getProductname(), club.getIntro(),
				club.getPrice(), club.getContinueable(), club.getPriceobjectid(), club.getPriceobjecttype(), club.getChooseNumebr()));
		// Both priceobject elements become Price entries, including the one that has only an id.
		List<Price> prices = club.getPrices();
		assertEquals(2, prices.size());
		assertEquals("5012|Second Chances|3|VIDEO_VOD", j(prices.get(0).getPriceobjectid(), prices.get(0).getPriceobjectname(),
				prices.get(0).getType(), prices.get(0).getContenttype()));
		assertEquals("5013", prices.get(1).getPriceobjectid());
		// A product without introduce, continueable or priceobjects still yields its id, price and
		// chooseNumber.
		assertEquals("1980|4500|0", j(p.get(1).getProductid(), p.get(1).getPrice(), p.get(1).getChooseNumebr()));
	}

	@Test
	public void favouritesBookmarksHeartbeatSearch() {
		GetFavHandler fav = new GetFavHandler();
		fav.parse(xml("<GetFavoriteResp><retcode>0</retcode><favoritelist>"
				+ "<content><id>5014</id><favoId>f1</favoId></content><content><id>6006</id><favoId>f2</favoId></content>"
				+ "</favoritelist></GetFavoriteResp>"));
		List<Favorite> f = fav.getFavList();
		// Favourites are kept in document order, each with its content id and favoId.
		assertEquals("0|2|5014|f1|6006", j(fav.getRetCode(), f.size(), f.get(0).getId(), f.get(0).getFavoId(), f.get(1).getId()));

		GetBookmarkHandler bm = new GetBookmarkHandler();
		bm.parse(xml("<GetBookmarkResp><retcode>0</retcode><bklist>"
				+ "<bookmark><id>5014</id><time>600</time></bookmark>"
				+ "<bookmark><id>600602</id><fathervodid>6006</fathervodid><time>1250</time></bookmark>"
				+ "</bklist></GetBookmarkResp>"));
		List<Bookmarks> b = bm.getBookmarkList();
		// getBookMarkIds joins the bookmark VOD ids with commas, in document order.
		assertEquals("0|2|5014,600602", j(bm.getRetCode(), b.size(), bm.getBookMarkIds()));
		assertEquals("5014|600", j(b.get(0).getVodId(), b.get(0).getTime()));
		// Only the episode bookmark carries a fathervodid.
		assertEquals("600602|6006|1250", j(b.get(1).getVodId(), b.get(1).getFatVodId(), b.get(1).getTime()));

		HBHandler hb = new HBHandler();
		hb.parse(xml("<HeartBitResp><retcode>0</retcode><uservalid>true</uservalid>"
				+ "<favoversion>7</favoversion><bookmarkversion>3</bookmarkversion></HeartBitResp>"));
		// The favourite and bookmark versions are read back as given, 7 and 3.
		assertEquals("0|true|7|3", j(hb.getRetCode(), hb.hasValidProfile(), hb.getFavVersion(), hb.getBookmarkVersion()));

		SearchResultHandler s = new SearchResultHandler();
		s.parse(xml("<SearchResp><retcode>0</retcode><offtime>20261218</offtime><retmsg>OK</retmsg><counttotal>2</counttotal><contentlist>"
				+ "<content><id>5001</id><type>VOD</type><name>Midnight Line</name></content>"
				+ "<content><id>6001</id><type>VOD</type><name>Harbor Lights</name></content>"
				+ "</contentlist></SearchResp>"));
		// The offtime element between retcode and retmsg does not disturb the other fields.
		// getSearchVodIds joins the content ids with commas.
		assertEquals("0|OK|2|2|5001|5001,6001", j(s.getRetcode(), s.getRetMsg(), s.getSearchCount(), s.getSearchDatas().size(),
				s.getSearchDatas().get(0).getId(), s.getSearchVodIds()));
	}

	@Test
	public void resultCodes() {
		// Numeric retcodes, negative ones included, are parsed to int.
		for (String code : new String[] { "0", "1", "-2" }) {
			CheckPasswordHandler h = new CheckPasswordHandler();
			h.parse(xml("<CheckPasswordResp><retcode>" + code + "</retcode><retmsg>m</retmsg></CheckPasswordResp>"));
			assertEquals(Integer.parseInt(code), h.getRetCode());
		}
		// A non-numeric retcode and text that is not XML at all both fall back to -111.
		for (String garbage : new String[] { "<CheckPasswordResp><retcode>oops</retcode></CheckPasswordResp>", "not xml" }) {
			CheckPasswordHandler h = new CheckPasswordHandler();
			h.parse(new StringReader(garbage));
			assertEquals(-111, h.getRetCode());
		}

		FavoriteBookmarkHandler ok = new FavoriteBookmarkHandler();
		ok.parse(xml("<FavoriteManagementResp><retcode>0</retcode></FavoriteManagementResp>"));
		FavoriteBookmarkHandler none = new FavoriteBookmarkHandler();
		// A response with no retcode element also yields -111, whatever its root element is.
		none.parse(xml("<BookmarkManagementResp><retmsg>m</retmsg></BookmarkManagementResp>"));
		assertEquals("0|-111", j(ok.getRetCode(), none.getRetCode()));

		QueryPVRHandler pvr = new QueryPVRHandler();
		pvr.setContent("<?xml version=\"1.0\" encoding=\"utf-8\"?><AddPVRResp><retcode>85983281</retcode>"
				+ "<retmsg>exists</retmsg><description>Already recorded</description></AddPVRResp>");
		pvr.parse();
		assertEquals("85983281|exists|Already recorded", j(pvr.getRet_code(), pvr.getRet_msg(), pvr.getDesc()));
		QueryPVRHandler noDesc = new QueryPVRHandler();
		noDesc.setContent("<AddPVRResp><retcode>0</retcode><retmsg>OK</retmsg></AddPVRResp>");
		noDesc.parse();
		// Without a description element, getDesc falls back to the retmsg.
		assertEquals("OK", noDesc.getDesc());
		QueryPVRHandler noAnswer = new QueryPVRHandler(); // onError passes null
		noAnswer.setContent(null);
		noAnswer.parse();
		// Null content leaves all three fields as empty strings without throwing. Null fields
		// would show as "null" through j instead of "||".
		assertEquals("||", j(noAnswer.getRet_code(), noAnswer.getRet_msg(), noAnswer.getDesc()));
	}

	@Test
	public void playbills() throws Exception {
		List<Playbill> list = Playbill.parseXMLPlaybillList("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<PlayBillListResp><retcode>0</retcode><playbilllist>\n"
				+ " <playbill><id>p1</id><channelid>101</channelid><name>Morning Briefing</name><introduce>News</introduce>\n"
				+ "  <ratingid>2</ratingid><programType>episode</programType><starttime>20240101060000</starttime>\n"
				+ "  <endtime>20240101090000</endtime><genres>News,Business</genres><subNum>1</subNum></playbill>\n"
				+ " <playbill><id>p2</id><channelid>104</channelid><name>Orbit Zero</name><ratingid>3</ratingid>"
				+ "<programType>movie</programType><starttime>20240101230000</starttime><endtime>20240102013000</endtime>"
				+ "<actor>Nadia Kerr</actor></playbill>\n"
				+ "</playbilllist></PlayBillListResp>");
		assertEquals(2, list.size());
		Playbill p = list.get(0);
		// The programType is capitalized, so "episode" becomes Episode, and the comma-separated
		// genres become a list of two.
		assertEquals("p1|101|Morning Briefing|News|2|Episode|[News, Business]|1", j(p.getIdentifier(), p.getChannelId(),
				p.getName(), p.getIntroduce(), p.getRatingId(), p.getProgramType(), p.getGenres(), p.getmSubNum()));
		// starttime and endtime are read as yyyyMMddHHmmss in Asia/Qatar local time.
		assertEquals(qatar(2024, 1, 1, 6, 0), p.getStartTime().getTime());
		assertEquals(qatar(2024, 1, 1, 9, 0), p.getEndTime().getTime());
		Playbill m = list.get(1);
		assertEquals("Movie|Nadia Kerr", j(m.getProgramType(), m.getActor()));
		// An end time after midnight falls on the next calendar day.
		assertEquals(qatar(2024, 1, 2, 1, 30), m.getEndTime().getTime());
	}

	@Test
	public void channelsFromChannelList() throws Exception {
		String answer = "<?xml version=\"1.0\" encoding=\"utf-8\"?><AllChannelResp><retcode>0</retcode><channellist>"
				+ "<channel><id>101</id><name>Doha News</name><type>VIDEO_CHANNEL</type><channo>1</channo><ratingid>1</ratingid>"
				+ "<iscpvr>1</iscpvr><genreIds>2204</genreIds><mediaid>30101</mediaid><picture>http://h/ch101.png</picture>"
				+ "<playurl>http://h/live101.m3u8|http://h/net101.m3u8</playurl></channel>"
				+ "<channel><id>102</id><name>Gulf Sports</name><playurl>http://h/live102.m3u8?zone=3</playurl></channel>"
				+ "</channellist></AllChannelResp>";
		// Each channel element becomes a DOM node for the Channel constructor, in the same way the
		// app's channel answers are read.
		NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath()
				.evaluate("//channel", new InputSource(new StringReader(answer)), XPathConstants.NODESET);
		assertEquals(2, nodes.getLength());
		Channel c = new Channel(nodes.item(0)); // the other fields: SQLUtilsTest reads them back from the store
		// A playurl containing "|" is split into the live URI before the bar and the network URI
		// after it.
		assertEquals("101|30101|http://h/live101.m3u8|http://h/net101.m3u8",
				j(c.getChannelId(), c.getMediaId(), c.getLiveTVPlayUri(), c.getNetworkPlayUri()));

		// catch-up: playseek with Qatar times, joined by "?" or "&"
		Date start = new Date(qatar(2024, 1, 1, 6, 0));
		Date end = new Date(qatar(2024, 1, 1, 9, 0));
		// The playseek range is the start and end formatted as yyyyMMddHHmmss in Asia/Qatar time
		// and joined by "-". It is added with "?" because the live URI has no query yet.
		assertEquals("http://h/live101.m3u8?playseek=20240101060000-20240101090000", c.getPlayUrl(start, end));
		Channel single = new Channel(nodes.item(1));
		// A single URL with no "|" leaves the network URI null.
		assertNull(single.getNetworkPlayUri());
		// This URI already has a query, so playseek is appended with "&" after zone=3.
		assertEquals("http://h/live102.m3u8?zone=3&playseek=20240101060000-20240101090000", single.getPlayUrl(start, end));
	}
}
