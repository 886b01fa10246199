/*
 * Fills the SQLite store through SQLUtils and reads it back. Channels are built from XML via
 * XPath, categories and vods go through the app's parsers, and favourites and bookmarks are built
 * in the test. Each test starts with initialize and dropTable so that tables begin empty, and
 * tearDown frees the singleton's resources. loadCatalogue builds a fixed tree used by most tests:
 * category 2023 with leaf children 2280 and 2275, plus 22601 under 2260, which is never inserted
 * itself. Results are compared as id lists, sorted where the store's order is not under test.
 */
package qa.MozaicGO.Android.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import qa.MozaicGO.Android.data.Bookmarks;
import qa.MozaicGO.Android.data.Categories;
import qa.MozaicGO.Android.data.Channel;
import qa.MozaicGO.Android.data.Favorite;
import qa.MozaicGO.Android.data.Media;
import qa.MozaicGO.Android.data.Vod;
import qa.MozaicGO.Android.parsing.Categoryhandler;
import qa.MozaicGO.Android.parsing.VodHandler;

/**
 * The local store as the startup refresh and the favourite/bookmark screens fill and read it, on
 * Robolectric's SQLite. Data goes in the way the app gets it: through its parsers.
 */
@RunWith(RobolectricTestRunner.class)
public class SQLUtilsTest {

	private SQLUtils db;

	@Before
	public void setUp() {
		SQLUtils.initialize(RuntimeEnvironment.getApplication());
		// The shared singleton; because it lives across tests, setUp resets its tables before each
		// one.
		db = SQLUtils.getInstance();
		db.dropTable(); // what the startup refresh does first; it also creates the channels table
	}

	@After
	public void tearDown() {
		db.freeResources();
	}

	private static ArrayList<Channel> channels(String type, String body) throws Exception {
		// Evaluates //channel over the wrapped list and builds each Channel from its DOM node,
		// then sets a type the XML does not carry, so the same id can be stored under two types.
		NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate("//channel",
				new InputSource(new StringReader("<ChannelListResp><channellist>" + body + "</channellist></ChannelListResp>")),
				XPathConstants.NODESET);
		ArrayList<Channel> list = new ArrayList<Channel>();
		for (int i = 0; i < nodes.getLength(); i++) {
			Channel c = new Channel(nodes.item(i));
			c.setType(type);
			list.add(c);
		}
		return list;
	}

	private static String channel(String id, String genre) {
		// channo is the id without its first two characters ("101" gives "1"); playurl holds two
		// URLs separated by "|", which Channel exposes as the live and network URIs.
		return "<channel><id>" + id + "</id><name>Ch" + id + "</name><channo>" + id.substring(2) + "</channo>"
				+ "<ratingid>1</ratingid><iscpvr>1</iscpvr><genreIds>" + genre + "</genreIds>"
				+ "<picture>http://h/ch" + id + ".png</picture>"
				+ "<playurl>http://h/live" + id + ".m3u8|http://h/net" + id + ".m3u8</playurl></channel>";
	}

	private static String category(String id, String name, String hasChildren, String parent) {
		return "<category><id>" + id + "</id><name>" + name + "</name><poster>p</poster><haschildren>" + hasChildren
				+ "</haschildren><parentCategoryId>" + parent + "</parentCategoryId></category>";
	}

	private void loadCatalogue() {
		Categoryhandler cats = new Categoryhandler();
		// 22601 names a parent 2260 that is never inserted, so it appears only as a leaf of its
		// own.
		cats.parse(new StringReader("<CategoryListResp><retcode>0</retcode><categorylist>" + category("2023", "Premium", "1", "")
				+ category("2280", "Top Picks", "0", "2023") + category("2275", "Action", "0", "2023")
				+ category("22601", "Harbor Lights", "0", "2260") + "</categorylist></CategoryListResp>"));
		db.insertCategories(new LinkedList<Categories>(cats.getCategories()));

		// 5001 lists categoryIds 2280 and 2275 and two posters, 5002 has no categoryIds, and 5006
		// and 6001 have no media rows.
		insertVods("2280", "<vod><id>5001</id><name>Midnight Line</name><vodtype>0</vodtype><poster>http://h/a.png,http://h/b.png</poster>"
				+ "<mediafiles><media><id>95001</id><elapsetime>6120</elapsetime></media></mediafiles>"
				+ "<categoryIds><string>2280</string><string>2275</string></categoryIds></vod>"
				+ "<vod><id>5002</id><name>Quiet Orchard</name><vodtype>0</vodtype><poster>http://h/o.png</poster>"
				+ "<mediafiles><media><id>95002</id><elapsetime>5700</elapsetime></media></mediafiles></vod>");
		insertVods("2275", "<vod><id>5006</id><name>Iron Falcon</name><vodtype>0</vodtype><poster>http://h/f.png</poster></vod>");
		insertVods("22601", "<vod><id>6001</id><name>Harbor Lights S1</name><vodtype>1</vodtype><poster>http://h/s.png</poster></vod>");
	}

	private void insertVods(String catId, String vods) {
		VodHandler h = new VodHandler();
		h.parse(new StringReader("<VodListResp><counttotal>9</counttotal><vodlist>" + vods + "</vodlist></VodListResp>"));
		// Every vod in the list is stored under catId, the category it was fetched for, whatever
		// its own categoryIds say.
		db.insertVod(new LinkedList<Vod>(h.getVods()), catId);
	}

	private static String channelIds(List<Channel> channels) {
		List<String> ids = new ArrayList<String>();
		for (Channel c : channels) {
			ids.add(c.getChannelId());
		}
		return ids.toString();
	}

	private static List<String> ids(List<Vod> vods) {
		List<String> ids = new ArrayList<String>();
		for (Vod v : vods) {
			ids.add(v.getId());
		}
		// Sorting makes the assertions independent of the order in which the store returns rows.
		Collections.sort(ids);
		return ids;
	}

	@Test
	public void channelsByTypeAndGenre() throws Exception {
		db.insertChannels(channels("play", channel("101", "2204") + channel("102", "2205")));
		// 102 goes in a second time under controle; the type column keeps the two rows apart, as
		// the queries below show.
		db.insertChannels(channels(Channel.ChannelType.controle.name(), channel("102", "2205")));

		ArrayList<Channel> play = db.getChannelsWithoutPlaybils("play");
		assertEquals("[101, 102]", channelIds(play));
		Channel c = play.get(0);
		// For 101 this gives channo 1, genre 2204, iscpvr as the int 1, and the two halves of
		// playurl.
		assertEquals(Arrays.asList("Ch101", "1", "play", "2204", 1, "http://h/ch101.png", "http://h/live101.m3u8", "http://h/net101.m3u8"),
				Arrays.asList(c.getChannelName(), c.getChannelNo(), c.getType(), c.getmChannelgenreIds(), c.ismChannelIscpvr(),
						c.getChannelLogoUri().toString(), c.getLiveTVPlayUri().toString(), c.getNetworkPlayUri().toString()));

		assertEquals("[102]", channelIds(db.getChannelsWithoutPlaybils("controle")));
		// With a genre id, only channels whose genreIds match are returned, and only 102 carries
		// 2205.
		assertEquals("[102]", channelIds(db.getChannelsWithoutPlaybils("play", "2205")));
		// An empty genre filters nothing.
		assertEquals("[101, 102]", channelIds(db.getChannelsWithoutPlaybils("play", "")));
		// No match gives an empty list, not null.
		assertEquals("[]", channelIds(db.getChannelsWithoutPlaybils("controle", "2204")));
	}

	@Test
	public void categoriesByParent() {
		loadCatalogue();
		List<String> children = new ArrayList<String>();
		// Only direct children of 2023 are returned, each carrying 2023 as its parent id.
		for (Categories c : db.getCategories_fromId("2023")) {
			children.add(c.getCatid());
			assertEquals("2023", c.getParentcatid());
		}
		assertEquals(2, children.size());
		assertTrue(children.contains("2280") && children.contains("2275"));

		// the leaf sub-categories, as the on-demand grids show them
		ArrayList<Vod> leaves = db.getCategoriesABCD_fromId("2023");
		// The leaves come back as Vod objects, with the category's name in name and its id in
		// catid.
		assertEquals(2, leaves.size());
		for (Vod v : leaves) {
			assertEquals(v.getCatid().equals("2280") ? "Top Picks" : "Action", v.getName());
		}
		// An unknown parent gives an empty list, not null.
		assertEquals(0, db.getCategoriesABCD_fromId("9999").size());

		// Despite its name, this looks up a category by its own id; an unknown id gives null.
		Categories top = db.getCategory_parentId("2280");
		assertEquals("Top Picks", top.getCatname());
		assertNull(db.getCategory_parentId("9999"));
	}

	@Test
	public void vodsByCategoryAndId() {
		loadCatalogue();
		// the whole of 2023: its own vods and those of its direct children
		assertEquals(Arrays.asList("5001", "5002", "5006"), ids(db.getVodFromCatId("2023", "", true)));
		// With false, only 2280's own vods are returned.
		assertEquals(Arrays.asList("5001", "5002"), ids(db.getVodFromCatId("2280", "", false)));
		// A second id adds that category's vods to the result.
		assertEquals(Arrays.asList("5001", "5002", "5006"), ids(db.getVodFromCatId("2280", "2275", false)));

		Vod v = db.getVod_fromId("5001"); // the poster is the first of the list
		// catid is the category the vod was stored under, and categryids joins its categoryIds
		// with commas.
		assertEquals(Arrays.asList("Midnight Line", "2280", "http://h/a.png", "2280,2275"),
				Arrays.asList(v.getName(), v.getCatid(), v.getPoster(), v.getCategryids()));
		assertNull(db.getVod_fromId("9999"));

		// Returns the vod's media row, with id and elapsetime as strings; 5006 had no mediafiles,
		// so the result is null.
		Media m = db.getDuration("5001");
		assertEquals(Arrays.asList("95001", "6120"), Arrays.asList(m.getId(), m.getElapsetime()));
		assertNull(db.getDuration("5006"));
	}

	@Test
	public void mediaRowsKeepTheirOwnAttributes() {
		String media = "<mediafiles><media><id>95009</id><elapsetime>6120</elapsetime><bitrate>4000</bitrate>"
				+ "<definition>1</definition><fileFormat>2</fileFormat></media></mediafiles>";
		// The same media attributes go in once through insertVod and once through insertEpisode,
		// under ids 95009 and 97009.
		insertVods("2280", "<vod><id>5009</id><name>Film</name><vodtype>0</vodtype>" + media + "</vod>");
		VodHandler h = new VodHandler();
		h.parse(new StringReader("<VodListResp><vodlist><vod><id>7009</id><name>Episode</name>" + media.replace("95009", "97009")
				+ "</vod></vodlist></VodListResp>"));
		db.insertEpisode(h.getVods(), "6001");
		// Queries the media table directly so that the check covers columns no getter exposes;
		// both rows must hold the same four values.
		android.database.Cursor c = db.getReadableDatabase().rawQuery(
				"SELECT elapsetime, bitrate, definition, fileFormat FROM media WHERE id IN (?, ?)", new String[] { "95009", "97009" });
		assertEquals(2, c.getCount());
		while (c.moveToNext()) {
			assertEquals(Arrays.asList("6120", "4000", "1", "2"),
					Arrays.asList(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
		}
		c.close();
	}

	@Test
	public void favourites() {
		loadCatalogue();
		ArrayList<Favorite> favs = new ArrayList<Favorite>();
		// Each favourite pairs a content id with a favourite id, and 6001 is the series inserted
		// under 22601.
		for (String id : new String[] { "5001", "5002", "6001" }) {
			Favorite f = new Favorite();
			f.setId(id);
			f.setFavoId("f" + id);
			favs.add(f);
		}
		db.addToFavorites(favs);
		assertTrue(db.isFavorite("5001"));
		assertFalse(db.isFavorite("5006"));
		// Favourites come back as Vod objects, and the series is included.
		assertEquals(Arrays.asList("5001", "5002", "6001"), ids(db.getFavorites()));

		// A comma-separated list removes several ids in one call.
		db.removeFromFavorites("5001,5002");
		assertFalse(db.isFavorite("5001"));
		assertFalse(db.isFavorite("5002"));
		assertTrue(db.isFavorite("6001"));

		db.clearFavourite();
		assertFalse(db.isFavorite("6001"));
		assertEquals(0, db.getFavorites().size());
	}

	private static Bookmarks bookmark(String vodId, String fatVodId, String time) {
		Bookmarks b = new Bookmarks();
		b.setVodId(vodId);
		b.setFatVodId(fatVodId);
		b.setTime(time);
		return b;
	}

	@Test
	public void bookmarks() {
		loadCatalogue();
		db.addToBookmark(bookmark("5001", "-1", "600")); // as the player stores one
		ArrayList<Bookmarks> fromServer = new ArrayList<Bookmarks>();
		fromServer.add(bookmark("600102", "6001", "1250")); // an episode of series 6001
		// Bookmarks from the server arrive as a list through the other overload.
		db.addToBookmark(fromServer);

		Bookmarks b = db.getBookmark("600102");
		assertEquals(Arrays.asList("600102", "6001", "1250"), Arrays.asList(b.getVodId(), b.getFatVodId(), b.getTime()));
		assertTrue(db.isInBookMark("5001"));
		// A vod without a bookmark gives null.
		assertNull(db.getBookmark("5002"));

		// the episode's bookmark shows its series, carrying the episode id
		ArrayList<Vod> shown = db.getBookmarks();
		assertEquals(Arrays.asList("5001", "6001"), ids(shown));
		for (Vod v : shown) {
			// A standalone film keeps -1 as its father id.
			assertEquals(v.getId().equals("6001") ? "600102" : "-1", v.getFatVodId());
		}

		// Removing one bookmark leaves the episode's bookmark in place; clearBookmarks then
		// empties both the lookups and the list.
		db.removeBookMark("5001");
		assertFalse(db.isInBookMark("5001"));
		assertTrue(db.isInBookMark("600102"));
		db.clearBookmarks();
		assertFalse(db.isInBookMark("600102"));
		assertEquals(0, db.getBookmarks().size());
	}
}
