/*
 * Stand-in for Google's web services (maps.googleapis.com) as the app reads them: directions,
 * reverse geocoding, place text search and nearby search. It is not Google: answers are computed
 * from the small gazetteer in data/gazetteer.json (addresses with postal codes, named places such as
 * taxi stands) and the request; a route is a straight line driven at 30 km/h.
 */
package standin;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.StandinServer.Fail;
import standin.StandinServer.Reply;
import standin.StandinServer.Request;

import static standin.StandinServer.json;
import static standin.StandinServer.map;
import static standin.StandinServer.meters;

class Google {

	/** Reverse geocoding finds nothing farther than this from every gazetteer address. */
	static final double GEOCODE_RANGE = 30000;

	static class Address {
		String street, number, neighbourhood, district, postal_code, city, country;
		double lat, lng;

		String formatted() {
			return street + " " + number + ", " + district + ", " + postal_code + " " + city + ", " + country;
		}
	}

	static class Place {
		String name, vicinity, formatted_address;
		List<String> types;
		double lat, lng;
	}

	static class Gazetteer {
		List<Address> addresses;
		List<Place> places;
	}

	private static Gazetteer gazetteer;

	static synchronized Reply handle(Request req) {
		if (gazetteer == null) {
			gazetteer = StandinServer.data("gazetteer.json", Gazetteer.class);
		}
		Map<String, String> q = req.params;
		switch (req.path) {
			case "/maps/api/directions/json":
				return directions(latLng(q.get("origin")), latLng(q.get("destination")));
			case "/maps/api/geocode/json":
				return geocode(latLng(q.get("latlng")));
			case "/maps/api/place/textsearch/json":
				return places(unquote(q.get("query")), latLng(q.get("location")), q.get("radius"), null);
			case "/maps/api/place/search/json":
			case "/maps/api/place/nearbysearch/json":
				return places(unquote(q.get("keyword")), latLng(q.get("location")), q.get("radius"), q.get("types"));
		}
		throw new Fail(404, "_error_not_found");
	}

	private static Reply directions(double[] from, double[] to) {
		if (from == null || to == null) {
			return json(map("status", "INVALID_REQUEST", "routes", new ArrayList<>()));
		}
		if (nearest(from) == null || nearest(to) == null) { // off the gazetteer's roads: no drivable route
			return json(map("status", "ZERO_RESULTS", "routes", new ArrayList<>()));
		}
		int metres = (int) Math.round(meters(from[0], from[1], to[0], to[1]));
		int seconds = (int) Math.round(metres / (30000 / 3600.0));
		int minutes = Math.max(1, Math.round(seconds / 60f));
		Object leg = map(
				"distance", map("text", String.format(Locale.ROOT, "%.1f km", metres / 1000.0), "value", metres),
				"duration", map("text", minutes + (minutes == 1 ? " min" : " mins"), "value", seconds),
				"start_location", location(from[0], from[1]), "end_location", location(to[0], to[1]));
		Object route = map(
				"bounds", map("northeast", location(Math.max(from[0], to[0]), Math.max(from[1], to[1])),
						"southwest", location(Math.min(from[0], to[0]), Math.min(from[1], to[1]))),
				"legs", Arrays.asList(leg),
				"overview_polyline", map("points", encode(from, to)));
		return json(map("status", "OK", "routes", Arrays.asList(route)));
	}

	/** The nearest gazetteer address, with its postal code as a "postal_code" component. */
	private static Reply geocode(double[] at) {
		if (at == null) {
			return json(map("status", "INVALID_REQUEST", "results", new ArrayList<>()));
		}
		Address best = nearest(at);
		if (best == null) {
			return json(map("status", "ZERO_RESULTS", "results", new ArrayList<>()));
		}
		List<Object> components = Arrays.asList(
				component(best.number, best.number, "street_number"),
				component(best.street, best.street, "route"),
				component(best.neighbourhood, best.neighbourhood, "neighborhood", "political"),
				component(best.district, best.district, "administrative_area_level_2", "political"),
				component(best.city, best.city, "administrative_area_level_1", "political"),
				component(best.country, "TR", "country", "political"),
				component(best.postal_code, best.postal_code, "postal_code"));
		Object result = map("formatted_address", best.formatted(), "address_components", components,
				"geometry", map("location", location(best.lat, best.lng)), "types", Arrays.asList("street_address"));
		return json(map("status", "OK", "results", Arrays.asList(result)));
	}

	/** The gazetteer address nearest to the point, or null when none lies within GEOCODE_RANGE. */
	private static Address nearest(double[] at) {
		Address best = null;
		for (Address a : gazetteer.addresses) {
			if (best == null || meters(at[0], at[1], a.lat, a.lng) < meters(at[0], at[1], best.lat, best.lng)) {
				best = a;
			}
		}
		return best == null || meters(at[0], at[1], best.lat, best.lng) > GEOCODE_RANGE ? null : best;
	}

	/**
	 * Text and nearby search: places and addresses whose name or address holds every word of the
	 * query (case and accents ignored), of one of the types when given, within the radius when
	 * given, nearest first.
	 */
	private static Reply places(String query, double[] at, String radius, String types) {
		List<Place> all = new ArrayList<>(gazetteer.places);
		for (Address a : gazetteer.addresses) {
			Place p = new Place();
			p.name = a.street + " " + a.number;
			p.vicinity = p.name + ", " + a.district;
			p.formatted_address = a.formatted();
			p.types = Arrays.asList("street_address");
			p.lat = a.lat;
			p.lng = a.lng;
			all.add(p);
		}
		List<Place> found = new ArrayList<>();
		for (Place p : all) {
			String text = fold(p.name + " " + p.vicinity + " " + p.formatted_address);
			boolean match = true;
			for (String word : fold(query == null ? "" : query).split("\\s+")) {
				match &= text.contains(word);
			}
			if (types != null && !types.isEmpty()) {
				match &= p.types.stream().anyMatch(Arrays.asList(types.split("\\|"))::contains);
			}
			if (at != null && radius != null && !radius.isEmpty()) {
				match &= meters(at[0], at[1], p.lat, p.lng) <= Double.parseDouble(radius);
			}
			if (match) {
				found.add(p);
			}
		}
		if (at != null) {
			found.sort(Comparator.comparingDouble(p -> meters(at[0], at[1], p.lat, p.lng)));
		}
		List<Object> results = new ArrayList<>();
		for (Place p : found) {
			results.add(map("name", p.name, "vicinity", p.vicinity, "formatted_address", p.formatted_address,
					"types", p.types, "geometry", map("location", location(p.lat, p.lng))));
		}
		return json(map("status", results.isEmpty() ? "ZERO_RESULTS" : "OK", "results", results));
	}

	/** Google's encoded polyline (1e5 precision) of the given points; Utility.decodePoly reads it. */
	static String encode(double[]... points) {
		StringBuilder sb = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (double[] p : points) {
			long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
			encodeValue(lat - lastLat, sb);
			encodeValue(lng - lastLng, sb);
			lastLat = lat;
			lastLng = lng;
		}
		return sb.toString();
	}

	private static void encodeValue(long v, StringBuilder sb) {
		v = v < 0 ? ~(v << 1) : v << 1;
		while (v >= 0x20) {
			sb.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		sb.append((char) (v + 63));
	}

	private static Map<String, Object> location(double lat, double lng) {
		return map("lat", lat, "lng", lng);
	}

	private static Map<String, Object> component(String longName, String shortName, String... types) {
		return map("long_name", longName, "short_name", shortName, "types", Arrays.asList(types));
	}

	/** "lat,lng" (possibly in single quotes) as {lat, lng}, or null. */
	private static double[] latLng(String s) {
		String[] parts = s == null ? new String[0] : unquote(s).split(",");
		try {
			return parts.length == 2 ? new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String unquote(String s) {
		s = s == null ? null : s.trim();
		return s != null && s.length() >= 2 && s.startsWith("'") && s.endsWith("'") ? s.substring(1, s.length() - 1) : s;
	}

	/** Lower case without accents, dotless i as i: "KADIKÖY" and "kadıköy" both give "kadikoy". */
	private static String fold(String s) {
		String plain = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		return plain.replace('ı', 'i').toLowerCase(Locale.ROOT).trim();
	}
}
