/*
 * Represents a latitude/longitude pair and converts it to and from "lat,lng" text, with a static
 * great-circle distance helper. parse builds a new point and parsePoint overwrites this one. Both
 * default any unreadable part to 0, and format writes the same comma-separated order they read.
 */
package com.dallevio.data;

import java.io.Serializable;

public class IDPoint implements Serializable {
	private static final long serialVersionUID = 1L;
	double latitude, longitude;

	private static final double EARTH_RADIUS = 6378137;

	/**
	 * 据两点的经度和纬度计算距离，并保留小数点后4位
	 * @param lat_a 点A位置的纬度
	 * @param lng_a 点A位置的经度
	 * @param lat_b 点B位置的纬度
	 * @param lng_b 点B位置的经度
	 * @return 两点之间的距离
	 */
  public static double gps2m(double lat_a, double lng_a,
	  double lat_b, double lng_b) {
	// Haversine formula: degrees become radians, a and b are the latitude and longitude
	// differences, and s is the central angle, which is then scaled by EARTH_RADIUS into metres.
	double radLat1 = (lat_a * Math.PI) / 180.0;
	double radLat2 = (lat_b * Math.PI) / 180.0;
	double a = radLat1 - radLat2;
	double b = ((lng_a - lng_b) * Math.PI) / 180.0;
	double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
			Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
	s = s * EARTH_RADIUS;
	// Rounds to four decimals: 1234.567891 becomes 12345678.91, which rounds to 12345679 and then
	// divides back to 1234.5679.
	s = Math.round(s * 10000) / 10000.0;
	return s;
  }

	public static IDPoint parse(String posString) {
		// split runs outside the try blocks, so a null string throws. "39.9" alone yields
		// longitude 0 because list[1] is out of range.
		String list[] = posString.split(",");
		double latitude = 0, longitude = 0;
		try {
			latitude = Double.parseDouble(list[0]);
		} catch (Exception e) {
		}
		try {
			longitude = Double.parseDouble(list[1]);
		} catch (Exception e) {
		}
		return new IDPoint(latitude, longitude);
	}

	public String format() {
		return latitude + "," + longitude;
	}

	public void parsePoint(String posString) {
		String list[] = posString.split(",");
		double latitude = 0, longitude = 0;
		try {
			latitude = Double.parseDouble(list[0]);
		} catch (Exception e) {
		}
		this.latitude = latitude;
		try {
			longitude = Double.parseDouble(list[1]);
		} catch (Exception e) {
		}
		this.longitude = longitude;
	}
	
	public IDPoint() {
	}
	
	public IDPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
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
	
	public int getLongitudeE6() {
		// The cast truncates toward zero, so -1.5 millionths of a degree becomes -1.
		return (int)(longitude * 1e6);
	}
	
	public int getLatitudeE6() {
		return (int)(latitude * 1e6);
	}
}
