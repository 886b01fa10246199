// Stand-in for the middleware server: a small HTTP server on 127.0.0.1 answering /EPG/XML/<method> from
// stubs/server/data.xml (another file with -Dmiddleware.data=PATH), keeping sessions by the JSESSIONID
// cookie, and serving placeholder images (/images/<name>.png) and stream playlists (/streams/<name>.m3u8).
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class MiddlewareServer {

	private final HttpServer http;
	private final Calls calls;
	private final Map<String, Calls.Session> sessions = new HashMap<>();
	private volatile boolean billingPaid;
	private volatile String expireAt;

	private MiddlewareServer(HttpServer http, Data data) {
		this.http = http;
		this.calls = new Calls(this, data);
	}

	public static void main(String[] args) {
		MiddlewareServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 33200);
		System.out.println("Middleware stand-in serving " + server.getBaseUrl());
	}

	/** Starts a server on 127.0.0.1:port (0 = a free port) with fresh state from the data file. */
	public static MiddlewareServer start(int port) {
		Data data;
		try {
			data = new Data(new File(System.getProperty("middleware.data", "stubs/server/data.xml")));
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the middleware data file", e);
		}
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			final MiddlewareServer server = new MiddlewareServer(http, data);
			http.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					server.handle(exchange);
				}
			});
			http.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String getBaseUrl() {
		return url("EPG/XML/");
	}

	String url(String path) {
		return "http://127.0.0.1:" + getPort() + "/" + path;
	}

	public void stop() {
		http.stop(0);
	}

	/** Whether Subscribe is paid by the billing system (only tests set it). */
	public void setBillingPaid(boolean paid) {
		billingPaid = paid;
	}

	/** Ends the caller's session when the next call of this method comes, as an expired session (only tests set it). */
	public void expireSessionAt(String method) {
		expireAt = method;
	}

	boolean isBillingPaid() {
		return billingPaid;
	}

	void endSession(Calls.Session session) {
		sessions.remove(session.id);
	}

	/** Runs on the server's single dispatcher thread, so the state needs no locking. */
	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/EPG/XML/")) {
				api(exchange, path.substring("/EPG/XML/".length()));
			} else if (path.startsWith("/images/") && path.endsWith(".png")) {
				send(exchange, 200, "image/png", png(path.substring(8, path.length() - 4)));
			} else if (path.startsWith("/streams/") && path.endsWith(".m3u8")) {
				String name = path.substring(9, path.length() - 5);
				String playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n"
						+ "#EXTINF:10.0,\n" + name + "-0.ts\n" + (name.startsWith("live") ? "" : "#EXT-X-ENDLIST\n");
				send(exchange, 200, "application/vnd.apple.mpegurl", playlist.getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 404, "text/plain", "Not found\n".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private void api(HttpExchange exchange, String method) throws Exception {
		Calls.Request r = new Calls.Request();
		r.method = method;
		r.query = exchange.getRequestURI().getRawQuery();
		r.address = exchange.getRemoteAddress().getAddress().getHostAddress();
		r.session = sessions.get(cookie(exchange.getRequestHeaders().get("Cookie")));
		String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
		if (body.startsWith("request=")) {
			body = URLDecoder.decode(body.substring(8), "UTF-8").trim();
		}
		if (!body.isEmpty()) {
			r.body = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
		}
		if (method.equals("Login")) {
			if (r.session != null) {
				endSession(r.session);
			}
			r.session = new Calls.Session();
			sessions.put(r.session.id, r.session);
			exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + r.session.id + "; Path=/");
		}
		if (method.equals(expireAt) && r.session != null) {
			expireAt = null;
			endSession(r.session);
			r.session = null;
		}
		String answer = calls.answer(r);
		if (answer == null) {
			send(exchange, 404, "text/plain", ("Unknown method " + method + "\n").getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 200, "text/xml; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String cookie(List<String> headers) {
		if (headers != null) {
			for (String header : headers) {
				for (String part : header.split(";")) {
					String[] kv = part.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals("JSESSIONID")) {
						return kv[1];
					}
				}
			}
		}
		return null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A 48x72 PNG of one colour derived from the name. */
	static byte[] png(String name) throws IOException {
		int width = 48, height = 72, hash = name.hashCode();
		byte[] rgb = { (byte) (48 + (hash & 0x9f)), (byte) (48 + ((hash >> 8) & 0x9f)), (byte) (48 + ((hash >> 16) & 0x9f)) };
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DeflaterOutputStream deflate = new DeflaterOutputStream(raw);
		for (int y = 0; y < height; y++) {
			deflate.write(0); // filter: none
			for (int x = 0; x < width; x++) {
				deflate.write(rgb);
			}
		}
		deflate.close();
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		writeInt(header, width);
		writeInt(header, height);
		header.write(new byte[] { 8, 2, 0, 0, 0 }); // 8-bit RGB
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		writeInt(out, data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(t, 0, 4);
		out.write(data, 0, data.length);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value >>> 24);
		out.write(value >>> 16);
		out.write(value >>> 8);
		out.write(value);
	}
}
