// Stand-in for the middleware server: the answers to the /EPG/XML/<method> calls, computed from the data
// file, the request and the per-user state kept in memory. Element names follow the app's parsers.
package server;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import server.Data.Bookmark;
import server.Data.Category;
import server.Data.Channel;
import server.Data.Device;
import server.Data.Programme;
import server.Data.Recording;
import server.Data.User;
import server.Data.Vod;

final class Calls {

	static final String NOT_SUBSCRIBED = "117571586";
	static final String WRONG_PASSWORD = "33620481";
	static final String TOO_MANY_DEVICES = "33619984";
	static final String PVR_EXISTS = "85983281";
	static final String PVR_CONFLICT = "85983288";
	static final String NO_LOCATION = "85983373";
	/** Answers that need no authenticated session (GetDeviceList and ReplaceDevice also take a pending one). */
	private static final Set<String> OPEN = new HashSet<>(Arrays.asList("Login", "Logout", "Authenticate",
			"GetDeviceList", "ReplaceDevice"));
	private static final Set<String> PVR_CALLS = new HashSet<>(Arrays.asList("AddPVR", "PeriodPVRMgmt", "QueryPVR"));

	/** One session, found by its JSESSIONID cookie. */
	static final class Session {
		final String id = token();
		String token, loginUserId, terminal, pendingTerminal, pendingName;
		User user, pendingUser;
	}

	/** One call: its body (null when empty), query, client address and session. */
	static final class Request {
		String method, query, address;
		Document body;
		Session session;

		String p(String tag) {
			if (body == null) {
				return "";
			}
			NodeList nodes = body.getElementsByTagName(tag);
			return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
		}
	}

	private final MiddlewareServer server;
	private final Data data;

	Calls(MiddlewareServer server, Data data) {
		this.server = server;
		this.data = data;
	}

	private static final SecureRandom RANDOM = new SecureRandom();

	static String token() {
		byte[] b = new byte[16];
		RANDOM.nextBytes(b);
		return hex(b);
	}

	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** Lowercase hex of HMAC-SHA256(key = password, message = token + "$" + userid). */
	static String authenticator(String password, String token, String userId) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		return hex(mac.doFinal((token + "$" + userId).getBytes(StandardCharsets.UTF_8)));
	}

	// ---- XML output

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void e(StringBuilder sb, String tag, Object value) {
		sb.append('<').append(tag).append('>').append(esc(String.valueOf(value))).append("</").append(tag).append('>');
	}

	private static String resp(String root, CharSequence body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><" + root + ">" + body + "</" + root + ">";
	}

	private static String ret(String method, String code, String msg) {
		StringBuilder sb = new StringBuilder();
		e(sb, "retcode", code);
		e(sb, "retmsg", msg);
		if (PVR_CALLS.contains(method)) {
			e(sb, "description", msg);
		}
		return resp(method + "Resp", sb);
	}

	/** The -2 answer; the lists some callers read without a null check come empty. */
	private static String expired(String method) {
		String xml = ret(method, "-2", "Session expired, please log in again");
		String list = method.equals("GetDeviceList") ? "<deviceList></deviceList>"
				: method.equals("QueryRecmdRegionContent") ? "<contentlist></contentlist>" : "";
		return xml.replace("</" + method + "Resp>", list + "</" + method + "Resp>");
	}

	// ---- dispatch

	/** The answer to one call, or null for an unknown method. */
	String answer(Request r) throws Exception {
		Session s = r.session;
		if (!OPEN.contains(r.method) && (s == null || s.user == null)) {
			return expired(r.method);
		}
		User u = s == null ? null : s.user;
		switch (r.method) {
		case "Logout":
			return logout(r);
		case "Login":
			return login(r);
		case "Authenticate":
			return authenticate(r);
		case "QueryProfile":
			return queryProfile(u);
		case "SwitchProfile":
			return u.profileId.equals(r.p("id")) && u.profilePassword.equals(r.p("password"))
					? ret("SwitchProfile", "0", "OK") : ret("SwitchProfile", "-1", "Wrong profile or profile password");
		case "GetDeviceList":
			return deviceList(r);
		case "ReplaceDevice":
			return replaceDevice(r);
		case "QueryRecmdRegionContent":
			return recommended(r);
		case "AllChannel":
			return channelList(r, "play");
		case "ChannelList":
			return channelList(r, "VIDEO_CHANNEL".equals(r.p("contentType")) ? "pvr" : "control");
		case "QueryLocation":
			return location(r);
		case "CategoryList":
			return categoryList(r);
		case "VodList":
			return vodList(r, u);
		case "SitcomList":
			return sitcomList(r, u);
		case "ContentDetail":
			return contentDetail(r, u);
		case "Search":
			return search(r, u);
		case "PlayBillList":
			return playBillList(r);
		case "HeartBit":
			return heartBit(r, u);
		case "GetFavorite":
			return getFavorite(u);
		case "GetBookmark":
			return getBookmark(u);
		case "FavoriteManagement":
			return favoriteManagement(r, u);
		case "BookmarkManagement":
			return bookmarkManagement(r, u);
		case "CheckPassword":
			return r.p("password").equals("2".equals(r.p("type")) ? u.pin : u.password) ? ret("CheckPassword", "0", "OK")
					: ret("CheckPassword", "1", "Wrong password");
		case "Authorization":
			return authorization(r, u);
		case "Play":
			return play(r, u);
		case "Subscribe":
			return subscribe(r, u);
		case "AddPVR":
			return addPvr(r, u);
		case "PeriodPVRMgmt":
			return periodPvr(r, u);
		case "QueryPVR":
			return queryPvr(u);
		default:
			return null;
		}
	}

	// ---- sign-in

	private String logout(Request r) {
		Session s = r.session;
		if (s != null) {
			if (s.user != null && s.terminal != null && s.user.device(s.terminal) != null) {
				s.user.device(s.terminal).online = "0";
			}
			server.endSession(s);
		}
		return ret("Logout", "0", "OK");
	}

	/** The session is created by the server before this runs; it gets a fresh token. */
	private String login(Request r) {
		Session s = r.session;
		s.token = token();
		s.loginUserId = query(r.query, "UserID");
		StringBuilder sb = new StringBuilder();
		e(sb, "enctytoken", s.token);
		e(sb, "encryptiontype", "0003");
		e(sb, "platformcode", "0200");
		e(sb, "rootCerAddr", server.url(""));
		e(sb, "version", "1.0");
		e(sb, "epgurl", server.getBaseUrl());
		return resp("LoginResp", sb);
	}

	private static String query(String query, String name) {
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && pair.substring(0, eq).equals(name)) {
					try {
						return java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
					} catch (java.io.UnsupportedEncodingException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		return "";
	}

	private String authenticate(Request r) throws Exception {
		Session s = r.session;
		if (s == null || s.token == null) {
			return ret("Authenticate", "-2", "Log in first");
		}
		String userId = r.p("userid");
		User user = data.users.get(userId);
		if (user == null || !userId.equals(s.loginUserId)
				|| !authenticator(user.password, s.token, userId).equalsIgnoreCase(r.p("authenticator"))) {
			return resp("AuthenticateResp", "<retcode>" + WRONG_PASSWORD + "</retcode><retmsg>Wrong user name or password</retmsg>");
		}
		String terminal = r.p("terminalid").isEmpty() ? r.p("mac") : r.p("terminalid");
		StringBuilder sb = new StringBuilder();
		if (!terminal.isEmpty()) {
			Device d = user.device(terminal);
			if (d == null && user.devices.size() >= user.deviceLimit) {
				s.pendingUser = user;
				s.pendingTerminal = terminal;
				s.pendingName = r.p("terminalVendor");
				e(sb, "retcode", TOO_MANY_DEVICES);
				e(sb, "retmsg", "The maximum number of devices is reached");
				e(sb, "userID", user.subscriber);
				return resp("AuthenticateResp", sb);
			}
			if (d == null) {
				d = new Device(terminal, r.p("terminalVendor").isEmpty() ? "Phone" : r.p("terminalVendor"), "2", "1", "0");
				user.devices.add(d);
			}
			d.online = "1";
		}
		s.user = user;
		s.terminal = terminal;
		s.token = null;
		s.pendingUser = null;
		e(sb, "retcode", "0");
		e(sb, "retmsg", "OK");
		e(sb, "userID", user.subscriber);
		e(sb, "csmip", "127.0.0.1");
		e(sb, "csmport", server.getPort());
		e(sb, "vksaddr", "127.0.0.1:" + server.getPort());
		return resp("AuthenticateResp", sb);
	}

	private String queryProfile(User u) {
		StringBuilder sb = new StringBuilder("<retcode>0</retcode><profilelist><profile>");
		e(sb, "id", u.profileId);
		e(sb, "name", u.profileName);
		e(sb, "password", u.profilePassword);
		e(sb, "needSubscriberCnfmFlag", "0");
		sb.append("</profile></profilelist>");
		return resp("QueryProfileResp", sb);
	}

	private static User deviceUser(Session s) {
		return s == null ? null : s.user != null ? s.user : s.pendingUser;
	}

	private String deviceList(Request r) {
		User u = deviceUser(r.session);
		if (u == null) {
			return expired("GetDeviceList");
		}
		String type = r.p("deviceType");
		StringBuilder sb = new StringBuilder("<retcode>0</retcode><deviceList>");
		for (Device d : u.devices) {
			if (type.isEmpty() || type.equals(d.type)) {
				sb.append("<device>");
				e(sb, "deviceId", d.id);
				e(sb, "deviceName", d.name);
				e(sb, "deviceType", d.type);
				e(sb, "isonline", d.online);
				e(sb, "isSupportPVR", d.pvr);
				sb.append("</device>");
			}
		}
		sb.append("</deviceList>");
		return resp("GetDeviceListResp", sb);
	}

	private String replaceDevice(Request r) {
		Session s = r.session;
		User u = deviceUser(s);
		if (u == null) {
			return expired("ReplaceDevice");
		}
		Device old = u.device(r.p("orgDeviceId"));
		if (old == null) {
			return ret("ReplaceDevice", "-1", "No such device");
		}
		u.devices.remove(old);
		String terminal = s.pendingTerminal != null ? s.pendingTerminal : s.terminal;
		if (terminal != null && !terminal.isEmpty() && u.device(terminal) == null) {
			String name = s.pendingName == null || s.pendingName.isEmpty() ? "Phone" : s.pendingName;
			u.devices.add(new Device(terminal, name, "2", "0", "0"));
		}
		return ret("ReplaceDevice", "0", "OK");
	}

	private String location(Request r) {
		String country = data.country(r.address);
		if (country == null) {
			return ret("QueryLocation", NO_LOCATION, "The service is not available in your location");
		}
		StringBuilder sb = new StringBuilder();
		e(sb, "retcode", "0");
		e(sb, "retmsg", "OK");
		e(sb, "location", country);
		e(sb, "IP", r.address);
		return resp("QueryLocationResp", sb);
	}

	// ---- catalogue

	private String recommended(Request r) {
		List<String> ids = data.recommend.get(r.p("recmdRegionID"));
		if (ids == null) {
			ids = Collections.emptyList();
		}
		StringBuilder sb = new StringBuilder("<retcode>0</retcode>");
		e(sb, "counttotal", ids.size());
		sb.append("<contentlist>");
		for (String id : ids) {
			sb.append("<content>");
			e(sb, "id", id);
			e(sb, "type", "VOD");
			sb.append("</content>");
		}
		sb.append("</contentlist>");
		return resp("QueryRecmdRegionContentResp", sb);
	}

	private String channelList(Request r, String list) {
		List<Channel> all = new ArrayList<>();
		for (Channel c : data.channels) {
			if (list.equals("pvr") ? c.lists.contains("control") && !c.mediaid.isEmpty() : c.lists.contains(list)) {
				all.add(c);
			}
		}
		StringBuilder sb = new StringBuilder("<retcode>0</retcode>");
		e(sb, "counttotal", all.size());
		sb.append("<channellist>");
		for (Channel c : Data.page(all, r.p("count"), r.p("offset"))) {
			sb.append("<channel>");
			e(sb, "id", c.id);
			e(sb, "name", c.name);
			e(sb, "type", "VIDEO_CHANNEL");
			e(sb, "introduce", c.introduce);
			e(sb, "channo", c.channo);
			e(sb, "ratingid", c.ratingid);
			e(sb, "status", "1");
			e(sb, "definition", "false");
			e(sb, "iscpvr", c.mediaid.isEmpty() ? "0" : "1");
			e(sb, "istvod", "true");
			e(sb, "isfavorised", "false");
			e(sb, "languages", "Arabic,English");
			e(sb, "genreIds", c.genre);
			e(sb, "picture", server.url("images/ch" + c.id + ".png"));
			e(sb, "playurl", server.url("streams/live" + c.id + ".m3u8") + "|" + server.url("streams/live" + c.id + "-net.m3u8"));
			if (list.equals("pvr")) {
				e(sb, "mediaid", c.mediaid);
			}
			sb.append("</channel>");
		}
		sb.append("</channellist>");
		return resp(r.method + "Resp", sb);
	}

	private String categoryList(Request r) {
		String parent = r.p("categoryid");
		List<Category> all = new ArrayList<>();
		for (Category c : data.categories) {
			if (c.parent.equals(parent)) {
				all.add(c);
			}
		}
		StringBuilder sb = new StringBuilder("<retcode>0</retcode>");
		e(sb, "counttotal", all.size());
		sb.append("<categorylist>");
		for (Category c : Data.page(all, r.p("count"), r.p("offset"))) {
			sb.append("<category>");
			e(sb, "id", c.id);
			e(sb, "name", c.name);
			e(sb, "type", "VOD");
			e(sb, "poster", server.url("images/cat" + c.id + ".png"));
			e(sb, "haschildren", data.hasChildren(c.id) ? "1" : "0");
			e(sb, "ratingid", "0");
			e(sb, "issubscribed", "0");
			e(sb, "foreignsn", c.id);
			e(sb, "parentCategoryId", c.parent);
			sb.append("</category>");
		}
		sb.append("</categorylist>");
		return resp("CategoryListResp", sb);
	}

	private static boolean entitled(User u, Vod v) {
		List<String> products = Data.title(v).products;
		if (products.isEmpty()) {
			return true;
		}
		for (String p : products) {
			if (u.products.contains(p)) {
				return true;
			}
		}
		return false;
	}

	/** The vod list answer (VodHandler: no retcode on success; vod id before its sections). */
	private String vods(String method, List<Vod> all, Request r, User u) {
		StringBuilder sb = new StringBuilder();
		e(sb, "counttotal", all.size());
		sb.append("<vodlist>");
		for (Vod v : Data.page(all, r.p("count"), r.p("offset"))) {
			Vod title = Data.title(v);
			sb.append("<vod>");
			e(sb, "id", v.id);
			e(sb, "name", v.name);
			e(sb, "type", "VOD");
			e(sb, "introduce", v.introduce);
			e(sb, "genres", v.genres);
			e(sb, "sitcomnum", v.father != null ? v.number : v.episodes.size());
			e(sb, "price", v.price);
			e(sb, "vodtype", v.vodtype);
			e(sb, "ratingid", v.ratingid);
			e(sb, "issubscribed", entitled(u, v) ? "1" : "0");
			e(sb, "languages", v.languages);
			e(sb, "poster", server.url("images/vod" + title.id + ".png"));
			e(sb, "isfavorited", u.favorites.containsKey(v.id) ? "1" : "0");
			e(sb, "producedate", v.producedate);
			e(sb, "isPlayable", v.mediaid.isEmpty() ? "0" : "1");
			e(sb, "director", v.director);
			e(sb, "actor", v.actor);
			if (v.father != null) {
				sb.append("<fathervodlist><sitcom>");
				e(sb, "vodid", v.father.id);
				e(sb, "name", v.father.name);
				e(sb, "sitcomnum", v.number);
				e(sb, "vodtype", v.father.vodtype);
				sb.append("</sitcom></fathervodlist>");
			}
			if (!v.mediaid.isEmpty()) {
				sb.append("<mediafiles><media>");
				e(sb, "id", v.mediaid);
				e(sb, "elapsetime", v.elapsetime);
				e(sb, "bitrate", "2500");
				e(sb, "fileFormat", "HLS");
				e(sb, "encrypt", "1");
				e(sb, "videoCodec", "H.264");
				sb.append("</media></mediafiles>");
			}
			sb.append("<categoryIds>");
			for (String c : v.categories) {
				e(sb, "string", c);
			}
			sb.append("</categoryIds>");
			sb.append("</vod>");
		}
		sb.append("</vodlist>");
		return resp(method + "Resp", sb);
	}

	private String vodList(Request r, User u) {
		String category = r.p("categoryid");
		List<Vod> all = new ArrayList<>();
		for (Vod v : data.vods) {
			if (v.categories.contains(category)) {
				all.add(v);
			}
		}
		return vods("VodList", all, r, u);
	}

	private String sitcomList(Request r, User u) {
		Vod series = data.vodById.get(r.p("vodid"));
		return vods("SitcomList", series == null ? new ArrayList<Vod>() : series.episodes, r, u);
	}

	private String contentDetail(Request r, User u) {
		List<Vod> all = new ArrayList<>();
		for (String id : Data.csv(r.p("vod"))) {
			if (data.vodById.containsKey(id)) {
				all.add(data.vodById.get(id));
			}
		}
		return vods("ContentDetail", all, r, u);
	}

	private String search(Request r, User u) {
		String key = r.p("key").toLowerCase();
		List<Vod> all = new ArrayList<>();
		if (!key.isEmpty()) {
			for (Vod v : data.vodById.values()) {
				if (v.name.toLowerCase().contains(key)) {
					all.add(v);
				}
			}
		}
		StringBuilder sb = new StringBuilder();
		e(sb, "counttotal", all.size());
		sb.append("<contentlist>");
		for (Vod v : Data.page(all, r.p("count"), r.p("offset"))) {
			sb.append("<content>");
			e(sb, "id", v.id);
			e(sb, "type", "VOD");
			e(sb, "name", v.name);
			e(sb, "ratingid", v.ratingid);
			e(sb, "isfavorited", u.favorites.containsKey(v.id) ? "1" : "0");
			sb.append("</content>");
		}
		sb.append("</contentlist>");
		return resp("SearchResp", sb);
	}

	// ---- programmes

	private String playBillList(Request r) throws Exception {
		long now = System.currentTimeMillis();
		long from = r.p("begintime").isEmpty() ? now : Data.parse(r.p("begintime"), "yyyyMMddHHmmss");
		long to = r.p("endtime").isEmpty() ? from + 86400000L : Data.parse(r.p("endtime"), "yyyyMMddHHmmss");
		Channel c = data.channel(r.p("channelid"));
		List<Programme> all = c == null ? new ArrayList<Programme>() : data.programmes(c, from, to);
		StringBuilder sb = new StringBuilder("<retcode>0</retcode>");
		e(sb, "counttotal", all.size());
		sb.append("<playbilllist>");
		for (Programme p : Data.page(all, r.p("count"), r.p("offset"))) {
			sb.append("<playbill>");
			e(sb, "id", p.id);
			e(sb, "channelid", c.id);
			e(sb, "name", p.slot.title);
			e(sb, "introduce", p.slot.title + " on " + c.name + ".");
			e(sb, "programType", p.slot.type);
			e(sb, "genres", p.slot.genres);
			e(sb, "actor", p.slot.actor);
			e(sb, "director", p.slot.director);
			e(sb, "ratingid", p.slot.ratingid);
			e(sb, "starttime", Data.format(p.start, "yyyyMMddHHmmss"));
			e(sb, "endtime", Data.format(p.end, "yyyyMMddHHmmss"));
			e(sb, "subNum", p.subNum);
			sb.append("</playbill>");
		}
		sb.append("</playbilllist>");
		return resp("PlayBillListResp", sb);
	}

	// ---- favourites, bookmarks, heartbeat

	private String heartBit(Request r, User u) {
		StringBuilder sb = new StringBuilder("<retcode>0</retcode>");
		e(sb, "uservalid", u.subscriber.equals(r.p("userid")));
		e(sb, "favoversion", u.favoVersion);
		e(sb, "bookmarkversion", u.bookmarkVersion);
		return resp("HeartBitResp", sb);
	}

	private String getFavorite(User u) {
		StringBuilder sb = new StringBuilder("<retcode>0</retcode><favoritelist>");
		for (Map.Entry<String, String> f : u.favorites.entrySet()) {
			sb.append("<content>");
			e(sb, "id", f.getKey());
			e(sb, "favoId", f.getValue());
			sb.append("</content>");
		}
		sb.append("</favoritelist>");
		return resp("GetFavoriteResp", sb);
	}

	private String getBookmark(User u) {
		StringBuilder sb = new StringBuilder("<retcode>0</retcode><bklist>");
		for (Bookmark b : u.bookmarks) {
			sb.append("<bookmark>");
			e(sb, "id", b.id);
			e(sb, "fathervodid", b.fatherId);
			e(sb, "time", b.time);
			sb.append("</bookmark>");
		}
		sb.append("</bklist>");
		return resp("GetBookmarkResp", sb);
	}

	private String favoriteManagement(Request r, User u) {
		String action = r.p("action");
		List<String> ids = Data.csv(r.p("contentid"));
		boolean changed = false;
		if (action.equals("ADD")) {
			for (String id : ids) {
				if (!data.vodById.containsKey(id)) {
					return ret("FavoriteManagement", "-1", "No such content: " + id);
				}
			}
			for (String id : ids) {
				if (!u.favorites.containsKey(id)) {
					u.favorites.put(id, String.valueOf(u.nextFavoId++));
					changed = true;
				}
			}
		} else if (action.equals("DELETE")) {
			changed = u.favorites.keySet().removeAll(ids);
		} else if (action.equals("CLEAR")) {
			changed = !u.favorites.isEmpty();
			u.favorites.clear();
		} else {
			return ret("FavoriteManagement", "-1", "Unknown action");
		}
		if (changed) {
			u.favoVersion++;
		}
		return ret("FavoriteManagement", "0", "OK");
	}

	private String bookmarkManagement(Request r, User u) {
		String action = r.p("action");
		boolean changed = false;
		if (action.equals("ADD")) {
			String id = r.p("contentid");
			if (!data.vodById.containsKey(id) || !r.p("time").matches("\\d+")) {
				return ret("BookmarkManagement", "-1", "Bad content or time");
			}
			removeBookmarks(u, Collections.singletonList(id));
			Bookmark b = new Bookmark();
			b.id = id;
			b.fatherId = r.p("fathervodid").isEmpty() ? "-1" : r.p("fathervodid");
			b.time = r.p("time");
			u.bookmarks.add(b);
			changed = true;
		} else if (action.equals("DELETE")) {
			// contentid is the bookmarked title (an episode, with its series in fathervodid), as in ADD.
			changed = removeBookmarks(u, Data.csv(r.p("contentid")));
		} else if (action.equals("CLEAR")) {
			changed = !u.bookmarks.isEmpty();
			u.bookmarks.clear();
		} else {
			return ret("BookmarkManagement", "-1", "Unknown action");
		}
		if (changed) {
			u.bookmarkVersion++;
		}
		return ret("BookmarkManagement", "0", "OK");
	}

	private static boolean removeBookmarks(User u, List<String> ids) {
		boolean removed = false;
		for (Iterator<Bookmark> it = u.bookmarks.iterator(); it.hasNext();) {
			if (ids.contains(it.next().id)) {
				it.remove();
				removed = true;
			}
		}
		return removed;
	}

	// ---- entitlement, playback, billing

	private void product(StringBuilder sb, Map<String, String> p, User u) {
		long now = System.currentTimeMillis();
		sb.append("<product>");
		e(sb, "id", p.get("id"));
		e(sb, "name", p.get("name"));
		e(sb, "introduce", p.get("introduce"));
		e(sb, "price", p.get("price"));
		e(sb, "starttime", Data.format(now, "yyyyMMddHHmmss"));
		e(sb, "endtime", Data.format(now + Long.parseLong(p.get("periodLength")) * 86400000L, "yyyyMMddHHmmss"));
		e(sb, "type", p.get("type"));
		for (String key : new String[] { "continueable", "priceobjectid", "priceobjecttype", "rentperiod", "isMain" }) {
			e(sb, key, p.get(key));
		}
		e(sb, "issubscribed", u.products.contains(p.get("id")) ? "1" : "0");
		for (String key : new String[] { "isEnableOnlinePurchase", "chargeMode", "periodLength", "chooseNumber" }) {
			e(sb, key, p.get(key));
		}
		sb.append("<priceobjects><priceobject>");
		e(sb, "id", p.get("priceobjectid"));
		e(sb, "name", p.get("priceobjectname"));
		e(sb, "type", p.get("priceobjecttype"));
		e(sb, "contenttype", "CATEGORY");
		sb.append("</priceobject></priceobjects></product>");
	}

	private String authorization(Request r, User u) {
		Vod v = data.vodById.get(r.p("contentid"));
		if (v == null) {
			return ret("Authorization", "-1", "No such content");
		}
		if (entitled(u, v)) {
			return ret("Authorization", "0", "OK");
		}
		StringBuilder sb = new StringBuilder();
		e(sb, "retcode", NOT_SUBSCRIBED);
		e(sb, "retmsg", "Not subscribed");
		sb.append("<monthlist>");
		for (String id : Data.title(v).products) {
			product(sb, data.products.get(id), u);
		}
		sb.append("</monthlist>");
		return resp("AuthorizationResp", sb);
	}

	private String play(Request r, User u) {
		Vod v = data.vodById.get(r.p("contentid"));
		if (v == null) {
			return ret("Play", "-1", "No such content");
		}
		String url;
		if ("5".equals(r.p("playtype"))) {
			url = server.url("streams/trailer" + Data.title(v).id + ".m3u8");
		} else {
			if (v.mediaid.isEmpty() || !(r.p("mediaid").isEmpty() || r.p("mediaid").equals(v.mediaid))) {
				return ret("Play", "-1", "No such media");
			}
			if (!entitled(u, v)) {
				return ret("Play", NOT_SUBSCRIBED, "Not subscribed");
			}
			url = server.url("streams/media" + v.mediaid + ".m3u8");
		}
		StringBuilder sb = new StringBuilder("<retcode>0</retcode><retmsg>OK</retmsg>");
		e(sb, "url", url);
		return resp("PlayResp", sb);
	}

	private String subscribe(Request r, User u) {
		String id = r.p("productid");
		if (!data.products.containsKey(id)) {
			return ret("Subscribe", "-1", "No such product");
		}
		if (!server.isBillingPaid()) {
			return ret("Subscribe", "-1", "The payment was not confirmed by the billing system. Nothing was charged.");
		}
		u.products.add(id);
		return ret("Subscribe", "0", "OK");
	}

	// ---- recordings

	private String record(User u, Programme p, String deviceId, String mediaId) {
		for (Recording x : u.recordings) {
			if (x.deviceId.equals(deviceId) && x.programme.id.equals(p.id)) {
				return PVR_EXISTS;
			}
		}
		for (Recording x : u.recordings) {
			if (x.deviceId.equals(deviceId) && x.programme.start < p.end && p.start < x.programme.end) {
				return PVR_CONFLICT;
			}
		}
		Recording rec = new Recording();
		rec.pvrId = String.valueOf(u.nextPvrId++);
		rec.programme = p;
		rec.deviceId = deviceId;
		rec.mediaId = mediaId;
		u.recordings.add(rec);
		return "0";
	}

	private static Device recorder(User u, String deviceId) {
		Device d = u.device(deviceId);
		return d != null && "1".equals(d.pvr) ? d : null;
	}

	private String addPvr(Request r, User u) {
		Programme p = data.programme(r.p("programId"));
		if (p == null || p.channel.mediaid.isEmpty()) {
			return ret("AddPVR", "-1", "This programme cannot be recorded");
		}
		if (recorder(u, r.p("deviceId")) == null) {
			return ret("AddPVR", "-1", "This device cannot record");
		}
		if (p.end <= System.currentTimeMillis()) {
			return ret("AddPVR", "-1", "The programme has already ended");
		}
		String code = record(u, p, r.p("deviceId"), p.channel.mediaid);
		return ret("AddPVR", code, code.equals("0") ? "Recording scheduled: " + p.slot.title
				: code.equals(PVR_EXISTS) ? "This recording already exists" : "Another recording overlaps on this device");
	}

	private String periodPvr(Request r, User u) {
		String mediaId = r.p("mediaId"), deviceId = r.p("deviceId"), keyword = r.p("keyword");
		Channel c = data.channelByMedia(mediaId);
		if (!"ADD".equals(r.p("action")) || c == null || keyword.isEmpty()) {
			return ret("PeriodPVRMgmt", "-1", "Bad series recording request");
		}
		if (recorder(u, deviceId) == null) {
			return ret("PeriodPVRMgmt", "-1", "This device cannot record");
		}
		for (String[] t : u.seriesTasks) {
			if (t[0].equals(mediaId) && t[1].equals(deviceId) && t[2].equalsIgnoreCase(keyword)) {
				return ret("PeriodPVRMgmt", PVR_EXISTS, "This series recording already exists");
			}
		}
		u.seriesTasks.add(new String[] { mediaId, deviceId, keyword });
		long now = System.currentTimeMillis();
		int scheduled = 0;
		for (Programme p : data.programmes(c, now, now + 2 * 86400000L)) {
			if (p.slot.title.equalsIgnoreCase(keyword) && record(u, p, deviceId, mediaId).equals("0")) {
				scheduled++;
			}
		}
		return ret("PeriodPVRMgmt", "0", "Series recording added, " + scheduled + " programmes scheduled");
	}

	private String queryPvr(User u) {
		List<Recording> list = new ArrayList<>(u.recordings);
		Collections.sort(list, new Comparator<Recording>() {
			@Override
			public int compare(Recording a, Recording b) {
				return Long.compare(a.programme.start, b.programme.start);
			}
		});
		long now = System.currentTimeMillis();
		StringBuilder sb = new StringBuilder("<retcode>0</retcode><retmsg>OK</retmsg>");
		e(sb, "description", list.size() + " recordings");
		e(sb, "counttotal", list.size());
		sb.append("<pvrlist>");
		for (Recording x : list) {
			Programme p = x.programme;
			sb.append("<pvr>");
			e(sb, "pvrId", x.pvrId);
			e(sb, "pvrName", p.slot.title);
			e(sb, "programId", p.id);
			e(sb, "channelId", p.channel.id);
			e(sb, "channelNo", p.channel.channo);
			e(sb, "channelCode", p.channel.id);
			e(sb, "mediaId", x.mediaId);
			e(sb, "deviceId", x.deviceId);
			e(sb, "beginTime", Data.format(p.start, "yyyyMMddHHmmss"));
			e(sb, "endTime", Data.format(p.end, "yyyyMMddHHmmss"));
			e(sb, "status", p.start > now ? 0 : p.end > now ? 1 : 2);
			e(sb, "isConflict", 0);
			e(sb, "profileId", u.profileId);
			e(sb, "endOffset", 0);
			e(sb, "isPltvtoPVR", 0);
			e(sb, "contentPath", server.url("streams/pvr" + x.pvrId + ".m3u8"));
			e(sb, "subNum", p.subNum);
			sb.append("</pvr>");
		}
		sb.append("</pvrlist>");
		return resp("QueryPVRResp", sb);
	}
}
