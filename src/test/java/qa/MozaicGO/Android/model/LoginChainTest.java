/*
 * Drives the app's sign-in chain and its startup catalogue requests against a local
 * MiddlewareServer, then checks what the app parses from the answers. Each test starts the server
 * and points the app at it through the mozaicgo.middleware system property, and tears both down
 * afterward. The login helper turns the callback of Profile.loginWithUserId into a blocking call.
 * The call helper sends one POST through the shared NetworManager singleton and waits for the
 * answer that matches its request id. Parsing handlers or XPath then turn the returned XML into
 * data objects for the assertions.
 */
package qa.MozaicGO.Android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;


import qa.MozaicGO.Android.host.AppHost;
import qa.MozaicGO.Android.MozaicGOApplication;
import qa.MozaicGO.Android.data.Categories;
import qa.MozaicGO.Android.data.Channel;
import qa.MozaicGO.Android.data.Vod;
import qa.MozaicGO.Android.listeners.Requestlistener;
import qa.MozaicGO.Android.network.NetworManager;
import qa.MozaicGO.Android.network.RequestMethod;
import qa.MozaicGO.Android.parsing.Categoryhandler;
import qa.MozaicGO.Android.parsing.DeviceHandler;
import qa.MozaicGO.Android.parsing.LocationHandler;
import qa.MozaicGO.Android.parsing.TopsliderHandler;
import qa.MozaicGO.Android.parsing.VodHandler;
import qa.MozaicGO.Android.request.MozaicRequestBuilder;
import server.MiddlewareServer;

/** The sign-in chain and the startup catalogue calls against the middleware stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginChainTest {

	/**
	 * A new server is started for each test, and the app sends its requests to its base URL.
	 */
	private MiddlewareServer server;

	@Before
	public void setUp() {
		server = MiddlewareServer.start(0);
		// The app builds its request URLs from this property, so every request in the test goes to
		// the local server.
		System.setProperty("mozaicgo.middleware", server.getBaseUrl());
		// Clearing the current profile stops one test's sign-in from carrying into the next, which
		// matters because the tests assert on Profile.getCurrent.
		Profile.sCurrentProfile = null; // statics outlive the test's application
	}

	@After
	public void tearDown() {
		// This undoes setUp in reverse, so the next test gets a new server and address.
		server.stop();
		System.clearProperty("mozaicgo.middleware");
	}


	/** Runs the whole chain; null on success. */
	private static Exception login(String userId, String password) throws InterruptedException {
		// One-element arrays let the lambda write its results back, because captured locals must
		// be effectively final.
		final Exception[] result = new Exception[1];
		final boolean[] done = new boolean[1];
		// The callback gets null on success or the exception that stopped the chain, and that
		// value is returned unchanged.
		Profile.loginWithUserId(userId, password, e -> {
			result[0] = e;
			done[0] = true;
		}, 5);
		// The wait lasts until the callback has set done, so a null result means success and not
		// an unfinished chain.
		AppHost.await(() -> done[0]);
		return result[0];
	}

	/** One POST through the app's shared manager, as InitialActivity sends it. */
	private static String call(HashMap<String, String> request, String wsMethod) throws InterruptedException {
		// The id is filled only after addRequest returns, and the listener compares against it to
		// ignore answers to other requests on the shared manager.
		final int[] id = new int[1];
		final String[] answer = new String[1];
		final boolean[] done = new boolean[1];
		Requestlistener l = new Requestlistener() {
			@Override
			public void onSuccess(int i, String response) {
				// The singleton may carry other traffic, so only the answer for this request's id
				// is kept.
				if (i == id[0]) {
					answer[0] = response;
					done[0] = true;
				}
			}

			@Override
			public void onError(int i, String response) {
				// An error for this request ends the wait but leaves answer null, so the
				// assertNotNull below fails and names the method.
				done[0] |= i == id[0];
			}
		};
		// addListener returns the manager itself, which lets the call be chained into the
		// assignment.
		NetworManager m = NetworManager.getInstance().addListener(l);
		id[0] = m.addRequest(request, RequestMethod.POST, MozaicGOApplication.getInstance(), wsMethod);
		AppHost.await(() -> done[0]);
		// Removing the listener keeps it from staying on the singleton and seeing later calls and
		// tests.
		m.removeListeners(l);
		assertNotNull(wsMethod + " failed", answer[0]);
		return answer[0];
	}

	/**
	 * Builds a Channel from each channel element anywhere in the answer, in document order. An
	 * answer with no channel elements gives an empty list.
	 */
	private static List<Channel> channels(String answer) throws Exception {
		NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath()
				.evaluate("//channel", new InputSource(new StringReader(answer)), XPathConstants.NODESET);
		List<Channel> list = new ArrayList<Channel>();
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add(new Channel(nodes.item(i)));
		}
		return list;
	}

	@Test
	public void signIn() throws Exception {
		// The default account signs in as the anonymous profile.
		assertNull(login("default", "1111"));
		assertTrue(Profile.getCurrent().isAnonymous());

		// A wrong password must come back as a NetworManager.Error that carries the server's
		// result code. String.valueOf keeps the failure message readable even when the result is
		// null.
		Exception wrong = login("alice", "wrong");
		assertTrue(String.valueOf(wrong), wrong instanceof NetworManager.Error);
		assertEquals(33620481, ((NetworManager.Error) wrong).getCode());

		// A successful sign-in replaces the current profile. Joining four getters with "|" checks
		// the id, password, subscriber ID and name in one assertion.
		assertNull(login("alice", "1234"));
		Profile p = Profile.getCurrent();
		assertEquals("alice|1234|100001|Alice", p.getId() + "|" + p.getPassword() + "|" + p.getSubscriberID() + "|" + p.getName());
	}

	@Test
	public void deviceLimitReplacesOfflineDevice() throws Exception {
		assertNull(login("bob", "4321"));
		assertEquals("bob", Profile.getCurrent().getId());
		assertEquals("100002", Profile.getCurrent().getSubscriberID());

		DeviceHandler devices = new DeviceHandler();
		// The device list is fetched with the same POST path the app uses, after the sign-in has
		// finished.
		devices.parse(new StringReader(call(MozaicRequestBuilder.getDeviceListRequest("bob"), "GetDeviceList")));
		List<String> ids = new ArrayList<String>();
		for (Device d : devices.getDevices()) {
			ids.add(d.getDeviceId());
		}
		// This terminal's device id is the MAC from the application's DRM info, so the list must
		// end with this device.
		String terminal = MozaicGOApplication.getInstance().getDrmInfo().getMac();
		assertEquals(Arrays.asList("STB0101", terminal), ids); // the offline tablet made way
	}

	@Test
	public void startupCatalogue() throws Exception {
		// The catalogue calls below run in the anonymous session opened by the default account.
		assertNull(login("default", "1111"));

		TopsliderHandler top = new TopsliderHandler();
		top.parse(new StringReader(call(MozaicRequestBuilder.getTopSliderRequest("VOD", "RecmdWebTVContent"),
				"QueryRecmdRegionContent")));
		// The expected values are retcode 0 and six slider entries, the first being VOD 5001 of
		// type VOD.
		assertEquals("0|6|5001|VOD", top.getretCode() + "|" + top.getTopList().size() + "|" + top.getTopList().get(0).getVodid()
				+ "|" + top.getTopList().get(0).getType());

		List<Channel> play = channels(call(MozaicRequestBuilder.getChannelList(), "AllChannel"));
		assertEquals(7, play.size());
		assertEquals("101|2204", play.get(0).getChannelId() + "|" + play.get(0).getmChannelgenreIds());
		// The live play URI is derived from the server's base URL by replacing the EPG/XML/ path
		// with the stream path, so it follows the server's port.
		assertEquals(server.getBaseUrl().replace("EPG/XML/", "streams/live101.m3u8"), play.get(0).getLiveTVPlayUri().toString());
		// AllChannel starts at 101, while ChannelList returns seven channels from 102 to 108, so
		// the two lists come back in different orders.
		List<Channel> control = channels(call(MozaicRequestBuilder.getChannelList(), "ChannelList"));
		assertEquals("7|102|108", control.size() + "|" + control.get(0).getChannelId() + "|" + control.get(6).getChannelId());

		LocationHandler location = new LocationHandler();
		location.parse(new StringReader(call(MozaicRequestBuilder.getQueryLocation(), "QueryLocation")));
		assertEquals("0|QA", location.getLocation().getRetcode() + "|" + location.getLocation().getLocation());

		Categoryhandler cats = new Categoryhandler();
		// The children of category 2022 must arrive in the order 2260, 2259, 2258, and each must
		// name 2022 as its parent.
		cats.parse(new StringReader(call(MozaicRequestBuilder.getCategoryList("2022"), "CategoryList")));
		assertEquals("0", cats.getRetCode());
		List<String> catIds = new ArrayList<String>();
		for (Categories c : cats.getCategories()) {
			catIds.add(c.getCatid());
			assertEquals("2022", c.getParentcatid());
		}
		assertEquals(Arrays.asList("2260", "2259", "2258"), catIds);

		VodHandler vods = new VodHandler();
		vods.parse(new StringReader(call(MozaicRequestBuilder.getVodList("2280"), "VodList")));
		assertEquals("", vods.getRetcode()); // what InitialActivity takes as success
		assertEquals(2, vods.getCount());
		Vod first = vods.getVods().get(0);
		// The first VOD's category ids are joined with commas into a single string.
		assertEquals("5001|95001|2023,2280,2275", first.getId() + "|" + first.getMediaFiles().get(0).getId() + "|" + first.getCategryids());
		assertEquals("5002", vods.getVods().get(1).getId());
	}
}
