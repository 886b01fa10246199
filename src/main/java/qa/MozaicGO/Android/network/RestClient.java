package qa.MozaicGO.Android.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import qa.MozaicGO.Android.listeners.Requestlistener;
import qa.MozaicGO.Android.utils.Log;

/**
 * One synchronous HTTP call to the middleware, run by NetworkClient on a worker thread.
 * <p>
 * The "Content-Type" param becomes a request header. The value of the "request" param is the raw
 * UTF-8 body of a POST (an empty string sends an empty body). All other params go into the query
 * string (Login?UserID=...). Cookies are kept for the whole process in one store shared by every
 * RestClient, so the session set by Login/Authenticate goes with every later call.
 */
public class RestClient {

	private static final String TAG = RestClient.class.getSimpleName();

	private static final String HEADER_CONTENT_TYPE = "Content-Type";
	private static final String PARAM_BODY = "request";
	private static final int TIMEOUT_MS = 20000;

	private static final CookieManager COOKIES = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

	private final String url;
	private final int requestId;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private String response;

	/**
	 * The listener is not used here: NetworkClient reports the result to it.
	 */
	public RestClient(String url, Requestlistener listener, int requestId) {
		this.url = url;
		this.requestId = requestId;
	}

	public void AddParam(String name, String value) {
		params.put(name, value);
	}

	/**
	 * The body of the last call, or null when the server answered with a status outside 2xx.
	 */
	public String getResponse() {
		return response;
	}

	/**
	 * Sends the request and waits for the answer. I/O errors and timeouts are thrown.
	 */
	public void Execute(RequestMethod method) throws Exception {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> p : params.entrySet()) {
			if (p.getKey().equals(HEADER_CONTENT_TYPE) || p.getKey().equals(PARAM_BODY)) {
				continue;
			}
			query.append(query.length() == 0 ? '?' : '&');
			query.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
		}
		URL target = new URL(url + query);
		URI uri = target.toURI();
		Log.d(TAG, "Execute() id=" + requestId + " " + method + " " + target);

		HttpURLConnection conn = (HttpURLConnection) target.openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod(method.name());
			if (params.containsKey(HEADER_CONTENT_TYPE)) {
				conn.setRequestProperty(HEADER_CONTENT_TYPE, params.get(HEADER_CONTENT_TYPE));
			}
			Map<String, List<String>> cookieHeaders =
					COOKIES.get(uri, Collections.<String, List<String>>emptyMap());
			for (Map.Entry<String, List<String>> h : cookieHeaders.entrySet()) {
				if (!h.getValue().isEmpty()) {
					conn.setRequestProperty(h.getKey(), join(h.getValue()));
				}
			}

			if (method == RequestMethod.POST) {
				String body = params.get(PARAM_BODY);
				byte[] bytes = (body == null ? "" : body).getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(bytes);
				} finally {
					out.close();
				}
			}

			int status = conn.getResponseCode();
			COOKIES.put(uri, conn.getHeaderFields());
			if (status >= 200 && status < 300) {
				response = read(conn.getInputStream());
			} else {
				Log.e(TAG, "Execute() id=" + requestId + " HTTP " + status);
				InputStream err = conn.getErrorStream();
				if (err != null) {
					err.close();
				}
				response = null;
			}
		} finally {
			conn.disconnect();
		}
	}

	private static String join(List<String> values) {
		StringBuilder sb = new StringBuilder();
		for (String v : values) {
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(v);
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buf.write(chunk, 0, n);
			}
			return new String(buf.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
