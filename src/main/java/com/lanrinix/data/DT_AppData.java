/*
 * Typed accessors over the app_data key-value table inherited from DT_ParkingListDataUtil. Each
 * setter turns an object or number into text and stores it under a fixed property name, and each
 * getter reads that text back. A null object is stored as an empty string, and a missing or empty
 * value reads back as a new default object, 0 or an empty list. Every call opens and closes the
 * database through the base class, so nothing is cached and values persist between instances.
 */
package com.lanrinix.data;

import android.content.Context;

import com.dallevio.data.IDPoint;
import com.dallevio.data.ILocation;
import com.dallevio.data.IUserInfo;

import java.util.ArrayList;
import java.util.List;

public class DT_AppData extends DT_ParkingListDataUtil {
	
	public DT_AppData(Context context) {
		super(context);
	}
	
	/**
	 * A missing or empty value returns a freshly constructed ILocation; parse is only called on
	 * non-empty stored text, so a location saved as null reads back as the default.
	 */
	public ILocation getCurrentLocation(){
		ILocation loc = new ILocation();
		String data = getPropertyValue("current_location");
		if(data != null && data.length()>0){
			loc.parse(data);
		}
		return loc;
	}
	
	public void setCurrentLocation(ILocation loc){
		if(loc == null){
			setPropertyValue("current_location", "");
		}else {
			setPropertyValue("current_location", loc.format());
		}
	}
	
	/**
	 * The IDPoint getters here and below share one pattern: an empty or missing property yields
	 * new IDPoint(), otherwise the static IDPoint.parse builds the point from the stored text.
	 */
	public IDPoint getCurrentMarsPosition() {
		String data = getPropertyValue("current_location_mars");
		if(data == null || data.length() == 0) {
			return new IDPoint();
		}
		return IDPoint.parse(data);
	}
	
	public void setCurrentMarsPosition(IDPoint pt) {
		if(pt == null) {
			setPropertyValue("current_location_mars", "");
		}else {
			setPropertyValue("current_location_mars", pt.format());
		}
	}

	public IDPoint getCurrentBaiduPosition() {
		String data = getPropertyValue("current_location_baidu");
		if(data == null || data.length() == 0) {
			return new IDPoint();
		}
		return IDPoint.parse(data);
	}
	
	public void setCurrentBaiduPosition(IDPoint pt) {
		if(pt == null) {
			setPropertyValue("current_location_baidu", "");
		}else {
			setPropertyValue("current_location_baidu", pt.format());
		}
	}

	public IDPoint getSelectedPoint() {
		String selected = getPropertyValue("selected_point");
		if(selected == null || selected.length() == 0) {
			return new IDPoint();
		}
		return IDPoint.parse(selected);
	}
	
	public void setSelectedPoint(IDPoint p) {
		if(p == null) {
			setPropertyValue("selected_point", "");
		}else {
			setPropertyValue("selected_point", p.format());
		}
	}
	
	public void setSelectedMarsPoint(IDPoint p) {
		if(p == null) {
			setPropertyValue("selected_mars_point", "");
		}else {
			setPropertyValue("selected_mars_point", p.format());
		}
		
	}
	
	public IDPoint getSelectedMarsPoint() {
		String selected = getPropertyValue("selected_mars_point");
		if(selected == null || selected.length() == 0) {
			return new IDPoint();
		}
		return IDPoint.parse(selected);
	}
	
	/**
	 * Both branches construct a new IUserInfo; only non-empty stored text is handed to parse.
	 */
	public IUserInfo getLoginUser() {
		String v = getPropertyValue("login_user");
		IUserInfo user;
		if(v == null || v.length() == 0) {
			user = new IUserInfo();
		}else {
			user = new IUserInfo();
			user.parse(v);
		}
		return user;
	}
	
	public void setLoginUser(IUserInfo info) {
		if(info == null) {
			setPropertyValue("login_user", "");
		}else {
			setPropertyValue("login_user", info.format());
		}
	}
	
	/**
	 * The value is stored as decimal text, for example -5 becomes "-5", and getLong reads it back.
	 */
	public void setLong(String propName, long propValue) {
		setPropertyValue(propName, String.valueOf(propValue));
	}
	
	/**
	 * Long.parseLong throws on null, empty or out-of-range text, so an unset property, an empty
	 * value or "abc" all read as 0.
	 */
	public long getLong(String propName) {
		String v = getPropertyValue(propName);
		long value = 0;
		try {
			value = Long.parseLong(v);
		}catch(Exception e) {
			value = 0;
		}
		return value;
	}
	
	public void setCurrentParking(long id) {
		setLong("current_parking", id);
	}

	public long getCurrentParking() {
		return getLong("current_parking");
	}
	
	/**
	 * The long is narrowed to int; values written through setCurrentIndex started as int, so they
	 * round-trip exactly.
	 */
	public int getCurrentIndex() {
		return (int)getLong("current_index");
	}
	
	public void setCurrentIndex(int idx) {
		setLong("current_index", idx);
	}
	
	public void setLocationType(String locationType) {
		setPropertyValue("location_type", locationType);
	}
	
	public String getLocationType() {
		return getPropertyValue("location_type");
	}
	
	/**
	 * area must be non-null. Null and empty entries are skipped and each kept entry gets a
	 * trailing "|", so {"A", "", "B"} is stored as "A|B|". An entry that itself contains "|" comes
	 * back from getAreaList as several entries.
	 */
	public void setAreaList(String[] area) {
		StringBuffer sb = new StringBuffer();
		for(String s : area) {
			if(s != null && s.length()>0) {
				sb.append(s).append("|");
			}
		}
		setPropertyValue("area_list", sb.toString());
	}
	
	/**
	 * The regex split on an escaped pipe drops trailing empty pieces, and the length check drops
	 * inner ones, so "A|B|" reads back as [A, B].
	 */
	public List<String> getAreaList() {
		ArrayList<String> arr = new ArrayList<String>();
		String s = getPropertyValue("area_list");
		if(s != null && s.length() > 0) {
			String[] arr2 = s.split("\\|");
			for(String ss :arr2) {
				if(ss != null && ss.length()>0) {
					arr.add(ss);
				}
			}
		}
		return arr;
	}
	
	public void setCurrentDistance(int v) {
		setLong("current_distance", v);
	}
	
	public int getCurrentDistance() {
		return (int)getLong("current_distance");
	}

	public long getDetailParking() {
		return getLong("detail_parking");
	}
	
	public void setDetailParking(long id) {
		setLong("detail_parking", id);
	}
	
}
