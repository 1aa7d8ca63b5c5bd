/*
 * Stand-in for the taxi backend (www.cabfinder.example, dev.cabcall.example) and for the driver side,
 * which is another program in real life. It is not the real server: users, requests, transfers and
 * ratings live in memory, drivers/vehicles/ratings/tariffs/demo users come from data/*.json, and every
 * answer is computed from that state and the request's "payload" (JSON). Routes are those WebManager
 * calls; /driver/* are control routes for tests and for a person running the app (see README).
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.StandinServer.Fail;
import standin.StandinServer.Reply;
import standin.StandinServer.Request;

import static standin.StandinServer.empty;
import static standin.StandinServer.json;
import static standin.StandinServer.map;
import static standin.StandinServer.meters;

class Backend {

	static final String IMAGE_HOST = "https://www.cabfinder.example/img/driver/";
	static final List<String> HASH_ROUTES = Arrays.asList("update", "pending", "vehicles", "transferrequest", "transfer",
			"transferdetails", "aborttransfer", "rating", "driverratings", "drivers");

	/* Records; field names follow the data files. */
	static class User {
		int id;
		String name, surname, gsm, email, password, code, resetCode, key;
		boolean activated;
	}

	static class Vehicle {
		int id, driver_id, is_in_use;
		String lat = "", lon = "", license_plate, brand, model;
		transient int reservedBy; // id of the open request that chose this vehicle, 0 if none
	}

	static class Rating {
		int rating, driver_id;
		String comment = "", created_at;
	}

	static class Driver {
		int id;
		String name, languages, address, gsm;
		Vehicle vehicle;
		List<Rating> ratings = new ArrayList<>();
	}

	static class TransferRequest {
		int id, userId, vehicleId, processed, cancelled;
		double srcLat, srcLon;
		Double destLat, destLon;
		long createdAt;
	}

	static class Transfer {
		int id, userId, driverId, vehicleId, requestId, completed, aborted;
		long checkinAt, completedAt;
		Double destLat, destLon; // the request's destination, else where the vehicle was when the ride ended
	}

	static class Tariff {
		String name;
		double opening, per_km;
	}

	static class Tariffs {
		@SerializedName("default")
		Tariff fallback;
		Map<String, Tariff> by_prefix;
		Tariff get(String postalCode) {
			Tariff best = fallback;
			int len = 0;
			for (Map.Entry<String, Tariff> e : by_prefix.entrySet()) {
				if (postalCode.startsWith(e.getKey()) && e.getKey().length() > len) {
					best = e.getValue();
					len = e.getKey().length();
				}
			}
			return best;
		}
	}

	private static final SecureRandom RANDOM = new SecureRandom();
	private static Map<Integer, User> users;
	private static Map<Integer, Driver> drivers;
	private static Map<Integer, Vehicle> vehicles;
	private static Map<Integer, TransferRequest> requests;
	private static Map<Integer, Transfer> transfers;
	private static Tariffs tariffs;
	private static int nextUser, nextRequest, nextTransfer;

	/** (Re)loads the seed data and forgets everything the app added. */
	static synchronized void load() {
		users = new LinkedHashMap<>();
		drivers = new LinkedHashMap<>();
		vehicles = new LinkedHashMap<>();
		requests = new LinkedHashMap<>();
		transfers = new LinkedHashMap<>();
		nextUser = 1;
		nextRequest = 1001;
		nextTransfer = 2001;
		for (User u : StandinServer.data("users.json", User[].class)) {
			u.key = u.key != null ? u.key : hex(16);
			users.put(u.id, u);
			nextUser = Math.max(nextUser, u.id + 1);
		}
		for (Driver d : StandinServer.data("drivers.json", Driver[].class)) {
			d.vehicle.driver_id = d.id;
			for (Rating r : d.ratings) {
				r.driver_id = d.id;
			}
			drivers.put(d.id, d);
			vehicles.put(d.vehicle.id, d.vehicle);
		}
		tariffs = StandinServer.data("tariffs.json", Tariffs.class);
	}

	static synchronized Reply handle(Request req) throws Exception {
		String[] parts = req.path.substring(1).split("/");
		if (parts.length == 2 && parts[0].equals("driver")) {
			try {
				return json(driverSide(parts[1], req.params));
			} catch (NumberFormatException e) {
				throw new Fail(400, "_error_missing_fields");
			}
		}
		if (req.path.startsWith("/img/driver/") && parts.length == 3 && parts[2].endsWith(".png")) {
			Driver d = drivers.get(toInt(parts[2].replace(".png", "")));
			if (d == null) {
				throw new Fail(404, "_error_not_found");
			}
			return new Reply(200, "image/png", png(d.id));
		}
		if (req.path.equals("/standin/reset")) {
			load();
			return json(map("reset", 1));
		}
		JsonObject p;
		try {
			p = JsonParser.parseString(req.params.getOrDefault("payload", "{}")).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new Fail(400, "_error_missing_fields");
		}
		if (parts.length == 3 && parts[0].equals("api") && parts[1].equals("diff")) {
			try {
				return json(map("diff", System.currentTimeMillis() / 1000 - Long.parseLong(parts[2])));
			} catch (NumberFormatException e) {
				throw new Fail(400, "_error_missing_fields");
			}
		}
		if (parts.length == 5 && req.path.startsWith("/api/user/activate/")) {
			User u = users.get(toInt(parts[3]));
			if (u == null) {
				throw new Fail(404, "_error_user_not_found");
			}
			if (u.code == null || !u.code.equals(parts[4])) {
				throw new Fail(400, "_error_activation_code");
			}
			u.activated = true;
			return json(userMap(u));
		}
		if (parts.length != 3 || !parts[0].equals("api") || !parts[1].equals("user")) {
			throw new Fail(404, "_error_not_found");
		}
		switch (parts[2]) {
			case "estimate": {
				Tariff t = tariffs.get(str(p, "city", ""));
				double price = t.opening + num(p, "distance") / 1000.0 * t.per_km;
				return json(map("price", String.format(Locale.ROOT, "%.2f", price)));
			}
			case "login": {
				User u = byGsm(str(p, "gsm", ""));
				if (u == null || !u.password.equals(str(p, "password", ""))) {
					throw new Fail(400, "_error_login_failed");
				}
				if (!u.activated) {
					throw new Fail(400, "_error_user_not_activated");
				}
				return json(userMap(u));
			}
			case "register": {
				User u = new User();
				u.name = need(p, "name");
				u.surname = need(p, "surname");
				u.gsm = need(p, "gsm");
				u.password = need(p, "password");
				u.email = str(p, "email", "");
				if (byGsm(u.gsm) != null) {
					throw new Fail(400, "_error_gsm_exists");
				}
				u.id = nextUser++;
				u.key = hex(16);
				u.code = code();
				users.put(u.id, u);
				StandinServer.sendSms(u.gsm, "your activation code is " + u.code);
				return json(map("id", u.id));
			}
			case "activationcode": {
				User u = byGsm(str(p, "gsm", ""));
				if (u == null || !u.password.equals(str(p, "password", ""))) {
					throw new Fail(404, "_error_user_not_found");
				}
				u.code = code();
				StandinServer.sendSms(u.gsm, "your activation code is " + u.code);
				return empty();
			}
			case "resetcode": {
				User u = byGsm(str(p, "gsm", ""));
				if (u == null) {
					throw new Fail(404, "_error_user_not_found");
				}
				u.resetCode = code();
				StandinServer.sendSms(u.gsm, "your password reset code is " + u.resetCode);
				return empty();
			}
			case "changepassword": {
				User u = byGsm(str(p, "gsm", ""));
				if (u == null) {
					throw new Fail(404, "_error_user_not_found");
				}
				if (u.resetCode == null || !u.resetCode.equals(str(p, "resetcode", ""))) {
					throw new Fail(400, "_error_reset_code");
				}
				u.password = need(p, "password");
				u.resetCode = null;
				u.activated = true; // the code reached the phone, so the number is confirmed
				return json(userMap(u));
			}
		}
		if (!HASH_ROUTES.contains(parts[2])) {
			throw new Fail(404, "_error_not_found");
		}
		Object reply = withHash(parts[2], req.method, verify(req, p), p);
		return reply == null ? empty() : json(reply);
	}

	/** The "with hash" routes; returns what to send as JSON, or null for an empty 200 (stringHandler routes). */
	private static Object withHash(String route, String method, User u, JsonObject p) {
		switch (route) {
			case "update": {
				if (!u.password.equals(str(p, "password", ""))) {
					throw new Fail(400, "_error_wrong_password");
				}
				if (p.has("new_password")) {
					u.password = need(p, "new_password");
				} else {
					String gsm = need(p, "gsm");
					User other = byGsm(gsm);
					if (other != null && other != u) {
						throw new Fail(400, "_error_gsm_exists");
					}
					u.name = need(p, "name");
					u.surname = need(p, "surname");
					u.gsm = gsm;
				}
				return userMap(u);
			}
			case "pending": {
				for (Transfer t : transfers.values()) {
					if (t.userId == u.id && t.completed == 0 && t.aborted == 0) {
						return map("transfer", transferMap(t));
					}
				}
				for (TransferRequest r : requests.values()) {
					if (r.userId == u.id && r.processed == 0 && r.cancelled == 0) {
						return map("request", requestMap(r));
					}
				}
				return map();
			}
			case "vehicles": {
				double lat = num(p, "lat"), lon = num(p, "lon"), radius = num(p, "radius");
				List<Vehicle> found = new ArrayList<>();
				for (Vehicle v : vehicles.values()) {
					if (!v.lat.isEmpty() && distance(v, lat, lon) <= radius) {
						found.add(v);
					}
				}
				found.sort(Comparator.comparingDouble(v -> distance(v, lat, lon)));
				List<Object> out = new ArrayList<>();
				for (Vehicle v : found) {
					out.add(vehicleMap(v));
				}
				return out;
			}
			case "transferrequest":
				if (method.equals("POST")) {
					return requestMap(newRequest(u, p));
				}
				TransferRequest r = requests.get(toInt(need(p, "tid")));
				if (r == null || r.userId != u.id) {
					throw new Fail(404, "_error_not_found");
				}
				if (method.equals("PUT")) {
					if (r.processed == 1) { // accepted: the app still cancels it (30 s expiry, onDestroy); the ride goes on
						throw new Fail(404, "_error_not_found");
					}
					r.cancelled = 1;
					release(r);
					return null;
				}
				if (r.processed == 0) {
					return map("is_processed", 0);
				}
				for (Transfer t : transfers.values()) {
					if (t.requestId == r.id) {
						return map("is_processed", 1, "transfer", transferMap(t));
					}
				}
				return map("is_processed", 0);
			case "transfer":
				if (!p.has("tid")) {
					List<Object> out = new ArrayList<>();
					for (Transfer t : transfers.values()) {
						if (t.userId == u.id) {
							out.add(transferMap(t));
						}
					}
					return out;
				}
				return transferMap(ownTransfer(u, p));
			case "transferdetails":
				return transferMap(ownTransfer(u, p));
			case "aborttransfer":
				end(ownTransfer(u, p), false);
				return null;
			case "rating": {
				Transfer t = ownTransfer(u, p);
				Driver d = drivers.get(toInt(str(p, "did", "" + t.driverId)));
				int value = (int) num(p, "rating");
				if (d == null) {
					throw new Fail(404, "_error_not_found");
				}
				if (value < 1 || value > 5) {
					throw new Fail(400, "_error_missing_fields");
				}
				Rating r2 = new Rating();
				r2.rating = value;
				r2.driver_id = d.id;
				r2.comment = str(p, "comment", "");
				r2.created_at = date(System.currentTimeMillis());
				d.ratings.add(r2);
				return null;
			}
			case "driverratings": {
				Driver d = drivers.get(toInt(need(p, "did")));
				if (d == null) {
					throw new Fail(404, "_error_not_found");
				}
				List<Rating> newest = new ArrayList<>(d.ratings);
				Collections.reverse(newest); // added later = newer, for equal dates
				newest.sort(Comparator.comparing((Rating r3) -> r3.created_at).reversed());
				int page = (int) num(p, "p"), size = (int) num(p, "a");
				List<Object> out = new ArrayList<>();
				for (int i = page * size; i < Math.min(newest.size(), (page + 1) * size); i++) {
					Rating r3 = newest.get(i);
					out.add(map("rating", r3.rating, "comment", r3.comment, "created_at", r3.created_at));
				}
				return out;
			}
			case "drivers": {
				List<Object> out = new ArrayList<>();
				for (Driver d : drivers.values()) {
					out.add(driverMap(d));
				}
				return out;
			}
		}
		throw new Fail(404, "_error_not_found");
	}

	/** POST transferrequest: the nearest free, unreserved vehicle within the radius is kept for it. */
	private static TransferRequest newRequest(User u, JsonObject p) {
		TransferRequest r = new TransferRequest();
		r.srcLat = num(p, "src_lat");
		r.srcLon = num(p, "src_lon");
		double radius = p.has("radius") ? num(p, "radius") : 5000;
		if (p.has("dest_lat") && p.has("dest_lon")) {
			r.destLat = num(p, "dest_lat");
			r.destLon = num(p, "dest_lon");
		}
		for (TransferRequest old : requests.values()) { // a new call replaces the rider's open one
			if (old.userId == u.id && old.processed == 0 && old.cancelled == 0) {
				old.cancelled = 1;
				release(old);
			}
		}
		Vehicle best = null;
		for (Vehicle v : vehicles.values()) {
			if (v.lat.isEmpty() || v.is_in_use == 1 || v.reservedBy != 0 || distance(v, r.srcLat, r.srcLon) > radius) {
				continue;
			}
			if (best == null || distance(v, r.srcLat, r.srcLon) < distance(best, r.srcLat, r.srcLon)) {
				best = v;
			}
		}
		if (best == null) {
			throw new Fail(404, "_error_no_vehicles_in_range");
		}
		r.id = nextRequest++;
		r.userId = u.id;
		r.vehicleId = best.id;
		r.createdAt = System.currentTimeMillis();
		best.reservedBy = r.id;
		requests.put(r.id, r);
		return r;
	}

	/** The driver side: accept, move, checkin, complete, abort. Replies with the changed object. */
	private static Object driverSide(String action, Map<String, String> q) {
		switch (action) {
			case "accept": {
				TransferRequest r = requests.get(toInt(q.get("request")));
				if (r == null || r.cancelled == 1 || r.processed == 1) {
					throw new Fail(404, "_error_not_found");
				}
				Vehicle v = vehicles.get(r.vehicleId);
				Transfer t = new Transfer();
				t.id = nextTransfer++;
				t.userId = r.userId;
				t.driverId = v.driver_id;
				t.vehicleId = v.id;
				t.requestId = r.id;
				t.destLat = r.destLat;
				t.destLon = r.destLon;
				r.processed = 1;
				release(r);
				v.is_in_use = 1;
				transfers.put(t.id, t);
				return transferMap(t);
			}
			case "move": {
				Vehicle v = vehicles.get(toInt(q.get("vehicle")));
				if (v == null || q.get("lat") == null || q.get("lon") == null) {
					throw new Fail(404, "_error_not_found");
				}
				v.lat = "" + Double.parseDouble(q.get("lat"));
				v.lon = "" + Double.parseDouble(q.get("lon"));
				return vehicleMap(v);
			}
			case "checkin":
			case "complete":
			case "abort": {
				Transfer t = transfers.get(toInt(q.get("transfer")));
				if (t == null) {
					throw new Fail(404, "_error_not_found");
				}
				if (action.equals("checkin")) {
					t.checkinAt = System.currentTimeMillis();
				} else {
					end(t, action.equals("complete"));
				}
				return transferMap(t);
			}
		}
		throw new Fail(404, "_error_not_found");
	}

	/** Completes or aborts a running transfer and frees its vehicle; an ended one stays as it is. */
	private static void end(Transfer t, boolean completed) {
		if (t.completed == 1 || t.aborted == 1) {
			return;
		}
		if (completed) {
			t.completed = 1;
			t.completedAt = System.currentTimeMillis();
		} else {
			t.aborted = 1;
		}
		Vehicle v = vehicles.get(t.vehicleId);
		v.is_in_use = 0;
		if (t.destLat == null) {
			t.destLat = Double.parseDouble(v.lat);
			t.destLon = Double.parseDouble(v.lon);
		}
	}

	private static void release(TransferRequest r) {
		Vehicle v = vehicles.get(r.vehicleId);
		if (v != null && v.reservedBy == r.id) {
			v.reservedBy = 0;
		}
	}

	private static Transfer ownTransfer(User u, JsonObject p) {
		Transfer t = transfers.get(toInt(need(p, "tid")));
		if (t == null || t.userId != u.id) {
			throw new Fail(404, "_error_not_found");
		}
		return t;
	}

	/** Checks hash = HMAC-SHA256(user's private_key, payload) and payload method/action/timestamp. */
	private static User verify(Request req, JsonObject p) throws Exception {
		User u = users.get(toInt(str(p, "uid", "0")));
		String hash = req.params.get("hash");
		if (u == null || hash == null || !req.method.equals(str(p, "method", ""))
				|| !req.path.substring(1).equals(str(p, "action", ""))
				|| Math.abs(num(p, "timestamp") - System.currentTimeMillis() / 1000.0) > 300) {
			throw new Fail(401, "_error_invalid_hash");
		}
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(u.key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		byte[] expected = mac.doFinal(req.params.get("payload").getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : expected) {
			hex.append(String.format("%02x", b));
		}
		if (!MessageDigest.isEqual(hex.toString().getBytes(StandardCharsets.UTF_8), hash.getBytes(StandardCharsets.UTF_8))) {
			throw new Fail(401, "_error_invalid_hash");
		}
		return u;
	}

	/* JSON maps as the contract names them. */
	private static Map<String, Object> userMap(User u) {
		return map("id", u.id, "name", u.name, "surname", u.surname, "gsm", u.gsm, "email", u.email, "private_key", u.key);
	}

	private static Map<String, Object> vehicleMap(Vehicle v) {
		return map("id", v.id, "driver_id", v.driver_id, "lat", v.lat, "lon", v.lon, "is_in_use", v.is_in_use,
				"license_plate", v.license_plate, "brand", v.brand, "model", v.model);
	}

	private static Map<String, Object> driverMap(Driver d) {
		double sum = 0;
		for (Rating r : d.ratings) {
			sum += r.rating;
		}
		double rating = d.ratings.isEmpty() ? 0 : Math.round(sum / d.ratings.size() * 10) / 10.0;
		return map("id", d.id, "name", d.name, "languages", d.languages, "address", d.address, "gsm", d.gsm,
				"image_url", IMAGE_HOST + d.id + ".png", "rating", rating, "vehicle", vehicleMap(d.vehicle));
	}

	private static Map<String, Object> requestMap(TransferRequest r) {
		return map("id", r.id, "user_id", r.userId, "vehicle_id", r.vehicleId, "src_lat", r.srcLat, "src_lon", r.srcLon,
				"dest_lat", r.destLat == null ? "" : r.destLat, "dest_lon", r.destLon == null ? "" : r.destLon,
				"is_processed", r.processed, "is_cancelled", r.cancelled, "created_at", date(r.createdAt));
	}

	private static Map<String, Object> transferMap(Transfer t) {
		TransferRequest r = requests.get(t.requestId);
		return map("id", t.id, "user_id", t.userId, "driver_id", t.driverId, "vehicle_id", t.vehicleId,
				"transferrequest_id", t.requestId, "checkin_at", date(t.checkinAt), "completed_at", date(t.completedAt),
				"is_completed", t.completed, "is_aborted", t.aborted, "src_lat", r.srcLat, "src_lon", r.srcLon,
				"dest_lat", t.destLat == null ? "" : t.destLat, "dest_lon", t.destLon == null ? "" : t.destLon,
				"driver", driverMap(drivers.get(t.driverId)), "transferRequest", requestMap(r));
	}

	/* Small helpers. */
	private static double distance(Vehicle v, double lat, double lon) {
		return meters(Double.parseDouble(v.lat), Double.parseDouble(v.lon), lat, lon);
	}

	private static User byGsm(String gsm) {
		for (User u : users.values()) {
			if (u.gsm.equals(gsm)) {
				return u;
			}
		}
		return null;
	}

	/** A payload value as text (numbers as written), or def when missing or null. */
	private static String str(JsonObject p, String key, String def) {
		JsonElement e = p.get(key);
		return e == null || e.isJsonNull() ? def : e.getAsString();
	}

	private static String need(JsonObject p, String key) {
		String s = str(p, key, "").trim();
		if (s.isEmpty()) {
			throw new Fail(400, "_error_missing_fields");
		}
		return s;
	}

	private static double num(JsonObject p, String key) {
		try {
			return Double.parseDouble(need(p, key));
		} catch (NumberFormatException e) {
			throw new Fail(400, "_error_missing_fields");
		}
	}

	private static int toInt(String s) {
		try {
			return (int) Double.parseDouble(s);
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static String date(long millis) {
		return millis == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	private static String code() {
		return String.format("%06d", RANDOM.nextInt(1000000));
	}

	private static String hex(int bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes; i++) {
			sb.append(String.format("%02x", RANDOM.nextInt(256)));
		}
		return sb.toString();
	}

	/** A 48x48 solid-colour PNG, colour picked by the driver id; written by hand (no java.awt here). */
	static byte[] png(int seed) throws IOException {
		int size = 48, colour = new int[] {0xF4C430, 0x2E86C1, 0x28B463, 0xCB4335, 0x884EA0}[seed % 5];
		byte[] raw = new byte[size * (1 + size * 3)]; // rows of: filter byte 0, then R G B per pixel
		for (int i = 0; i < raw.length; i++) {
			int x = i % (1 + size * 3);
			raw[i] = x == 0 ? 0 : (byte) (colour >> (8 * (2 - (x - 1) % 3)));
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflate = new DeflaterOutputStream(z)) {
			deflate.write(raw);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[] {8, 2, 0, 0, 0}).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return bytes.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.writeInt(data.length);
		out.write(name);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
