// Server replacement: the HTTP pages of the app's server and of the outside web services it calls.
package localserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each method computes one page's body from the store and the request's parameters; a null
 * answer means "no such thing" (404), an IllegalArgumentException a bad request (400).
 */
public class Pages {
	static final Pattern APK = Pattern.compile("lanrinix(\\d+)\\.apk");
	final Store s;

	Pages(Store store) {
		s = store;
	}

	static double[] latLng(String text) {
		if (text == null)
			throw new IllegalArgumentException("missing point");
		String[] p = text.split(",");
		return new double[] { Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()) };
	}

	static double number(Map<String, String> q, String name) {
		String v = q.get(name);
		if (v == null)
			throw new IllegalArgumentException("missing " + name);
		return Double.parseDouble(v.trim());
	}

	static String num(double d) {
		return String.format(Locale.ROOT, "%.6f", d);
	}

	/**
	 * Reverse geocoding in the reply shape NormalLocationManager.getGoogleAddress reads: the
	 * nearest seed street within 20 km of the WGS-84 point, as Placemark address details (city,
	 * area as district, street); status 602 when there is none.
	 */
	String geocode(String q, double lat, double lng) {
		Store.Street st = s.nearestStreet(lat, lng, null, 20000);
		StringBuilder sb = new StringBuilder("{\"name\":").append(Json.quote(q));
		if (st == null)
			return sb.append(",\"Status\":{\"code\":602,\"request\":\"geocode\"}}").toString();
		Store.City c = st.area.city;
		String city = c.name + "市";
		sb.append(",\"Status\":{\"code\":200,\"request\":\"geocode\"},\"Placemark\":[{\"id\":\"p1\",\"address\":")
				.append(Json.quote("中国" + c.province + city + st.area.name + st.name))
				.append(",\"AddressDetails\":{\"Accuracy\":6,\"Country\":{\"CountryNameCode\":\"CN\",\"CountryName\":\"中国\",")
				.append("\"AdministrativeArea\":{\"AdministrativeAreaName\":").append(Json.quote(c.province))
				.append(",\"Locality\":{\"LocalityName\":").append(Json.quote(city))
				.append(",\"DependentLocality\":{\"DependentLocalityName\":").append(Json.quote(st.area.name))
				.append(",\"Thoroughfare\":{\"ThoroughfareName\":").append(Json.quote(st.name))
				.append("}}}}}},\"Point\":{\"coordinates\":[").append(num(lng)).append(",").append(num(lat))
				.append(",0]}}]}");
		return sb.toString();
	}

	/**
	 * geo.jsp and geo/geo.jsp: q is a GCJ-02 ("mars") point, as every caller passes it.
	 */
	String geoMars(Map<String, String> q) {
		double[] p = latLng(q.get("q"));
		double[] w = Coords.gcjToWgs(p[0], p[1]);
		return geocode(q.get("q"), w[0], w[1]);
	}

	/**
	 * maps/geo: q is a WGS-84 point.
	 */
	String geoGps(Map<String, String> q) {
		double[] p = latLng(q.get("q"));
		return geocode(q.get("q"), p[0], p[1]);
	}

	/**
	 * ag/coord/convert: from=0 (WGS-84) or 2 (GCJ-02) to=4 (BD-09); x is the longitude, y the
	 * latitude, answered as Base64 text.
	 */
	String baiduConvert(Map<String, String> q) {
		double x = number(q, "x"), y = number(q, "y");
		String from = q.get("from"), to = q.get("to");
		double[] b;
		if ("4".equals(to) && "0".equals(from))
			b = Coords.wgsToBd(y, x);
		else if ("4".equals(to) && "2".equals(from))
			b = Coords.gcjToBd(y, x);
		else
			return "{\"error\":1}";
		Base64.Encoder e = Base64.getEncoder();
		return "{\"error\":0,\"x\":\"" + e.encodeToString(Double.toString(b[1]).getBytes(StandardCharsets.US_ASCII))
				+ "\",\"y\":\"" + e.encodeToString(Double.toString(b[0]).getBytes(StandardCharsets.US_ASCII)) + "\"}";
	}

	/**
	 * goffset1.php: WGS-84 lat/lon to GCJ-02 "lat,lon".
	 */
	String goffset1(Map<String, String> q) {
		double[] g = Coords.wgsToGcj(number(q, "lat"), number(q, "lon"));
		return num(g[0]) + "," + num(g[1]);
	}

	/**
	 * goffset2.php: GCJ-02 lat_offset/lon_offset to WGS-84 "lat,lon".
	 */
	String goffset2(Map<String, String> q) {
		double[] w = Coords.gcjToWgs(number(q, "lat_offset"), number(q, "lon_offset"));
		return num(w[0]) + "," + num(w[1]);
	}

	/**
	 * loc/json, Gears style: the request's cell_towers (cell_id, location_area_code, and when
	 * given mobile_country_code, mobile_network_code) looked up in the seed's cells; the answer is
	 * the mean of the known ones, accuracy the widest range, with the nearest street's address
	 * when request_address is true. "{}" when no tower is known.
	 */
	@SuppressWarnings("unchecked")
	String gears(String body) {
		Map<String, Object> req = (Map<String, Object>) Json.parse(body);
		List<Object> towers = (List<Object>) req.get("cell_towers");
		double lat = 0, lng = 0;
		int n = 0, range = 0;
		if (towers != null) {
			for (Object o : towers) {
				Map<String, Object> t = (Map<String, Object>) o;
				for (Store.Cell c : s.cells) {
					if (c.cellId == asInt(t.get("cell_id")) && c.lac == asInt(t.get("location_area_code"))
							&& matches(c.mcc, t.get("mobile_country_code")) && matches(c.mnc, t.get("mobile_network_code"))) {
						lat += c.latitude;
						lng += c.longitude;
						range = Math.max(range, c.range);
						n++;
					}
				}
			}
		}
		if (n == 0)
			return "{}";
		lat /= n;
		lng /= n;
		StringBuilder sb = new StringBuilder("{\"location\":{\"latitude\":").append(num(lat)).append(",\"longitude\":")
				.append(num(lng)).append(",\"accuracy\":").append(range);
		Store.Street st = s.nearestStreet(lat, lng, null, 20000);
		if (Boolean.TRUE.equals(req.get("request_address")) && st != null)
			sb.append(",\"address\":{\"country\":\"中国\",\"country_code\":\"CN\",\"region\":")
					.append(Json.quote(st.area.city.province)).append(",\"city\":")
					.append(Json.quote(st.area.city.name + "市")).append(",\"county\":").append(Json.quote(st.area.name))
					.append(",\"street\":").append(Json.quote(st.name)).append("}");
		return sb.append("}}").toString();
	}

	static int asInt(Object o) {
		if (o instanceof Number)
			return ((Number) o).intValue();
		return o == null ? Integer.MIN_VALUE : Integer.parseInt(o.toString().trim());
	}

	static boolean matches(String code, Object given) {
		if (given == null)
			return true;
		String g = given instanceof Number ? String.valueOf(((Number) given).intValue()) : given.toString().trim();
		return Integer.parseInt(code) == Integer.parseInt(g);
	}

	/**
	 * navigation.jsp: from=lat,lng&dest=lat,lng, answered as the route's encoded polyline.
	 */
	String navigation(Map<String, String> q) {
		double[] a = latLng(q.get("from")), b = latLng(q.get("dest"));
		return Coords.encodePolyline(Coords.route(a[0], a[1], b[0], b[1]));
	}

	/**
	 * engine/api/navigation/json: origin=lng,lat&destination=lng,lat, answered as JSON with the
	 * route's length, an estimated time at 30 km/h, its steps and its encoded polyline.
	 */
	String navigationJson(Map<String, String> q) {
		double[] a = latLng(q.get("origin")), b = latLng(q.get("destination"));
		List<double[]> r = Coords.route(a[1], a[0], b[1], b[0]);
		StringBuilder steps = new StringBuilder();
		double total = 0;
		for (int i = 1; i < r.size(); i++) {
			double[] p = r.get(i - 1), e = r.get(i);
			double d = Coords.metres(p[0], p[1], e[0], e[1]);
			total += d;
			if (steps.length() > 0)
				steps.append(",");
			steps.append("{\"start\":{\"lng\":").append(num(p[1])).append(",\"lat\":").append(num(p[0]))
					.append("},\"end\":{\"lng\":").append(num(e[1])).append(",\"lat\":").append(num(e[0]))
					.append("},\"distance\":").append(Math.round(d)).append("}");
		}
		return "{\"status\":\"ok\",\"tactic\":" + Json.quote(q.get("tactic") == null ? "0" : q.get("tactic"))
				+ ",\"route\":{\"distance\":" + Math.round(total) + ",\"duration\":" + Math.round(total / (30000 / 3600.0))
				+ ",\"steps\":[" + steps + "],\"polyline\":" + Json.quote(Coords.encodePolyline(r)) + "}}";
	}

	/**
	 * newversion.jsp: "code|file" of the newest lanrinix<code>.apk in the folder, read anew at
	 * each request; empty when there is none.
	 */
	static String newVersion(File apkDir) {
		int best = -1;
		File[] files = apkDir.listFiles();
		if (files != null)
			for (File f : files) {
				Matcher m = APK.matcher(f.getName());
				if (f.isFile() && m.matches())
					best = Math.max(best, Integer.parseInt(m.group(1)));
			}
		return best < 0 ? "" : best + "|lanrinix" + best + ".apk";
	}
}
