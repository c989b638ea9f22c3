// Server replacement: coordinate transforms (WGS-84, GCJ-02 "mars", BD-09), routes and polylines.
package localserver;

import java.util.ArrayList;
import java.util.List;

public class Coords {
	static final double A = 6378245.0;
	static final double EE = 0.00669342162296594323;
	static final double X_PI = Math.PI * 3000.0 / 180.0;

	/**
	 * Great-circle distance in metres between two WGS-84 points (haversine, mean earth radius).
	 */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371008.8 * Math.asin(Math.sqrt(h));
	}

	static boolean outOfChina(double lat, double lng) {
		return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	static double shiftLat(double x, double y) {
		double r = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		r += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		r += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return r;
	}

	static double shiftLng(double x, double y) {
		double r = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		r += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		r += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return r;
	}

	/**
	 * WGS-84 to GCJ-02, as {latitude, longitude}; points outside China are returned unchanged.
	 */
	static double[] wgsToGcj(double lat, double lng) {
		if (outOfChina(lat, lng))
			return new double[] { lat, lng };
		double dLat = shiftLat(lng - 105.0, lat - 35.0);
		double dLng = shiftLng(lng - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] { lat + dLat, lng + dLng };
	}

	/**
	 * GCJ-02 to WGS-84: the inverse of wgsToGcj, found by fixed-point steps (well under a
	 * centimetre).
	 */
	static double[] gcjToWgs(double lat, double lng) {
		double[] w = { lat, lng };
		for (int i = 0; i < 30; i++) {
			double[] g = wgsToGcj(w[0], w[1]);
			double eLat = lat - g[0], eLng = lng - g[1];
			w[0] += eLat;
			w[1] += eLng;
			if (Math.abs(eLat) < 1e-10 && Math.abs(eLng) < 1e-10)
				break;
		}
		return w;
	}

	/**
	 * GCJ-02 to BD-09, as {latitude, longitude}.
	 */
	static double[] gcjToBd(double lat, double lng) {
		double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
		double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
		return new double[] { z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065 };
	}

	static double[] wgsToBd(double lat, double lng) {
		double[] g = wgsToGcj(lat, lng);
		return gcjToBd(g[0], g[1]);
	}

	/**
	 * A drivable-looking route from one point to another: along the latitude first, then along
	 * the longitude, as {latitude, longitude} points.
	 */
	static List<double[]> route(double lat1, double lng1, double lat2, double lng2) {
		List<double[]> r = new ArrayList<double[]>();
		r.add(new double[] { lat1, lng1 });
		if (lat1 != lat2 && lng1 != lng2)
			r.add(new double[] { lat2, lng1 });
		r.add(new double[] { lat2, lng2 });
		return r;
	}

	/**
	 * Encoded polyline (points at 1E5, deltas, 5-bit chunks plus 63), as BT_MapUtils decodes it.
	 */
	static String encodePolyline(List<double[]> points) {
		StringBuilder sb = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (double[] p : points) {
			long lat = Math.round(p[0] * 1E5), lng = Math.round(p[1] * 1E5);
			encodeNumber(sb, lat - lastLat);
			encodeNumber(sb, lng - lastLng);
			lastLat = lat;
			lastLng = lng;
		}
		return sb.toString();
	}

	static void encodeNumber(StringBuilder sb, long v) {
		long n = v < 0 ? ~(v << 1) : (v << 1);
		while (n >= 0x20) {
			sb.append((char) ((0x20 | (n & 0x1f)) + 63));
			n >>= 5;
		}
		sb.append((char) (n + 63));
	}
}
