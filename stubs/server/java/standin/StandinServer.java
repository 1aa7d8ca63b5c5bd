/*
 * Stand-in server for local runs and tests: it stands in for the taxi backend (www.cabfinder.example,
 * dev.cabcall.example) and for Google's web services (maps.googleapis.com). It is not the real server.
 * This file is the HTTP plumbing: http on 127.0.0.1:80, https on 127.0.0.1:443 (keystore from the
 * system property standin.keystore, password changeit), one handler for every host name, the SMS log.
 * The hosts file beside it (given to the JVM as -Djdk.net.hosts.file) points the app's names here.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandinServer {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	/* JVM-wide marks (System properties), so that a copy of this class loaded by another class
	 * loader (Robolectric makes one per sandbox) neither binds the ports again nor loses the SMS log. */
	private static final String STARTED = "standin.started", SMS_LOG = "standin.sms";
	/* /standin/fail?path=PREFIX: later requests under PREFIX fail (503, no body) until /standin/reset. */
	private static volatile String failing;

	/** A request as the routes see it: query and form parameters merged, path without the query. */
	static class Request {
		String method, host, path;
		Map<String, String> params = new LinkedHashMap<>();
	}

	/** A reply: status, content type and body (empty for the routes the app reads as plain strings). */
	static class Reply {
		int status;
		String type;
		byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	/** Thrown by a route to answer 4xx {"errors":[key]}. */
	static class Fail extends RuntimeException {
		final int status;

		Fail(int status, String key) {
			super(key);
			this.status = status;
		}
	}

	static Reply json(Object o) {
		return new Reply(200, "application/json; charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	static Reply empty() {
		return new Reply(200, "application/json; charset=UTF-8", new byte[0]);
	}

	static Reply error(int status, String key) {
		Reply r = json(map("errors", Arrays.asList(key)));
		r.status = status;
		return r;
	}

	/** An ordered map from key, value, key, value... */
	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** Great-circle distance in metres (haversine). */
	static double meters(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Reads data/NAME: from the directory in -Dstandin.data, else stubs/server/data, else the class path. */
	static <T> T data(String name, Class<T> type) {
		File f = new File(System.getProperty("standin.data", "stubs/server/data"), name);
		try (InputStream in = f.isFile() ? new FileInputStream(f) : StandinServer.class.getResourceAsStream("data/" + name)) {
			if (in == null) {
				throw new IllegalStateException("standin: data file " + f.getAbsolutePath() + " not found (set -Dstandin.data)");
			}
			Reader r = new InputStreamReader(in, StandardCharsets.UTF_8);
			return GSON.fromJson(r, type);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the servers once per JVM; later calls (from any class loader) do nothing. */
	public static synchronized void start() {
		synchronized (System.getProperties()) {
			if (System.getProperty(STARTED) != null) {
				return;
			}
			try {
				Backend.load();
				ExecutorService pool = Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "standin");
					t.setDaemon(true);
					return t;
				});
				HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
				http.createContext("/", StandinServer::handle);
				http.setExecutor(pool);
				http.start();
				String ks = System.getProperty("standin.keystore");
				if (ks == null || !new File(ks).isFile()) {
					System.err.println("standin: no keystore (-Dstandin.keystore=" + ks + "), serving http only");
				} else {
					char[] pass = "changeit".toCharArray();
					KeyStore store = KeyStore.getInstance("PKCS12");
					try (InputStream in = new FileInputStream(ks)) {
						store.load(in, pass);
					}
					KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
					kmf.init(store, pass);
					SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
					ssl.init(kmf.getKeyManagers(), null, null);
					HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
					https.setHttpsConfigurator(new HttpsConfigurator(ssl));
					https.createContext("/", StandinServer::handle);
					https.setExecutor(pool);
					https.start();
				}
				System.setProperty(STARTED, "true");
				System.err.println("standin: serving on 127.0.0.1:80" + (ks != null && new File(ks).isFile() ? " and :443" : ""));
			} catch (Exception e) {
				throw new IllegalStateException("standin: cannot start (are ports 80/443 free and is this root?)", e);
			}
		}
	}

	/** Standalone: start and keep serving until killed. */
	public static void main(String[] args) throws InterruptedException {
		start();
		Thread.currentThread().join();
	}

	/** Every SMS sent so far, oldest first, as "SMS to GSM: TEXT". */
	public static List<String> sms() {
		String log = System.getProperty(SMS_LOG, "");
		return log.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(log.split("\n")));
	}

	/** The code in the newest SMS to this gsm (its last word), or null if none was sent. */
	public static String lastSmsCode(String gsm) {
		List<String> all = sms();
		for (int i = all.size() - 1; i >= 0; i--) {
			String line = all.get(i);
			if (line.startsWith("SMS to " + gsm + ":")) {
				return line.substring(line.lastIndexOf(' ') + 1);
			}
		}
		return null;
	}

	static void sendSms(String gsm, String text) {
		String line = "SMS to " + gsm + ": " + text;
		synchronized (System.getProperties()) {
			System.setProperty(SMS_LOG, System.getProperty(SMS_LOG, "") + line + "\n");
		}
		System.err.println("standin: " + line);
	}

	private static void handle(HttpExchange ex) throws IOException {
		Request req = new Request();
		Reply reply;
		try {
			req.method = ex.getRequestMethod();
			req.host = ex.getRequestHeaders().getFirst("Host");
			req.path = ex.getRequestURI().getRawPath();
			parse(ex.getRequestURI().getRawQuery(), req.params);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(body, StandardCharsets.UTF_8), req.params);
			}
			if (req.path.equals("/standin/fail") || req.path.equals("/standin/reset")) {
				failing = req.params.get("path");
			}
			if (failing != null && req.path.startsWith(failing)) {
				reply = new Reply(503, "text/plain", new byte[0]);
			} else if (req.path.equals("/standin/fail")) {
				reply = empty();
			} else if (req.path.startsWith("/maps/")) {
				reply = Google.handle(req);
			} else {
				reply = Backend.handle(req);
			}
		} catch (Fail f) {
			reply = error(f.status, f.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			reply = error(500, "_error_server");
		}
		System.err.println("standin: " + req.method + " " + req.host + ex.getRequestURI() + " -> " + reply.status);
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		if (reply.body.length > 0) {
			ex.getResponseBody().write(reply.body);
		}
		ex.close();
	}

	private static void parse(String query, Map<String, String> into) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}
}
