// Stub server standing in for the chat HTTP / IM / clinic API servers the app talks to (127.0.0.1 only): start, stop, reset.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Chat HTTP on 127.0.0.1:8080 (/rainbowchat_pro/), IM on UDP 127.0.0.1:9903, clinic API on 127.0.0.1:31111, all over one
 * store seeded from stubs/server/seed.json (or the file named by -Dstubserver.seed).
 */
public final class StubServer {
	private static HttpServer chat, clinic;
	private static ExecutorService pool;

	public static synchronized void start() {
		if (chat != null) return;
		if (Store.settings == null) Store.load();
		try {
			pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stubserver-http");
				t.setDaemon(true);
				return t;
			});
			chat = http(8080, "/rainbowchat_pro/", ChatHttp::handle);
			clinic = http(31111, "/", ClinicApi::handle);
			ImServer.start(9903);
		} catch (IOException e) {
			stop();
			throw new IllegalStateException("stub server cannot start: " + e, e);
		}
	}

	public static synchronized void stop() {
		if (chat != null) chat.stop(0);
		if (clinic != null) clinic.stop(0);
		ImServer.stop();
		if (pool != null) pool.shutdownNow();
		chat = clinic = null;
		pool = null;
	}

	/** Reseeds the store from seed.json, empties the file folder and forgets IM sessions and tokens. */
	public static void reset() {
		synchronized (Store.class) {
			ImServer.dropAll();
			Store.load();
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stub server: chat HTTP 127.0.0.1:8080/rainbowchat_pro/, IM UDP 127.0.0.1:9903, clinic API 127.0.0.1:31111; files in "
				+ Store.files);
		new CountDownLatch(1).await();
	}

	private static HttpServer http(int port, String path, HttpHandler h) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.createContext(path, h);
		s.setExecutor(pool);
		// the dispatcher thread takes the daemon flag of the thread that starts it
		Thread starter = new Thread(s::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return s;
	}

	// ---- HTTP helpers shared by the chat and clinic parts ----

	static Map<String, String> params(String raw) {
		Map<String, String> m = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty()) return m;
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			try {
				m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			} catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
			}
		}
		return m;
	}

	static byte[] body(HttpExchange ex) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}

	/** Query parameters plus, for a form body, the form parameters. */
	static Map<String, String> allParams(HttpExchange ex, byte[] body) {
		Map<String, String> p = params(ex.getRequestURI().getRawQuery());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) p.putAll(params(new String(body, StandardCharsets.UTF_8)));
		return p;
	}

	static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	static void sendJson(HttpExchange ex, String json) throws IOException {
		send(ex, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}
}
