// Stand-in for the middleware server: reads its data file (users, devices, channels with their daily
// schedules, categories, VODs, products, address table) and generates the programmes for any time window.
package server;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class Data {

	static final TimeZone TZ = TimeZone.getTimeZone("Asia/Qatar");

	static final class Device {
		String id, name, type, online, pvr;

		Device(String id, String name, String type, String online, String pvr) {
			this.id = id;
			this.name = name;
			this.type = type;
			this.online = online;
			this.pvr = pvr;
		}
	}

	static final class Bookmark {
		String id, fatherId, time;
	}

	static final class Recording {
		String pvrId, deviceId, mediaId;
		Programme programme;
	}

	/** A user with the state the server keeps for it in memory. */
	static final class User {
		String id, password, pin, name, subscriber, profileId, profileName, profilePassword;
		int deviceLimit;
		final List<Device> devices = new ArrayList<>();
		final Set<String> products = new HashSet<>();
		final Map<String, String> favorites = new LinkedHashMap<>(); // content id -> favoId
		final List<Bookmark> bookmarks = new ArrayList<>();
		final List<Recording> recordings = new ArrayList<>();
		final List<String[]> seriesTasks = new ArrayList<>(); // mediaId, deviceId, keyword
		int favoVersion = 1, bookmarkVersion = 1, nextFavoId = 1, nextPvrId = 1;

		Device device(String deviceId) {
			for (Device d : devices) {
				if (d.id.equals(deviceId)) {
					return d;
				}
			}
			return null;
		}
	}

	static final class Slot {
		int minute;
		String title, type, genres, ratingid, actor, director;
		boolean series;
	}

	static final class Channel {
		String id, channo, name, genre, ratingid, mediaid, introduce;
		Set<String> lists;
		final List<Slot> slots = new ArrayList<>();
	}

	static final class Programme {
		String id;
		Channel channel;
		Slot slot;
		long start, end;
		int subNum;
	}

	static final class Category {
		String id, parent, name;
	}

	static final class Vod {
		String id, name, vodtype, ratingid, genres, languages, producedate, director, actor, introduce, mediaid,
				elapsetime, price;
		List<String> categories, products;
		Vod father; // set on episodes
		int number; // episode number
		final List<Vod> episodes = new ArrayList<>();
	}

	static final class Range {
		long base, mask;
		String country;
	}

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Map<String, String>> products = new LinkedHashMap<>();
	final List<Channel> channels = new ArrayList<>();
	final List<Category> categories = new ArrayList<>();
	final List<Vod> vods = new ArrayList<>(); // titles and series, in data order (no episodes)
	final Map<String, Vod> vodById = new LinkedHashMap<>(); // titles, series and episodes
	final Map<String, List<String>> recommend = new LinkedHashMap<>();
	final List<Range> ranges = new ArrayList<>();

	Data(File file) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		for (Element e : children(root, "range")) {
			Range r = new Range();
			String[] cidr = e.getAttribute("cidr").split("/");
			int bits = Integer.parseInt(cidr[1]);
			r.mask = bits == 0 ? 0 : (0xffffffffL << (32 - bits)) & 0xffffffffL;
			r.base = ipv4(cidr[0]) & r.mask;
			r.country = e.getAttribute("country");
			ranges.add(r);
		}
		for (Element e : children(root, "product")) {
			Map<String, String> p = new LinkedHashMap<>();
			for (int i = 0; i < e.getAttributes().getLength(); i++) {
				p.put(e.getAttributes().item(i).getNodeName(), e.getAttributes().item(i).getNodeValue());
			}
			products.put(p.get("id"), p);
		}
		for (Element e : children(root, "user")) {
			User u = new User();
			u.id = e.getAttribute("id");
			u.password = e.getAttribute("password");
			u.pin = e.getAttribute("pin");
			u.name = e.getAttribute("name");
			u.subscriber = e.getAttribute("subscriber");
			u.deviceLimit = Integer.parseInt(e.getAttribute("deviceLimit"));
			Element profile = children(e, "profile").get(0);
			u.profileId = profile.getAttribute("id");
			u.profileName = profile.getAttribute("name");
			u.profilePassword = profile.getAttribute("password");
			for (Element d : children(e, "device")) {
				u.devices.add(new Device(d.getAttribute("id"), d.getAttribute("name"), d.getAttribute("type"),
						d.getAttribute("online"), d.getAttribute("pvr")));
			}
			for (Element s : children(e, "subscription")) {
				u.products.add(s.getAttribute("product"));
			}
			for (Element f : children(e, "favorite")) {
				u.favorites.put(f.getAttribute("id"), String.valueOf(u.nextFavoId++));
			}
			for (Element b : children(e, "bookmark")) {
				Bookmark bm = new Bookmark();
				bm.id = b.getAttribute("id");
				bm.fatherId = b.hasAttribute("fathervodid") ? b.getAttribute("fathervodid") : "-1";
				bm.time = b.getAttribute("time");
				u.bookmarks.add(bm);
			}
			users.put(u.id, u);
		}
		for (Element e : children(root, "channel")) {
			Channel c = new Channel();
			c.id = e.getAttribute("id");
			c.channo = e.getAttribute("channo");
			c.name = e.getAttribute("name");
			c.genre = e.getAttribute("genre");
			c.ratingid = e.getAttribute("ratingid");
			c.mediaid = e.getAttribute("mediaid");
			c.introduce = e.getAttribute("introduce");
			c.lists = new HashSet<>(Arrays.asList(e.getAttribute("lists").split(",")));
			for (Element s : children(e, "slot")) {
				Slot slot = new Slot();
				String[] at = s.getAttribute("at").split(":");
				slot.minute = Integer.parseInt(at[0]) * 60 + Integer.parseInt(at[1]);
				slot.title = s.getAttribute("title");
				slot.type = s.getAttribute("type");
				slot.genres = s.getAttribute("genres");
				slot.ratingid = s.getAttribute("ratingid");
				slot.actor = s.getAttribute("actor");
				slot.director = s.getAttribute("director");
				slot.series = "1".equals(s.getAttribute("series"));
				c.slots.add(slot);
			}
			channels.add(c);
		}
		for (Element e : children(root, "category")) {
			Category c = new Category();
			c.id = e.getAttribute("id");
			c.parent = e.getAttribute("parent");
			c.name = e.getAttribute("name");
			categories.add(c);
		}
		for (Element e : children(root, "vod")) {
			Vod v = new Vod();
			v.id = e.getAttribute("id");
			v.name = e.getAttribute("name");
			v.vodtype = e.getAttribute("vodtype");
			v.ratingid = e.getAttribute("ratingid");
			v.genres = e.getAttribute("genres");
			v.languages = e.getAttribute("languages");
			v.producedate = e.getAttribute("producedate");
			v.director = e.getAttribute("director");
			v.actor = e.getAttribute("actor");
			v.introduce = e.getAttribute("introduce");
			v.mediaid = e.getAttribute("mediaid");
			v.elapsetime = e.getAttribute("elapsetime");
			v.price = e.hasAttribute("price") ? e.getAttribute("price") : "-1";
			v.categories = csv(e.getAttribute("categories"));
			v.products = csv(e.getAttribute("products"));
			vods.add(v);
			vodById.put(v.id, v);
			int count = e.hasAttribute("episodes") ? Integer.parseInt(e.getAttribute("episodes")) : 0;
			for (int n = 1; n <= count; n++) {
				Vod ep = new Vod();
				ep.id = v.id + String.format("%02d", n);
				ep.name = v.name + " E" + n;
				ep.vodtype = "0";
				ep.ratingid = v.ratingid;
				ep.genres = v.genres;
				ep.languages = v.languages;
				ep.producedate = v.producedate;
				ep.director = v.director;
				ep.actor = v.actor;
				ep.introduce = "Episode " + n + " of " + v.name + ". " + v.introduce;
				ep.mediaid = "9" + ep.id;
				ep.elapsetime = v.elapsetime;
				ep.price = v.price;
				ep.categories = v.categories;
				ep.products = v.products;
				ep.father = v;
				ep.number = n;
				v.episodes.add(ep);
				vodById.put(ep.id, ep);
			}
		}
		for (Element e : children(root, "recommend")) {
			recommend.put(e.getAttribute("region"), csv(e.getAttribute("ids")));
		}
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<>();
		NodeList nodes = parent.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add((Element) nodes.item(i));
		}
		return list;
	}

	static List<String> csv(String s) {
		List<String> list = new ArrayList<>();
		for (String part : s.split(",")) {
			if (!part.trim().isEmpty()) {
				list.add(part.trim());
			}
		}
		return list;
	}

	static long ipv4(String address) {
		long value = 0;
		for (String part : address.split("\\.")) {
			value = (value << 8) | Integer.parseInt(part);
		}
		return value;
	}

	/** The country of an IPv4 address from the address table, or null. */
	String country(String address) {
		if (!address.matches("\\d+\\.\\d+\\.\\d+\\.\\d+")) {
			return null;
		}
		long ip = ipv4(address);
		for (Range r : ranges) {
			if ((ip & r.mask) == r.base) {
				return r.country;
			}
		}
		return null;
	}

	Channel channel(String id) {
		for (Channel c : channels) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	Channel channelByMedia(String mediaId) {
		for (Channel c : channels) {
			if (!c.mediaid.isEmpty() && c.mediaid.equals(mediaId)) {
				return c;
			}
		}
		return null;
	}

	boolean hasChildren(String categoryId) {
		for (Category c : categories) {
			if (c.parent.equals(categoryId)) {
				return true;
			}
		}
		return false;
	}

	static String format(long time, String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(TZ);
		return f.format(time);
	}

	/** Parses yyyyMMddHHmmss (or a prefix pattern of the same length) in Asia/Qatar. */
	static long parse(String text, String pattern) throws ParseException {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(TZ);
		return f.parse(text).getTime();
	}

	/** The programmes of a channel overlapping [from, to), built from its daily slots, by start time. */
	List<Programme> programmes(Channel c, long from, long to) {
		List<Programme> list = new ArrayList<>();
		if (c.slots.isEmpty()) {
			return list;
		}
		Calendar day = Calendar.getInstance(TZ);
		day.setTimeInMillis(from);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		day.add(Calendar.DAY_OF_MONTH, -1); // the last slot of the day before may still run
		while (day.getTimeInMillis() < to) {
			long dayStart = day.getTimeInMillis();
			for (int i = 0; i < c.slots.size(); i++) {
				Slot s = c.slots.get(i);
				long start = dayStart + s.minute * 60000L;
				long end = i + 1 < c.slots.size() ? dayStart + c.slots.get(i + 1).minute * 60000L
						: dayStart + 86400000L + c.slots.get(0).minute * 60000L;
				if (start < to && end > from) {
					Programme p = new Programme();
					p.id = c.id + "-" + format(start, "yyyyMMddHHmm");
					p.channel = c;
					p.slot = s;
					p.start = start;
					p.end = end;
					p.subNum = s.series ? (int) ((dayStart / 86400000L) % 100) + 1 : 0;
					list.add(p);
				}
			}
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return list;
	}

	/** Finds a programme by the id programmes() gives it ("channel-yyyyMMddHHmm"), or null. */
	Programme programme(String id) {
		int dash = id.lastIndexOf('-');
		Channel c = dash > 0 ? channel(id.substring(0, dash)) : null;
		if (c == null) {
			return null;
		}
		try {
			long start = parse(id.substring(dash + 1), "yyyyMMddHHmm");
			for (Programme p : programmes(c, start, start + 1)) {
				if (p.id.equals(id)) {
					return p;
				}
			}
		} catch (ParseException e) {
			return null;
		}
		return null;
	}

	/** The VOD that carries the products and trailer of a title: the series for an episode. */
	static Vod title(Vod v) {
		return v.father != null ? v.father : v;
	}

	static <T> List<T> page(List<T> all, String count, String offset) {
		int from = offset.isEmpty() ? 0 : Math.max(0, Integer.parseInt(offset));
		int n = count.isEmpty() ? -1 : Integer.parseInt(count);
		if (from >= all.size()) {
			return Collections.emptyList();
		}
		int to = n < 0 ? all.size() : Math.min(all.size(), from + n);
		return all.subList(from, to);
	}
}
