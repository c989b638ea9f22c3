/*
 * Holds the details of one parking record in serializable form: company and parking info, remarks,
 * image ids, two time strings and a map from user id to user info. toByteArray and fromByteArray
 * convert the whole object with Java object serialization, and both return null instead of
 * throwing on failure.
 */
package com.lanrinix.data;

import com.dorrafen.dallevio.ICompanyInfo;
import com.dorrafen.dallevio.IParkingInfo;
import com.dorrafen.dallevio.IPostInfo;
import com.dallevio.data.IUserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class DT_ParkingData implements Serializable{
	/**
	 * Fixing the id keeps bytes from earlier writes readable while the class shape stays
	 * compatible; changing it makes fromByteArray return null for old bytes.
	 */
	private static final long serialVersionUID = 1L;
	ICompanyInfo company;
	IParkingInfo parking;
	HashMap<Long, IUserInfo> map;
	List<IPostInfo> remarkList;
	
	public ICompanyInfo getCompany() {
		return company;
	}
	public void setCompany(ICompanyInfo company) {
		this.company = company;
	}
	public IParkingInfo getParking() {
		return parking;
	}
	public void setParking(IParkingInfo parking) {
		this.parking = parking;
	}
	public List<IPostInfo> getRemarkList() {
		return remarkList;
	}
	public void setRemarkList(List<IPostInfo> remarkList) {
		this.remarkList = remarkList;
	}
	String busyTime;
	String invalidTime;
	List<Long> imageList;
	public String getBusyTime() {
		return busyTime;
	}
	public void setBusyTime(String busyTime) {
		this.busyTime = busyTime;
	}
	public String getInvalidTime() {
		return invalidTime;
	}
	public void setInvalidTime(String invalidTime) {
		this.invalidTime = invalidTime;
	}
	
	public List<Long> getImageList() {
		return imageList;
	}
	public void setImageList(List<Long> imageList) {
		this.imageList = imageList;
	}
	public void setUserInfoMap(HashMap<Long, IUserInfo> userMap){
		map = userMap;
	}
	/**
	 * Returns null both when no map has been set and when the uid has no entry; uid is boxed to a
	 * Long key for the lookup.
	 */
	public IUserInfo getUserInfo(long uid){
		if(null == map){
			return null;
		}
		return map.get(uid);
	}
	/**
	 * writeObject succeeds only if every non-null object reachable from data is serializable.
	 * Otherwise the exception is printed and null is returned.
	 */
	public static byte[] toByteArray(DT_ParkingData data) {
		byte[] bytes = null;
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			ObjectOutputStream os = new ObjectOutputStream(bout);
			os.writeObject(data);
			os.flush();
			os.close();
			bytes = bout.toByteArray();
		}catch(Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}
	
	/**
	 * Any failure returns null: a null array, corrupt bytes, an unknown class or an object of
	 * another type (the cast throws ClassCastException).
	 */
	public static DT_ParkingData fromByteArray(byte[] arr) {
		DT_ParkingData data = null;
		try {
			ByteArrayInputStream bin = new ByteArrayInputStream(arr);
			ObjectInputStream is = new ObjectInputStream(bin);
			data = (DT_ParkingData)is.readObject();
			is.close();
		}catch(Exception e) {
			data = null;
		}
		return data;
	}
}
