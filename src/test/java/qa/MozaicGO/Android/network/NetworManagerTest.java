/*
 * Tests NetworManager and its HTTP client against a JDK HttpServer on the loopback interface. The
 * server records each request and answers with the last path segment wrapped in Resp tags. Paths
 * ending in /Login also set a JSESSIONID cookie, and paths ending in /Broken answer with status
 * 500, so the tests can check cookie carry-over and error delivery. Each test queues requests,
 * waits through AppHost.await until the Recorder listeners have seen the answers, then compares
 * the recorded calls and callbacks.
 */
package qa.MozaicGO.Android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import qa.MozaicGO.Android.host.AppHost;
import qa.MozaicGO.Android.listeners.Requestlistener;
import qa.MozaicGO.Android.request.MozaicRequestBuilder;

/** NetworManager and RestClient against a loopback HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class NetworManagerTest {

	private HttpServer server;
	/** Per call: method, path, query, Content-Type, Cookie, body. */
	private final List<String[]> calls = Collections.synchronizedList(new ArrayList<String[]>());
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** Records every answer it gets and whether it came on the main thread. */
	private static class Recorder implements Requestlistener {
		/**
		 * Success ids and bodies are stored in callback order, so the tests can compare them with
		 * the order in which the requests were queued.
		 */
		final List<Integer> ids = new ArrayList<Integer>();
		final List<String> answers = new ArrayList<String>();
		final List<Integer> errorIds = new ArrayList<Integer>();
		boolean offMainThread;

		@Override
		public void onSuccess(int id, String response) {
			// The flag becomes true once any callback runs off the main looper, and nothing resets
			// it.
			offMainThread |= Looper.myLooper() != Looper.getMainLooper();
			ids.add(id);
			answers.add(response);
		}

		@Override
		public void onError(int id, String response) {
			offMainThread |= Looper.myLooper() != Looper.getMainLooper();
			errorIds.add(id);
			// A failed call must deliver a null body.
			assertNull(response);
		}
	}

	@Before
	public void setUp() throws Exception {
		// Port 0 gets an ephemeral port, and the port actually bound is read back for the property
		// below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", (HttpExchange ex) -> {
			String path = ex.getRequestURI().getPath();
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The whole body is read before the call is recorded, so POST payloads can be compared
			// exactly after UTF-8 decoding.
			for (int b; (b = in.read()) != -1;) {
				body.write(b);
			}
			calls.add(new String[] { ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(),
					ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestHeaders().getFirst("Cookie"),
					body.toString("UTF-8") });
			if (path.endsWith("/Login")) {
				// Only Login answers set the session cookie, so a later request that carries it
				// shows that the client kept it.
				ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=s42; Path=/");
			}
			// For example, the path /EPG/XML/Logout gets the answer <Resp>Logout</Resp>.
			byte[] answer = ("<Resp>" + path.substring(path.lastIndexOf('/') + 1) + "</Resp>").getBytes("UTF-8");
			ex.sendResponseHeaders(path.endsWith("/Broken") ? 500 : 200, answer.length);
			OutputStream out = ex.getResponseBody();
			out.write(answer);
			out.close();
		});
		server.start();
		// The URL ends in /EPG/XML/, so request paths come out as /EPG/XML/ followed by the method
		// name.
		System.setProperty("mozaicgo.middleware", "http://127.0.0.1:" + server.getAddress().getPort() + "/EPG/XML/");
	}

	@After
	public void tearDown() {
		server.stop(0);
		System.clearProperty("mozaicgo.middleware");
	}


	@Test
	public void postGetAndSessionCookie() throws Exception {
		final Recorder a = new Recorder();
		final Recorder b = new Recorder();
		// The listener a is added twice, and the assertions below still expect it to receive each
		// answer only once.
		NetworManager m = new NetworManager().addListener(a).addListener(b).addListener(a);

		HashMap<String, String> check = MozaicRequestBuilder.checkPassword("1234", 2);
		int id1 = m.addRequest(check, RequestMethod.POST, ctx, "CheckPassword");
		AppHost.await(() -> a.ids.size() == 1 && b.ids.size() == 1);
		String[] post = calls.get(0);
		assertEquals("POST", post[0]);
		assertEquals("/EPG/XML/CheckPassword", post[1]);
		// A POST carries its parameters in the body, not in the query string.
		assertNull(post[2]);
		assertEquals("text/xml; charset=utf-8", post[3]);
		assertEquals(check.get("request"), post[5]);

		int id2 = m.addRequest(MozaicRequestBuilder.getLoginRequest("alice"), RequestMethod.GET, ctx, "Login");
		AppHost.await(() -> a.ids.size() == 2);
		assertEquals("GET", calls.get(1)[0]);
		assertEquals("/EPG/XML/Login", calls.get(1)[1]);
		// A GET sends the request map as a query string instead.
		assertEquals("UserID=alice", calls.get(1)[2]);

		int id3 = m.addRequest(MozaicRequestBuilder.getLogoutRequest(), RequestMethod.POST, ctx, "Logout");
		AppHost.await(() -> a.ids.size() == 3 && b.ids.size() == 3);
		String[] logout = calls.get(2);
		// The cookie set by the Login answer must be sent back on the next request.
		assertTrue(logout[4], logout[4] != null && logout[4].contains("JSESSIONID=s42"));
		// The logout request has an empty body.
		assertEquals("", logout[5]);

		assertTrue(id1 > 0 && id2 > 0 && id3 > 0);
		// Request ids must be positive and distinct for each request.
		assertEquals(3, new java.util.HashSet<Integer>(java.util.Arrays.asList(id1, id2, id3)).size());
		for (Recorder r : new Recorder[] { a, b }) {
			assertEquals(java.util.Arrays.asList(id1, id2, id3), r.ids);
			assertEquals(java.util.Arrays.asList("<Resp>CheckPassword</Resp>", "<Resp>Login</Resp>", "<Resp>Logout</Resp>"), r.answers);
			assertTrue(r.errorIds.isEmpty());
			assertFalse(r.offMainThread);
		}
		// No request was retried or sent twice.
		assertEquals(3, calls.size());
	}

	@Test
	public void failedAnswerReachesOnError() throws Exception {
		final Recorder a = new Recorder();
		final Recorder gone = new Recorder();
		NetworManager m = new NetworManager().addListener(a).addListener(gone);
		// This listener is removed before any request is sent, so it must see no callback.
		m.removeListeners(gone);

		int id = m.addRequest(MozaicRequestBuilder.getQueryLocation(), RequestMethod.POST, ctx, "Broken");
		AppHost.await(() -> a.errorIds.size() == 1);
		assertEquals(Collections.singletonList(id), a.errorIds);
		assertTrue(a.ids.isEmpty());
		assertFalse(a.offMainThread);
		// Draining the main looper's pending tasks makes any late callback to the removed listener
		// run before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(gone.errorIds.isEmpty() && gone.ids.isEmpty());
	}
}
