package com.dallevio.data;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A located place: how it was found (areaName, e.g. "GPS", "网络" or "设置"), its address, the
 * server's city id and its position in degrees.
 */
public class ILocation {
	private String areaName = "";
	private String address = "";
	private long cityId;
	private double latitude;
	private double longitude;

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public long getCityId() {
		return cityId;
	}

	public void setCityId(long cityId) {
		this.cityId = cityId;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * A null source leaves this location unchanged.
	 */
	public void copyFrom(ILocation l) {
		if (l == null)
			return;
		this.areaName = l.areaName;
		this.address = l.address;
		this.cityId = l.cityId;
		this.latitude = l.latitude;
		this.longitude = l.longitude;
	}

	public String format() {
		JSONObject j;
		try {
			j = new JSONObject();
			// Null fields are written as "", so parse finds every key.
			if (this.areaName == null)
				j.put("areaName", "");
			else
				j.put("areaName", this.areaName);
			if (this.address == null)
				j.put("address", "");
			else
				j.put("address", this.address);
			j.put("cityId", this.cityId);
			j.put("latitude", this.latitude);
			j.put("longitude", this.longitude);
		} catch (Exception e) {
			// null means the JSON could not be built.
			return null;
		}
		return j.toString();
	}

	/**
	 * Fields are read in order; a missing key or non-object input stops at that point, and the
	 * fields not yet read stay unchanged.
	 */
	public void parse(String s) {
		try {
			JSONTokener t = new JSONTokener(s);
			JSONObject j = (JSONObject)t.nextValue();
			this.areaName = j.getString("areaName");
			this.address = j.getString("address");
			this.cityId = j.getLong("cityId");
			this.latitude = j.getDouble("latitude");
			this.longitude = j.getDouble("longitude");
		} catch (Exception e) {
		}
	}
}
