/*
 * Encodes and decodes IDPoint lists as compact polyline strings and fetches a route from a
 * navigation server as one such string. Each value has its sign folded into the low bit, is split
 * into 5-bit chunks starting with the least significant, and each chunk is offset by 63 and gets
 * 32 added when more chunks follow. The first point is stored absolutely and each later point as a
 * difference from the one before it, in units of 1e-5 degrees.
 */
package com.dallevio.utils;

import com.dallevio.data.IDPoint;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class BT_MapUtils {
    static public class DecodePoly {

	private static final int ENCODE_ADDING_CONSTANT = 63;
	private static final int ENCODE_EXTERNAL_CONSTANT = 32;
	private static final int BLOCK_INT_BYTES = 5;
	private static final int BLOCK_MASK = 0x1F;

	/**
	 * Keeps running sums lat and lng of the decoded deltas, reading two values per point; a string
	 * cut off inside a value makes charAt throw.
	 */
	public static ArrayList<IDPoint> decodePolyline(String encodedPolyline) {

	    ArrayList<IDPoint> poly = new ArrayList<IDPoint>();

	    // Avoid an exception if we are given a null or empty polyline
	    if (encodedPolyline == null || encodedPolyline.trim().length() == 0) {
		return poly;
	    }

	    int index = 0, len = encodedPolyline.length();
	    int lat = 0;
	    int lng = 0;

	    while (index < len) {
		int b;
		int shift = 0;
		int result = 0;

		// Calculate the new latitude inner loop

		do {
		    // Each character carries 5 bits of the value; values of 32 and above mean more chunks follow
		    b = encodedPolyline.charAt(index++) - ENCODE_ADDING_CONSTANT;
		    // Example: "g@" gives 103-63 = 40, flag set and low bits 8, then 1, so result = 8 |
		    // 1<<5 = 40.
		    result |= (b & BLOCK_MASK) << shift;
		    shift += BLOCK_INT_BYTES;
		} while (b >= ENCODE_EXTERNAL_CONSTANT);

		// The lowest bit marks a negative (inverted) value
		int dlat = ((result & 0x1) != 0 ? ~(result >> 1) : (result >> 1));
		// Example: "@" gives 1, which is odd, so ~(0) = -1; "A" gives 2, which is even, so +1; 40
		// from above gives +20.
		lat += dlat;

		// Calculate the new longitude inner loop, the same way as the latitude above
		int dlng;
		shift = 0;
		result = 0;
		do {
		    b = encodedPolyline.charAt(index++) - ENCODE_ADDING_CONSTANT;
		    result |= (b & BLOCK_MASK) << shift;
		    shift += BLOCK_INT_BYTES;
		} while (b >= ENCODE_EXTERNAL_CONSTANT);
		dlng = ((result & 0x1) != 0 ? ~(result >> 1) : (result >> 1));
		lng += dlng;
		// E5 values scaled to E6
		IDPoint p = new IDPoint(lat * 10, lng * 10);

		poly.add(p);
	    }

	    return poly;
	}
    }

    static public class EncodePoly {

	private static final int ENCODE_ADDING_CONSTANT = 63;
	private static final int ENCODE_EXTERNAL_CONSTANT = 32;
	private static final int BLOCK_INT_BYTES = 5;
	private static final int BLOCK_MASK = 0x1F;

	/**
	 * A null point encodes to ""; otherwise the absolute E6 coordinates are encoded as a single
	 * point, not as a delta.
	 */
	public static String encodeGeoPoint(IDPoint location) {

	    if (location != null) {
		return encodeGeoPoint(location.getLatitudeE6(), location.getLongitudeE6());
	    }

	    return "";
	}

	private static String encodeGeoPoint(int latitude, int longitude) {

	    StringBuffer outBuf = new StringBuffer();
	    // operations are specified in microdegrees (integer number of degrees * 10 ** 6)
	    // The protocol operates in units of 10 ** 5. We lose 1 decimal point.
	    int scaledLat = intE6toE5(latitude);
	    int scaledLng = intE6toE5(longitude);
	    outBuf.append(encodeNumE5(scaledLat));
	    outBuf.append(encodeNumE5(scaledLng));

	    return outBuf.toString().trim();
	}

	private static String encodeNumE5(int point) {

	    boolean negative = point < 0;
	    // Shifting frees the low bit for the sign, and inverting keeps negatives non-negative: 1
	    // becomes 2, while -1 becomes ~(-2) = 1.
	    point = point << 1;

	    if (negative) {
		point = ~point;
	    }

	    StringBuffer outBuf = new StringBuffer();

	    int pointBlock;

	    // Unsigned shifts emit flagged chunks while more than 5 bits remain: 20 folds to 40,
	    // giving (8|32)+63 = 'g' and then 1+63 = '@'.
	    while (point >>> BLOCK_INT_BYTES > 0) {
		pointBlock = (point & BLOCK_MASK) | ENCODE_EXTERNAL_CONSTANT;
		outBuf.append((char) (pointBlock + ENCODE_ADDING_CONSTANT));
		point = point >>> BLOCK_INT_BYTES;
	    }

	    outBuf.append((char) (point + ENCODE_ADDING_CONSTANT));

	    return outBuf.toString().trim();
	}

	private static int intE6toE5(int coordinate) {

	    // Rounds half up on the dropped digit for positives, 1234567 to 123457; a negative
	    // remainder is never above 4, so -1234567 becomes -123456.
	    int coord = coordinate / 10;

	    if ((coordinate % 10) > 4) {
		coord += 1;
	    }

	    return coord;
	}

	public static String encodePolyline(ArrayList<IDPoint> polyline) {

	    StringBuffer outBuf = new StringBuffer();

	    int lastLat = 0;
	    int lastLng = 0;

	    if (polyline != null) {
		int length = polyline.size();

		for (int i = 0; i < length; i++) {
		    IDPoint p = polyline.get(i);

		    // Each point after the first is written as the difference of its E6 values from the
		    // previous point; a null or empty list gives "".
		    outBuf.append(encodeGeoPoint(p.getLatitudeE6() - lastLat, p.getLongitudeE6() - lastLng));
		    lastLat = p.getLatitudeE6();
		    lastLng = p.getLongitudeE6();
		}
	    }

	    return outBuf.toString().trim();
	}
    }

    /**
     * An error status or any exception returns an empty list, never null.
     */
    public static List<IDPoint> getNavigation(IDPoint point1, IDPoint point2) {

	// The server base comes from a system property with a built-in fallback; both points are sent
	// as lat,lon pairs.
	String srv = System.getProperty("lanrinix.navigation.server", "http://192.168.1.101");
	String url = srv + "/navigation.jsp?from=" + point1.getLatitude() + "," + point1.getLongitude() + "&dest=" + point2.getLatitude() + "," + point2.getLongitude();

	DefaultHttpClient httpClient = new DefaultHttpClient();
	try {
	    HttpGet httpGet = new HttpGet(url);
	    HttpResponse response = httpClient.execute(httpGet);
	    int status = response.getStatusLine().getStatusCode();
	    if (status != HttpStatus.SC_OK) {
		return new ArrayList<IDPoint>(0);
	    }
	    InputStream is = response.getEntity().getContent();
	    InputStreamReader inreader = new InputStreamReader(is, "UTF-8");
	    BufferedReader reader = new BufferedReader(inreader);
	    StringBuilder sb = new StringBuilder();
	    String data = null;
	    // Lines are joined without separators before decoding.
	    while ((data = reader.readLine()) != null) {
		sb.append(data);
	    }
	    String code = sb.toString();
	    return DecodePoly.decodePolyline(code);
	} catch (Exception e1) {
	    e1.printStackTrace();
	    return new ArrayList<IDPoint>(0);
	} finally {
	    httpClient.getConnectionManager().shutdown();
	}
    }

}
