/*
 * Converts coordinate pairs through remote HTTP services, writing each result into a
 * caller-supplied IDPoint and returning true only on success. Each method builds its own
 * DefaultHttpClient, sends one GET with the coordinates in the query string, reads a single chunk
 * of up to 1024 bytes and shuts the client down in finally. adjustToBaidu and adjustFromBaidu
 * parse a JSON reply whose x and y members are Base64 text, while adjustToEarth and adjustLocation
 * parse a plain "lat,lon" reply. A non-200 status or any exception returns false and leaves the
 * output point unchanged.
 */
package com.dallevio.location;

import android.util.Base64;
import com.dallevio.data.IDPoint;
import com.dallevio.data.ILocation;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class LocationUtil {

    /**
     * Copies the ILocation's latitude and longitude into a new IDPoint and delegates to the
     * IDPoint overload below.
     */
    public static boolean adjustLocation(ILocation location, IDPoint point) {
	return adjustLocation(new IDPoint(location.getLatitude(), location.getLongitude()), point);

    }

    /**
     * Sends x as longitude and y as latitude; the decoded x is stored as baidu's longitude and y
     * as its latitude.
     */
    public static boolean adjustToBaidu(IDPoint point, IDPoint baidu) {
	boolean r = false;
	DefaultHttpClient httpClient = new DefaultHttpClient();
	try {
	double lng = point.getLongitude();
	double lat = point.getLatitude();
	String url = "http://api.map.baidu.com/ag/coord/convert?from=0&to=4&x=" + lng + "&y=" + lat;

	HttpGet httpGet = new HttpGet(url);
	HttpResponse response = httpClient.execute(httpGet);
	int status = response.getStatusLine().getStatusCode();
	if (status != HttpStatus.SC_OK) {
	    r= false;
	} else {
	    byte buffer[] = new byte[1024];
	    HttpEntity entity = response.getEntity();
	    InputStream instream = entity.getContent();
	    int count = instream.read(buffer);
	    String str = new String(buffer);
	    JSONObject j = new JSONObject(str);
	    String sx = j.getString("x");
	    String sy = j.getString("y");
	    // Flag 0 is Base64.DEFAULT; each member decodes to the bytes of a decimal string, and a
	    // missing member or unparsable text throws and ends in false.
	    byte[] sxby = Base64.decode(sx, 0);
	    byte[] syby = Base64.decode(sy, 0);
	    String sxs = new String(sxby);
	    String sys = new String(syby);
	    double rx = Double.parseDouble(sxs);
	    double ry = Double.parseDouble(sys);
	     baidu.setLongitude(rx);
	     baidu.setLatitude(ry);
	    r=true;
	}
	} catch (Exception e) {
	   r= false;
	} finally {
	    httpClient.getConnectionManager().shutdown();
	}
	return r;
    }

    /**
     * The already-converted point is sent to the service and the answer is reflected about it, so
     * the result moves the same distance in the opposite direction.
     */
    public static boolean adjustFromBaidu(IDPoint baidu, IDPoint point) {
	boolean r = false;
	DefaultHttpClient httpClient = new DefaultHttpClient();
	try {
	double lng = baidu.getLongitude();
	double lat = baidu.getLatitude();
	String url = "http://api.map.baidu.com/ag/coord/convert?from=0&to=4&x=" + lng + "&y=" + lat;

	HttpGet httpGet = new HttpGet(url);
	HttpResponse response = httpClient.execute(httpGet);
	int status = response.getStatusLine().getStatusCode();
	if (status != HttpStatus.SC_OK) {
	    r= false;
	} else {
	    byte buffer[] = new byte[1024];
	    HttpEntity entity = response.getEntity();
	    InputStream instream = entity.getContent();
	    int count = instream.read(buffer);
	    String str = new String(buffer);
	    JSONObject j = new JSONObject(str);
	    String sx = j.getString("x");
	    String sy = j.getString("y");
	    byte[] sxby = Base64.decode(sx, 0);
	    byte[] syby = Base64.decode(sy, 0);
	    String sxs = new String(sxby);
	    String sys = new String(syby);
	    double rx = Double.parseDouble(sxs);
	    double ry = Double.parseDouble(sys);
	    
	    // reverse the offset: original = 2 * input - converted
	    double gpsLat = (lat * 2) - ry;
	    double gpsLng = (lng * 2) - rx;	               
	     // Example: with lat 30.0 and a converted latitude of 30.006, the point gets 2 * 30.0 -
	     // 30.006 = 29.994.
	     point.setLongitude(gpsLng);
	     point.setLatitude(gpsLat);
	    r=true;
	}
	} catch (Exception e) {
	   r= false;
	} finally {
	    httpClient.getConnectionManager().shutdown();
	}
	return r;
    }
    /**
     * The reply is accepted only when both values exceed 0.1 in magnitude, so a reply of 0,0
     * returns false with earth unchanged; the early return still runs finally.
     */
    public static boolean adjustToEarth(IDPoint point, IDPoint earth) {
	boolean r = false;
	DefaultHttpClient httpClient = new DefaultHttpClient();
	try {
	String url = "http://www.anttna.com/goffset/goffset2.php?lat_offset=" + point.getLatitude() + "&lon_offset=" + point.getLongitude();

	HttpGet httpGet = new HttpGet(url);
	HttpResponse response = httpClient.execute(httpGet);
	int status = response.getStatusLine().getStatusCode();
	if (status == HttpStatus.SC_OK) {
	    byte buffer[] = new byte[1024];
	    HttpEntity entity = response.getEntity();
	    InputStream instream = entity.getContent();
	    int count = instream.read(buffer);
	    String str = new String(buffer);
	    String data[] = str.split(",");
	    double lat = Double.parseDouble(data[0]);
	    double lon = Double.parseDouble(data[1]);
	    if ( (Math.abs(lat) > 0.1) && (Math.abs(lon) > 0.1) ) {
		earth.setLatitude(lat);
		earth.setLongitude(lon);
		return true;
	    }
	}
	} catch (Exception e) {
	    r =  false;
	} finally {
	    httpClient.getConnectionManager().shutdown();
	}
	return r;
    }
    /**
     * Unlike adjustToEarth, any two parsed numbers are accepted, zeros included; a reply without a
     * comma makes data[1] throw and false is returned.
     */
    public static boolean adjustLocation(IDPoint location, IDPoint point) {
	DefaultHttpClient httpClient = new DefaultHttpClient();
	try {

	    String url = "http://www.anttna.com/goffset/goffset1.php?lat=" + location.getLatitude() + "&lon=" + location.getLongitude();

	    HttpGet httpGet = new HttpGet(url);
	    HttpResponse response = httpClient.execute(httpGet);
	    int status = response.getStatusLine().getStatusCode();
	    if (status == HttpStatus.SC_OK) {
		byte buffer[] = new byte[1024];
		HttpEntity entity = response.getEntity();
		InputStream instream = entity.getContent();
		int count = instream.read(buffer);
		String str = new String(buffer);
		String data[] = str.split(",");
		double lat = Double.parseDouble(data[0]);
		double lon = Double.parseDouble(data[1]);

		point.setLatitude(lat);
		point.setLongitude(lon);
		return true;
	    }
	} catch (Exception e) {

	} finally {
	    httpClient.getConnectionManager().shutdown();
	}
	return false;
    }
}
