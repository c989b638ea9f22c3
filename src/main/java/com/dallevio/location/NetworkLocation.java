package com.dallevio.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Positions from the network side: the cell towers through a Gears-style location service, or
 * the platform's last network fix.
 */
public class NetworkLocation {
	static final String GEAR_URL = "http://www.google.com/loc/json";

	/**
	 * Posts the cells as a Gears request, e.g. {"version":"1.1.0","host":"maps.google.com",
	 * "radio_type":"gsm","cell_towers":[{"cell_id":4321,"location_area_code":1234,
	 * "mobile_country_code":460,"mobile_network_code":0}]}, and reads location.latitude and
	 * location.longitude (and accuracy when given) from the reply. null for no cells, a status
	 * other than 200, a reply without a location, or any error.
	 */
	public static Location callGear(ArrayList<CellIDInfo> cells) {
		if (cells == null || cells.isEmpty())
			return null;
		try {
			JSONObject request = new JSONObject();
			request.put("version", "1.1.0");
			request.put("host", "maps.google.com");
			if (cells.get(0).radioType != null)
				request.put("radio_type", cells.get(0).radioType);
			JSONArray towers = new JSONArray();
			for (CellIDInfo c : cells) {
				JSONObject tower = new JSONObject();
				tower.put("cell_id", c.cellId);
				tower.put("location_area_code", c.locationAreaCode);
				tower.put("mobile_country_code", Integer.parseInt(c.mobileCountryCode));
				tower.put("mobile_network_code", Integer.parseInt(c.mobileNetworkCode));
				towers.put(tower);
			}
			request.put("cell_towers", towers);

			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(GEAR_URL);
			StringEntity entity = new StringEntity(request.toString(), "UTF-8");
			entity.setContentType("application/json");
			post.setEntity(entity);
			HttpResponse response = httpClient.execute(post);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				return null;
			JSONObject reply = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
			JSONObject l = reply.optJSONObject("location");
			if (l == null)
				return null;
			Location loc = new Location(LocationManager.NETWORK_PROVIDER);
			loc.setLatitude(l.getDouble("latitude"));
			loc.setLongitude(l.getDouble("longitude"));
			if (l.has("accuracy"))
				loc.setAccuracy((float) l.getDouble("accuracy"));
			loc.setTime(System.currentTimeMillis());
			return loc;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The platform's last known fix from the network provider, or null when there is none or it
	 * may not be read.
	 */
	public static Location gsmLocation(Context context) {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			return lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			return null;
		}
	}
}
